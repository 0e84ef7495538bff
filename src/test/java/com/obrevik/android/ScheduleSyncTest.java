/*
 * Runs the schedule sync from the main screen's side menu against the calendar content provider
 * and the test server. A WatchedCalendar provider is registered for the calendar authority before
 * the main screen opens. sync taps the menu entry, a period button and confirm. synced waits for
 * the menu to close, checks the toast and confirms that every cursor the provider handed out was
 * closed. It then returns the requested range followed by each stored event, and event builds the
 * expected strings in the same format, so a whole sync is compared as one string.
 */
package com.obrevik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;

import com.obrevik.android.activity.MainActivity;
import com.obrevik.stub.CalendarProviderStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job 15: the side menu's schedule sync into the device calendar "G-Ware". */
public class ScheduleSyncTest extends AppRun {

    /**
     * Both calendar permissions, in the order the screen requests them.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private MainActivity main;

    /** The calendar stand-in, keeping each cursor it hands out so that a run sees whether it was closed. */
    public static class WatchedCalendar extends CalendarProviderStub {
        /**
         * Static so that the provider instance Robolectric creates and the test share one list;
         * sync clears it before each run so only that run's cursors are checked.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            handedOut.add(cursor);
            return cursor;
        }
    }

    private void open() {
        // Registered before openMain so that the app's calendar queries resolve to this provider.
        Robolectric.setupContentProvider(WatchedCalendar.class, CalendarContract.AUTHORITY);
        main = openMain("kim.sj", "Kim!2024").get();
    }

    private void sync(int period) {
        WatchedCalendar.handedOut.clear();
        // Schedule's sync button: the left menu is drawn largest "no" first
        main.findViewById(80000 + 50000).performClick();
        // The sync button opens the period menu, and a period can be chosen only while it is
        // visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_sch_menu_bg).getVisibility());
        main.findViewById(period).performClick();
        main.findViewById(R.id.sch_btn_confirm).performClick();
    }

    /** The range the server got and the calendar's events, once the sync ends. */
    private String synced() {
        // The menu disappearing marks the end of the sync.
        waitFor(() -> main.findViewById(R.id.fl_sch_menu_bg).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.calendar_synchronization_completed), ShadowToast.getTextOfLatestToast());
        for (Cursor cursor : WatchedCalendar.handedOut) assertTrue(cursor.isClosed());
        List<String> log = server.getRequestLog();
        // Takes the third space-separated token of the newest server request, which the assertions
        // expect to be the range written as from..to.
        String out = log.get(log.size() - 1).split(" ")[2];
        // Events come back ordered by start time, and each is appended as |calendar id, title and
        // start-end in epoch milliseconds.
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.CALENDAR_ID, Events.TITLE,
                Events.DTSTART, Events.DTEND}, null, null, Events.DTSTART)) {
            while (c.moveToNext()) out += "|" + c.getInt(0) + " " + c.getString(1) + " " + c.getLong(2) + "-" + c.getLong(3);
        }
        return out;
    }

    private static String event(int calendar, String title, LocalDate day, String from, String to) {
        // Timestamp.valueOf reads the date and time in the JVM's default zone; for example, the
        // 3rd at 09:30:00 to 10:30:00 becomes "|6 Team meeting " followed by those two millisecond
        // values joined by "-".
        return "|" + calendar + " " + title + " " + Timestamp.valueOf(day + " " + from).getTime() + "-" + Timestamp.valueOf(day + " " + to).getTime();
    }

    @Test
    public void syncAsksPermissionMakesGwareAndResyncReplacesEvents() {
        open();
        ContentValues personal = new ContentValues();
        personal.put(Calendars._ID, 5);
        personal.put(Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        // Inserting a calendar requires the sync adapter flag; this places another calendar on the
        // device before the app creates its own.
        app.getContentResolver().insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build(), personal);
        sync(R.id.sch_btn_period_month);
        // Without the permissions, the first sync only shows a toast and requests them.
        assertEquals(app.getString(R.string.please_calendar_read_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(CALENDAR, ask.requestedPermissions);
        shadowOf(app).grantPermissions(CALENDAR);
        // Zero is PackageManager.PERMISSION_GRANTED, so both are granted and the deferred sync
        // goes ahead.
        main.onRequestPermissionsResult(ask.requestCode, CALENDAR, new int[]{0, 0});
        // A month period runs from the 1st to the last day; a 31-day March gives
        // 2025-03-01..2025-03-31.
        LocalDate day1 = LocalDate.now().withDayOfMonth(1);
        String month = day1 + ".." + day1.withDayOfMonth(day1.lengthOfMonth())
                + event(6, "Team meeting", day1.withDayOfMonth(3), "09:30:00", "10:30:00")
                + event(6, "Expense report due", day1.withDayOfMonth(28), "17:00:00", "18:00:00");
        assertEquals(month, synced());
        // After the first sync, exactly one calendar has that display name.
        assertEquals(1, app.getContentResolver().query(Calendars.CONTENT_URI, null, "calendar_displayName = 'G-Ware'", null, null).getCount());
        sync(R.id.sch_btn_period_month);
        // Syncing the same month again gives the same events without duplicates, so the existing
        // events are replaced.
        assertEquals(month, synced());
    }

    private void pickDate(int field, int year, int month, int day) {
        main.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 is March and the call with 2025, 2,
        // 31 sets 2025-03-31.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yearAndCustomPeriodsSendTheirRangesAndFailureOffersRetry() {
        shadowOf(app).grantPermissions(CALENDAR);
        open();
        int year = LocalDate.now().getYear();
        sync(R.id.sch_btn_period_year);
        String synced = synced();
        assertTrue(synced.startsWith(year + "-01-01.." + year + "-12-31|"));
        // The year range includes the meeting but not the event named Annual planning.
        assertTrue(synced.contains("Team meeting") && !synced.contains("Annual planning"));

        pickDate(R.id.sch_tv_period_custom_from, 2025, 2, 1);
        pickDate(R.id.sch_tv_period_custom_to, 2025, 2, 31);
        sync(R.id.sch_btn_period_custom);
        synced = synced();
        assertTrue(synced.startsWith("2025-03-01..2025-03-31|"));
        assertTrue(synced.contains(event(2, "Quarterly sales review", LocalDate.of(2025, 3, 14), "10:00:00", "12:00:00")));

        // With the server stopped, the month sync fails with a retry dialog; accepting it brings
        // up a new dialog, different from the first, that is showing.
        server.stop();
        sync(R.id.sch_btn_period_month);
        waitFor(() -> app.getString(R.string.retry_network).equals(latestDialogMessage()));
        AlertDialog retry = latestDialog();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> latestDialog() != retry && latestDialog().isShowing());
    }
}
