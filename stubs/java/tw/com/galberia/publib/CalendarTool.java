package tw.com.galberia.publib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): calendar events through
 * CalendarContract.Events and the ContentResolver.
 */
public class CalendarTool {

    /** Events of calendar calId that start within [start, end] and whose title starts with prefix. */
    public static List<MyCalEvent> getAllOriCalEvents(Context context, long calId, Date start, Date end, String prefix) {
        List<MyCalEvent> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DTSTART + " >= ? AND "
                        + CalendarContract.Events.DTSTART + " <= ?",
                new String[]{Long.toString(calId), Long.toString(start.getTime()), Long.toString(end.getTime())}, null)) {
            while (c != null && c.moveToNext()) {
                String title = c.getString(1);
                if (title != null && title.startsWith(prefix)) list.add(new MyCalEvent(c.getLong(0)));
            }
        }
        return list;
    }

    public static void deleteCalEvents(Context context, long eventId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
    }

    public static void addCalEvents(Context context, long calId, Date start, Date end, String title, String description, boolean allDay) {
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.CALENDAR_ID, calId);
        cv.put(CalendarContract.Events.DTSTART, start.getTime());
        cv.put(CalendarContract.Events.DTEND, end.getTime());
        cv.put(CalendarContract.Events.TITLE, title);
        cv.put(CalendarContract.Events.DESCRIPTION, description);
        cv.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, cv);
    }
}
