package tw.com.galberia.mynotification;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** Add, edit and copy a note from the list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMaintainTest {
    private Application app;
    private ActivityMain main;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        rv = main.findViewById(R.id.main_rv);
        idle();
    }

    private void type(ActivityMaintain maintain, String title) {
        ((EditText) maintain.findViewById(R.id.maintain_et_title)).setText(title);
    }

    @Test
    public void addSavesByOkPostsAndHighlightsTheNewNote() {
        main.findViewById(R.id.main_btn_add).performClick();
        Started<ActivityMaintain> add = new Started<>(main, ActivityMaintain.class);
        type(add.activity, "Buy milk");
        add.activity.findViewById(R.id.maintain_btn_ok).performClick();
        add.returnTo(main);

        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Buy milk", rowTitle(rv, 0));
        assertTrue(row(rv, 0).findViewById(R.id.noti_each_ll_action).isShown());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void emptyTitleIsRefusedWithTheInvalidInputMessage() {
        main.findViewById(R.id.main_btn_add).performClick();
        Started<ActivityMaintain> add = new Started<>(main, ActivityMaintain.class);
        add.activity.onBackPressed();
        idle();

        assertFalse(add.activity.isFinishing());
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(app.getString(R.string.invalid_input) + "：[" + app.getString(R.string.title) + "]"));
        assertEquals(4, DataAccess.createInst(app).selectNoti(-1).size());
    }

    @Test
    public void editChangesTheNoteOfTheRow() {
        clickInRow(rv, 0, R.id.noti_each_fl_outer);
        clickInRow(rv, 0, R.id.noti_each_btn_edit);
        Started<ActivityMaintain> edit = new Started<>(main, ActivityMaintain.class);
        assertEquals(app.getString(R.string.my_notification_sample_title_4),
                ((EditText) edit.activity.findViewById(R.id.maintain_et_title)).getText().toString());
        type(edit.activity, "Edited");
        edit.activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        edit.returnTo(main);

        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Edited", DataAccess.createInst(app).selectNotiSingle(4).getTitle());
        assertEquals("Edited", rowTitle(rv, 0));
    }

    @Test
    public void copyAddsANewNoteFromTheRow() {
        clickInRow(rv, 1, R.id.noti_each_fl_outer);
        clickInRow(rv, 1, R.id.noti_each_btn_more);
        clickDialogItem(0);
        Started<ActivityMaintain> copy = new Started<>(main, ActivityMaintain.class);
        copy.activity.onBackPressed();
        copy.returnTo(main);

        assertEquals(5, rv.getAdapter().getItemCount());
        Noti copied = DataAccess.createInst(app).selectNotiSingle(5);
        assertEquals(app.getString(R.string.my_notification_sample_title_3), copied.getTitle());
        assertEquals(DataAccess.createInst(app).selectNotiSingle(3).getRefTime(), copied.getRefTime());
    }

    @Test
    public void timeDialogTakesDateThenTimeWithinTheBounds() {
        main.findViewById(R.id.main_btn_add).performClick();
        ActivityMaintain add = new Started<>(main, ActivityMaintain.class).activity;
        add.findViewById(R.id.maintain_swh).performClick();
        add.findViewById(R.id.maintain_tv_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2060, 4, 6);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The latest time the caller allows is the start of 2050/12/31.
        assertEquals("2050/12/31 00:00", ((TextView) add.findViewById(R.id.maintain_tv_time)).getText().toString());
    }
}
