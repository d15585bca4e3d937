/*
 * Login screen with two modes, chosen by whether a password is stored in the login preferences.
 * With none stored, it asks for a new password twice; on a match it generates the RSA key pair,
 * saves both key strings and the password, and opens MainActivity. With one stored, it compares
 * the typed text and opens MainActivity on a match. On both successful paths Encryption is
 * constructed first, because its encrypt and decrypt methods read their keys through the context
 * it keeps.
 */
package solrivo.easycrypt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class LoginActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    static final String PREFS_LOGIN = "loginPrefs";
    boolean bFirstTime = false;
    private SharedPreferences prefs;
    private EditText inputPass, inputPassConfirm;
    private Activity act;
    private TextView.OnEditorActionListener editorActionListener;
    private String pass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get preferences
        prefs = getSharedPreferences(PREFS_LOGIN, MODE_PRIVATE);
        setContentView(R.layout.activity_login);
        act = this;
        editorActionListener = this;
        inputPass = findViewById(R.id.editInputPassword);
        inputPassConfirm = findViewById(R.id.editInputPasswordConfirm);
        inputPassConfirm.setOnEditorActionListener(this);
        inputPass.setOnEditorActionListener(this);

        // An empty stored password marks the first run; pass must be loaded before checkFirstTime
        // reads it.
        pass = prefs.getString("password", "");
        bFirstTime = checkFirstTime();

        // Initializes ads and loads a banner into the adView from the layout.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done key starts a login attempt, from either field. Returning false leaves the
        // event unconsumed, so the keyboard's default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        checkLogin();
        return false;
    }

    private boolean checkFirstTime() {
        inputPass = findViewById(R.id.editInputPassword);
        inputPassConfirm = findViewById(R.id.editInputPasswordConfirm);
        if (TextUtils.isEmpty(pass)) {
            inputPass.setHint("Type in new password...");
            inputPassConfirm.setHint("Confirm new password...");
            inputPassConfirm.setVisibility(View.VISIBLE);
            return true;
        } else {
            // INVISIBLE hides the confirm field but keeps its space in the layout.
            inputPassConfirm.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    private void checkLogin() {
        if (!bFirstTime) {
            if (TextUtils.equals(inputPass.getText(), pass)) {
                Toast.makeText(getApplicationContext(), "Login successful.", Toast.LENGTH_SHORT).show();
                new Encryption(getApplicationContext()); // init passing context
                startActivity(new Intent(act, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                this.finish();
            } else {
                Toast.makeText(getApplicationContext(), "Login failed. Please check password.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (TextUtils.isEmpty(inputPass.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please, set a password.", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(inputPassConfirm.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please, confirm password.", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.equals(inputPass.getText(), inputPassConfirm.getText())) {
                    Toast.makeText(getApplicationContext(), "Password set. Login successful.", Toast.LENGTH_SHORT).show();

                    new Encryption(getApplicationContext()); // init passing context
                    // Keys are generated only on this first-run path, so later logins reuse the
                    // pair saved in preferences.
                    Encryption.generatePublicPrivateKey(); // generate keys

                    //saving keys to prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("private_key", Encryption.getPrivateKeyString());
                    editor.putString("public_key", Encryption.getPublicKeyString());
                    editor.putString("password", inputPassConfirm.getText().toString());
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // encryptRSA can read the new keys as soon as MainActivity starts.
                    editor.apply();

                    startActivity(new Intent(act, MainActivity.class));
                    this.finish();
                } else {
                    // On mismatched entries nothing is saved and the screen stays in first-run
                    // mode.
                    Toast.makeText(getApplicationContext(), "Login failed. Please check password.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
