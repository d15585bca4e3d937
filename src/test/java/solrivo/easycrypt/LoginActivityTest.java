/*
 * Robolectric tests of the login screen. The manifest launches it; the first run sets the master
 * password and a key pair only when both fields are filled and equal. A later run logs in with the
 * saved password alone and gets working encryption back from the stored keys.
 */
package solrivo.easycrypt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Test
    public void appStartsAtLoginScreenAndRequestsAnAd()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent the package manager builds from the manifest names the login screen as
        // the app's start.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The confirmation field shows while no password is set yet.
        assertEquals(View.VISIBLE, login.findViewById(R.id.editInputPasswordConfirm).getVisibility());
        // The banner's loadAd writes a log line under the tag AdView, so any such line means the
        // screen requested an ad.
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    @Test
    public void firstRunRefusesEmptyOrDifferentPasswordsThenSetsIt()
    {
        // Each row is a password, its confirmation and the toast expected; none of them may start
        // the list.
        String[][] refused = {
                {"", "pw", "Please, set a password."},
                {"pw", "", "Please, confirm password."},
                {"pw", "other", "Login failed. Please check password."}};
        for(String[] attempt : refused)
        {
            LoginActivity login = Vault.login(attempt[0], attempt[1]);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        LoginActivity login = Vault.login("pw", "pw");
        assertEquals("Password set. Login successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences(LoginActivity.PREFS_LOGIN, Context.MODE_PRIVATE);
        // The password is kept as typed, and both keys are saved as non-empty strings.
        assertEquals("pw", prefs.getString("password", ""));
        assertFalse(prefs.getString("private_key", "").isEmpty());
        assertFalse(prefs.getString("public_key", "").isEmpty());
    }

    @Test
    public void laterRunLogsInWithRightPasswordAndEncryptionWorks()
    {
        // Taking the started intent off the queue leaves later checks to see only what the next
        // logins start.
        shadowOf(Vault.login("pw", "pw")).getNextStartedActivity();
        // A new process: the password and keys are in the preferences, Encryption has no context nor keys.
        ReflectionHelpers.setStaticField(Encryption.class, "context", null);
        ReflectionHelpers.setStaticField(Encryption.class, "publicKey", null);
        ReflectionHelpers.setStaticField(Encryption.class, "privateKey", null);

        LoginActivity login = Vault.login("wrong", "");
        // Once a password is saved the confirmation field is hidden, and a login needs only the
        // password.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.editInputPasswordConfirm).getVisibility());
        assertEquals("Login failed. Please check password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = Vault.login("pw", "");
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Saving and reopening an entry shows the keys were read back from the preferences, as the
        // static fields were cleared.
        Vault.addPassword("Mail", "me", "secret");
        assertEquals("secret", Vault.text(Vault.open(AddPassActivity.class, "Mail"), R.id.editPassword));

        SharedPreferences prefs = login.getSharedPreferences(LoginActivity.PREFS_LOGIN, Context.MODE_PRIVATE);
        byte[] publicKey = Base64.decode(prefs.getString("public_key", ""), Base64.DEFAULT);
        byte[] privateKey = Base64.decode(prefs.getString("private_key", ""), Base64.DEFAULT);
        // Keys are stored Base64 encoded with the DEFAULT flags; rebuilding each from its bytes
        // and encoding it again gives the same bytes.
        assertArrayEquals(publicKey, Encryption.getPublicKeyWithBytes(publicKey).getEncoded());
        assertArrayEquals(privateKey, Encryption.getPrivateKeyWithBytes(privateKey).getEncoded());
    }
}
