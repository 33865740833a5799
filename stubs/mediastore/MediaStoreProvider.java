package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for Android's media store provider (authority "media"), which Robolectric does not
 * have. It holds one in-memory table of files (_id, _data, mime_type, _size, title, date_added)
 * and answers queries on any media URI from it; a URI ending in a number asks for that _id.
 *
 * Register it in a test or the example with
 *     Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
 * and add rows through the content resolver:
 *     ContentValues row = new ContentValues();
 *     row.put(MediaStore.Files.FileColumns.DATA, "/sdcard/DCIM/a.jpg");
 *     row.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
 *     context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " mime_type TEXT, _size INTEGER, title TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = uri.getLastPathSegment();
        if (id != null && TextUtils.isDigitsOnly(id)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
        return db.query(TABLE, projection, TextUtils.isEmpty(selection) ? null : selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
