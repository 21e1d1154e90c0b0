/*
 * Checks how the no-ad deadline stored through DataAccess governs ads in ActivityMain: the banner
 * in its ad frame, a page ad before another screen starts, and closing when there is no network.
 * The VIP screen sets that deadline from what ActivityVip.billing returns, and one test swaps in a
 * lambda for a single click and restores it in finally.
 */
package tw.com.galberia.mynotification;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Device;
import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.publib.ActivityVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mynotification.TestUi.*;

/** VIP and ads, with billing and ads as stand-ins and the no-ad check in force. */
@RunWith(RobolectricTestRunner.class)
public class VipAdsTest {
    private static final long DAY = 24 * 3_600_000L;
    private Application app;

    @Before
    public void setUp() {
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The number of views in the ad frame: 1 while a banner is shown, 0 when none is.
     */
    private static int banners(ActivityMain main) {
        return ((ViewGroup) main.findViewById(R.id.main_fl_adView)).getChildCount();
    }

    @Test
    public void anUnpaidPurchaseLeavesTheAdsAndOnlyATestsPaidBillingRemovesThem() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // With no deadline stored, ads are due and one banner shows.
        assertEquals(1, banners(main.get()));
        ActivityVipMyNotification vip = Robolectric.buildActivity(ActivityVipMyNotification.class).setup().get();
        ((Button) control(vip, Button.class, 0)).performClick();
        // The default billing reports no purchase, so the deadline stays 0 and the switch stays
        // disabled.
        assertEquals("Not purchased", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataAccess.getConfig_NO_AD_DEADLINE(app));
        assertFalse(control(vip, Switch.class, 0).isEnabled());

        ActivityVip.Billing unpaid = ActivityVip.billing;
        // The billing returns a 30-day period, so the deadline becomes now + 2,592,000,000 ms,
        // checked within 5 s.
        ActivityVip.billing = activity -> 30 * DAY;
        try {
            ((Button) control(vip, Button.class, 0)).performClick();
        } finally {
            ActivityVip.billing = unpaid;
        }
        long deadline = DataAccess.getConfig_NO_AD_DEADLINE(app);
        assertEquals(System.currentTimeMillis() + 30 * DAY, deadline, 5000);
        assertTrue(((TextView) control(vip, TextView.class, 0)).getText().toString().startsWith("No ads until"));
        assertTrue(control(vip, Switch.class, 0).isEnabled());
        // Pausing and resuming makes the main screen apply the new deadline, and the banner goes.
        main.pause().resume();
        assertEquals(0, banners(main.get()));
    }

    @Test
    public void adsShowFromTheDeadlineOn() {
        // A deadline one minute ahead gives no banner; a deadline equal to now gives a banner, so
        // ads are due from the deadline itself.
        DataAccess.setConfig_NO_AD_DEADLINE(app, System.currentTimeMillis() + 60_000);
        assertEquals(0, banners(Robolectric.buildActivity(ActivityMain.class).setup().get()));
        DataAccess.setConfig_NO_AD_DEADLINE(app, System.currentTimeMillis());
        assertEquals(1, banners(Robolectric.buildActivity(ActivityMain.class).setup().get()));
    }

    @Test
    public void aPageAdShowsBeforeAScreenOnlyAfterFiveMinutesOfUseWhileAdsAreDue() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        // Clears dialogs from start-up, so a later dialog can only come from the menu clicks.
        ShadowAlertDialog.reset();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_time_fmt));
        // Right after start-up, the menu starts the time-format screen with no page ad in between.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ActivitySelTimeFmt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Moves the main looper's clock on by 5 minutes; now the same menu click shows a page ad
        // first, and the screen starts only once that dialog is dismissed.
        ShadowLooper.idleMainLooper(Duration.ofMinutes(5).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_time_fmt));
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog().dismiss();
        idle();
        assertEquals(ActivitySelTimeFmt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkAScreenClosesWhileAdsAreDueButNotDuringANoAdPeriod() {
        // A null active network stands for being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DataAccess.setConfig_NO_AD_DEADLINE(app, System.currentTimeMillis() + DAY);
        assertFalse(Robolectric.buildActivity(ActivityMain.class).setup().get().isFinishing());
        DataAccess.setConfig_NO_AD_DEADLINE(app, 0);
        // With the deadline at 0, ads are due and the screen finishes at start-up.
        assertTrue(Robolectric.buildActivity(ActivityMain.class).setup().get().isFinishing());
    }
}
