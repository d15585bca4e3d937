/*
 * Provides the form for one credit card entry. When the activity is started with a "title" extra,
 * it looks up that card, decrypts it and fills the form. The add button inserts the form as a new
 * card, but only if no card already uses the same title. A clipboard button copies whichever field
 * has focus, and a toggle masks or shows the PIN and CVV. The helper and the cursor field are
 * shared by onCreate, the click listeners and loadCreditCardData, so the helper must exist before
 * any of them run.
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

public class AddCreditCardActivity extends AppCompatActivity
{
    /**
     * The field order follows the parameter order of insertCreditCard, from title down to notes.
     */
    private EditText editTitle, editDescr, editBank, editCardNumber, editOwner,
            editValid, editCVV, editPIN, editCreditCardType, editNotes;
    private ImageButton showPassBtn,btnAdd, btnAddClipboard;
    /**
     * Assigned in onCreate and then used by every listener and by loadCreditCardData, which would
     * fail on null if called earlier.
     */
    private DatabaseHelper helper = null;
    /**
     * Reassigned in onCreate, after each insert and in loadCreditCardData. Only loadCreditCardData
     * closes the cursor it opened; each reassignment replaces the previous reference.
     */
    private Cursor model;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        // The helper is created before anything else because the load and the listeners set up
        // below all query through it.
        helper = new DatabaseHelper(this);
        // The card cursor is fetched and handed straight to showCreditCardData.
        model = helper.getCreditCards();
        helper.showCreditCardData(model);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow in the action bar next to the "Add Card" title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Add Card");

        editTitle = findViewById(R.id.editTitle);
        editDescr = findViewById(R.id.editDescription);
        editBank = findViewById(R.id.editBank);
        editCardNumber = findViewById(R.id.editNumber);
        editOwner = findViewById(R.id.editOwner);
        editValid = findViewById(R.id.editValidThrough);
        editCVV = findViewById(R.id.editCVV);
        editPIN = findViewById(R.id.editPIN);
        editCreditCardType = findViewById(R.id.editCreditCardType);
        editNotes = findViewById(R.id.editNotes);

        showPassBtn = findViewById(R.id.showPasswords);
        btnAdd = findViewById(R.id.AddEntry);
        btnAddClipboard = findViewById(R.id.copyClipboard);


        // Without a "title" extra the form stays empty for a new card. With one, leading and
        // trailing spaces are dropped before the lookup. This must run after the findViewById
        // calls above, since loading writes into those fields.
        String value = getIntent().getStringExtra("title");
        if(value != null)
            loadCreditCardData(value.trim());

        btnAddClipboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the focused field is copied, and the checks stop at the first match in this
                // order. If no listed field has focus, nothing is copied and no toast appears. The
                // first argument becomes the clip's label.
                if(editTitle.hasFocus())
                {
                    addToClipBoard("Title", editTitle.getText().toString());
                }
                else if(editDescr.hasFocus())
                {
                    addToClipBoard("Description", editDescr.getText().toString());
                }
                else if(editNotes.hasFocus())
                {
                    addToClipBoard("Notes", editNotes.getText().toString());
                }
                else if(editBank.hasFocus())
                {
                    addToClipBoard("Bank", editBank.getText().toString());
                }
                else if(editCardNumber.hasFocus())
                {
                    addToClipBoard("Card Number", editCardNumber.getText().toString());
                }
                else if(editOwner.hasFocus())
                {
                    addToClipBoard("Owner", editOwner.getText().toString());
                }
                else if(editCVV.hasFocus())
                {
                    addToClipBoard("CVV", editCVV.getText().toString());
                }
                else if(editValid.hasFocus())
                {
                    addToClipBoard("Valid", editValid.getText().toString());
                }
                else if(editPIN.hasFocus())
                {
                    addToClipBoard("PIN", editPIN.getText().toString());
                }
                else if(editCreditCardType.hasFocus())
                {
                    addToClipBoard("Card Type", editCreditCardType.getText().toString());
                }
                else if(editNotes.hasFocus())
                {
                    addToClipBoard("Notes", editNotes.getText().toString());
                }
            }
        });

        showPassBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click flips between a plain number (TYPE_CLASS_NUMBER, 0x2) and a masked
                // number (0x2 | 0x10 = 0x12). Any other starting type counts as masked, so the
                // first click makes it a plain number.
                if(editPIN.getInputType() == InputType.TYPE_CLASS_NUMBER)
                    editPIN.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                else
                    editPIN.setInputType(InputType.TYPE_CLASS_NUMBER);

                // The CVV is toggled on its own test. If the PIN and CVV start in different
                // states, they stay out of step after every click.
                if(editCVV.getInputType() == InputType.TYPE_CLASS_NUMBER)
                    editCVV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                else
                    editCVV.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uniqueness is checked on the untrimmed title, the same text that is inserted. A
                // duplicate only shows a toast. A card that was loaded and then resubmitted with
                // the same title is not updated; it gets the "already exists" message.
                if(!helper.checkCreditCardTitleExists(editTitle.getText().toString()))
                {
                    // Every field is inserted exactly as typed. The last two arguments tag the row
                    // as a credit card and store the favorite flag as "NO"; the list adapter later
                    // switches it between "YES" and "NO".
                    helper.insertCreditCard(
                            editTitle.getText().toString(),
                            editDescr.getText().toString(),
                            editBank.getText().toString(),
                            editCardNumber.getText().toString(),
                            editOwner.getText().toString(),
                            editValid.getText().toString(),
                            editCVV.getText().toString(),
                            editPIN.getText().toString(),
                            editCreditCardType.getText().toString(),
                            editNotes.getText().toString(),
                            CustomEntry.ENTRY_TYPE_CREDIT_CARD,
                            "NO"
                    );

                    // After the insert the cursor is fetched again, so showCreditCardData gets
                    // data that includes the new row.
                    model = helper.getCreditCards();
                    helper.showCreditCardData(model);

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
     * Puts info on the primary clip as plain text, labelled with type, and confirms it with a
     * toast on every call.
     */
    private void addToClipBoard(String type, String info)
    {
        // The system clipboard service is looked up on each call rather than cached.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(type, info);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Columns are read by position 0 to 11, and those after the title are blobs that are decrypted,
     * so the query's column order must match this mapping.
     * If several rows match, the last one fills the form. If none match, the fields stay as they
     * were. The cursor is closed afterwards.
     */
    public void loadCreditCardData(String title)
    {
        model = helper.getSpecificCard(title);
        while(model.moveToNext())
        {
            long id = model.getLong(0);
            String titleEntry = model.getString(1);
            // new String(byte[]) decodes the decrypted bytes with the platform default charset, so
            // the stored plaintext must be readable in that charset.
            String description = new String(Encryption.decryptRSA(model.getBlob(2)));
            String bank = new String(Encryption.decryptRSA(model.getBlob(3)));
            String cardNumber = new String(Encryption.decryptRSA(model.getBlob(4)));
            String owner = new String(Encryption.decryptRSA(model.getBlob(5)));
            String validThrough = new String(Encryption.decryptRSA(model.getBlob(6)));
            String cvv = new String(Encryption.decryptRSA(model.getBlob(7)));
            String pin = new String(Encryption.decryptRSA(model.getBlob(8)));
            String type = new String(Encryption.decryptRSA(model.getBlob(9)));
            String notes = new String(Encryption.decryptRSA(model.getBlob(10)));
            String entryType = new String(Encryption.decryptRSA(model.getBlob(11)));

            // Only the title comes back as a plain string. The other form fields take the
            // decrypted text.
            editTitle.setText(titleEntry);
            editDescr.setText(description);
            editBank.setText(bank);
            editCardNumber.setText(cardNumber);
            editOwner.setText(owner);
            editValid.setText(validThrough);
            editCVV.setText(cvv);
            editPIN.setText(pin);
            editCreditCardType.setText(type);
            editNotes.setText(notes);
        }

        model.close();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not call super. It brings back MainActivity, and CLEAR_TOP finishes the
        // activities above an existing MainActivity instance in the task. NO_ANIMATION skips the
        // transition.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
