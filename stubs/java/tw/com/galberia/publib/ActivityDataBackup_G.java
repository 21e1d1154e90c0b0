package tw.com.galberia.publib;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): backs the database up to Google
 * Drive's app folder (GDriveAppFolder, the local stand-in) and restores it, calling the app's
 * hooks, and keeps the auto-backup settings. Started with EXTRA_RESTORE true it restores at once.
 */
public abstract class ActivityDataBackup_G extends AppCompatActivity {
    public static final String EXTRA_RESTORE = "restore";
    private ScreenHelp screen;
    private TextView tvStatus;

    public abstract String getDbDirPath();

    public abstract String getDbName();

    public abstract String getGoogleBackupFileName();

    public abstract boolean onGetAutoBackupRecoverySetting();

    public abstract long onGetNoADDeadlineTime();

    public abstract String onGetLocalSavedVerCode();

    public void onSetAutoBackupRecoverySetting(boolean autoBackup) {
    }

    public boolean onGetAutoBackupOnlyInBg() {
        return false;
    }

    public void onSetAutoBackupOnlyInBg(boolean bgExecute) {
    }

    public void onPreBackup() {
    }

    public void onBackupEnd() {
    }

    public void onBackupSuccess(String verCode) {
    }

    public void onRecoveryStartInBackground(List objCache) {
    }

    public void onRecoveryEndInBackground(List objCache) {
    }

    public void onRecoveryResultOut(boolean success, String verCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Google Drive backup");
        screen = new ScreenHelp(this);
        screen.text("Signed in (stand-in account)");
        screen.toggle("Automatic backup on start and exit", onGetAutoBackupRecoverySetting(), this::onSetAutoBackupRecoverySetting);
        screen.toggle("Automatic backup only in the background", onGetAutoBackupOnlyInBg(), this::onSetAutoBackupOnlyInBg);
        screen.button("Back up", v -> backup());
        screen.button("Restore", v -> restore());
        tvStatus = screen.text("");
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_RESTORE, false)) restore();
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

    private void backup() {
        onPreBackup();
        try {
            onBackupSuccess(GDriveAppFolder.upload(this, getGoogleBackupFileName(), new File(getDbDirPath(), getDbName())));
            tvStatus.setText("Backed up to Google Drive");
        } catch (Exception ex) {
            PubTool.handleException(ex);
            tvStatus.setText("Error: " + ex);
        } finally {
            onBackupEnd();
        }
    }

    private void restore() {
        tvStatus.setText("Restoring...");
        new Thread(() -> {
            List<Object> objCache = new ArrayList<>();
            boolean ok = false;
            String code = null;
            try {
                code = GDriveAppFolder.remoteCode(this, getGoogleBackupFileName());
                onRecoveryStartInBackground(objCache);
                GDriveAppFolder.download(this, getGoogleBackupFileName(), new File(getDbDirPath(), getDbName()));
                onRecoveryEndInBackground(objCache);
                ok = true;
            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
            boolean success = ok;
            String verCode = code;
            runOnUiThread(() -> {
                onRecoveryResultOut(success, verCode);
                tvStatus.setText(success ? "Restored from Google Drive" : "Restore failed");
                Toast.makeText(this, tvStatus.getText(), Toast.LENGTH_LONG).show();
            });
        }).start();
    }
}
