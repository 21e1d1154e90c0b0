package tw.com.galberia.publib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): lists the device's calendars, keeps
 * the chosen one and the automatic sync setting through the app's hooks, and runs the app's
 * execSync over a date range in the background, with progress and a cancel button.
 */
public abstract class ActivitySyncToGoogleCal extends AppCompatActivity {
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private final List<Long> calIds = new ArrayList<>();
    private final List<String> calNames = new ArrayList<>();
    private ScreenHelp screen;
    private Button btnCalendar, btnStart, btnEnd;
    private TextView tvProgress;
    private Date startDate, endDate;
    private volatile boolean canceled;

    protected abstract long getNoAdDeadline();

    protected abstract long getCalendarID();

    protected abstract boolean getAutoSyncCalendar();

    protected String getMenuHelpInfo() {
        return "";
    }

    protected void saveCalendarID(long calendarID) {
    }

    protected void saveAutoSyncCalendar(boolean value) {
    }

    /** Runs on a background thread. */
    protected void execSync(Date startDate, Date endDate, long calendarID, PubTool.IMyOInterface<Boolean> isCanceled,
                            PubTool.IMyIInterface<Integer> callbackProgress) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Sync to calendar");
        startDate = PubTool.getNoTimeUsePool(new Date());
        endDate = PubTool.addDaysUsePool(startDate, 30);
        screen = new ScreenHelp(this);
        btnCalendar = screen.button("", v -> chooseCalendar());
        screen.toggle("Automatic sync when a note is saved", getAutoSyncCalendar(), this::saveAutoSyncCalendar);
        btnStart = screen.button("", v -> pickDate(true));
        btnEnd = screen.button("", v -> pickDate(false));
        screen.button("Sync", v -> sync());
        screen.button("Cancel", v -> canceled = true);
        tvProgress = screen.text("");
        String[] perms = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, perms[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        loadCalendars();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadCalendars();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.showAd(getNoAdDeadline());
    }

    private void loadCalendars() {
        calIds.clear();
        calNames.clear();
        try (Cursor c = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                calIds.add(c.getLong(0));
                calNames.add(c.getString(1));
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
        update();
    }

    private void update() {
        int i = calIds.indexOf(getCalendarID());
        btnCalendar.setText("Calendar: " + (i < 0 ? "(choose)" : calNames.get(i)));
        btnStart.setText("From " + fmt.format(startDate));
        btnEnd.setText("To " + fmt.format(endDate));
    }

    private void chooseCalendar() {
        new AlertDialog.Builder(this).setTitle("Calendar").setItems(calNames.toArray(new String[0]), (d, which) -> {
            saveCalendarID(calIds.get(which));
            update();
        }).show();
    }

    private void pickDate(boolean start) {
        Calendar c = Calendar.getInstance();
        c.setTime(start ? startDate : endDate);
        new DatePickerDialog(this, (v, y, m, d) -> {
            if (start) startDate = PubTool.createDateUsePool(y, m, d);
            else endDate = PubTool.createDateUsePool(y, m, d);
            update();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void sync() {
        long calId = getCalendarID();
        if (calIds.indexOf(calId) < 0) {
            chooseCalendar();
            return;
        }
        canceled = false;
        tvProgress.setText("0%");
        Date from = startDate, to = PubTool.getLastSecUsePool(endDate);
        new Thread(() -> {
            try {
                execSync(from, to, calId, () -> canceled, p -> runOnUiThread(() -> tvProgress.setText(p + "%")));
            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
            runOnUiThread(() -> tvProgress.setText(canceled ? "Canceled" : "Done"));
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Help");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            new AlertDialog.Builder(this).setTitle("Help").setMessage(getMenuHelpInfo())
                    .setPositiveButton(android.R.string.ok, null).show();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
