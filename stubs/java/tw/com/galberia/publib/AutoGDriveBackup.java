package tw.com.galberia.publib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): the automatic Google Drive backup
 * (through GDriveAppFolder, the local stand-in). On exit it uploads the database when it changed
 * since the saved version code; on start it offers a restore when the Drive copy's code differs
 * from the saved one. Every path ends by running afterConfirm and onEnd.
 */
public class AutoGDriveBackup {
    public static void startTryBackup(Activity activity, int dialogIconResId,
                                      PubTool.IMyOInterface<Boolean> getOnlyInBg, PubTool.IMyIInterface<Boolean> setOnlyInBg,
                                      Runnable afterConfirm, boolean isStart, String dbDir, String dbName, String driveFileName,
                                      Class<?> backupActivityClass, int pendingIntentReqCode, int notiId, int notiIconResId,
                                      PubTool.IMyOInterface<String> getLocalCode, PubTool.IMyIInterface<String> setLocalCode,
                                      Runnable checkpoint, Runnable onEnd) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable finish = () -> main.post(() -> {
            afterConfirm.run();
            onEnd.run();
        });
        if (isStart) {
            new Thread(() -> {
                String remote = null;
                try {
                    remote = GDriveAppFolder.remoteCode(activity, driveFileName);
                } catch (Exception ex) {
                    PubTool.handleException(ex);
                }
                if (remote == null || remote.equals(getLocalCode.runAndReturn())) {
                    finish.run();
                    return;
                }
                main.post(() -> new AlertDialog.Builder(activity).setIcon(dialogIconResId)
                        .setMessage("Google Drive holds another backup. Restore it?")
                        .setPositiveButton(android.R.string.yes, (d, w) -> activity.startActivity(
                                new Intent(activity, backupActivityClass).putExtra(ActivityDataBackup_G.EXTRA_RESTORE, true)))
                        .setNegativeButton(android.R.string.no, null)
                        .setOnDismissListener(d -> finish.run()).show());
            }).start();
            return;
        }
        if (getOnlyInBg.runAndReturn()) main.post(afterConfirm);
        new Thread(() -> {
            try {
                checkpoint.run();
                File db = new File(dbDir, dbName);
                if (!GDriveAppFolder.codeOf(db).equals(getLocalCode.runAndReturn())) {
                    setLocalCode.runNoReturn(GDriveAppFolder.upload(activity, driveFileName, db));
                }
            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
            finish.run();
        }).start();
    }
}
