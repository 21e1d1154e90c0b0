/*
 * Checks status-bar notifications and the repeating tick alarm as the device would deliver them.
 * Notes are added switched on and posted through Tool. Their posted Notification objects are
 * compared by identity to tell a repost from an untouched notification. A tick is driven by firing
 * the PendingIntent of the next scheduled alarm and idling the main looper. alarmDelay then gives
 * how far ahead the tick was armed again, which the tests compare within one second.
 */
package tw.com.galberia.mynotification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** The status-bar notifications and the tick, as the device delivers them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTickTest {
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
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
     * Adds a note that is switched on, with the given refTime and the autoAdd value that sets how
     * a tick moves an overdue time on; -1 leaves the time fixed.
     */
    private Noti add(String title, Date refTime, long autoAdd) {
        return da.addNoti(title, "", refTime, true, -1, -1, -1, -1, autoAdd, -1);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private long alarmDelay() {
        return alarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    /** The device fires the armed tick alarm. */
    private void tick() throws Exception {
        alarm().operation.send();
        idle();
    }

    @Test
    public void noteIsPostedWithItsOwnViewAndClearingItByHandDeletesItsShowLog() throws Exception {
        Noti n = add("Pay rent", new Date(System.currentTimeMillis() + DAY), -1);
        Tool.showNotification(app, n);
        Notification posted = shadowOf(notifications()).getNotification((int) n.getId());
        assertEquals(R.layout.custom_noti, posted.contentView.getLayoutId());
        assertEquals("default", posted.getChannelId());
        // The ongoing flag follows whatever the config holds, so this check passes under either
        // setting.
        assertEquals(DataAccess.getConfig_NOTI_ONGOING(app), (posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Each post writes one show log row for the note.
        assertEquals(1, da.selectShowLog(-1, n.getId(), null).size());

        // Sending the deleteIntent acts as the user clearing the notification, which deletes that
        // row.
        posted.deleteIntent.send();
        idle();
        assertEquals(0, da.selectShowLog(-1, n.getId(), null).size());
    }

    @Test
    public void compareModeRepostsOnlyWhatChangedAndWithSortingOnRepostsAll() {
        Noti a = add("A", null, -1), b = add("B", null, -1);
        // Passing true selects compare mode, where a note whose shown content is unchanged is not
        // posted again, so the same Notification object stays.
        Tool.refreshAllOnNotification(app, true);
        Notification firstA = shadowOf(notifications()).getNotification((int) a.getId());
        Notification firstB = shadowOf(notifications()).getNotification((int) b.getId());

        Tool.refreshAllOnNotification(app, true);
        assertSame(firstA, shadowOf(notifications()).getNotification((int) a.getId()));

        // Changing B's progress makes only B differ, so only B is reposted.
        da.updateNoti_progress(b.getId(), 1);
        Tool.refreshAllOnNotification(app, true);
        assertSame(firstA, shadowOf(notifications()).getNotification((int) a.getId()));
        assertNotSame(firstB, shadowOf(notifications()).getNotification((int) b.getId()));

        // With sorting on, every note is reposted to keep the order, even an unchanged A.
        DataAccess.putConfig_SORT_STATUSBAR_NOTI(app, true);
        da.updateNoti_progress(b.getId(), 0);
        Tool.refreshAllOnNotification(app, true);
        assertNotSame(firstA, shadowOf(notifications()).getNotification((int) a.getId()));
    }

    @Test
    public void tickExtendsOverdueTimesByTheirUnitAndStep() throws Exception {
        long now = System.currentTimeMillis();
        // Each time lies in the past, so the tick adds whole steps until it is ahead of now.
        Date hourly = new Date(now - 5 * HOUR), fiveDays = new Date(now - DAY), weekly = new Date(now - 10 * DAY),
                twoMonths = new Date(now - DAY), fixed = new Date(now - DAY);
        Noti h = add("3 hours", hourly, 200), d = add("5 days", fiveDays, 401), w = add("1 week", weekly, 2),
                m = add("2 months", twoMonths, 103), f = add("fixed", fixed, -1);
        Tool.keepAlarmOnNext(app, true, MIN);
        tick();

        // 5 hours overdue with the 3-hour step needs two steps, 6 hours, ending 1 hour ahead.
        // Likewise 10 days overdue with a weekly step gains 14 days. The fixed note, with -1,
        // keeps its time.
        assertEquals(hourly.getTime() + 6 * HOUR, da.selectNotiSingle(h.getId()).getRefTime().getTime());
        assertEquals(PubTool.addDaysUsePool(fiveDays, 5), da.selectNotiSingle(d.getId()).getRefTime());
        assertEquals(PubTool.addDaysUsePool(weekly, 14), da.selectNotiSingle(w.getId()).getRefTime());
        assertEquals(PubTool.addMonthsUsePool(twoMonths, 2), da.selectNotiSingle(m.getId()).getRefTime());
        assertEquals(fixed, da.selectNotiSingle(f.getId()).getRefTime());
    }

    @Test
    public void tickRepostsAndRearmsByWhatIsOnAndWhileTheDatabaseIsBusy() throws Exception {
        // The tick rearms 30 minutes ahead with nothing on, at the configured 5 minutes once a
        // note is on, and 1 minute ahead while a long database task holds the lock.
        DataAccess.putConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(app, 5);
        Tool.keepAlarmOnNext(app, true, MIN);
        tick();
        assertEquals(30 * MIN, alarmDelay(), 1000);

        Noti n = add("On", null, -1);
        tick();
        assertTrue(shadowOf(notifications()).getNotification((int) n.getId()) != null);
        assertEquals(5 * MIN, alarmDelay(), 1000);

        // A nonzero lock value marks database work in progress. The finally block resets it
        // because the field is static and would otherwise stall later tests.
        Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis());
        try {
            tick();
            assertEquals(MIN, alarmDelay(), 1000);
        } finally {
            Tool.lockObjForDbLongTimeWork.set(0);
        }
    }

    @Test
    public void tooFastRepeatIsFlaggedAndTheSortingTickRepostsAllAndResetsIt() throws Exception {
        DataAccess.putConfig_SORT_STATUSBAR_NOTI(app, true);
        Noti n = add("Twice", null, -1);
        // Showing the same id twice in quick succession sets the too-short flag and arms the tick
        // for one minute ahead.
        Tool.showNotification(app, n);
        Tool.showNotification(app, n);
        assertTrue(DataAccess.getConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(app));
        assertEquals(MIN, alarmDelay(), 1000);
        Notification before = shadowOf(notifications()).getNotification((int) n.getId());

        // A tick with sorting on reposts every note and clears the flag.
        tick();
        assertFalse(DataAccess.getConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(app));
        assertNotSame(before, shadowOf(notifications()).getNotification((int) n.getId()));
    }

    @Test
    public void bootClearsTheShowLogRepostsAllAndRearms() {
        Noti n = add("After boot", null, -1);
        Tool.showNotification(app, n);
        Notification before = shadowOf(notifications()).getNotification((int) n.getId());

        // The boot broadcast goes to the app's own package. Its receiver clears the show log,
        // posts the note again (leaving one new log row) and arms the tick one minute ahead.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();

        assertNotSame(before, shadowOf(notifications()).getNotification((int) n.getId()));
        assertEquals(1, da.selectShowLog(-1, n.getId(), null).size());
        assertEquals(MIN, alarmDelay(), 1000);
    }
}
