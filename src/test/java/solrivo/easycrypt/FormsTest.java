/*
 * Robolectric tests of the password and card forms, driven through Vault. Each test first sets the
 * master password, then saves entries with a form's add button and checks the toast, the stored
 * rows, and what a form opened with a title shows. Other tests press the show and copy buttons and
 * check input types and the clipboard, or press back and Up and check that the list returns with
 * the new rows.
 */
package solrivo.easycrypt;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsTest
{
    /**
     * Values in the order of CARD_FIELDS, so CARD[i] is typed into and read back from
     * CARD_FIELDS[i]; Vault.addCard types its fields in this same order.
     */
    private static final String[] CARD = {"Travel card", "City Bank", "4111111111111111", "Ann Example",
            "12/29", "123", "4321", "VISA", "Use abroad"};
    private static final int[] CARD_FIELDS = {R.id.editDescription, R.id.editBank, R.id.editNumber, R.id.editOwner,
            R.id.editValidThrough, R.id.editCVV, R.id.editPIN, R.id.editCreditCardType, R.id.editNotes};

    @Before
    public void setMasterPassword()
    {
        // Logging in with a matching confirmation sets the master password and stores a key pair,
        // which the forms need to encrypt and decrypt entries.
        Vault.login("pw", "pw");
    }

    @Test
    public void addsPasswordEncryptedAndRefusesSameTitle()
    {
        AddPassActivity form = Vault.addPassword("Mail", "me", "secret");
        assertEquals("Enry added.", ShadowToast.getTextOfLatestToast());

        // A second entry with the same title is refused, and the toast names the title.
        Vault.addPassword("Mail", "other", "other");
        assertEquals("An entry with title: Mail already exists.", ShadowToast.getTextOfLatestToast());
        Cursor stored = new DatabaseHelper(form).getPasswords();
        // One row, and below it the first password still decrypts to secret, so the refused entry
        // neither added a row nor replaced the first.
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        // Column 4 holds the password: its raw bytes differ from the typed text, and decrypting
        // them gives the text back.
        assertNotEquals("secret", new String(stored.getBlob(4)));
        assertEquals("secret", new String(Encryption.decryptRSA(stored.getBlob(4))));
    }

    @Test
    public void opensSavedPasswordWithItsFieldsDecrypted()
    {
        Vault.addPassword("Mail", "me", "secret");

        // The title extra makes the form load that entry; description and notes are the ones
        // Vault.addPassword derives from the title.
        AddPassActivity form = Vault.open(AddPassActivity.class, "Mail");
        assertEquals("Mail", Vault.text(form, R.id.editTitle));
        assertEquals("description of Mail", Vault.text(form, R.id.editDescription));
        assertEquals("me", Vault.text(form, R.id.editUsername));
        assertEquals("secret", Vault.text(form, R.id.editPassword));
        assertEquals("notes of Mail", Vault.text(form, R.id.editNotes));
    }

    @Test
    public void addsCardAndRefusesSameTitle()
    {
        Vault.addCard("Visa", CARD);
        assertEquals("Enry added.", ShadowToast.getTextOfLatestToast());

        AddCreditCardActivity form = Vault.addCard("Visa", CARD);
        assertEquals("An entry with title: Visa already exists.", ShadowToast.getTextOfLatestToast());
        // A single card row shows the duplicate title was not saved.
        assertEquals(1, new DatabaseHelper(form).getCreditCards().getCount());
    }

    @Test
    public void opensSavedCardWithEveryField()
    {
        Vault.addCard("Visa", CARD);

        AddCreditCardActivity form = Vault.open(AddCreditCardActivity.class, "Visa");
        assertEquals("Visa", Vault.text(form, R.id.editTitle));
        String[] shown = new String[CARD_FIELDS.length];
        for(int i = 0; i < CARD_FIELDS.length; i++)
            shown[i] = Vault.text(form, CARD_FIELDS[i]);
        // Comparing whole arrays checks each field and its position, so two fields read back
        // swapped would fail.
        assertArrayEquals(CARD, shown);
    }

    @Test
    public void showButtonTogglesPasswordPinAndCvv()
    {
        // A masked field has its class plus the password variation; once shown it has the bare
        // class, e.g. TYPE_CLASS_TEXT alone.
        int maskedText = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int maskedNumber = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        AddPassActivity passForm = Vault.open(AddPassActivity.class, null);
        EditText password = (EditText) passForm.findViewById(R.id.editPassword);
        assertEquals(maskedText, password.getInputType());
        passForm.findViewById(R.id.showPasswords).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        passForm.findViewById(R.id.showPasswords).performClick();
        assertEquals(maskedText, password.getInputType());

        AddCreditCardActivity cardForm = Vault.open(AddCreditCardActivity.class, null);
        EditText pin = (EditText) cardForm.findViewById(R.id.editPIN);
        EditText cvv = (EditText) cardForm.findViewById(R.id.editCVV);
        assertEquals(maskedNumber, pin.getInputType());
        // On the card form one button unmasks both PIN and CVV, and a second click masks both
        // again.
        cardForm.findViewById(R.id.showPasswords).performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER, pin.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, cvv.getInputType());
        cardForm.findViewById(R.id.showPasswords).performClick();
        assertEquals(maskedNumber, pin.getInputType());
        assertEquals(maskedNumber, cvv.getInputType());
    }

    @Test
    public void copiesOnlyTheFocusedFieldWithItsLabel()
    {
        AddPassActivity passForm = Vault.addPassword("Mail", "me", "secret");
        ClipboardManager clipboard = (ClipboardManager) passForm.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no field focused, copying puts nothing on the clipboard.
        passForm.findViewById(R.id.copyClipboard).performClick();
        assertFalse(clipboard.hasPrimaryClip());

        passForm.findViewById(R.id.editUsername).requestFocus();
        passForm.findViewById(R.id.copyClipboard).performClick();
        assertClip(clipboard, "Username", "me");

        // The same clipboard is read after the card form copies, so its clip with label CVV
        // replaces the password form's.
        AddCreditCardActivity cardForm = Vault.addCard("Visa", CARD);
        cardForm.findViewById(R.id.editCVV).requestFocus();
        cardForm.findViewById(R.id.copyClipboard).performClick();
        assertClip(clipboard, "CVV", "123");
    }

    /**
     * The clip's description carries the field's label, and its first item the field's text.
     */
    private static void assertClip(ClipboardManager clipboard, String label, String text)
    {
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals(label, clip.getDescription().getLabel());
        assertEquals(text, clip.getItemAt(0).getText().toString());
    }

    @Test
    public void backAndUpReturnToTheListShowingTheNewEntry()
    {
        AddPassActivity passForm = Vault.addPassword("Mail", "me", "secret");
        passForm.onBackPressed();
        Intent back = shadowOf(passForm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Masking with the flag keeps the check true whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A freshly built list reads the database, so the saved title shows at position 0.
        assertEquals("Mail", ((CustomEntry) Vault.list().getItemAtPosition(0)).getEntryText());

        AddCreditCardActivity cardForm = Vault.addCard("Visa", CARD);
        // Up on the card form, sent as the home menu item, also goes back to the list, which then
        // holds the password and the card.
        shadowOf(cardForm).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(cardForm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Vault.list().getCount());
    }
}
