package tw.com.galberia.publib;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): backs the database up to a file in
 * the app's external files folder and restores it from one, calling the app's hooks around both.
 */
public abstract class ActivityDataBackup_FI extends AppCompatActivity {
    /** Handed to the recovery hooks; a hook may set canceled. */
    public static class BgStatus {
        public volatile boolean canceled;
    }

    private ScreenHelp screen;
    private TextView tvStatus;

    public abstract String getDbDir();

    public abstract String getDbName();

    public abstract String getOldExternalSavePathSubDirName();

    public abstract boolean getAutoCreateNoDuplicateFileName();

    public abstract long onGetNoADDeadlineTime();

    public void saveAutoCreateNoDuplicateFileName(boolean autoCreateNoDuplicateFileName) {
    }

    public void onPreBackup() {
    }

    public void onBackupEnd() {
    }

    public void onRecoveryStartInBackground(List objCache, BgStatus bgStatus) {
    }

    public void onRecoveryEndInBackground(List objCache, BgStatus bgStatus) {
    }

    /** The screen's title, or null for the default one. */
    public Integer getTitleResId() {
        return null;
    }

    protected void updateProgressPushToUiThread(int progress) {
        runOnUiThread(() -> tvStatus.setText("Restoring: " + progress + "%"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getTitleResId() == null ? "Back up to a file" : getString(getTitleResId()));
        screen = new ScreenHelp(this);
        screen.toggle("Never overwrite an earlier backup", getAutoCreateNoDuplicateFileName(), this::saveAutoCreateNoDuplicateFileName);
        screen.button("Back up", v -> backup());
        screen.button("Restore", v -> chooseBackupToRestore());
        tvStatus = screen.text("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.showAd(onGetNoADDeadlineTime());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private File backupDir() {
        return new File(getExternalFilesDir(null), getOldExternalSavePathSubDirName());
    }

    /** The file a new backup goes to: the database's name, numbered while that one is taken. */
    File backupFileFor(File dir) {
        String name = getDbName();
        File f = new File(dir, name);
        int dot = name.lastIndexOf('.');
        for (int n = 1; getAutoCreateNoDuplicateFileName() && f.exists(); n++) {
            f = new File(dir, dot < 0 ? name + "(" + n + ")" : name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
        }
        return f;
    }

    private void backup() {
        onPreBackup();
        try {
            File dir = backupDir();
            dir.mkdirs();
            File target = backupFileFor(dir);
            ScreenHelp.copy(new File(getDbDir(), getDbName()), target);
            tvStatus.setText("Backed up to " + target.getAbsolutePath());
        } catch (Exception ex) {
            PubTool.handleException(ex);
            tvStatus.setText("Error: " + ex);
        } finally {
            onBackupEnd();
        }
        Toast.makeText(this, tvStatus.getText(), Toast.LENGTH_LONG).show();
    }

    private void chooseBackupToRestore() {
        File[] files = backupDir().listFiles(File::isFile);
        if (files == null || files.length == 0) {
            Toast.makeText(this, "No backup found", Toast.LENGTH_SHORT).show();
            return;
        }
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        new AlertDialog.Builder(this).setTitle("Restore").setItems(names, (d, which) -> restore(files[which])).show();
    }

    private void restore(File backup) {
        tvStatus.setText("Restoring...");
        new Thread(() -> {
            List<Object> objCache = new ArrayList<>();
            BgStatus bgStatus = new BgStatus();
            String result;
            try {
                onRecoveryStartInBackground(objCache, bgStatus);
                ScreenHelp.copyOverDb(backup, new File(getDbDir(), getDbName()));
                onRecoveryEndInBackground(objCache, bgStatus);
                result = "Restored from " + backup.getName();
            } catch (Exception ex) {
                PubTool.handleException(ex);
                result = "Error: " + ex;
            }
            String message = result;
            runOnUiThread(() -> {
                tvStatus.setText(message);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            });
        }).start();
    }
}
