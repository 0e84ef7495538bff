/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar"), for Robolectric
 * runs. Written from the app's callers (util/EventsUtil): in-memory SQLite tables "calendars" and
 * "events" for content://com.android.calendar/calendars and /events, with query, insert and delete
 * as EventsUtil uses them. As on a device, only a caller marked as sync adapter
 * (CalendarContract.CALLER_IS_SYNCADAPTER=true) may add a calendar, and an event needs its
 * calendar, start and time zone.
 */
package com.obrevik.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

public class CalendarProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " ownerAccount TEXT, visible INTEGER, sync_events INTEGER, canPartiallyUpdate INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, rrule TEXT, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().size() == 1 ? uri.getLastPathSegment() : "";
        if (!table.equals("calendars") && !table.equals("events")) throw new IllegalArgumentException("Unknown URI " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("calendars") && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            throw new IllegalArgumentException("Only sync adapters may add calendars: " + uri);
        }
        if (table.equals("events") && (values.getAsLong(Events.DTSTART) == null || values.getAsString(Events.EVENT_TIMEZONE) == null)) {
            throw new IllegalArgumentException("an event needs dtstart and eventTimezone");
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("EventsUtil never updates the calendar");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
