/*
 * Turns each CustomEntry into a list row with a type icon, its text, a favorite toggle and a
 * delete button. The entry text serves as the title when rows are matched in the database.
 * Toggling a favorite updates the in-memory entry and the stored flag together. Deleting removes
 * the row by its trimmed title and then starts MainActivity so the list is rebuilt.
 */
package solrivo.easycrypt;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<CustomEntry>
{
    private LayoutInflater inflater;
    private Context ctx;
    private DatabaseHelper helper;
    /**
     * Keeps the list that was passed to the constructor.
     */
    private List<CustomEntry> original;
    private Cursor cursor;

    public CustomAdapter(Context context, int resource, List<CustomEntry> objects)
    {
        super(context, resource, objects);

        ctx = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter opens its own DatabaseHelper, which the row listeners use for favorites and
        // deletion.
        helper = new DatabaseHelper(context);
        original = objects;
    }

    @Override
    public int getCount()
    {
        // The count comes straight from ArrayAdapter, so it matches the list given to the
        // constructor.
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CustomEntry entry = getItem(position);
        // A new row is inflated on every call, and convertView is not reused.
        View v = inflater.inflate(R.layout.data_entry_layout, parent, false);

        ImageView entryIcon = v.findViewById(R.id.entryIcon);
        final ImageView deleteIcon = v.findViewById(R.id.deleteIcon);
        final ImageView favoriteIcon = v.findViewById(R.id.favoriteIcon);

        // Any type other than PASSWORD, including null, gets the credit card icon.
        if(TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_PASSWORD))
            entryIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_lock));
        else
            entryIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_credit_card));

        TextView txtEntry = v.findViewById(R.id.entryText);
        txtEntry.setText(entry.getEntryText());

        // The starting icon reflects the entry's flag at the moment the row is built.
        if(entry.isbIsFavorite() == false)
            favoriteIcon.setImageResource(R.drawable.ic_not_fav);
        else
            favoriteIcon.setImageResource(R.drawable.ic_fav);

        favoriteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The entry object is updated before the database, so a row rebuilt later shows
                // the new state. The stored flag is the string "YES" or "NO", matched on the
                // untrimmed entry text. Any type other than PASSWORD is handled as a card.
                if(entry.isbIsFavorite() == false)
                {
                    entry.setbIsFavorite(true);
                    favoriteIcon.setImageResource(R.drawable.ic_fav);
                    if(TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_PASSWORD))
                        helper.setAsFavoritePass(entry.getEntryText(), "YES");
                    else
                        helper.setAsFavoriteCard(entry.getEntryText(), "YES");
                }
                else
                {
                    entry.setbIsFavorite(false);
                    favoriteIcon.setImageResource(R.drawable.ic_not_fav);
                    if(TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_PASSWORD))
                        helper.setAsFavoritePass(entry.getEntryText(), "NO");
                    else
                        helper.setAsFavoriteCard(entry.getEntryText(), "NO");
                }
            }
        });

        deleteIcon.setImageResource(R.drawable.ic_delete);
        deleteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletion trims the title and then starts MainActivity to redraw the list. An
                // entry whose type is neither constant is left as it is, and no activity starts.
                if(TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_PASSWORD))
                {
                    helper.deletePasswordByTitle(entry.getEntryText().trim());
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ctx.startActivity(intent);
                }
                else if(TextUtils.equals(entry.getEntryType(), CustomEntry.ENTRY_TYPE_CREDIT_CARD))
                {
                    helper.deleteCardByTitle(entry.getEntryText().trim());
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ctx.startActivity(intent);
                }
            }
        });

        return v;
    }
}
