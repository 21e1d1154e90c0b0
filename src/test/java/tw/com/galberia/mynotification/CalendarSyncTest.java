/*
 * Checks how notes are copied into the device calendar as one-hour events whose titles carry the
 * MyNotification: prefix. Helpers insert events straight into the calendar provider and read them
 * all back in start order as "title|description|length" strings. For a given note, synced builds
 * the same string, so whole lists can be compared. The tests cover the sync screen, the automatic
 * sync after saving a note, the day bounds of a sync range and cancelling a running sync.
 */
package tw.com.galberia.mynotification;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.galberia.mynotification.TestUi.*;

/** Syncing notes to the device's calendar (its stand-in provider). */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    /**
     * Lengths in milliseconds. Every event the tests insert or expect lasts one HOUR.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    private Application app;
    private DataAccess da;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        da = DataAccess.createInst(app);
        da.touchDb();
    }

    /**
     * Puts an event into calendar 1, the calendar the tests pick for syncing, so that a sync meets
     * events it must either remove or keep.
     */
    private void event(String title, Date start) {
        ContentValues cv = new ContentValues();
        cv.put(Events.CALENDAR_ID, 1);
        cv.put(Events.TITLE, title);
        cv.put(Events.DTSTART, start.getTime());
        cv.put(Events.DTEND, start.getTime() + HOUR);
        app.getContentResolver().insert(Events.CONTENT_URI, cv);
    }

    /** "title|description|length in ms" of each event, ordered by start. */
    private List<String> events() {
        List<String> list = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND},
                null, null, Events.DTSTART)) {
            while (c.moveToNext()) list.add(c.getString(0) + "|" + c.getString(1) + "|" + (c.getLong(3) - c.getLong(2)));
        }
        return list;
    }

    /**
     * Gives the string events() would produce for the event synced from the note with this id: the
     * prefixed title, the note's share text as the description, and a length of one hour.
     */
    private String synced(long id) {
        Noti n = da.selectNotiSingle(id);
        return "MyNotification:" + n.getTitle() + "|" + ActivityMain.getShareText(app, n) + "|" + HOUR;
    }

    @Test
    public void syncOverTheRangeReplacesEarlierSyncedEventsAndLeavesOthersAlone() {
        Date today = PubTool.getNoTimeUsePool(new Date());
        // The stale event carries the sync prefix, so a sync over its day deletes it; Dentist has
        // no prefix and survives.
        event("MyNotification:stale", new Date(today.getTime() + 2 * DAY));
        event("Dentist", new Date(today.getTime() + 5 * DAY));
        // This note, at 23:00 thirty days from today, is expected among the synced events, so the
        // synced range covers that hour.
        long lastDay = da.addNoti("Renew passport", "", PubTool.addHoursUsePool(PubTool.addDaysUsePool(today, 30), 23), false, -1, -1, -1, -1, -1, -1).getId();
        ActivitySyncToGCalMyNotification screen = Robolectric.buildActivity(ActivitySyncToGCalMyNotification.class).setup().get();
        ((Button) control(screen, Button.class, 0)).performClick();
        // Item 0 of the calendar list is saved as calendar id 1.
        clickDialogItem(0);
        assertEquals(1, DataAccess.getConfig_SYNC_TO_CAL_ID(app));
        TextView progress = (TextView) control(screen, TextView.class, 0);
        for (int i = 0; i < 2; i++) { // a second sync over the same range replaces, not adds
            ((Button) control(screen, Button.class, 3)).performClick();
            waitFor(() -> progress.getText().toString().equals("Done"));
        }

        // Sample 4 has no time (its day is its creation), 2 is in 3 hours, 3 in 10 days; 1 was yesterday.
        List<String> expected = new ArrayList<>();
        expected.add(synced(4));
        expected.add(synced(2));
        expected.add("Dentist|null|" + HOUR);
        expected.add(synced(3));
        expected.add(synced(lastDay));
        assertEquals(expected, events());
    }

    @Test
    public void savingANoteResyncsItsDayWhenAutoSyncIsOn() {
        DataAccess.putConfig_SYNC_TO_CAL_ID(app, 1);
        DataAccess.putConfig_AUTO_SYNC_TO_CAL(app, true);
        Date today = PubTool.getNoTimeUsePool(new Date());
        event("MyNotification:old copy", new Date(today.getTime() + HOUR));
        event("Lunch", new Date(today.getTime() + 12 * HOUR));
        // Note 2 moves to 10:00 today so it shares a day with both events; the old copy carries
        // the prefix and must go when that day is synced again.
        da.updateNoti_refTime(2, new Date(today.getTime() + 10 * HOUR));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The add screen is opened from the main screen and given a title. Leaving it with back
        // saves the note as id 5, and with auto sync on that save resyncs today.
        main.findViewById(R.id.main_btn_add).performClick();
        Started<ActivityMaintain> add = new Started<>(main, ActivityMaintain.class);
        ((EditText) add.activity.findViewById(R.id.maintain_et_title)).setText("Call mum");
        add.activity.onBackPressed();

        // The expected 4 events are Lunch plus notes 2, 4 and 5 synced for today, and the old copy
        // is gone.
        waitFor(() -> events().size() == 4);
        assertTrue(events().containsAll(List.of(synced(2), "Lunch|null|" + HOUR, synced(4), synced(5))));
    }

    @Test
    public void dayBoundsIncludeBothEndDaysWhole() {
        // The range given below starts 9 hours into the first day and ends at 08:00 on the last
        // day. Notes at the first second and the last second of those days are still returned, so
        // both bounds widen to whole days. The second before the range and the first second after
        // it are left out.
        Date start = PubTool.createDateUsePool(2030, 0, 10), end = PubTool.createDateUsePool(2030, 0, 12, 8, 0, 0);
        da.addNoti("first second", "", start, false, -1, -1, -1, -1, -1, -1);
        da.addNoti("last second", "", PubTool.createDateUsePool(2030, 0, 12, 23, 59, 59), false, -1, -1, -1, -1, -1, -1);
        da.addNoti("day after", "", PubTool.createDateUsePool(2030, 0, 13), false, -1, -1, -1, -1, -1, -1);
        da.addNoti("day before", "", new Date(start.getTime() - 1000), false, -1, -1, -1, -1, -1, -1);

        List<String> titles = new ArrayList<>();
        for (Noti n : Tool.getCalendarShouldShowedList(app, new Date(start.getTime() + 9 * HOUR), end)) titles.add(n.getTitle());
        titles.sort(null);
        assertEquals(List.of("first second", "last second"), titles);
    }

    @Test
    public void cancellingStopsAfterTheCurrentEvent() {
        Date today = PubTool.getNoTimeUsePool(new Date());
        ActivitySyncToGCalMyNotification screen = Robolectric.buildActivity(ActivitySyncToGCalMyNotification.class).setup().get();
        AtomicInteger reports = new AtomicInteger();
        // The cancel check turns true once one progress report has arrived, so a 30-day sync stops
        // after its first event, giving 1 report and 1 event written.
        screen.execSync(today, new Date(today.getTime() + 30 * DAY), 1, () -> reports.get() >= 1, p -> reports.incrementAndGet());
        assertEquals(1, reports.get());
        assertEquals(1, events().size());
    }
}
