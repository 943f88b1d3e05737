/*
 * A stand-in for Android's contacts provider ("com.android.contacts") and call-log provider
 * ("call_log"), for tests and the Robolectric example only; it is not part of the app.
 * Robolectric has no ContactsProvider or CallLogProvider. This one keeps its rows in an
 * in-memory SQLite database and answers the app's queries only from rows that a test or the
 * example inserted through ContentResolver.insert. It has no built-in answers.
 *
 * Rows go in through ContentResolver.insert:
 *   ContactsContract.Contacts.CONTENT_URI  display_name, starred, in_visible_group (default 1),
 *                                          last_time_contacted
 *   ContactsContract.Data.CONTENT_URI      contact_id, mimetype, data1, data2, data3, data15.
 *                                          A phone row (mimetype vnd.android.cursor.item/phone_v2:
 *                                          data1 number, data2 type, data3 label) also sets the
 *                                          contact's has_phone_number to 1. A photo row
 *                                          (vnd.android.cursor.item/photo) keeps its bytes in data15.
 *   CallLog.Calls.CONTENT_URI              number, type, date, duration, name, numbertype, numberlabel
 * Each insert returns ContentUris.withAppendedId(uri, rowId).
 */
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class ContactsProviderStandIn extends ContentProvider {

    public static final String CONTACTS_AUTHORITY = "com.android.contacts";
    public static final String CALL_LOG_AUTHORITY = "call_log";
    public static final String PHONE_MIMETYPE = "vnd.android.cursor.item/phone_v2";
    public static final String PHOTO_MIMETYPE = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final int PHONE_LOOKUP = 6;
    private static final int CALLS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data", DATA);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(CONTACTS_AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CALL_LOG_AUTHORITY, "calls", CALLS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
                + " last_time_contacted INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB, normalized TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        // Data rows with their contact's columns, so Data/Phone selections can use both.
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.contact_id AS contact_id,"
                + " d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3,"
                + " d.data15 AS data15, d.normalized AS normalized, c.display_name AS display_name,"
                + " c.starred AS starred, c.in_visible_group AS in_visible_group,"
                + " c.has_phone_number AS has_phone_number,"
                + " c.last_time_contacted AS last_time_contacted"
                + " FROM data d LEFT JOIN contacts c ON c._id = d.contact_id");
        // PhoneLookup columns: one row per phone row, _id being the contact id.
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name,"
                + " data2 AS type, data3 AS label, normalized FROM data_view"
                + " WHERE mimetype = '" + PHONE_MIMETYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT:
                return restricted("contacts", projection, "_id = ?", uri.getLastPathSegment(),
                        selection, selectionArgs, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data_view",
                        projection != null ? projection : new String[] { "data15" },
                        and("contact_id = ? AND mimetype = ?", selection),
                        concat(new String[] { uri.getPathSegments().get(1), PHOTO_MIMETYPE }, selectionArgs),
                        null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return restricted("data_view", projection, "mimetype = ?", PHONE_MIMETYPE,
                        selection, selectionArgs, sortOrder);
            // Rows match only when the normalized numbers are exactly equal; Android's provider
            // also matches numbers that differ in leading digits, such as a country code.
            case PHONE_LOOKUP:
                // Compares normalized numbers.
                return restricted("phone_lookup", projection, "normalized = ?",
                        PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()), selection,
                        selectionArgs, sortOrder);
            case CALLS:
                return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Queries table with own (one ? parameter, value ownArg) AND-ed before the caller's selection. */
    private Cursor restricted(String table, String[] projection, String own, String ownArg,
            String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table, projection, and(own, selection),
                concat(new String[] { ownArg }, selectionArgs), null, null, sortOrder);
    }

    private static String and(String own, String selection) {
        return selection == null || selection.trim().isEmpty() ? own : own + " AND (" + selection + ")";
    }

    private static String[] concat(String[] own, String[] args) {
        if (args == null || args.length == 0) {
            return own;
        }
        String[] all = new String[own.length + args.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(args, 0, all, own.length, args.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                // Android's provider refuses inserts on this URI because it builds aggregate
                // contacts from raw contacts itself; this stub stores the row as given.
                id = db.insertOrThrow("contacts", null, v);
                break;
            case DATA:
                // Data rows here point at a contact through contact_id, while Android's provider
                // expects raw_contact_id on insert.
                boolean phone = PHONE_MIMETYPE.equals(v.getAsString("mimetype"));
                if (phone) {
                    String number = v.getAsString("data1");
                    v.put("normalized", number == null ? null : PhoneNumberUtils.normalizeNumber(number));
                }
                id = db.insertOrThrow("data", null, v);
                if (phone) {
                    ContentValues flag = new ContentValues();
                    flag.put("has_phone_number", 1);
                    db.update("contacts", flag, "_id = ?", new String[] { v.getAsString("contact_id") });
                }
                break;
            case CALLS:
                id = db.insertOrThrow("calls", null, v);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, whereas Android's provider updates the matching
        // rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, unlike Android's provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; Android's provider returns a MIME type for each of its content URIs.
        return null;
    }
}
