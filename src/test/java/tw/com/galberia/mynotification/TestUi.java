/*
 * Helpers the Robolectric tests share to act on screens as a user would. They lay out
 * RecyclerViews so that rows exist, click list rows and the latest dialog, find controls by
 * position, and wait for background work. Started follows one activity's start-for-result into a
 * built activity and hands the result back. Most actions end with idle(), so that work posted by a
 * click, such as a dialog, has run before the test checks.
 */
package tw.com.galberia.mynotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests read off and do to the screens, as a user would. */
final class TestUi {
    /**
     * Runs the tasks on the main looper that are due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView gets no view holders until it is measured and laid out; 480 × 8000 px is made
     * tall so the rows the tests read are bound. A row outside that area has no holder, and the
     * call below then fails with a NullPointerException.
     */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowTitle(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.noti_each_tv_title)).getText().toString();
    }

    static void clickInRow(RecyclerView rv, int position, int viewId) {
        row(rv, position).findViewById(viewId).performClick();
        idle();
    }

    /**
     * The most recent dialog of any kind, cast to AlertDialog; this fails if that dialog is not an
     * AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void clickDialogItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    /**
     * which is one of the DialogInterface BUTTON_ constants.
     */
    static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** The activity another one started for a result, running, with the intent that asked for it. */
    static final class Started<T extends Activity> {
        /**
         * Kept so that returnTo answers the same request.
         */
        final Intent intent;
        final T activity;

        Started(Activity from, Class<T> cls) {
            // Takes the next start-for-result recorded for from, so each Started needs its own
            // start; a start for a different class fails the test.
            intent = shadowOf(from).getNextStartedActivityForResult().intent;
            if (!intent.getComponent().getClassName().equals(cls.getName())) throw new AssertionError(intent.toString());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
        }

        /** Hands the finished activity's result back to from. */
        void returnTo(Activity from) {
            // An activity has a result to hand back only once it has called finish().
            if (!activity.isFinishing()) throw new AssertionError("not finished: " + activity);
            // from receives the result for the request recorded with intent, which calls its
            // onActivityResult.
            shadowOf(from).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            idle();
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The controls of a stand-in screen of the maker's library: the index-th one of exactly that type. */
    static View control(android.app.Activity screen, Class<?> type, int index) {
        // The controls sit four levels below the content view, in a single container.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            // Only an exact class counts, and index counts down only on a match; for example,
            // index 1 returns the second Button.
            if (page.getChildAt(i).getClass() == type && index-- == 0) return page.getChildAt(i);
        }
        throw new AssertionError("no such control");
    }

    /** Lets background work and the main looper run until done holds, 10 s at most. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s in nanoseconds, and done is checked before each idle and 20 ms
        // pause.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); ) {
            if (System.nanoTime() > end) break;
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle, then the assert, so a condition met at the deadline still passes.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
