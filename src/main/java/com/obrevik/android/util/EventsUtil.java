/*
 * Keeps app events in a local device calendar whose display name is CALENDAR_NAME, through the
 * Android calendar content provider. A caller looks that calendar up with getObreVikCalendarId,
 * creates it with createObreVikCalendar when needed, then passes its id to createEvent. For each
 * event, createEvent parses the times and asks getEventIdFromEventVo for an event with the same
 * title, calendar and times. It deletes any match and then inserts a fresh row, so running a sync
 * again replaces events instead of duplicating them. Calendar read and write permissions are
 * needed for these queries.
 */
package com.obrevik.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.obrevik.android.vo.EventItemVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EventsUtil {
    public static final String CALENDAR_NAME = "G-Ware";


    public static void getCalendar(Activity activity) {
    }

    /**
     * Queries calendars filtered by display name and ordered by id, and returns -1 when no row
     * comes back.
     */
    public static int getObreVikCalendarId(Activity activity) {
        String selection = "(calendar_displayName = ?)";
        int calendarId = -1;

        ContentResolver cr = activity.getContentResolver();
        String[] selectionArgs = new String[]{CALENDAR_NAME};
        String[] fields = {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME ,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT    };
        String sort = CalendarContract.Calendars._ID;
        Cursor cursor = cr.query(
                Uri.parse("content://com.android.calendar/calendars"),
                fields, selection, selectionArgs, sort);

        while(cursor.moveToNext()) {
            calendarId = cursor.getInt(0);
            String name = cursor.getString(1);
            Boolean selected = !cursor.getString(2).equals("0");

            System.out.println("Id: " + calendarId + " Display Name: " + name + " Selected: " + selected);

            // 기존 G-Ware 캘린더가 있으면 해당 id return
            if (name.equals(CALENDAR_NAME)) {
                cursor.close();
                return calendarId;
            }
        }
        cursor.close();

        return calendarId;
    }

    public static int createObreVikCalendar(Activity activity) {
        // The scan starts at 1, so the new id is always at least 2. With existing ids 1, 3 and 4
        // the loop keeps 4, and the new calendar gets 5.
        int calendarId = 1;

        ContentResolver cr = activity.getContentResolver();
        String[] fields = {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME ,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT    };
        String sort = CalendarContract.Calendars._ID;
        Cursor cursor = cr.query(
                Uri.parse("content://com.android.calendar/calendars"),
                fields, null, null, sort);

        while(cursor.moveToNext()) {
            int id = cursor.getInt(0);
            if (id > calendarId) {
                calendarId = id;
            }
        }
        cursor.close();

        calendarId += 1;
        // 가장 큰 id 다음 번호로 G-Ware 캘린더 새로 생성
        createCalendarWithName(activity, calendarId);
        return calendarId;
    }

    private static void createCalendarWithName(Context context, int calendarId) {
        // ARGB colour with alpha FF, so the calendar colour is opaque.
        int colorVal = 0xFF6152B9;
        Uri completeUri = createCompleteUri();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "com.obrevik.android");
        // The chosen id is written explicitly, so getObreVikCalendarId can later return the same
        // value.
        values.put(CalendarContract.Calendars._ID, calendarId);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, colorVal);
        // Root access level gives the owner full access to the calendar and its events.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_ROOT);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, 1);
        context.getContentResolver().insert(completeUri, values);

        System.out.println("created succesfully");
    }

    /**
     * The calendar provider lets only sync adapters insert calendars. For that reason the URI
     * carries the caller-is-sync-adapter flag, together with the account name and type that the
     * inserted row must match.
     */
    private static Uri createCompleteUri() {
        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "com.obrevik.android");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        Uri completeUri = builder.build();
        Log.d("completeUri", completeUri.toString());
        return completeUri;
    }

    @SuppressLint("MissingPermission")
    public static void createEvent(Activity activity, int calendarId, EventItemVO[] eventList) {
        ContentResolver cr = activity.getContentResolver();
        ContentValues values;
        // One time-zone id, the device default at call time, is stored on every event in the
        // batch.
        TimeZone finaltz = TimeZone.getDefault();
        String finaltimeZone = finaltz.getID();

        for (EventItemVO eventVO : eventList) {
            long startMillis = 0;
            long endMillis   = 0;
            int eventId = -1;

            // The pattern has no zone, so both strings are read in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            System.out.println("event title: " + eventVO.title);

            try {
                // datetime format 셋팅
                Date startDate = format.parse(eventVO.startDate);
                // The end joins the first 10 characters of startDate with characters 10 to 18 of
                // endDate, so the event ends on its start day at the end string's time. startDate
                // needs at least 10 characters and endDate at least 19; otherwise substring
                // throws, and that exception is not caught here.
                Date endDate = format.parse(String.format("%s %s", eventVO.startDate.substring(0, 10), eventVO.endDate.substring(10, 19)));
                startMillis = startDate.getTime();
                endMillis   = endDate.getTime();

                // event vo로 이벤트 아이디 가져오기
                eventId = getEventIdFromEventVo(activity, calendarId, eventVO.title, startDate, endDate);

                // eventId가 존재하면 해당 이벤트 삭제
                if (eventId != -1) {
                    // Only the first matching event is deleted.
                    int updCount = activity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                            CalendarContract.Events._ID + " = ?",
                            new String[]{String.valueOf(eventId)});
                    System.out.println("updCount: " + String.valueOf(updCount));
                }
                System.out.println("find eventId: " + String.valueOf(eventId));

                values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startMillis);
                values.put(CalendarContract.Events.DTEND, endMillis);
                values.put(CalendarContract.Events.TITLE, eventVO.title);
                values.put(CalendarContract.Events.DESCRIPTION, "");
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.RRULE, eventVO.rrule);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, finaltimeZone);
                // The insert happens whether or not an old row was deleted. A ParseException skips
                // only the current event, and the loop goes on.
                cr.insert(CalendarContract.Events.CONTENT_URI, values);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static int getEventIdFromEventVo(Activity activity, int calendarId, String title, Date startDate, Date endDate) {
        ContentResolver cr = activity.getContentResolver();
        String[] fields = {CalendarContract.Events._ID};
        Long startMillis = startDate.getTime();
        Long endMillis   = endDate.getTime();
        // Millisecond times are passed as decimal strings and compared with the dtstart and dtend
        // columns.
        Cursor cursor = cr.query(
                CalendarContract.Events.CONTENT_URI,
                fields,
                "(title = ? AND calendar_id = ? AND dtstart = ? AND dtend = ? )",
                new String[]{title, String.valueOf(calendarId), startMillis.toString(), endMillis.toString() },
                null);

        // Returns on the first row, so with several matches only one id comes back.
        while(cursor.moveToNext()) {
            int eventId = cursor.getInt(0);
            cursor.close();
            return eventId;
        }
        cursor.close();
        return -1;
    }
}
