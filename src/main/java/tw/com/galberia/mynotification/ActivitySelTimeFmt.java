/*
 * Settings screen for choosing one of two time display formats, chosen separately for the main
 * page and for notifications. onCreate fills two preview texts with sample times drawn in format 0
 * and format 1, then gives each setting a list dialog. Choosing an item saves its index through
 * DataAccess, clears the shown log, refreshes notifications and calls update(). update() reads
 * both stored indexes back into the button labels, and onResume also calls it, so the labels
 * follow the stored config each time the screen shows.
 */
package tw.com.galberia.mynotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

public class ActivitySelTimeFmt extends AppCompatActivity
{
    /**
     * Each button has an image view beside it, and both views share one click listener.
     */
    private Button btnMainPage, btnNoti;
    private ImageView ivMainPage, ivNoti;
    private TextView tvExA, tvExB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_time_fmt);

        // Show back button
        ActionBar ab = getSupportActionBar();
        // ab is used without a null check, so this activity's theme must supply an action bar.
        ab.setDisplayHomeAsUpEnabled(true);

        // find by ID
        btnMainPage = findViewById(R.id.sel_time_fmt_btn_main_page);
        btnNoti = findViewById(R.id.sel_time_fmt_btn_noti);
        ivMainPage = findViewById(R.id.sel_time_fmt_iv_main_page);
        ivNoti = findViewById(R.id.sel_time_fmt_iv_noti);
        tvExA = findViewById(R.id.sel_time_fmt_tv_ex_a);
        tvExB = findViewById(R.id.sel_time_fmt_tv_ex_b);

        // tvExA, tvExB
        long now = System.currentTimeMillis();
        tvExA.setText(createExample(0, now));
        tvExB.setText(createExample(1, now));

        // Main Page
        View.OnClickListener ocl = (View v) -> {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivitySelTimeFmt.this);
            String[] ss = new String[] {"A", "B"};
            // Only indexes 0 and 1 exist, so the throwing branch runs only if ss gains an item
            // with no matching case.
            b.setItems(ss, (DialogInterface dialog, int which) -> {
                if (which == 0) {
                    DataAccess.putConfig_TIME_FORMAT_MAIN_PAGE(ActivitySelTimeFmt.this, 0);
                } else if (which == 1) {
                    DataAccess.putConfig_TIME_FORMAT_MAIN_PAGE(ActivitySelTimeFmt.this, 1);
                } else {
                    throw new RuntimeException("no such case!");
                }

                // The config write comes first, so the clear, refresh and update() below all read
                // the new format.
                Toast.makeText(ActivitySelTimeFmt.this, R.string.saved, Toast.LENGTH_SHORT).show();

                // re-show log in main page
                Tool.clearAllShowLog(ActivitySelTimeFmt.this);

                // update notification
                Tool.refreshAllOnNotification(ActivitySelTimeFmt.this, false);

                // update
                update();
            });
            b.show();
        };
        btnMainPage.setOnClickListener(ocl);
        ivMainPage.setOnClickListener(ocl);

        // Noti
        ocl = (View v) -> {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivitySelTimeFmt.this);
            String[] ss = new String[] {"A", "B"};
            b.setItems(ss, (DialogInterface dialog, int which) -> {
                if (which == 0) {
                    DataAccess.putConfig_TIME_FORMAT_NOTI(ActivitySelTimeFmt.this, 0);
                } else if (which == 1) {
                    DataAccess.putConfig_TIME_FORMAT_NOTI(ActivitySelTimeFmt.this, 1);
                } else {
                    throw new RuntimeException("no such case!");
                }

                Toast.makeText(ActivitySelTimeFmt.this, R.string.saved, Toast.LENGTH_SHORT).show();

                // re-show log in main page
                Tool.clearAllShowLog(ActivitySelTimeFmt.this);

                // update notification
                Tool.refreshAllOnNotification(ActivitySelTimeFmt.this, false);

                // update
                update();
            });
            b.show();
        };
        btnNoti.setOnClickListener(ocl);
        ivNoti.setOnClickListener(ocl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate arrives here as android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // activation ad
        try {
            // An ad failure is caught and logged, so update() still runs after it.
            PubTool.setAD(ActivitySelTimeFmt.this, 3f, findViewById(R.id.sel_time_fmt_fl_adView), DataAccess.getConfig_NO_AD_DEADLINE(this), true);
        } catch (Exception e) {
            PubTool.handleException("AppLog", e);
        }

        // update
        update();
    }

    private void update()
    {
        try {
            // If the first stored value is neither 0 nor 1, getShowedName throws, the notification
            // label is skipped, and the exception goes to handleException.
            btnMainPage.setText(getShowedName(DataAccess.getConfig_TIME_FORMAT_MAIN_PAGE(this)));
            btnNoti.setText(getShowedName(DataAccess.getConfig_TIME_FORMAT_NOTI(this)));
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * The order must match the dialog items, where index 0 is "A" and index 1 is "B".
     */
    private String getShowedName(int format)
    {
        switch (format) {
            case 0:
                return "A";
            case 1:
                return "B";
            default:
                throw new RuntimeException("no such case!");
        }
    }

    /**
     * Builds eleven lines in the given format: now, then +5 min, +1.5 h, +25 h, +60 days and +366
     * days, then the same five offsets in the past, each measured against the same base instant;
     * every line ends in "\n", so the text ends with a newline.
     */
    private String createExample(int timeFmt, long nowMillis)
    {
        String ret = "";
        String s;
        // baseDate is shared by all the calls, and each target time gets a new Date.
        Date baseDate = new Date(nowMillis);

        s = Tool.getNotiTimeStr(this, new Date(nowMillis), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis + 5 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        // 1.5 h is a double product, so it is cast: (long) 5,400,000.0 = 5,400,000 ms.
        s = Tool.getNotiTimeStr(this, new Date(nowMillis + (long) (1.5 * 60 * 60 * 1000)), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        // 25*60*60*1000 = 90,000,000 fits in an int, so plain int arithmetic is enough here.
        s = Tool.getNotiTimeStr(this, new Date(nowMillis + 25 * 60 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        // 60 days is 5,184,000,000 ms, which is past the int range, so 24L makes the whole product
        // long.
        s = Tool.getNotiTimeStr(this, new Date(nowMillis + 60 * 24L * 60 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        // (365 + 1) * 86,400,000L = 31,622,400,000 ms, which is long because of the 24L factor.
        s = Tool.getNotiTimeStr(this, new Date(nowMillis + (365 + 1) * (24L * 60 * 60 * 1000)), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis - 5 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis - (long) (1.5 * 60 * 60 * 1000)), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis - 25 * 60 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis - 60 * 24L * 60 * 60 * 1000), baseDate, timeFmt).timeStr; ret = ret + s + "\n";
        s = Tool.getNotiTimeStr(this, new Date(nowMillis - (365 + 1) * (24L * 60 * 60 * 1000)), baseDate, timeFmt).timeStr; ret = ret + s + "\n";

        return ret;
    }

    /**
     * The activity keeps no state of its own here, because onResume rebuilds the labels from
     * stored config.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
