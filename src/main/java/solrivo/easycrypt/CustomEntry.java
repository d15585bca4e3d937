/*
 * Holds one list item: its type, which the adapter compares with the two constants, its text,
 * which the adapter uses as the entry's title, and a favorite flag that starts false unless it is
 * passed in.
 */
package solrivo.easycrypt;

public class CustomEntry
{
    private String entryType, entryText;
    private boolean bIsFavorite = false;

    /**
     * The adapter compares these with TextUtils.equals, and the add forms pass them to the insert
     * calls.
     */
    public static final String ENTRY_TYPE_PASSWORD = "PASSWORD";
    public static final String ENTRY_TYPE_CREDIT_CARD = "CREDIT_CARD";


    /**
     * With no arguments the item is a password entry with empty text.
     */
    public CustomEntry()
    {
        entryType = ENTRY_TYPE_PASSWORD;
        entryText = "";
        bIsFavorite = false;
    }

    public CustomEntry(String type, String text)
    {
        entryType = type;
        entryText = text;
        bIsFavorite = false;
    }

    public CustomEntry(String type, String text, boolean isFavorite)
    {
        entryType = type;
        entryText = text;
        bIsFavorite = isFavorite;
    }

    public boolean isbIsFavorite()
    {
        return bIsFavorite;
    }

    public void setbIsFavorite(boolean bIsFavorite)
    {
        this.bIsFavorite = bIsFavorite;
    }

    public String getEntryType()
    {
        return entryType;
    }

    public void setEntryType(String entryType)
    {
        this.entryType = entryType;
    }

    public String getEntryText()
    {
        return entryText;
    }

    public void setEntryText(String entryText)
    {
        this.entryText = entryText;
    }
}
