/*
 * Checks settings screens and start-up work: the two time-text formats of Tool.getNotiTimeStr and
 * the screen that picks them, and the defaults a new note takes. It also covers the upgrade steps
 * that building AppVerTool runs for a saved version code, the version-news dialog of ActivityMain,
 * and the upgrade of an old database file. Each test writes its inputs through DataAccess setters
 * or SharedPreferences before the code under test runs, then reads the outcome back through the
 * getters or the database.
 */
package tw.com.galberia.mynotification;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.PubTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** Time formats, new-note defaults, upgrades and version news. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Durations in milliseconds, used as offsets from a base time.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private Application app;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Formats base + offset against base as the current time, so the offset alone decides the
     * relative part; style 0 is format A and style 1 is format B, as the button labels checked in
     * the next test show.
     */
    private String fmt(long base, long offset, int style) {
        return Tool.getNotiTimeStr(app, new Date(base + offset), new Date(base), style).timeStr;
    }

    @Test
    public void timeTextTiersInBothFormats() {
        // Today at 12:00, so that offsets of minutes and hours stay within today, while 13 hours
        // later reaches 01:00 tomorrow for the day-word cases.
        long noon = PubTool.getCalendarFromTodayNoTimeThenAdd(0, 12, 0, 0).getTimeInMillis();
        // Format A leads with the date in this pattern, and the trailing space separates it from
        // the time.
        String day = new SimpleDateFormat("yyyy/MM/dd ").format(new Date(noon));
        assertEquals(day + "12:00 (now)", fmt(noon, 0, 0));
        assertEquals(day + "12:01 (1 min)", fmt(noon, MIN, 0));
        assertEquals(day + "11:55 (-5 mins)", fmt(noon, -5 * MIN, 0));
        // 90 minutes is shown as hours and minutes, "1h 30m"; at 25 hours the date part changes,
        // so only the tail is compared.
        assertEquals(day + "13:30 (1h 30m)", fmt(noon, 90 * MIN, 0));
        assertTrue(fmt(noon, 25 * HOUR, 0).endsWith("13:00 (1d 1h 0m)"));

        // Format B leaves out today's date and puts no space before the bracket.
        assertEquals("12:00(now)", fmt(noon, 0, 1));
        assertEquals("12:05(5 mins)", fmt(noon, 5 * MIN, 1));
        assertEquals("10:30(-1h 30m)", fmt(noon, -90 * MIN, 1));
        assertEquals("Tomorrow 01:00(13h 0m)", fmt(noon, 13 * HOUR, 1));
        // With a day part, format B drops the minutes, so 25 h 40 min reads "1d 1h", while format
        // A above kept "1d 1h 0m".
        assertEquals("Tomorrow 13:40(1d 1h)", fmt(noon, 25 * HOUR + 40 * MIN, 1));
        assertEquals("Yesterday 11:00(-1d 1h)", fmt(noon, -25 * HOUR, 1));
        // Three days back is neither today, tomorrow nor yesterday, so only the time and the "(-3d
        // 0h)" tail are compared.
        assertTrue(fmt(noon, -3 * DAY, 1).endsWith("12:00(-3d 0h)"));
        // At 40 days the bracket holds a day count only.
        assertTrue(fmt(noon, -40 * DAY, 1).endsWith("(-40 days)"));
        assertTrue(Tool.getNotiTimeStr(app, new Date(noon + 40 * DAY), new Date(noon), 1).isFutureOrNow);
    }

    @Test
    public void timeFormatScreenShowsExamplesAndSavesTheChoices() {
        DataAccess da = DataAccess.createInst(app);
        da.touchDb();
        // Note 3 is switched on and notifications are refreshed, so that a show-log entry for note
        // 3 exists for the check at the end.
        da.updateNoti_isOn(3, true);
        Tool.refreshAllOnNotification(app, false);
        ActivitySelTimeFmt screen = Robolectric.buildActivity(ActivitySelTimeFmt.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.sel_time_fmt_tv_ex_a)).getText().toString().startsWith(
                new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()) + " (now)"));
        // Example B lists 11 lines, one per line break.
        assertEquals(11, ((TextView) screen.findViewById(R.id.sel_time_fmt_tv_ex_b)).getText().toString().split("\n").length);

        screen.findViewById(R.id.sel_time_fmt_btn_main_page).performClick();
        // Item 1 picks format B for the main page, and item 0 below picks format A for
        // notifications; the asserts then check the stored 1 and 0 and the button labels B and A.
        clickDialogItem(1);
        screen.findViewById(R.id.sel_time_fmt_btn_noti).performClick();
        clickDialogItem(0);

        assertEquals(1, DataAccess.getConfig_TIME_FORMAT_MAIN_PAGE(app));
        assertEquals(0, DataAccess.getConfig_TIME_FORMAT_NOTI(app));
        assertEquals("B", ((Button) screen.findViewById(R.id.sel_time_fmt_btn_main_page)).getText().toString());
        assertEquals("A", ((Button) screen.findViewById(R.id.sel_time_fmt_btn_noti)).getText().toString());
        // The first show-log entry returned for note 3 must contain the note's reference time
        // written in format A.
        String drawn = da.selectShowLog(-1, 3, null).get(0).getState();
        assertTrue(drawn, drawn.contains(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(da.selectNotiSingle(3).getRefTime()) + " ("));
    }

    @Test
    public void newNoteDefaultsAreSavedShownAndUsed() {
        ActivitySetNewRecordDefault screen = Robolectric.buildActivity(ActivitySetNewRecordDefault.class).setup().get();
        screen.findViewById(R.id.set_new_record_default_btn_time).performClick();
        // Item 3 is "the next day 16:00"; the saved note below must have tomorrow at 16:00 as its
        // reference time.
        clickDialogItem(3);
        screen.findViewById(R.id.set_new_record_default_btn_noti_on_off).performClick();
        clickDialogItem(0);
        screen.findViewById(R.id.set_new_record_default_btn_progress).performClick();
        // Item 1 is "undone", which the new note below stores as progress 0.
        clickDialogItem(1);
        screen.findViewById(R.id.set_new_record_default_iv_icon).performClick();
        Started<ActivitySelIcon> pick = new Started<>(screen, ActivitySelIcon.class);
        RecyclerView icons = (RecyclerView) ((ViewGroup) ((ViewGroup) pick.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The third icon of the second row, stored as default icon 6.
        row(icons, 1).findViewById(R.id.sel_icon_each_iv_2).performClick();
        pick.returnTo(screen);

        assertEquals(app.getString(R.string.the_next_day_16_00), ((Button) screen.findViewById(R.id.set_new_record_default_btn_time)).getText().toString());
        assertEquals(app.getString(R.string.off), ((Button) screen.findViewById(R.id.set_new_record_default_btn_noti_on_off)).getText().toString());
        assertEquals(app.getString(R.string.my_notification_undone), ((Button) screen.findViewById(R.id.set_new_record_default_btn_progress)).getText().toString());
        assertEquals(6, DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ICON(app));

        // A new note screen, opened after the defaults are saved, starts with them: notifications
        // off and "undone" checked.
        ActivityMaintain add = Robolectric.buildActivity(ActivityMaintain.class, new Intent(app, ActivityMaintain.class)).setup().get();
        assertFalse(((Switch) add.findViewById(R.id.maintain_swh_noti)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.maintain_rb_undone)).isChecked());
        ((TextView) add.findViewById(R.id.maintain_et_title)).setText("Defaults");
        add.onBackPressed();
        Noti noti = DataAccess.createInst(app).selectNotiSingle(5);
        assertEquals(PubTool.getCalendarFromTodayNoTimeThenAdd(1, 16, 0, 0).getTime(), noti.getRefTime());
        assertFalse(noti.isOn());
        assertEquals(0, noti.getProgress());
        assertEquals(6, noti.getIcon());
    }

    @Test
    public void upgradeStepsRunForSavedVersionsAtOrBelowTheirThresholds() {
        // Each case is {saved version code, 1 if the last-pad time must be reset to 0, 1 if the
        // tick work time must be reset to 0}. Saved 30 runs both steps, 35 and 38 run only the
        // second, and 39 runs neither; for example, 35 gives {0, 1}, so the last-pad time stays 7
        // and the tick time becomes 0.
        int[][] cases = {{30, 1, 1}, {35, 0, 1}, {38, 0, 1}, {39, 0, 0}};
        for (int[] c : cases) {
            // Both values are set to 7 before every case, so a reset to 0 shows up and a reset
            // from the previous case does not carry over.
            DataAccess.setConfig_USE_TIME_FROM_LAST_PAD(app, 7L);
            DataAccess.setConfig_ALARMRECEIVER_TICK_REALLY_WORK_TIME(app, true, 7L);
            // commit() writes synchronously, so the AppVerTool built next reads this saved version
            // code.
            app.getSharedPreferences("publib_app_ver", 0).edit().putInt("VER_CODE", c[0]).commit();
            // The asserts follow with no other call, so building and setting the tool is what runs
            // the upgrade steps.
            AppVerToolBase.setSingleton(new AppVerTool(app));
            assertEquals("saved " + c[0], c[1] == 1 ? 0L : 7L, DataAccess.getConfig_USE_TIME_FROM_LAST_PAD(app));
            assertEquals("saved " + c[0], c[2] == 1 ? 0L : 7L, DataAccess.getConfig_ALARMRECEIVER_TICK_REALLY_WORK_TIME(app));
            // After the steps, the saved code becomes the current build's version code.
            assertEquals(BuildConfig.VERSION_CODE, app.getSharedPreferences("publib_app_ver", 0).getInt("VER_CODE", 0));
        }
    }

    @Test
    public void newsOfTheVersionsAboveTheShownOneShowOnceNewestFirst() {
        // "19" marks the last news shown; the dialog must list the news of every later version,
        // newest first (37, 26, 22, 20), with "###" in the v20 text replaced by "1".
        DataAccess.setConfig_VERSION_NEWS(app, "19");
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Runs the work ActivityMain posted to the main looper, so its dialog has been shown
        // before it is read.
        idle();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("v37: " + app.getString(R.string.my_notification_news_info_8) + "\n\nv26: "
                + app.getString(R.string.my_notification_news_info_7) + "\n\nv22: " + app.getString(R.string.my_notification_news_info_6)
                + "\n\nv20: " + app.getString(R.string.my_notification_news_info_5).replace("###", "1"), shown);
        // Showing the news stores "39", so the second start below finds nothing newer and shows no
        // dialog.
        assertEquals("39", DataAccess.getConfig_VERSION_NEWS(app));

        // Clears the recorded dialogs, so any dialog from the second start would be seen as new.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewInstallShowsNoNewsAndAnOldDatabaseIsUpgradedAndSeeded() {
        // With no stored news mark, the first start shows no dialog and only stores "39".
        Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("39", DataAccess.getConfig_VERSION_NEWS(app));

        // The app's database file is replaced by a schema-3 file; the news mark is cleared so that
        // the value stored during the upgrade can be checked.
        new File(app.getFilesDir(), "MyNotification.db").delete();
        DataAccess.setConfig_VERSION_NEWS(app, "");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), "MyNotification.db"), null);
        // The old noti table has no progress column.
        old.execSQL("CREATE TABLE noti(noti_id INTEGER PRIMARY KEY, noti_create_time INTEGER NOT NULL, noti_modify_time INTEGER NOT NULL,"
                + " noti_title TEXT NOT NULL, noti_content TEXT NOT NULL, noti_ref_time INTEGER, noti_is_on INTEGER NOT NULL,"
                + " noti_nosettime INTEGER, noti_past INTEGER, noti_future INTEGER, noti_icon INTEGER)");
        old.execSQL("CREATE TABLE showlog(showlog_id INTEGER PRIMARY KEY, showlog_noti_id INTEGER NOT NULL, showlog_state TEXT NOT NULL,"
                + " showlog_time INTEGER NOT NULL)");
        old.execSQL("INSERT INTO noti VALUES (1, 1, 1, 'Old note', '', NULL, 0, -1, -1, -1, 7)");
        // Version 3 makes the next open through DataAccess run the app's upgrade from 3.
        old.setVersion(3);
        old.close();

        Noti upgraded = DataAccess.createInst(app).selectNotiSingle(1);
        assertEquals("Old note", upgraded.getTitle());
        // The upgrade keeps title and icon, gives the old row progress -1, and stores "9" as the
        // news mark.
        assertEquals(-1, upgraded.getProgress());
        assertEquals(7, upgraded.getIcon());
        assertEquals("9", DataAccess.getConfig_VERSION_NEWS(app));
    }
}
