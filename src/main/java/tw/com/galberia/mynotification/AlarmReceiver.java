/*
 * Handles the broadcasts that drive the refresh of status-bar notifications. After boot or an app
 * update it clears show records, redisplays all notifications and schedules the next alarm. A
 * manual-clear action deletes the show record of one notification id. Any other broadcast counts
 * as a periodic tick. A tick does database work only when the timestamp in
 * Tool.lockObjForDbLongTimeWork is more than three minutes away from now. It then reschedules
 * itself with an interval chosen from the outcome.
 */
package tw.com.galberia.mynotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.DeadSystemException;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.PubTool;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {

            //額外檢查(設定的會員逾期日推展逾期日)
            Tool.tryRefreshForAutoTimeoutExtension(context);

            //清除所有顯示記錄
            Tool.clearAllShowLog(context);

            //重新整理所有通知,若正在顯示則重新顯示
            Tool.refreshAllOnNotification(context, false);

            //依設定的狀態列更新間隔安排下次的Alarm
            Tool.keepAlarmOnNext(context, true, 1000L * 60L * DataAccess.getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(context));

            //如果是手動清除通知事件則直接刪除顯示記錄
        } else if (intent.getAction() != null && intent.getAction().equals("tw.com.galberia.mynotification.clear_noti_manually")) {

            // A missing extra yields -1, and that value is passed to deleteShowLog as it is.
            long noti_id = intent.getLongExtra("noti_id", -1L);
            DataAccess dao = DataAccess.createInst(context);
            dao.deleteShowLog(noti_id);

        } else {

            try {
                long realRunIntervalMs;
                long now = System.currentTimeMillis();
                // The backup and restore activities share this lock and timestamp. They set it to
                // the current time when they start and to 0 when they finish. A value of 0 makes
                // msToNow large, so the tick runs.
                synchronized (Tool.lockObjForDbLongTimeWork) {
                    long lastTime = Tool.lockObjForDbLongTimeWork.get();
                    // abs treats a timestamp within three minutes of now, before or after, as
                    // busy.
                    long msToNow = Math.abs(now - lastTime);

                    //目前沒做其他db存取動作,才繼續執行
                    //判斷正在執行動作的時間放寬到3分鐘
                    if (msToNow > (1000L * 60L * 3L)) {

                        PubTool.handleDebug("Timer週期性執行Tick一次,有執行內容...");

                        //再將應該顯示的顯示出來
                        boolean sortNoti, need1MinRetry;

                        int showCount = 0;
                        try {

                            Tool.tryRefreshForAutoTimeoutExtension(context);

                            //先檢查是否有發生通知太快ID重複
                            sortNoti = DataAccess.getConfig_SORT_STATUSBAR_NOTI(context);
                            if (sortNoti) {
                                // When sorting is on and the too-short flag was set, the flag is
                                // consumed here. refreshAllOnNotification then receives false as
                                // its second argument.
                                need1MinRetry = getAndResetShowSameNotiIdTimeTooShort(context);
                            } else {
                                need1MinRetry = false;
                            }

                            showCount = Tool.refreshAllOnNotification(context, !need1MinRetry);

                        } catch (Exception ex) {

                            // On API 24 and above, a DeadSystemException is passed with false as
                            // the second argument and any other exception with true.
                            if (Build.VERSION.SDK_INT >= 24) {
                                //DeadSystemException 只有 API 24 以上才有
                                PubTool.handleException(ex, !(ex instanceof DeadSystemException));
                            } else {
                                PubTool.handleException(ex);
                            }
                        }

                        // If the refresh threw, showCount stays 0, so the 30-minute interval
                        // (1,800,000 ms) applies then too. Otherwise a setting of 5 gives 300,000
                        // ms.
                        if (showCount == 0) {
                            realRunIntervalMs = 1000L * 60L * 30L;
                            PubTool.handleDebug("目前沒有任何開啟的通知,已將下次觸發時間拉長以省電,如果使用者再異動開關資料會再重整Alarm....");
                        } else {
                            realRunIntervalMs = 1000L * 60L * DataAccess.getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(context);
                        }

                    } else {
                        PubTool.handleDebug("Timer週期性執行Tick一次,無執行內容...");
                        // The database is busy, so the tick checks again in one minute (60,000
                        // ms).
                        realRunIntervalMs = 1000L * 60L * 1L;
                    }

                }
                //不放在同步段內
                Tool.keepAlarmOnNext(context, false, realRunIntervalMs);
                PubTool.handleDebug("本次timer即將結束,下次tick間隔時間ms: " + realRunIntervalMs);


            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
        }
    }

    /**
     * Reads the too-short flag and clears it inside one block synchronized on
     * Tool.cacheShowNotiTimeStamp. A flag that was set is therefore reported as true only once.
     */
    private boolean getAndResetShowSameNotiIdTimeTooShort(Context context) {
        synchronized (Tool.cacheShowNotiTimeStamp) {
            boolean sameTime = DataAccess.getConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(context);
            if (sameTime) {
                DataAccess.setConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(context, false);
                sameTime = true;
            }
            return sameTime;
        }
    }

}
