/*
 * Each helper builds a fresh, fully started activity with Robolectric, sets its fields' text and
 * clicks its buttons, then returns that activity so a test can read its fields and the intents it
 * started.
 */
package solrivo.easycrypt;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: the login screen, the two forms and the list.
 */
class Vault
{
    /**
     * Submits by sending the Done action from the password field; an empty confirmation is what a
     * login looks like once a password is saved.
     */
    static LoginActivity login(String password, String confirmation)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editInputPassword, password);
        type(login, R.id.editInputPasswordConfirm, confirmation);
        ((EditText) login.findViewById(R.id.editInputPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return login;
    }

    static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id)
    {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Description and notes are derived from the title, e.g. Mail gives description of Mail, so
     * tests can check them after reopening.
     */
    static AddPassActivity addPassword(String title, String username, String password)
    {
        AddPassActivity form = Robolectric.buildActivity(AddPassActivity.class).setup().get();
        type(form, R.id.editTitle, title);
        type(form, R.id.editDescription, "description of " + title);
        type(form, R.id.editUsername, username);
        type(form, R.id.editPassword, password);
        type(form, R.id.editNotes, "notes of " + title);
        form.findViewById(R.id.AddEntry).performClick();
        return form;
    }

    /**
     * Values go to the nine card fields in the order of ids, so at least nine are needed.
     */
    static AddCreditCardActivity addCard(String title, String... fields)
    {
        AddCreditCardActivity form = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        type(form, R.id.editTitle, title);
        int[] ids = {R.id.editDescription, R.id.editBank, R.id.editNumber, R.id.editOwner, R.id.editValidThrough,
                R.id.editCVV, R.id.editPIN, R.id.editCreditCardType, R.id.editNotes};
        for(int i = 0; i < ids.length; i++)
            type(form, ids[i], fields[i]);
        form.findViewById(R.id.AddEntry).performClick();
        return form;
    }

    /**
     * A form started with a title extra loads that saved entry; the tests pass null for an empty
     * form.
     */
    static <T extends Activity> T open(Class<T> form, String title)
    {
        return Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form).putExtra("title", title)).setup().get();
    }

    /**
     * A new list screen reads the database afresh; populateItems lays out the rows so a test can
     * reach their icons through getChildAt.
     */
    static ListView list()
    {
        ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listEntries);
        shadowOf(list).populateItems();
        return list;
    }
}
