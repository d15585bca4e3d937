/*
 * Provides the form for a password entry with title, description, username, password and notes. A
 * "title" extra loads and decrypts the stored entry into the form. The add button inserts the form
 * only when the title is not already taken. A clipboard button copies the focused field, and a
 * toggle masks or shows the password. The helper and the cursor field are shared across onCreate,
 * the listeners and loadPassData.
 */
package solrivo.easycrypt;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Form for one password entry. It works like the card form: stored fields other than the title
 * come back as blobs that must be decrypted.
 */
public class AddPassActivity extends AppCompatActivity
{
    /**
     * The field order follows the parameter order of insertPassword.
     */
    private EditText editTitle, editDescription, editUsername, editPassword, editNotes;
    private ImageButton showPassBtn, btnAdd, btnAddClipboard;
    /**
     * Set in onCreate before any listener or loadPassData can use it.
     */
    private DatabaseHelper helper = null;
    private Cursor model;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pass);

        // Opened first because loadPassData and the listeners below all query through it.
        helper = new DatabaseHelper(this);
        // The password cursor is handed straight to showPasswordsData.
        model = helper.getPasswords();
        helper.showPasswordsData(model);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add Password");

        editTitle = findViewById(R.id.editTitle);
        editDescription = findViewById(R.id.editDescription);
        editUsername = findViewById(R.id.editUsername);
        editPassword = findViewById(R.id.editPassword);
        editNotes = findViewById(R.id.editNotes);

        showPassBtn = findViewById(R.id.showPasswords);
        btnAdd = findViewById(R.id.AddEntry);
        btnAddClipboard = findViewById(R.id.copyClipboard);


        // Leading and trailing spaces are trimmed before the lookup. This has to come after the
        // findViewById calls, since loadPassData fills those fields.
        String value = getIntent().getStringExtra("title");
        if(value != null)
            loadPassData(value.trim());

        btnAddClipboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks stop at the first focused field, with password first. With no focus
                // on any of these, the click does nothing.
                if(editPassword.hasFocus())
                {
                    addToClipBoard("Password", editPassword.getText().toString());
                }
                else if(editUsername.hasFocus())
                {
                    addToClipBoard("Username", editUsername.getText().toString());
                }
                else if(editNotes.hasFocus())
                {
                    addToClipBoard("Notes", editNotes.getText().toString());
                }
                else if(editTitle.hasFocus())
                {
                    addToClipBoard("Title", editTitle.getText().toString());
                }
                else if(editDescription.hasFocus())
                {
                    addToClipBoard("Description", editDescription.getText().toString());
                }
            }
        });

        showPassBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips between plain text (TYPE_CLASS_TEXT, 0x1) and masked text (0x1 | 0x80 =
                // 0x81). Any other starting type counts as masked, so the first click shows the
                // password.
                if(editPassword.getInputType() == InputType.TYPE_CLASS_TEXT)
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                else
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks the untrimmed title. A taken title only shows a toast, so a loaded entry
                // sent again is not updated.
                if(!helper.checkPasswordsTitleExists(editTitle.getText().toString()))
                {
                    // The last two arguments tag the row as a password entry and store it as not a
                    // favorite ("NO").
                    helper.insertPassword(
                            editTitle.getText().toString(),
                            editDescription.getText().toString(),
                            editUsername.getText().toString(),
                            editPassword.getText().toString(),
                            editNotes.getText().toString(),
                            CustomEntry.ENTRY_TYPE_PASSWORD,
                            "NO"
                    );

                    // Fetched again after the insert so showPasswordsData sees the new row.
                    model = helper.getPasswords();
                    helper.showPasswordsData(model);

                    Toast.makeText(getApplicationContext(), "Enry added.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "An entry with title: " + editTitle.getText().toString() + " already exists.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Copies info as plain text labelled with type and shows a toast each time.
     */
    private void addToClipBoard(String type, String info)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(type, info);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads columns by position: 0 is the id, 1 the plain title, and 2 to 6 are blobs that are
     * decrypted. If several rows match, the last one fills the form; if none match, the fields are
     * left alone. The cursor is closed at the end.
     */
    public void loadPassData(String title)
    {
        model = helper.getSpecificPass(title);
        while(model.moveToNext())
        {
            long id = model.getLong(0);
            String titleEntry = model.getString(1);
            // The decrypted bytes are turned into text with the platform default charset.
            String description = new String(Encryption.decryptRSA(model.getBlob(2)));
            String username = new String(Encryption.decryptRSA(model.getBlob(3)));
            String password = new String(Encryption.decryptRSA(model.getBlob(4)));
            String notes = new String(Encryption.decryptRSA(model.getBlob(5)));
            String entryType = new String(Encryption.decryptRSA(model.getBlob(6)));

            editTitle.setText(titleEntry);
            editDescription.setText(description);
            editUsername.setText(username);
            editPassword.setText(password);
            editNotes.setText(notes);
        }

        model.close();
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back action. It returns to MainActivity, and CLEAR_TOP finishes the
        // activities above an existing instance.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
