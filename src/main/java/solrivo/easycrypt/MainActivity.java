package solrivo.easycrypt;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The vault list: one row per saved password and card. A row opens its form with the row's title;
 * the buttons open an empty form, or import a database file picked by the user over the app's own.
 */
public class MainActivity extends AppCompatActivity
{
    private static final int REQUEST_IMPORT = 1;
    private DatabaseHelper helper = null;
    private ListView listEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        helper = new DatabaseHelper(this);
        listEntries = findViewById(R.id.listEntries);
        showEntries();

        listEntries.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CustomEntry entry = (CustomEntry) parent.getItemAtPosition(position);
                Class<?> form = TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_PASSWORD)
                        ? AddPassActivity.class : AddCreditCardActivity.class;
                startActivity(new Intent(MainActivity.this, form).putExtra("title", entry.getEntryText()));
            }
        });

        findViewById(R.id.addPassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, AddPassActivity.class));
            }
        });

        findViewById(R.id.addCreditCard).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, AddCreditCardActivity.class));
            }
        });

        findViewById(R.id.importDatabase).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_IMPORT);
            }
        });
    }

    /**
     * Rebuilds the list from what the database holds now.
     */
    private void showEntries()
    {
        List<CustomEntry> entries = new ArrayList<>();
        addEntries(entries, helper.getPasswords(), 6, 7);
        addEntries(entries, helper.getCreditCards(), 11, 12);
        listEntries.setAdapter(new CustomAdapter(this, R.layout.data_entry_layout, entries));
    }

    /**
     * The title is read in clear from column 1; the type and favorite come from the row's own
     * encrypted columns. The cursor is closed afterwards.
     */
    private void addEntries(List<CustomEntry> entries, Cursor cursor, int typeColumn, int favoriteColumn)
    {
        while(cursor.moveToNext())
        {
            String type = new String(Encryption.decryptRSA(cursor.getBlob(typeColumn)));
            String favorite = new String(Encryption.decryptRSA(cursor.getBlob(favoriteColumn)));
            entries.add(new CustomEntry(type, cursor.getString(1), TextUtils.equals(favorite, "YES")));
        }

        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode != REQUEST_IMPORT || resultCode != RESULT_OK)
            return;

        // The helper is closed before the copy, so the list is read from the imported file.
        try
        {
            File databaseDir = new File(helper.getDatabasePath()).getParentFile();
            helper.close();
            FileUtils.copy(FileUtils.getPath(this, data.getData()), databaseDir, DatabaseHelper.DATABASE_NAME);
            showEntries();
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "Import failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
