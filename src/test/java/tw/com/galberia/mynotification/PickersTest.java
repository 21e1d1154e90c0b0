/*
 * Drives the note screen through its icon and colour pickers. Each test clicks a control that
 * starts a picker for a result, and Started builds that picker from the recorded intent. The test
 * then taps inside the picker, and returnTo hands its result back to the note screen. Finally it
 * checks either the note saved by the back press, read back as id 5, or the text of the button.
 * setUp calls Device.prepare before the screen is built, so the granted permissions and the
 * calendar provider exist when the activity starts.
 */
package tw.com.galberia.mynotification;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;

import static org.junit.Assert.assertEquals;
import static tw.com.galberia.mynotification.TestUi.*;

/** The icon and colour pickers, as a note's screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Application app;
    private ActivityMaintain maintain;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        // The intent names only the component and carries no extras.
        maintain = Robolectric.buildActivity(ActivityMaintain.class, new Intent(app, ActivityMaintain.class)).setup().get();
    }

    @Test
    public void iconPickerOffersTheVisibleIconsInRowsOfFourAndReturnsTheTappedOne() {
        // Set before the click that starts the picker, so that the list checked below is built
        // under this icon configuration.
        DataAccess.createInst(app).putDbConfig_ICONS_OTHER_INFO("7,1,0;0,0,0;");
        maintain.findViewById(R.id.maintain_iv_icon).performClick();
        Started<ActivitySelIcon> pick = new Started<>(maintain, ActivitySelIcon.class);
        // The picker's list is the second child of its content root; the first child is the button
        // used in the next test, so these tests depend on that order.
        RecyclerView rv = (RecyclerView) ((ViewGroup) ((ViewGroup) pick.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The adapter counts rows, not icons: 124 icons in rows of four give 124 / 4 = 31 rows.
        assertEquals(31, rv.getAdapter().getItemCount()); // 124 visible icons
        // Each icon view carries its icon id as its tag, so the first slot of the first row is
        // checked by tag.
        assertEquals(7, (int) row(rv, 0).findViewById(R.id.sel_icon_each_iv_0).getTag());

        // The second slot of row 0 holds icon 1, which is the value the saved note must have
        // below.
        row(rv, 0).findViewById(R.id.sel_icon_each_iv_1).performClick();
        pick.returnTo(maintain);
        ((EditText) maintain.findViewById(R.id.maintain_et_title)).setText("Zoo");
        // The back press saves the new note, which is then read back under id 5.
        maintain.onBackPressed();

        assertEquals(1, DataAccess.createInst(app).selectNotiSingle(5).getIcon());
    }

    @Test
    public void withoutAPickedIconTheTitleGivesTheLetterIcon() {
        maintain.findViewById(R.id.maintain_iv_icon).performClick();
        Started<ActivitySelIcon> pick = new Started<>(maintain, ActivitySelIcon.class);
        ((Button) ((ViewGroup) ((ViewGroup) pick.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).performClick();
        // The picker was ended through its first child, the button, so no icon comes back and the
        // title decides the icon once the note is saved.
        pick.returnTo(maintain);
        ((EditText) maintain.findViewById(R.id.maintain_et_title)).setText("cake");
        maintain.onBackPressed();

        // "cake" starts with c, the third letter, hence index 2 of the letter icons.
        assertEquals(Tool.alphabetIconsId[2], DataAccess.createInst(app).selectNotiSingle(5).getIcon());
    }

    @Test
    public void colourPickerReturnsTheColourOrMinusOneForTheDefaultStyle() {
        Button btn = maintain.findViewById(R.id.maintain_btn_nosettime);
        btn.performClick();
        Started<ActivitySelColor> pick = new Started<>(maintain, ActivitySelColor.class);
        // Picks the colour at position 12 through the helper in ActivityMainTest.
        ActivityMainTest.clickColor(pick.activity, 12);
        pick.returnTo(maintain);
        // After a real colour the button shows no text; only the default style brings its label
        // back, as the second half checks.
        assertEquals("", btn.getText().toString());

        btn.performClick();
        pick = new Started<>(maintain, ActivitySelColor.class);
        // The default-style choice is the first child of the colour picker's content root.
        Button defaultStyle = (Button) ((ViewGroup) ((ViewGroup) pick.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.default_style), defaultStyle.getText().toString());
        defaultStyle.performClick();
        pick.returnTo(maintain);
        assertEquals(app.getString(R.string.default_style), btn.getText().toString());
    }
}
