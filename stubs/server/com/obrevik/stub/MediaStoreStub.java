/*
 * Stand-in for the device's media store (authority "media"), for Robolectric runs. Written from
 * the app's callers (MainActivity.onActivityResult): one in-memory SQLite table of files
 * (_id, _data, media_type) as on a device, where content://media/external/images|audio|video/media
 * see the rows of their media type and content://media/external/file sees them all. Runs put rows
 * there with insert (_data = the file's path); query takes projection, selection, args and order.
 */
package com.obrevik.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.util.Arrays;
import java.util.List;

public class MediaStoreStub extends ContentProvider {
    /** Index = media_type: none, image, audio, video (FileColumns.MEDIA_TYPE_*). */
    private static final List<String> KINDS = Arrays.asList("file", "images", "audio", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER)");
        return true;
    }

    /** The media type a URI sees, or 0 for the files URI, which sees every row. */
    private static int mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        int kind = path.size() >= 2 && path.get(0).equals("external") ? KINDS.indexOf(path.get(1)) : -1;
        if (kind < 0 || (kind > 0 && (path.size() != 3 || !path.get(2).equals("media")))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return kind;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(FileColumns.MEDIA_TYPE, mediaType(uri));
        return ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int type = mediaType(uri);
        if (type == 0) {
            return db.query("files", projection, selection, args, null, null, order);
        }
        String where = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
        String[] whereArgs = new String[1 + (args == null ? 0 : args.length)];
        whereArgs[0] = String.valueOf(type);
        if (args != null) System.arraycopy(args, 0, whereArgs, 1, args.length);
        return db.query("files", projection, where, whereArgs, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app never updates the media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the app never deletes from the media store");
    }
}
