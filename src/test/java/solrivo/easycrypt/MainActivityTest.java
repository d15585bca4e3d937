/*
 * Robolectric tests of the vault list. Each test starts with a master password, one password
 * titled Mail and one card titled Visa. It then reads a freshly built list, clicks its rows, icons
 * and buttons, and checks which form opens, the favorite marks read back from the database,
 * deletion, and import of a database file.
 */
package solrivo.easycrypt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Description and notes are empty, which the card form still saves.
     */
    private static final String[] CARD = {"", "City Bank", "4111111111111111", "Ann Example", "12/29", "123",
            "4321", "VISA", ""};

    @Before
    public void setMasterPasswordAndAddEntries()
    {
        Vault.login("pw", "pw");
        Vault.addPassword("Mail", "me", "secret");
        Vault.addCard("Visa", CARD);
    }

    private static CustomEntry entry(ListView list, int position)
    {
        return (CustomEntry) list.getItemAtPosition(position);
    }

    private static String startedBy(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsPasswordsAndCardsAndOpensEmptyForms()
    {
        // Marks the card favorite straight in the database; the list reads the stored mark and
        // shows YES as a favorite.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).setAsFavoriteCard("Visa", "YES");

        ListView list = Vault.list();
        assertEquals(2, list.getCount());
        // Passwords are listed before cards, as the list adds the password rows first.
        assertEquals(CustomEntry.ENTRY_TYPE_PASSWORD, entry(list, 0).getEntryType());
        assertEquals("Mail", entry(list, 0).getEntryText());
        assertFalse(entry(list, 0).isbIsFavorite());
        assertEquals(CustomEntry.ENTRY_TYPE_CREDIT_CARD, entry(list, 1).getEntryType());
        assertEquals("Visa", entry(list, 1).getEntryText());
        assertTrue(entry(list, 1).isbIsFavorite());

        Activity main = (Activity) list.getContext();
        main.findViewById(R.id.addPassword).performClick();
        assertEquals(AddPassActivity.class.getName(), startedBy(main));
        main.findViewById(R.id.addCreditCard).performClick();
        assertEquals(AddCreditCardActivity.class.getName(), startedBy(main));
    }

    @Test
    public void tappingRowOpensTheFormOfItsTypeWithItsTitle()
    {
        ListView list = Vault.list();
        Activity main = (Activity) list.getContext();
        String[] forms = {AddPassActivity.class.getName(), AddCreditCardActivity.class.getName()};
        // Position 0 is the password and 1 the card, so each click must open the form of its row's
        // type with the row's title as the title extra.
        for(int position = 0; position < forms.length; position++)
        {
            shadowOf(list).performItemClick(position);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(forms[position], opened.getComponent().getClassName());
            assertEquals(entry(list, position).getEntryText(), opened.getStringExtra("title"));
        }
    }

    @Test
    public void favouriteMarkIsKeptWhenListIsShownAgain()
    {
        ListView list = Vault.list();
        // Rows are taken from the list's children, which exist because Vault.list lays the items
        // out.
        list.getChildAt(0).findViewById(R.id.favoriteIcon).performClick();
        list.getChildAt(1).findViewById(R.id.favoriteIcon).performClick();
        // Building the list again reads the marks from the database, so a true mark here was
        // stored, not just drawn.
        list = Vault.list();
        assertTrue(entry(list, 0).isbIsFavorite());
        assertTrue(entry(list, 1).isbIsFavorite());

        // A second tap on the card clears only its mark.
        list.getChildAt(1).findViewById(R.id.favoriteIcon).performClick();
        list = Vault.list();
        assertTrue(entry(list, 0).isbIsFavorite());
        assertFalse(entry(list, 1).isbIsFavorite());
        // After the favorite changes, the password and PIN still decrypt to what was typed.
        assertEquals("secret", Vault.text(Vault.open(AddPassActivity.class, "Mail"), R.id.editPassword));
        assertEquals("4321", Vault.text(Vault.open(AddCreditCardActivity.class, "Visa"), R.id.editPIN));
    }

    @Test
    public void deleteRemovesTheRowAndShowsTheListAgain()
    {
        ListView list = Vault.list();
        list.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        // Deleting starts the list screen again.
        assertEquals(MainActivity.class.getName(), startedBy((Activity) list.getContext()));

        list = Vault.list();
        assertEquals(1, list.getCount());
        assertEquals("Visa", entry(list, 0).getEntryText());
    }

    @Test
    public void importCopiesPickedDatabaseOverTheAppsOwn() throws Exception
    {
        File exported = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exported.db");
        // The copy is taken before Bank is added, so the picked file holds only Mail and Visa.
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME).toPath(), exported.toPath());
        Vault.addPassword("Bank", "me", "other");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.importDatabase).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's answer is a file Uri to the copy; the activity copies it over its own
        // database and reloads the list.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));

        ListView list = (ListView) main.findViewById(R.id.listEntries);
        // Two rows and no Bank: the list now shows the imported file, not the database it
        // replaced.
        assertEquals(2, list.getCount());
        assertEquals("Mail", entry(list, 0).getEntryText());
        assertEquals("Visa", entry(list, 1).getEntryText());
    }
}
