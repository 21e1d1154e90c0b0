/*
 * Settings screen for the defaults given to newly added notifications: time, on/off, icon and
 * progress. Time, on/off and progress each open a list dialog that writes the chosen value to
 * DataAccess, shows a toast and calls update(). The icon is picked in ActivitySelIcon, started for
 * a result with request code 1, and onActivityResult stores the icon it returns. update() reads
 * all four settings back into the buttons and the icon view; it runs in onResume and after each
 * change.
 */
package tw.com.galberia.mynotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

public class ActivitySetNewRecordDefault extends AppCompatActivity
{
    private Button btnTime, btnNoti, btnProgress;
    /**
     * Time, on/off and progress each pair a button with an image view that shares its listener,
     * while ivIcon stands alone.
     */
    private ImageView ivTime, ivNoti, ivIcon, ivProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_record_default);

        // Show back button
        ActionBar ab = getSupportActionBar();
        // The theme must supply an action bar, since ab is used without a null check.
        ab.setDisplayHomeAsUpEnabled(true);

        // find by ID
        btnTime = findViewById(R.id.set_new_record_default_btn_time);
        btnNoti = findViewById(R.id.set_new_record_default_btn_noti_on_off);
        btnProgress = findViewById(R.id.set_new_record_default_btn_progress);
        ivTime = findViewById(R.id.set_new_record_default_iv_time);
        ivNoti = findViewById(R.id.set_new_record_default_iv_noti_on_off);
        ivIcon = findViewById(R.id.set_new_record_default_iv_icon);
        ivProgress = findViewById(R.id.set_new_record_default_iv_progress);

        // Time
        View.OnClickListener ocl = (View v) -> {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivitySetNewRecordDefault.this);
            String[] ss = new String[] {getString(R.string.off), getString(R.string.the_next_day_08_00), getString(R.string.the_next_day_12_00), getString(R.string.the_next_day_16_00), getString(R.string.the_next_day_20_00)};
            // With five items, which is always 0 to 4, so the throwing branch runs only if ss
            // grows.
            b.setItems(ss, (DialogInterface dialog, int which) -> {
                if (which == 0) {
                    DataAccess.putConfig_ADD_NEW_NOTI_DEFAULT_TIME(ActivitySetNewRecordDefault.this, 0);
                } else if (which == 1) {
                    DataAccess.putConfig_ADD_NEW_NOTI_DEFAULT_TIME(ActivitySetNewRecordDefault.this, 1);
                } else if (which == 2) {
                    DataAccess.putConfig_ADD_NEW_NOTI_DEFAULT_TIME(ActivitySetNewRecordDefault.this, 2);
                } else if (which == 3) {
                    DataAccess.putConfig_ADD_NEW_NOTI_DEFAULT_TIME(ActivitySetNewRecordDefault.this, 3);
                } else if (which == 4) {
                    DataAccess.putConfig_ADD_NEW_NOTI_DEFAULT_TIME(ActivitySetNewRecordDefault.this, 4);
                } else {
                    throw new RuntimeException("no such case!");
                }
                Toast.makeText(ActivitySetNewRecordDefault.this, R.string.saved, Toast.LENGTH_SHORT).show();
                update();
            });
            b.show();
        };
        btnTime.setOnClickListener(ocl);
        ivTime.setOnClickListener(ocl);

        // Noti
        ocl = (View v) -> {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivitySetNewRecordDefault.this);
            String[] ss = new String[] {getString(R.string.off), getString(R.string.on)};
            b.setItems(ss, (DialogInterface dialog, int which) -> {
                if (which == 0) {
                    DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(ActivitySetNewRecordDefault.this, false);
                } else if (which == 1) {
                    DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(ActivitySetNewRecordDefault.this, true);
                } else {
                    throw new RuntimeException("no such case!");
                }
                Toast.makeText(ActivitySetNewRecordDefault.this, R.string.saved, Toast.LENGTH_SHORT).show();
                update();
            });
            b.show();
        };
        btnNoti.setOnClickListener(ocl);
        ivNoti.setOnClickListener(ocl);

        // Icon
        ivIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
        ivIcon.setOnClickListener((View v) -> {
            Intent i = new Intent(this, ActivitySelIcon.class);
            // The current default icon goes out under "icon", the same key that onActivityResult
            // reads back.
            i.putExtra("mode", 1);
            i.putExtra("icon", DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ICON(ActivitySetNewRecordDefault.this));
            // Request code 1 must match case 1 in onActivityResult.
            startActivityForResult(i, 1);
        });

        // Progress
        ocl = (View v) -> {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivitySetNewRecordDefault.this);
            String[] ss = new String[] {getString(R.string.off), getString(R.string.my_notification_undone), getString(R.string.my_notification_done)};
            b.setItems(ss, (DialogInterface dialog, int which) -> {
                if (which == 0) {
                    DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(ActivitySetNewRecordDefault.this, -1L);
                } else if (which == 1) {
                    DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(ActivitySetNewRecordDefault.this, 0L);
                } else if (which == 2) {
                    DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(ActivitySetNewRecordDefault.this, 1L);
                } else {
                    throw new RuntimeException("no such case!");
                }
                Toast.makeText(ActivitySetNewRecordDefault.this, R.string.saved, Toast.LENGTH_SHORT).show();
                update();
            });
            b.show();
        };
        btnProgress.setOnClickListener(ocl);
        ivProgress.setOnClickListener(ocl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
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
            PubTool.setAD(ActivitySetNewRecordDefault.this, 3f, findViewById(R.id.set_new_record_default_fl_adView), DataAccess.getConfig_NO_AD_DEADLINE(this), true);
        } catch (Exception e) {
            PubTool.handleException("AppLog", e);
        }

        // update
        update();
    }

    private void update()
    {
        // If any read or mapping throws, for example a time option outside 0 to 4, the remaining
        // labels are left as they were and the exception goes to handleException.
        try {
            // Time
            btnTime.setText(getShowedNameForTime(DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_TIME(this)));

            // On/Off
            btnNoti.setText(DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(this) ? getString(R.string.on) : getString(R.string.off));

            // Progress
            long progress = DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(this);
            // Any stored progress other than 0 or 1, including -1, shows as Off.
            if (progress == 0) {
                btnProgress.setText(R.string.my_notification_undone);
            } else if (progress == 1) {
                btnProgress.setText(R.string.my_notification_done);
            } else {
                btnProgress.setText(getString(R.string.off));
            }

            // Icon
            Tool.MyIcon icon = Tool.getIcon(this, DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ICON(this), ivIcon.getLayoutParams().width, ivIcon.getLayoutParams().height);
            // getIcon is given ivIcon's layout-param width and height, and the result supplies
            // both the image and the background resource.
            ivIcon.setImageDrawable(icon.mainImg);
            ivIcon.setBackgroundResource(icon.bgResId);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * The same index order as the time dialog, where each stored value 0 to 4 maps to its item
     * label; any other value throws.
     */
    private String getShowedNameForTime(int option)
    {
        if (option == 0) {
            return getString(R.string.off);
        } else if (option == 1) {
            return getString(R.string.the_next_day_08_00);
        } else if (option == 2) {
            return getString(R.string.the_next_day_12_00);
        } else if (option == 3) {
            return getString(R.string.the_next_day_16_00);
        } else if (option == 4) {
            return getString(R.string.the_next_day_20_00);
        } else {
            throw new RuntimeException("no such case!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the stored icon unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1: // get icon
                        if (data != null) {
                            // If the result has no "icon" extra, -1 is stored as the default icon.
                            DataAccess.setConfig_ADD_NEW_NOTI_DEFAULT_ICON(this, data.getIntExtra("icon", -1));
                            update(); // update icon
                        }
                        break;
                }
                break;
        }
    }
}
