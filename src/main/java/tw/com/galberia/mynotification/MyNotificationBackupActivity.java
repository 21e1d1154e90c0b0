/*
 * Adapts the shared file-based backup screen to this app's database. Before a backup it runs a WAL
 * checkpoint and stamps Tool.lockObjForDbLongTimeWork, so the periodic alarm tick skips database
 * work. A restore has a start step and an end step. The start step caches the current
 * notifications and sets the same stamp. The end step cancels those notifications, clears show
 * records, redisplays from the restored data and resets the stamp to 0.
 */
package tw.com.galberia.mynotification;

import java.util.List;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.ActivityDataBackup_FI;

public class MyNotificationBackupActivity extends ActivityDataBackup_FI {
    @Override
    public void onPreBackup() {
        super.onPreBackup();

        DataAccess dao = DataAccess.createInst(this);
        // The checkpoint moves write-ahead-log content into the main database file, so the file
        // that gets copied holds the latest data.
        dao.runCmdWalCheckPointForAndroid9();

        synchronized (Tool.lockObjForDbLongTimeWork) {
            // AlarmReceiver treats a stamp less than three minutes old as busy and only
            // reschedules itself one minute later.
            Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis());
        }
    }

    @Override
    public void onBackupEnd() {
        super.onBackupEnd();
        Tool.lockObjForDbLongTimeWork.set(0L);
    }

    @Override
    public void onRecoveryStartInBackground(List objCache, BgStatus bgStatus) {
        super.onRecoveryStartInBackground(objCache, bgStatus);

        DataAccess dao = DataAccess.createInst(this);
        //記錄到cache: 舊的通知
        List<Noti> oldNotis = dao.selectNoti(-1L, 1);
        // The list goes in at index 0 of objCache, where onRecoveryEndInBackground reads it back.
        objCache.add(oldNotis);

        synchronized (Tool.lockObjForDbLongTimeWork) {
            Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis());
        }

        updateProgressPushToUiThread(33);
    }

    @Override
    public void onRecoveryEndInBackground(List objCache, BgStatus bgStatus) {
        super.onRecoveryEndInBackground(objCache, bgStatus);

        //讀取cache: 舊的通知, 將通知都取消
        List<Noti> oldNotis = (List<Noti>) objCache.get(0);
        for (Noti noti : oldNotis) {
            Tool.cancelNotification(MyNotificationBackupActivity.this, noti.getId());
        }

        // The progress steps 33, 66 (33 * 2) and 100 mark the start, the end of cancellation and
        // the end of the refresh.
        updateProgressPushToUiThread(33 * 2);

        //清除顯示記錄並重新整理通知
        Tool.clearAllShowLog(this);
        Tool.refreshAllOnNotification(this, false);

        Tool.lockObjForDbLongTimeWork.set(0L);

        updateProgressPushToUiThread(100);
    }

    @Override
    public long onGetNoADDeadlineTime() {
        return DataAccess.getConfig_NO_AD_DEADLINE(this);
    }

    @Override
    public Integer getTitleResId() {
        return super.getTitleResId();
    }


    @Override
    public String getDbDir() {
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
    public String getOldExternalSavePathSubDirName() {
        return getPackageName();
    }

    @Override
    public boolean getAutoCreateNoDuplicateFileName() {
        return DataAccess.getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this);
    }

    @Override
    public void saveAutoCreateNoDuplicateFileName(boolean autoCreateNoDuplicateFileName) {
        super.saveAutoCreateNoDuplicateFileName(autoCreateNoDuplicateFileName);
        DataAccess.setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this, autoCreateNoDuplicateFileName);
    }

}
