package tw.com.galberia.publib;

import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): the no-ad purchase screen. Billing
 * is a plain stand-in that answers unpaid, so a purchase ends in "not purchased" and no deadline
 * is stored.
 */
public abstract class ActivityVip extends AppCompatActivity {
    /** The billing service: how long a purchase removes ads, in ms, or 0 when nothing was paid. */
    public interface Billing {
        long purchaseNoAd(AppCompatActivity activity);
    }

    /** The store's stand-in, which answers unpaid. */
    public static Billing billing = activity -> 0L;

    private ScreenHelp screen;
    private TextView tvState;
    private Switch swAutoSync;

    public abstract long getNoAdDeadlineTime();

    public abstract boolean getAutoSyncWithGDrive();

    public void setNoAdDeadlineTime(long ms) {
    }

    public void setAutoSyncWithGDrive(boolean value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("VIP");
        screen = new ScreenHelp(this);
        tvState = screen.text("");
        screen.button("Purchase: no ads", v -> purchase());
        swAutoSync = screen.toggle("Auto sync with Google Drive", getAutoSyncWithGDrive(), this::setAutoSyncWithGDrive);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void update() {
        long deadline = getNoAdDeadlineTime();
        boolean noAd = deadline > System.currentTimeMillis();
        tvState.setText(noAd ? "No ads until " + new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(deadline))
                : "Ads are shown");
        swAutoSync.setEnabled(noAd);
        screen.showAd(deadline);
    }

    private void purchase() {
        long paid = billing.purchaseNoAd(this);
        if (paid <= 0) {
            Toast.makeText(this, "Not purchased", Toast.LENGTH_SHORT).show();
            return;
        }
        setNoAdDeadlineTime(Math.max(getNoAdDeadlineTime(), System.currentTimeMillis()) + paid);
        update();
    }
}
