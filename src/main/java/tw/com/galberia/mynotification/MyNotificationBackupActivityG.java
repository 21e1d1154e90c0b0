/*
 * Adapts the shared Google Drive backup screen to this app's database, with the database file name
 * as the backup file name. Backup and restore follow the same sequence as the file-based backup
 * activity. Before a backup it checkpoints and stamps Tool.lockObjForDbLongTimeWork. At restore
 * start it caches the current notifications. At restore end it cancels them, clears show records,
 * redisplays and resets the stamp. The auto-backup switch, background-only mode and last backup
 * version code are kept as DataAccess settings.
 */
package tw.com.galberia.mynotification;

import java.util.List;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.ActivityDataBackup_G;

public class MyNotificationBackupActivityG extends ActivityDataBackup_G {

    @Override
    public String getDbDirPath() {
        DataAccess da = new DataAccess(this);
        // getDB_DirAndName returns the directory at index 0 and the file name at index 1.
        String[] dirAndFile = da.getDB_DirAndName();
        return dirAndFile[0];//資料庫目錄
    }

    @Override
    public String getDbName() {
        //要從DataAccess取得真實DB路徑
        DataAccess da = new DataAccess(this);
        String[] dirAndFile = da.getDB_DirAndName();
        return dirAndFile[1];
    }

    @Override
    public String getGoogleBackupFileName() {
        //要從DataAccess取得真實DB路徑
        DataAccess da = new DataAccess(this);
        String[] dirAndFile = da.getDB_DirAndName();
        return dirAndFile[1];//直接用檔名
    }

    @Override
    public void onPreBackup() {
        super.onPreBackup();

        DataAccess dao = DataAccess.createInst(this);
        // Moves write-ahead-log content into the database file before the file is uploaded.
        dao.runCmdWalCheckPointForAndroid9();

        synchronized (Tool.lockObjForDbLongTimeWork) {
            // Makes AlarmReceiver's periodic tick skip database work while the stamp is within
            // three minutes of now.
            Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis());
        }
    }

    @Override
    public void onBackupEnd() {
        super.onBackupEnd();
        // Resetting the stamp to 0 lets the next alarm tick do its work again.
        Tool.lockObjForDbLongTimeWork.set(0L);
    }

    @Override
    public void onRecoveryStartInBackground(List objCache) {
        super.onRecoveryStartInBackground(objCache);

        //記錄到cache: 舊的通知
        DataAccess dao = DataAccess.createInst(this);
        // Stored at index 0 of objCache for onRecoveryEndInBackground.
        List<Noti> oldNotis = dao.selectNoti(-1L, 1);
        objCache.add(oldNotis);

        synchronized (Tool.lockObjForDbLongTimeWork) {
            Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis());
        }
    }

    @Override
    public void onRecoveryEndInBackground(List objCache) {
        super.onRecoveryEndInBackground(objCache);

        //讀取cache: 舊的通知, 將通知都取消
        List<Noti> oldNotis = (List<Noti>) objCache.get(0);
        for (Noti noti : oldNotis) {
            Tool.cancelNotification(MyNotificationBackupActivityG.this, noti.getId());
        }

        //清除顯示記錄並重新整理通知
        Tool.clearAllShowLog(this);
        Tool.refreshAllOnNotification(this, false);

        Tool.lockObjForDbLongTimeWork.set(0L);

    }

    @Override
    public boolean onGetAutoBackupRecoverySetting() {
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP(this);
    }

    @Override
    public void onSetAutoBackupRecoverySetting(boolean autoBackup) {
        super.onSetAutoBackupRecoverySetting(autoBackup);
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP(this, autoBackup);
    }

    @Override
    public void onBackupSuccess(String verCode) {
        super.onBackupSuccess(verCode);
        // The version code of a successful backup is stored so that onGetLocalSavedVerCode can
        // report it.
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, verCode);
    }

    @Override
    public void onRecoveryResultOut(boolean success, String verCode) {
        super.onRecoveryResultOut(success, verCode);
        // Only a successful restore updates the stored code, so a failed one keeps the previous
        // value.
        if (success) {
            DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, verCode);
        }
    }

    @Override
    public long onGetNoADDeadlineTime() {
        return DataAccess.getConfig_NO_AD_DEADLINE(this);
    }

    @Override
    public String onGetLocalSavedVerCode() {
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(this);
    }
    @Override
    public boolean onGetAutoBackupOnlyInBg() {
        // The base class result is discarded, and the stored setting decides.
        super.onGetAutoBackupOnlyInBg();
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this);
    }

    @Override
    public void onSetAutoBackupOnlyInBg(boolean bgExecute) {
        super.onSetAutoBackupOnlyInBg(bgExecute);
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this, bgExecute);
    }

}
