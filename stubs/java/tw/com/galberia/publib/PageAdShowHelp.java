package tw.com.galberia.publib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): counts the time the app's own
 * activities (the filter) are resumed; once the interval is used up and ads are due, the next
 * tryShowPageAdDuringActivity shows a placeholder page ad before it runs the runnable.
 */
public class PageAdShowHelp {
    public interface IGetNoAdDeadlineStorage {
        long getNoAdDeadline();
    }

    public interface IActivityFilterForAd {
        boolean getActivityFilterForAd(Activity currentActivity);
    }

    public interface IGetNoAdFlag {
        boolean getNoAdFlag();
    }

    private final long interval;
    private final IGetNoAdDeadlineStorage deadlineStorage;
    private final IActivityFilterForAd filter;
    private long usedTime = 0;
    private long resumedAt = -1;
    private boolean noAd = true;

    public PageAdShowHelp(Application app, long interval, IGetNoAdDeadlineStorage deadlineStorage, IActivityFilterForAd filter) {
        this.interval = interval;
        this.deadlineStorage = deadlineStorage;
        this.filter = filter;
    }

    public void doOnActivityResumed(Activity activity, IGetNoAdFlag noAdFlag) {
        if (!filter.getActivityFilterForAd(activity)) return;
        noAd = noAdFlag.getNoAdFlag();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void doOnActivityPaused(Activity activity) {
        if (!filter.getActivityFilterForAd(activity) || resumedAt < 0) return;
        usedTime += SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = -1;
    }

    private long usedTimeNow() {
        return usedTime + (resumedAt < 0 ? 0 : SystemClock.elapsedRealtime() - resumedAt);
    }

    public void tryShowPageAdDuringActivity(Activity activity, Runnable runner) {
        boolean adsDue = !noAd && deadlineStorage.getNoAdDeadline() <= System.currentTimeMillis();
        if (!adsDue || usedTimeNow() < interval) {
            if (runner != null) runner.run();
            return;
        }
        usedTime = 0;
        if (resumedAt >= 0) resumedAt = SystemClock.elapsedRealtime();
        TextView ad = new TextView(activity);
        ad.setText("PAGE AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.parseColor("#FFE082"));
        ad.setMinHeight(PubTool.dipToPx(activity, 300));
        new AlertDialog.Builder(activity).setView(ad).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> {
                    if (runner != null) runner.run();
                }).show();
    }
}
