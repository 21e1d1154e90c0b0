package tw.com.galberia.mynotification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private Application app;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startListsSampleNotesArmsTickAndPostsNotesThatAreOn() {
        DataAccess.createInst(app).touchDb();
        DataAccess.createInst(app).updateNoti_isOn(2, true);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = main.findViewById(R.id.main_rv);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.my_notification_sample_title_4), TestUi.rowTitle(rv, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf(nm).getNotification(2));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("armed at the 1-minute interval: " + delay, delay > 50_000 && delay <= 60_000);
    }

    private ActivityMain start() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestUi.idle();
        return main;
    }

    @Test
    public void deleteAfterConfirmingRemovesTheNoteAndItsNotification() {
        ActivityMain main = start();
        RecyclerView rv = main.findViewById(R.id.main_rv);
        TestUi.clickInRow(rv, 1, R.id.noti_each_btn_on_off);
        assertNotNull(shadowOf(TestUi.notifications()).getNotification(3));

        TestUi.clickInRow(rv, 1, R.id.noti_each_fl_outer);
        TestUi.clickInRow(rv, 1, R.id.noti_each_btn_delete);
        TestUi.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(3, rv.getAdapter().getItemCount());
        assertNull(DataAccess.createInst(app).selectNotiSingle(3));
        assertEquals(0, shadowOf(TestUi.notifications()).getAllNotifications().size());
    }

    @Test
    public void onOffButtonPostsAndCancelsTheNotification() {
        ActivityMain main = start();
        RecyclerView rv = main.findViewById(R.id.main_rv);
        TestUi.clickInRow(rv, 0, R.id.noti_each_btn_on_off);
        assertTrue(DataAccess.createInst(app).selectNotiSingle(4).isOn());
        Notification posted = shadowOf(TestUi.notifications()).getNotification(4);
        assertEquals("default", posted.getChannelId());

        TestUi.clickInRow(rv, 0, R.id.noti_each_btn_on_off);
        assertFalse(DataAccess.createInst(app).selectNotiSingle(4).isOn());
        assertNull(shadowOf(TestUi.notifications()).getNotification(4));
    }

    @Test
    public void progressIconMarksDoneAndUndone() {
        ActivityMain main = start();
        RecyclerView rv = main.findViewById(R.id.main_rv);
        // Sample 1 (the last row) is done, sample 2 undone.
        TestUi.clickInRow(rv, 3, R.id.noti_each_iv_progress);
        assertEquals(0, DataAccess.createInst(app).selectNotiSingle(1).getProgress());
        TestUi.clickInRow(rv, 2, R.id.noti_each_iv_progress);
        assertEquals(1, DataAccess.createInst(app).selectNotiSingle(2).getProgress());
    }

    @Test
    public void moreSharesTheNoteText() {
        ActivityMain main = start();
        RecyclerView rv = main.findViewById(R.id.main_rv);
        TestUi.clickInRow(rv, 2, R.id.noti_each_fl_outer);
        TestUi.clickInRow(rv, 2, R.id.noti_each_btn_more);
        TestUi.clickDialogItem(1);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Noti noti = DataAccess.createInst(app).selectNotiSingle(2);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(noti.getTitle() + "\n" + app.getString(R.string.sample) + "\n"
                + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(noti.getRefTime()), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sortDialogOrdersTheListByTheMappedCode() {
        ActivityMain main = start();
        RecyclerView rv = main.findViewById(R.id.main_rv);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_sort));
        TestUi.clickDialogItem(2); // time, earliest first; the note without time goes last

        assertEquals(2, DataAccess.getConfig_SORT(app));
        assertEquals(app.getString(R.string.my_notification_sample_title_1), TestUi.rowTitle(rv, 0));
        assertEquals(app.getString(R.string.my_notification_sample_title_4), TestUi.rowTitle(rv, 3));
    }

    @Test
    public void customOrderArrowsReorderAndPersist() {
        DataAccess.putConfig_SORT(app, 10);
        ActivityMain main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_show_cust_sort));
        RecyclerView rv = main.findViewById(R.id.main_rv);
        assertEquals(View.INVISIBLE, TestUi.row(rv, 0).findViewById(R.id.noti_each_iv_cust_sort_up).getVisibility());

        TestUi.clickInRow(rv, 0, R.id.noti_each_iv_cust_sort_down);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(app.getString(R.string.my_notification_sample_title_3), TestUi.rowTitle(rv, 0));
        assertEquals(app.getString(R.string.my_notification_sample_title_4), TestUi.rowTitle(rv, 1));
        assertEquals(1, DataAccess.createInst(app).selectNotiSingle(4).getCustSort());
        assertEquals(0, DataAccess.createInst(app).selectNotiSingle(3).getCustSort());
        assertTrue(TestUi.row(rv, 1).findViewById(R.id.noti_each_ll_action).isShown());
    }

    @Test
    public void menuSettingsAreSavedAndApplied() {
        DataAccess.createInst(app).touchDb();
        DataAccess.createInst(app).updateNoti_isOn(4, true);
        ActivityMain main = start();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_ongoing));
        boolean ongoing = DataAccess.getConfig_NOTI_ONGOING(app);
        Notification posted = shadowOf(TestUi.notifications()).getNotification(4);
        assertEquals(ongoing, (posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_refresh));
        ((EditText) shadowOf(TestUi.dialog()).getView()).setText("15");
        TestUi.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(15, DataAccess.getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(app));
        long delay = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs()
                - System.currentTimeMillis();
        assertTrue(delay > 14 * 60_000 && delay <= 15 * 60_000);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_color_no_time));
        TestUi.Started<ActivitySelColor> color = new TestUi.Started<>(main, ActivitySelColor.class);
        clickColor(color.activity, 3);
        color.returnTo(main);
        assertEquals(3, DataAccess.getConfig_COLOR_DEFAULT_NOSETTIME(app));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_theme));
        TestUi.clickDialogItem(2);
        assertEquals(2, DataAccess.getConfig_APP_THEME(app));
    }

    /** Clicks colour no (1-12) on the colour picker. */
    static void clickColor(ActivitySelColor picker, int no) {
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int offset = root.getChildAt(0) instanceof android.widget.Button ? 1 : 0;
        ((ViewGroup) root.getChildAt(offset + (no - 1) / 4)).getChildAt((no - 1) % 4).performClick();
    }

    @Test
    public void notificationTapHighlightsAndShowsItsNote() {
        DataAccess.createInst(app).touchDb();
        DataAccess.createInst(app).updateNoti_isOn(1, true);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        TestUi.idle();
        Notification posted = shadowOf(TestUi.notifications()).getNotification(1);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();

        controller.newIntent(tap);
        TestUi.idle();

        RecyclerView rv = controller.get().findViewById(R.id.main_rv);
        assertEquals(app.getString(R.string.my_notification_sample_title_1), TestUi.rowTitle(rv, 3));
        assertTrue(TestUi.row(rv, 3).findViewById(R.id.noti_each_ll_action).isShown());
        assertFalse(TestUi.row(rv, 0).findViewById(R.id.noti_each_ll_action).isShown());
    }
}
