/*
 * Stores password entries and credit-card entries in two SQLite tables, keeping each title as
 * plain text and every other field as an RSA-encrypted blob from Encryption.encryptRSA. Inserts
 * and favorite updates encrypt on the way in. The get methods hand back raw cursors, and the show
 * methods decrypt rows from such a cursor and write them to the debug log. Lookups, updates and
 * deletes all match on the plain title, since encrypted values can't be matched in a query.
 * Encryption must already hold a context, and keys must be saved in preferences, before any method
 * that encrypts or decrypts runs.
 */
package solrivo.easycrypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables with
     * their rows; lowering it does the same through onDowngrade.
     */
    private static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "EasyCrypt.db";

    DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column except id and title is declared TEXT but receives byte arrays from the
        // insert methods; SQLite keeps those as BLOB values, which the show methods read back with
        // getBlob. Titles are not declared unique, so one title can appear on several rows.
        sqLiteDatabase.execSQL("CREATE TABLE passwords (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, description TEXT, username TEXT, password TEXT, note TEXT, type TEXT, favorite TEXT);");
        sqLiteDatabase.execSQL("CREATE TABLE credit_cards (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, description TEXT, bank TEXT, card_number TEXT, owner TEXT, valid TEXT, cvv TEXT, pin TEXT, credit_card_type TEXT, notes TEXT, type TEXT, favorite TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // There is no migration: both tables are dropped and recreated empty, so every stored
        // entry is lost on a version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSWORD);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws; here a downgrade wipes and recreates the
        // tables the same way an upgrade does.
        this.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * These upper-case names still match the lower-case columns created in onCreate because SQLite
     * identifiers are case-insensitive.
     */
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_TITLE = "TITLE";
    private static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    private static final String COLUMN_BANK = "BANK";
    private static final String COLUMN_CARD_NUMBER = "CARD_NUMBER";
    private static final String COLUMN_OWNER = "OWNER";
    private static final String COLUMN_VALID = "VALID";
    private static final String COLUMN_CVV = "CVV";
    private static final String COLUMN_PIN = "PIN";
    private static final String COLUMN_CREDIT_CARD_TYPE = "CREDIT_CARD_TYPE";
    private static final String COLUMN_NOTES = "NOTES";

    private static final String COLUMN_USERNAME = "USERNAME";
    private static final String COLUMN_PASSWORD = "PASSWORD";
    private static final String COLUMN_NOTE = "NOTE";

    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_FAVORITE= "FAVORITE";

    private static final String TABLE_CREDIT_CARD = "credit_cards";
    private static final String TABLE_PASSWORD = "passwords";

    /**
     * Looks for a card row whose plain title equals the argument; String.valueOf turns a null
     * title into the text "null". SQLite's default comparison is case-sensitive, so with a card
     * titled Visa stored, "Visa" gives true and "visa" gives false. When several rows share the
     * title, only the first returned row is compared.
     */
    boolean checkCreditCardTitleExists(String title) {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE
        };

        String selection = COLUMN_TITLE + "=?";

        String sortOrder = COLUMN_TITLE + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CREDIT_CARD,
                columns,
                selection,
                new String[]{String.valueOf(title)},
                null,
                null,
                sortOrder);

        if(cursor.getCount() > 0) {
            // getCount is positive here, so moving from before-first lands on the first row; index
            // 1 is TITLE, following the columns array.
            cursor.moveToNext();
            boolean exists = TextUtils.equals(cursor.getString(1), title);
            cursor.close();
            return exists;
        }

        cursor.close();
        return false;
    }

    /**
     * Same check as checkCreditCardTitleExists, run against the passwords table.
     */
    boolean checkPasswordsTitleExists(String title) {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE
        };

        String selection = COLUMN_TITLE + "=?";

        String sortOrder = COLUMN_TITLE + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_PASSWORD,
                columns,
                selection,
                new String[]{String.valueOf(title)},
                null,
                null,
                sortOrder);

        if(cursor.getCount() > 0) {
            cursor.moveToNext();
            boolean exists = TextUtils.equals(cursor.getString(1), title);
            cursor.close();
            return exists;
        }

        cursor.close();
        return false;
    }

    /**
     * Replaces the favorite field of password rows with this title by the encrypted favorite text;
     * favorite must be non-null because getBytes is called on it.
     */
    void setAsFavoritePass(String title, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // RSA with PKCS#1 padding is randomized, so the same flag encrypts to a different blob
        // each time; this is why rows are found by plain title and not by encrypted value.
        values.put(COLUMN_FAVORITE, Encryption.encryptRSA(favorite.getBytes()));

        String selection = COLUMN_TITLE + "=?";
        // Every row with this title is updated, so duplicate titles all get the new flag; when no
        // row matches, nothing changes and nothing is reported.
        db.update(TABLE_PASSWORD, values, selection, new String[]{String.valueOf(title)});
        Log.d("DB_UPDATE", "Title: " + title + "= Favorite");
    }

    /**
     * Card-table counterpart of setAsFavoritePass, with the same matching and null rules.
     */
    void setAsFavoriteCard(String title, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_FAVORITE, Encryption.encryptRSA(favorite.getBytes()));

        String selection = COLUMN_TITLE + "=?";
        db.update(TABLE_CREDIT_CARD, values, selection, new String[]{String.valueOf(title)});
        Log.d("DB_UPDATE", "Title: " + title + "= Favorite");
    }

    /**
     * Opening the database creates the file and runs onCreate if it does not exist yet, so the
     * returned path points at an existing file.
     */
    String getDatabasePath() {
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("DB_PATH", db.getPath());
        return db.getPath();
    }

    /**
     * The title is stored as given. Each other argument is turned into bytes with the platform
     * charset and encrypted on its own, so each must be non-null and at most 245 bytes for a
     * 2048-bit key with PKCS#1 padding, or encryptRSA throws a RuntimeException. insertOrThrow
     * raises an SQLException on failure, for example when a null title hits the NOT NULL
     * constraint.
     */
    void insertCreditCard(String title, String description, String bank, String cardNumber, String owner, String valid, String cvv, String pin, String creditCardType, String notes, String type, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, Encryption.encryptRSA(description.getBytes()));
        values.put(COLUMN_BANK, Encryption.encryptRSA(bank.getBytes()));
        values.put(COLUMN_CARD_NUMBER, Encryption.encryptRSA(cardNumber.getBytes()));
        values.put(COLUMN_OWNER, Encryption.encryptRSA(owner.getBytes()));
        values.put(COLUMN_VALID, Encryption.encryptRSA(valid.getBytes()));
        values.put(COLUMN_CVV, Encryption.encryptRSA(cvv.getBytes()));
        values.put(COLUMN_PIN, Encryption.encryptRSA(pin.getBytes()));
        values.put(COLUMN_CREDIT_CARD_TYPE, Encryption.encryptRSA(creditCardType.getBytes()));
        values.put(COLUMN_NOTES, Encryption.encryptRSA(notes.getBytes()));
        values.put(COLUMN_TYPE, Encryption.encryptRSA(type.getBytes()));
        values.put(COLUMN_FAVORITE, Encryption.encryptRSA(favorite.getBytes()));

        db.insertOrThrow(TABLE_CREDIT_CARD, null, values);
    }

    /**
     * Deletes every password row whose title equals the trimmed argument: " Bank " removes rows
     * titled "Bank" but not a row stored as " Bank ". Returns true when at least one row was
     * removed.
     */
    boolean deletePasswordByTitle(String title) {
        Log.d("DELETE_PASS", "DELETE: " + title);

        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_PASSWORD, COLUMN_TITLE + "=?", new String[]{title.trim()});

        return rows > 0;
    }

    /**
     * Card-table counterpart of deletePasswordByTitle, with the same trimming and return rule.
     */
    boolean deleteCardByTitle(String title) {
        Log.d("DELETE_CARD", "DELETE: " + title);

        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_CREDIT_CARD, COLUMN_TITLE + "=?", new String[]{title.trim()});

        return rows > 0;
    }

    /**
     * Same per-field encryption, null and length rules as insertCreditCard, applied to the
     * password fields.
     */
    void insertPassword(String title, String description, String username, String password, String note, String type, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, Encryption.encryptRSA(description.getBytes()));
        values.put(COLUMN_USERNAME, Encryption.encryptRSA(username.getBytes()));
        values.put(COLUMN_PASSWORD, Encryption.encryptRSA(password.getBytes()));
        values.put(COLUMN_NOTE, Encryption.encryptRSA(note.getBytes()));
        values.put(COLUMN_TYPE, Encryption.encryptRSA(type.getBytes()));
        values.put(COLUMN_FAVORITE, Encryption.encryptRSA(favorite.getBytes()));

        db.insertOrThrow(TABLE_PASSWORD, null, values);
    }

    /**
     * Returns an open cursor over all password rows, ordered by title descending, so "Zoo" comes
     * before "Apple". Column positions 0 to 7 follow this array, and showPasswordsData reads by
     * those positions, so reordering the array changes what it decrypts. The caller owns the
     * cursor and must close it.
     */
    Cursor getPasswords() {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_USERNAME,
                COLUMN_PASSWORD,
                COLUMN_NOTE,
                COLUMN_TYPE,
                COLUMN_FAVORITE
        };

        String sortOrder = COLUMN_TITLE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(TABLE_PASSWORD, columns, null, null, null, null, sortOrder);
    }

    /**
     * Card-table version of getPasswords; showCreditCardData reads positions 0 to 12 in this
     * array's order.
     */
    Cursor getCreditCards() {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_BANK,
                COLUMN_CARD_NUMBER,
                COLUMN_OWNER,
                COLUMN_VALID,
                COLUMN_CVV,
                COLUMN_PIN,
                COLUMN_CREDIT_CARD_TYPE,
                COLUMN_NOTES,
                COLUMN_TYPE,
                COLUMN_FAVORITE
        };

        String sortOrder = COLUMN_TITLE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(TABLE_CREDIT_CARD, columns, null, null, null, null, sortOrder);
    }

    /**
     * Same columns and order as getPasswords, limited to rows with this title; several rows come
     * back when titles repeat.
     */
    Cursor getSpecificPass(String title) {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_USERNAME,
                COLUMN_PASSWORD,
                COLUMN_NOTE,
                COLUMN_TYPE,
                COLUMN_FAVORITE
        };

        String selection = COLUMN_TITLE + "=?";
        String sortOrder = COLUMN_TITLE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(TABLE_PASSWORD, columns, selection, new String[]{String.valueOf(title)}, null, null, sortOrder);
    }

    /**
     * Same columns and order as getCreditCards, filtered by title like getSpecificPass.
     */
    Cursor getSpecificCard(String title) {
        String[] columns = {
                COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_BANK,
                COLUMN_CARD_NUMBER,
                COLUMN_OWNER,
                COLUMN_VALID,
                COLUMN_CVV,
                COLUMN_PIN,
                COLUMN_CREDIT_CARD_TYPE,
                COLUMN_NOTES,
                COLUMN_TYPE,
                COLUMN_FAVORITE
        };

        String selection = COLUMN_TITLE + "=?";
        String sortOrder = COLUMN_TITLE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(TABLE_CREDIT_CARD, columns, selection, new String[]{String.valueOf(title)}, null, null, sortOrder);
    }

    // Card number, CVV and PIN are not written to the log
    void showCreditCardData(Cursor cursor) {
        // Reads from the cursor's current position to its end, so a fresh cursor from
        // getCreditCards or getSpecificCard logs every row. Indices 4, 7 and 8 are never read or
        // decrypted. A blob that fails to decrypt makes decryptRSA throw a RuntimeException out of
        // the loop.
        StringBuilder data = new StringBuilder();
        String id;
        String title;
        String description;
        String bank;
        String owner;
        String valid;
        String creditCardType;
        String notes;
        String type;
        String fav;
        data.append("Saved data:" + "\n");
        while(cursor.moveToNext()){
            id = String.valueOf(cursor.getLong(0));
            title = cursor.getString(1);
            description = new String(Encryption.decryptRSA(cursor.getBlob(2)));
            bank = new String(Encryption.decryptRSA(cursor.getBlob(3)));
            owner = new String(Encryption.decryptRSA(cursor.getBlob(5)));
            valid = new String(Encryption.decryptRSA(cursor.getBlob(6)));
            creditCardType = new String(Encryption.decryptRSA(cursor.getBlob(9)));
            notes = new String(Encryption.decryptRSA(cursor.getBlob(10)));
            type = new String(Encryption.decryptRSA(cursor.getBlob(11)));
            fav = new String(Encryption.decryptRSA(cursor.getBlob(12)));

            data.append("id: " + id).append("\n");
            data.append("title: " + title).append("\n");
            data.append("description: " + description).append("\n");
            data.append("bank: " + bank).append("\n");
            data.append("cardNumber: ***").append("\n");
            data.append("owner: " +owner).append("\n");
            data.append("valid: " +valid).append("\n");
            data.append("cvv: ***").append("\n");
            data.append("pin: ***").append("\n");
            data.append("creditCardType: " + creditCardType).append("\n");
            data.append("notes: " + notes).append("\n");
            data.append("type: " + type).append("\n");
            data.append("fav: " + fav).append("\n");
        }
        Log.d("DB_DATA_CARD", data.toString());
        // The cursor is closed here, so it can't be reused after the call.
        cursor.close();
    }

    // The stored password is not written to the log
    void showPasswordsData(Cursor cursor) {
        // Works like showCreditCardData; column 4 holds the password and is never read, so only
        // columns 2, 3 and 5 to 7 are decrypted.
        StringBuilder data = new StringBuilder();
        String id;
        String title;
        String description;
        String username;
        String note;
        String type;
        String favorite;
        data.append("Saved data:\n");
        while(cursor.moveToNext()){
            id = String.valueOf(cursor.getLong(0));
            title = cursor.getString(1);
            description = new String(Encryption.decryptRSA(cursor.getBlob(2)));
            username = new String(Encryption.decryptRSA(cursor.getBlob(3)));
            note = new String(Encryption.decryptRSA(cursor.getBlob(5)));
            type = new String(Encryption.decryptRSA(cursor.getBlob(6)));
            favorite = new String(Encryption.decryptRSA(cursor.getBlob(7)));

            data.append("id: " + id).append("\n");
            data.append("title: " + title).append("\n");
            data.append("description: " + description).append("\n");
            data.append("username: " + username).append("\n");
            data.append("password: ***").append("\n");
            data.append("note: " +note).append("\n");
            data.append("type: " + type).append("\n");
            data.append("fav: " + favorite).append("\n");
        }
        Log.d("DB_DATA_PASS", data.toString());
        cursor.close();
    }
}
