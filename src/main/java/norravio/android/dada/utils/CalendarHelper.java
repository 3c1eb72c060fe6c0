/*
 * Writes reminders into the device calendar through the CalendarContract provider and the
 * context's ContentResolver. addCalendarEvent picks the calendar that findCalendarId returns,
 * inserts a ten-minute event, then inserts a reminder row linked to the new event's id.
 * deleteCalendarEvent removes events by exact title across all calendars. The app must hold
 * calendar read and write permissions, or the provider throws SecurityException.
 */
package norravio.android.dada.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * 系统日历里的学习提醒
 */
public class CalendarHelper {

    /** 第一个可用日历的 id，没有时为 -1 */
    private static long findCalendarId(ContentResolver resolver) {
        // Takes the first row with no selection or sort, so the choice is whichever calendar the
        // provider lists first, with no filter for writable or local calendars. A null cursor or
        // no rows gives -1, and try-with-resources closes the cursor either way.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    /** 删掉以前加过的同名提醒 */
    public static void deleteCalendarEvent(Context context, String title) {
        // Matches the title exactly in every calendar. The title is bound as a selection argument
        // rather than pasted into the SQL.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ?", new String[]{title});
    }

    /**
     * 在 startMillis 加一个提醒事件，提前 reminderMinutes 分钟提醒；rule 不为空时按它重复
     */
    public static boolean addCalendarEvent(Context context, String description, String title, String rule,
                                           long startMillis, int reminderMinutes) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = findCalendarId(resolver);
        // With no calendar on the device, nothing is inserted and false is returned.
        if (calendarId < 0) {
            return false;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        // The event's length is an RFC 5545 duration of ten minutes rather than an end time.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // A null or empty rule makes a one-off event. Otherwise the RRULE string repeats it; for
        // example, a daily rule repeats it each day at the start time.
        if (!TextUtils.isEmpty(rule)) {
            event.put(CalendarContract.Events.RRULE, rule);
        }
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null) {
            return false;
        }
        ContentValues reminder = new ContentValues();
        // The inserted event's Uri ends with its row id, which links the reminder. The alert fires
        // reminderMinutes before DTSTART, so 5 alerts five minutes early.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        // Returns true once both inserts have been issued.
        return true;
    }
}
