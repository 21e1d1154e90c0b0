package tw.com.galberia.publib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): the app keeps ads while no no-ad
 * period runs, and from fromTime on such an activity closes when the device has no network.
 */
public class ChkAppNetworkOrExit {
    private static final ChkAppNetworkOrExit inst = new ChkAppNetworkOrExit();

    public interface IGetNoAdDeadlineStorage {
        long getNoAdDeadline();
    }

    public static ChkAppNetworkOrExit getInst() {
        return inst;
    }

    /**
     * Returns true while ads are due (the no-ad deadline has passed). mainClass is the app's main
     * screen; onExit, when given, runs before an activity is closed for want of a network.
     */
    public boolean doOnActivityResume(Activity activity, Class<?> mainClass, long fromTime,
                                      IGetNoAdDeadlineStorage storage, Runnable onExit) {
        long now = System.currentTimeMillis();
        boolean adsDue = storage.getNoAdDeadline() <= now;
        if (adsDue && now >= fromTime && !isConnected(activity)) {
            Toast.makeText(activity, "A network connection is needed: "
                    + (activity.getClass().equals(mainClass) ? "closing the app." : "closing."), Toast.LENGTH_LONG).show();
            if (onExit != null) onExit.run();
            activity.finish();
        }
        return adsDue;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
