/*
 * Builds and refreshes custom status-bar notifications from stored Noti records, and also holds
 * helpers for sorting, time labels, icons, calendar sync, drive backup and small view animations.
 * refreshAllOnNotification loads the records and orders them with sortByConfigSetting. It then
 * builds a RemoteViews and a viewState text for each one through createRemoteViewsWraper and
 * passes both to showNotification, which posts the notification, writes the show log and stamps
 * cacheShowNotiTimeStamp. The viewState text is what compare mode matches against the show log, so
 * anything that is drawn must also be written into it. Alarms aimed at AlarmReceiver are set
 * through keepAlarmOnNext, and refreshForAutoTimeoutExtension moves repeating reference times
 * forward. Calendar sync deletes and re-adds prefixed events one day at a time on a background
 * task, and startTryBackup holds lockObjForDbLongTimeWork while a drive backup runs.
 */
package tw.com.galberia.mynotification.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import tw.com.galberia.mynotification.ActivityMain;
import tw.com.galberia.mynotification.AlarmReceiver;
import tw.com.galberia.mynotification.MyNotificationBackupActivityG;
import tw.com.galberia.mynotification.R;
import tw.com.galberia.publib.AutoGDriveBackup;
import tw.com.galberia.publib.CalendarTool;
import tw.com.galberia.publib.MyCalEvent;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.RunPostDelayOnlyFirst;

/**
 * Static helpers only; the only shared mutable state is the cacheShowNotiTimeStamp map and the
 * lockObjForDbLongTimeWork counter.
 */
public class Tool {
    /**
     * Log tag that startTryBackup passes to PubTool.handleException when the backup throws.
     */
    public static final String DefaultLogTag = "SuperBear";
    public static final Date defaultQueryStartDateMin = PubTool.createDate(2000, 0, 1, 0, 0, 0);
    public static final Date defaultQueryEndTimeMax = PubTool.createDate(2050, 11, 31, 23, 59, 59);
    /**
     * The widest query window; this upper bound is the last allowed day with its time part removed
     * by getNoTime, for callers that compare dates only.
     */
    public static final Date defaultQueryEndDateMax = PubTool.getNoTime(defaultQueryEndTimeMax).getTime();
    public static final int GDRIVE_NOTI_PENDING_INTENT_ACTIVITY_REQ_CODE = -1;//GDrive備份相關通知的PendingIntent要用(不跟其他共用)
    public static final int GDRIVE_NOTI_ID = -1;//GDrive備份相關通知的ID要用(不跟其他共用)
    /**
     * 5 * 60 * 1000 = 300,000 ms of summed use.
     */
    public static final long USE_TIME_SUM_FOR_PAGE_AD = 5 * 60 * 1000L;//使用時間累計夠久後才開始顯示頁面廣告
    /**
     * Every keepAlarmOnNext call builds the same Intent with this request code, so each call
     * addresses one shared PendingIntent, and cancel removes whatever alarm that PendingIntent
     * holds.
     */
    private static final int PENDING_INTENT_BROADCAST_REQ_CODE = -1;//keepAlarmOnNext的PendingIntent要用(不跟其他共用)
    /**
     * Count of built-in icons, numbered 0 to 124; getIconResId has a case for each of them, and
     * getCompleteIconOtherInfoList lists them all.
     */
    public static final int ICON_SIZE = 125;
    /**
     * 26 consecutive built-in icon numbers, 99 through 124, all inside the range 0 to ICON_SIZE -
     * 1.
     */
    public static final int[] alphabetIconsId = {99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
            113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124};
    /**
     * Zero while no long database job runs. startTryBackup stores the start time in milliseconds
     * here and puts it back to 0 when the backup finishes or fails, so a reader can tell both
     * whether the lock is held and since when.
     */
    public static final AtomicLong lockObjForDbLongTimeWork = new AtomicLong(0);

    /**
     * Splits the absolute gap between able and now into whole days, hours, minutes and seconds.
     * isFutureOrNow is true when able is not before now, so an equal instant counts as future.
     */
    public static TimeSpan getTimeSpanToNow(Date able, Date now) {
        boolean isFutureOrNow;
        if (able.getTime() >= now.getTime())
            isFutureOrNow = true;
        else
            isFutureOrNow = false;

        // The division truncates toward zero before abs, so any gap under one second counts as
        // 0. Example: able 90,061,000 ms after now gives 90061 s, which is 1 day, 1 hour, 1
        // minute and 1 second.
        long totalSecs = Math.abs((able.getTime() - now.getTime()) / 1000);

        long days = totalSecs / (60 * 60 * 24);
        // Each unit takes the remainder below the next larger unit, so hours stay in 0..23 and
        // minutes and seconds in 0..59.
        long hours = (totalSecs % (60 * 60 * 24)) / (60 * 60);
        long secs = (totalSecs % 60);
        long mins = (totalSecs % (60 * 60)) / 60;
        TimeSpan ts = new TimeSpan();
        ts.isFutureOrNow = isFutureOrNow;
        ts.days = (int) days;
        ts.hours = (int) hours;
        ts.mins = (int) mins;
        ts.secs = (int) secs;

        return ts;
    }

    /**
     * Schedules one broadcast to AlarmReceiver nextMillsAfterNow ms after the current clock; any
     * failure is logged through PubTool.handleException and not thrown to the caller.
     */
    public static void keepAlarmOnNext(Context context, boolean cancelFirst, long nextMillsAfterNow) {
        // 設定下一次的alarm(可選擇先取消舊的)
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class); // alarm觸發時呼叫的receiver

            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
            // Intent instead of creating a second one.
            PendingIntent pi = PendingIntent.getBroadcast(context, PENDING_INTENT_BROADCAST_REQ_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
            if (cancelFirst)
                am.cancel(pi); // 需要時先取消尚未觸發的alarm

            // The base is System.currentTimeMillis(), so a zero or negative delay gives a time
            // that is already due.
            long wishTime = System.currentTimeMillis() + nextMillsAfterNow;
            Date d = new Date(wishTime);
            // AlarmManager.RTC uses wall-clock time and does not wake a sleeping device, so the
            // broadcast may arrive later than d if the device is asleep.
            am.set(AlarmManager.RTC, d.getTime(), pi);
            PubTool.handleDebug("keepAlarmOnNext():cancelOld=" + cancelFirst + ",targetTime=" + d + ",delayMs=" + nextMillsAfterNow);
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Runs refreshForAutoTimeoutExtension at most once per 60,000 ms by comparing with the stored
     * last-run time. Math.abs also lets it run when the clock was set back by over a minute. The
     * stamp is saved before the work, so even a run that fails blocks the next minute.
     */
    @SuppressWarnings("deprecation")
    public static void tryRefreshForAutoTimeoutExtension(Context context) {
        try {
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - DataAccess.getConfig_REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME(context)) >= 60 * 1000) {
                DataAccess.setConfig_REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME(context, nowTime);
                refreshForAutoTimeoutExtension(context);
                PubTool.handleDebug("呼叫並執行也完成了內容:refreshForAutoTimeoutExtension...");
            } else {
                PubTool.handleDebug("呼叫了但並未執行實際內容(未逾時,最近已執行過):refreshForAutoTimeoutExtension...");
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * For each record that has a reference time and an auto-add code other than -1, moves the
     * reference time forward in whole steps until it is later than now, then stores it. The code
     * packs two numbers: kind = code % 100 (0 hours, 1 days, 2 weeks, 3 months) and count = code /
     * 100, and each step adds count + 1 units.
     */
    @SuppressWarnings("deprecation")
    private static void refreshForAutoTimeoutExtension(Context context) {
        try {
            // The query is bound to the current time; records without a reference time are still
            // filtered out below.
            List<Noti> notis = DataAccess.createInst(context).selectNoti(-1, -1, -1, -1, -1, System.currentTimeMillis());

            for (Noti n : notis) {
                if (n.getRefTime() == null) continue;
                if (n.getRefTimeAutoAdd() != -1) {
                    // Example: code 301 gives kind 1 and count 3, so a reference time two days ago
                    // moves forward 4 days per step and stops after one step, about two days ahead
                    // of now.
                    int kind = (int) (n.getRefTimeAutoAdd() % 100);//型態為小時、日、周、月，0,1,2,3
                    int value = (int) (n.getRefTimeAutoAdd() / 100);//數量(次)
                    long refTimeTmp = n.getRefTime().getTime();

                    // The clock is read again on every pass, and the loop stops only when the time
                    // is strictly after now, so a time exactly equal to now still moves one more
                    // step.
                    while (refTimeTmp <= System.currentTimeMillis()) { //加上 value + 1
                        if (kind == 0) { //小時
                            refTimeTmp = PubTool.addHoursUsePool(new Date(refTimeTmp), value + 1).getTime();
                        } else if (kind == 1) { //天
                            refTimeTmp = PubTool.addDaysUsePool(new Date(refTimeTmp), value + 1).getTime();
                        } else if (kind == 2) { //周
                            refTimeTmp = PubTool.addWeeksUsePool(new Date(refTimeTmp), value + 1).getTime();
                        } else if (kind == 3) { //月
                            refTimeTmp = PubTool.addMonthsUsePool(new Date(refTimeTmp), value + 1).getTime();
                        }
                    }

                    // Written even when the loop made no step, which happens only when the
                    // reference time was already in the future.
                    DataAccess.createInst(context).updateNoti_refTime(n.getId(), new Date(refTimeTmp));
                }
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Result of getTimeSpanToNow: the unsigned parts of the gap plus its direction.
     */
    public static class TimeSpan {
        public int days;
        public int hours;
        public int mins;
        public int secs;
        public boolean isFutureOrNow;
    }


    /**
     * Reposts notifications for the records returned by selectNoti(-1, 1) and returns how many
     * records there were. When basedOnCompareShowLog is false, every record is posted again. When
     * it is true, each record is rebuilt and compared with its show-log state from the last 30
     * minutes, and nothing is posted unless at least one record differs.
     */
    public static int refreshAllOnNotification(Context context, boolean basedOnCompareShowLog) {
        List<Noti> notis = DataAccess.createInst(context).selectNoti(-1, 1);
        sortByConfigSetting(notis, context);
        Collections.reverse(notis); //反向送出通知，狀態列上的順序才會與設定相同


        if (!basedOnCompareShowLog) //全部重新叫OS更新顯示
        {
            //在android 11以上，重新顯示前先進行取消
            if (Build.VERSION.SDK_INT >= 30) {
                // cancelNotification also deletes the show-log row and the cacheShowNotiTimeStamp
                // entry, so the posts that follow are not counted as repeats within 3 s.
                for (Noti n : notis) {
                    cancelNotification(context, n);
                }
            }

            for (Noti n : notis) {
                showNotification(context, n);
            }
        } else { //從資料庫比對：30分鐘內已有相同狀態的記錄就不必重新送出
            DataAccess da = DataAccess.createInst(context);

            List<PrepareReShow> prepareReShowList = new ArrayList<>();
            boolean needCheckReDrawForSort = false; //有任何一則需要重畫時才處理
            for (Noti n : notis) {
                // The window starts 1,800,000 ms before now; a log row older than that counts as
                // absent and forces a post.
                Date timeStampA = new Date(System.currentTimeMillis() - (30 * 60 * 1000L));
                List<ShowLog> logs = da.selectShowLog(-1, n.getId(), timeStampA);
                boolean shouldReShow = false;
                // Built for every record, even one that ends up not posted, because its viewState
                // is the value being compared and its RemoteViews is reused when posting.
                MyRemoteViewsWraper custViewWraper = createRemoteViewsWraper(context, n);
                if (logs.size() == 0) {
                    shouldReShow = true;
                    PubTool.handleDebug("檢查showlog表資料,noti_id=" + n.getId() + ":無資料或有資料但逾時過久.");
                } else {
                    // Only the first returned row is checked. The viewState holds the visible time
                    // label, so a label that changes as the minutes pass still counts as a change.
                    shouldReShow = !logs.get(0).getState().equals(custViewWraper.viewState);
                    PubTool.handleDebug("檢查showlog表資料,noti_id=" + n.getId() + ":是否已有相同資料且未逾時,目前shouldShow=" + shouldReShow);
                }

                if (shouldReShow) needCheckReDrawForSort = true;
                PrepareReShow p = new PrepareReShow();
                p.shouldReShow = shouldReShow;
                p.noti = n;
                p.remoteViews = custViewWraper.remoteViews;
                p.viewState = custViewWraper.viewState;
                prepareReShowList.add(p);
            }

            // If any record changed and status-bar sorting is on, every record is posted again in
            // list order so the status bar keeps the sorted order; without sorting, only the
            // changed records are posted.
            if (needCheckReDrawForSort) {
                //有排序時全部重新送出以維持順序(android 11以上先全部取消)
                if (DataAccess.getConfig_SORT_STATUSBAR_NOTI(context)) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        for (PrepareReShow p : prepareReShowList) {
                            // Cancelling clears each show-log row; showNotification writes it
                            // again right after.
                            cancelNotification(context, p.noti.getId());
                        }
                    }

                    for (PrepareReShow p : prepareReShowList) {
                        // Uses the views built during the comparison, so the posted content and
                        // the stored viewState match what was compared.
                        Notification showN = createNotification(context, p.noti.getId(), p.remoteViews, p.noti.getIcon());
                        showNotification(context, p.noti.getId(), showN, p.viewState);
                    }
                } else {
                    for (PrepareReShow p : prepareReShowList) {
                        if (p.shouldReShow) {
                            Notification showN = createNotification(context, p.noti.getId(), p.remoteViews, p.noti.getIcon());
                            showNotification(context, p.noti.getId(), showN, p.viewState);
                        }
                    }
                }
            }
        }

        // Counts the loaded records, not the posted ones; in compare mode this can be larger than
        // the number actually posted.
        return notis.size();
    }

    /**
     * Emptying the show log makes the next compare-mode refresh treat every record as changed.
     */
    public static void clearAllShowLog(Context context) {
        DataAccess da = DataAccess.createInst(context);
        da.deleteAllShowLog();
    }

    /**
     * Builds the views and the notification from the record's current fields and posts it without
     * any show-log comparison.
     */
    public static void showNotification(Context context, Noti n) {
        showNotification(context, n.getId(), n.getTitle(), n.getContent(), n.getRefTime(), n.getNosettime(), n.getPast(), n.getFuture(), n.getIcon(), n.getProgress());
    }

    private static void showNotification(Context context, long noti_id, String title, String content, Date refTime, int nosettime, int past, int future, int iconNo, long progress) {
        MyNotificationWraper n = createNotification(context, noti_id, title, content, refTime, nosettime, past, future, iconNo, progress);
        showNotification(context, noti_id, n.notification, n.viewState);
    }

    /**
     * The final posting step for both refresh modes: it makes sure the channel exists, posts under
     * the record id cast to int, saves viewState as the show-log state, and then checks how soon
     * the same id was last posted.
     */
    private static void showNotification(Context context, long noti_id, Notification n, String viewState) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "default";// The id of the channel.
            CharSequence name = context.getString(R.string.notification);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Created on every post at API 26+ so that the channel id "default", which
            // createNotification assigns, exists before notify; it uses low importance with
            // vibration, lights and badge turned off.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The long id is narrowed to int, so ids that differ only above the low 32 bits share one
        // status-bar slot.
        notificationManager.notify((int) noti_id, n);
        PubTool.handleDebug("實際送出顯示一筆通知,noti_id=" + noti_id + ",state=" + viewState);
        // Written after notify, so if notify throws, the earlier state stays logged and the next
        // compare-mode pass posts again.
        DataAccess.createInst(context).addOrUpdateShowLog(noti_id, viewState); //更新showLog

        // HashMap has no locking of its own, and cancelNotification changes the same map, so both
        // lock on the map itself.
        synchronized (cacheShowNotiTimeStamp) {
            //記錄此通知最後顯示的時間，用來偵測同一通知是否太快重複顯示
            Date lastShowTime = cacheShowNotiTimeStamp.get(noti_id);
            if (lastShowTime != null) {
                long msSinceLastShow = System.currentTimeMillis() - lastShowTime.getTime();
                // Example: two posts of id 5 at 10:00:00.0 and 10:00:02.5 are 2,500 ms apart,
                // within 3,000, so the flag is set; posts 3,001 ms apart change nothing.
                if (msSinceLastShow <= 3000) { //3秒內重複顯示同一通知
                    DataAccess.setConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(context, true);
                    boolean needDelayAlarmExtendTimeout = DataAccess.getConfig_SORT_STATUSBAR_NOTI(context);//有排序狀態列通知時才調整
                    if (needDelayAlarmExtendTimeout) {//延遲1分鐘後再觸發alarm
                        // cancelFirst true drops the pending alarm, so the next one lands 60,000
                        // ms from now.
                        keepAlarmOnNext(context, true, 60 * 1000L);
                    }
                }
            }
            // Stamped after the check, so the comparison always uses the previous post, and the
            // stamp is kept even when the flag was raised.
            cacheShowNotiTimeStamp.put(noti_id, new Date());
        }
    }

    /**
     * Last post time per notification id, held in this process's memory. It is cleared per id by
     * cancelNotification, and this file reads and writes it only inside synchronized blocks on the
     * map, so other users should lock the same object.
     */
    public static final Map<Long, Date> cacheShowNotiTimeStamp = new HashMap<>();//記錄每個通知最後送出的時間

    /**
     * Holds the per-record result of the comparison pass, so posting can reuse the built views
     * without building them again.
     */
    public static class PrepareReShow {
        public boolean shouldReShow;
        public Noti noti;
        public RemoteViews remoteViews;
        public String viewState;
    }

    /**
     * Overload that takes every field from the record.
     */
    private static MyNotificationWraper createNotification(Context context, Noti n) {
        return createNotification(context, n.getId(), n.getTitle(), n.getContent(), n.getRefTime(), n.getNosettime(), n.getPast(), n.getFuture(), n.getIcon(), n.getProgress());
    }

    /**
     * Builds the views first and then the Notification from them, and returns the Notification
     * together with the viewState that describes what the views show.
     */
    private static MyNotificationWraper createNotification(Context context, long noti_id, String title, String content, Date refTime, int nosettime, int past, int future, int iconNo, long progress) {
        MyRemoteViewsWraper custViewWraper = createRemoteViewsWraper(context, title, content, refTime, nosettime, past, future, iconNo, progress);
        Notification n = createNotification(context, noti_id, custViewWraper.remoteViews, iconNo);
        MyNotificationWraper w = new MyNotificationWraper();
        w.notification = n;
        w.viewState = custViewWraper.viewState;

        return w;
    }

    /**
     * Pairs a built Notification with the viewState of its views, so showNotification can log it.
     */
    public static class MyNotificationWraper {
        public Notification notification;
        public String viewState;
    }

    /**
     * Wraps the views in a Notification. Tapping it opens ActivityMain with focusId and
     * highlightId set to this id, and dismissing it sends a broadcast with this id to
     * AlarmReceiver.
     */
    private static Notification createNotification(Context context, long noti_id, RemoteViews contentView, int iconNo) {
        Intent i = new Intent(context, ActivityMain.class);
        i.putExtra("focusId", noti_id); //開啟後聚焦於此ID
        i.putExtra("highlightId", noti_id); //開啟後標示此ID

        // The id is also the request code, so each notification gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is built again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) noti_id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent i2 = new Intent(context, AlarmReceiver.class);
        i2.putExtra("noti_id", noti_id);
        i2.setAction("tw.com.galberia.mynotification.clear_noti_manually");
        // Shares its request code with the content intent without a clash, because one is an
        // activity PendingIntent and the other a broadcast.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, (int) noti_id, i2, PendingIntent.FLAG_UPDATE_CURRENT);

        //--取得 smallIcon，狀態列通知圖示
        MyIcon icon = getIcon(context, iconNo, PubTool.dipToPx(context, 40), PubTool.dipToPx(context, 40));

        //--取得 MyNotification
        Notification.Builder builder = new Notification.Builder(context).setContent(contentView).setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(false).setOngoing(DataAccess.getConfig_NOTI_ONGOING(context)).setDefaults(0);
        // The channel id must match the one showNotification creates.
        if (Build.VERSION.SDK_INT >= 26) {
            // The id of the channel.
            String CHANNEL_ID = "default";
            builder.setChannelId(CHANNEL_ID);
        }

        // The small icon is chosen three ways: the built-in resource; at API 23+, the custom
        // bitmap itself when the custom icon's flag % 100 == 1 (for example flag 301); and
        // otherwise the resource of built-in icon -1.
        if (icon.mainImgResIdIfFromRes != null) { // 有從資源來，則用資源當狀態列通知圖示
            builder.setSmallIcon(icon.mainImgResIdIfFromRes); // 左上角那個小圖
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DataAccess.createInst(context).selectCustomIconFlagOrThrow(iconNo) % 100 == 1) { // 自製圖的旗標為1時，直接用該圖當圖示
            Bitmap bm = icon.mainImg.getBitmap();
            builder.setSmallIcon(Icon.createWithBitmap(bm)); // 左上角那個小圖
        } else { // 其餘自製圖都用預設圖
            // getIcon with -1 always takes the built-in branch, so mainImgResIdIfFromRes is
            // non-null here.
            builder.setSmallIcon(getIcon(context, -1, PubTool.dipToPx(context, 40), PubTool.dipToPx(context, 40)).mainImgResIdIfFromRes); // 左上角那個小圖
        }


        // Below API 26, priority stands in for the channel importance set in showNotification.
        if (Build.VERSION.SDK_INT < 26)
            builder.setPriority(Notification.PRIORITY_LOW);

        return builder.build();
    }

    /**
     * Used by the compare pass, which needs the views and their state before it decides whether to
     * post.
     */
    private static MyRemoteViewsWraper createRemoteViewsWraper(Context context, Noti n) {
        return createRemoteViewsWraper(context, n.getTitle(), n.getContent(), n.getRefTime(), n.getNosettime(), n.getPast(), n.getFuture(), n.getIcon(), n.getProgress());
    }

    /**
     * Fills the custom layout and builds viewState, a '|'-separated text of every input that
     * changes what is drawn: icon number, bitmap checksum, title, content, the time label with its
     * background number, and progress. Example with no reference time, empty content, progress -1
     * and the no-time background setting 11: '3|<checksum>|Buy milk||無設定時間,背景=11|進度=-1|'.
     */
    private static MyRemoteViewsWraper createRemoteViewsWraper(Context context, String title, String content, Date refTime, int nosettime, int past, int future, int iconNo, long progress) {
        final int MAIN_ICON_SIZE = 40;//使用的icon是40dp X 40dp
        MyRemoteViewsWraper w = new MyRemoteViewsWraper();
        RemoteViews custView = new RemoteViews(context.getPackageName(), R.layout.custom_noti);

        // Null becomes an empty string, and CRLF is replaced before a lone LF, so a Windows line
        // break becomes one space rather than two.
        title = PubTool.GetEmptyStrIfNullOrOri(title).trim().replace("\r\n", " ").replace('\n', ' ').trim(); // 去除換行符號做成一行
        content = PubTool.GetEmptyStrIfNullOrOri(content).trim().replace("\r\n", " ").replace('\n', ' ').trim(); // 去除換行符號做成一行

        MyIcon icon = getIcon(context, iconNo, PubTool.dipToPx(context, MAIN_ICON_SIZE), PubTool.dipToPx(context, MAIN_ICON_SIZE));
        Bitmap bm = icon.mainImg.getBitmap();

        custView.setImageViewBitmap(R.id.custom_noti_image, bm);
        // The background comes from MyIcon.bgResId: a lettered background for built-in icons and a
        // type colour for custom images.
        custView.setInt(R.id.custom_noti_image, "setBackgroundResource", icon.bgResId);
        custView.setTextViewText(R.id.custom_noti_title, title);
        // This is the starting viewState; the steps below append to it in the same order they set
        // the views.
        String viewState = iconNo + "|" + PubTool.getBitmapCheckSum(bm) + "|" + title + "|" + content + "|"; //圖以checksum記錄，用來判斷是否已變更

        if (content.length() > 0) {
            custView.setViewVisibility(R.id.custom_noti_desc, View.VISIBLE);
            custView.setTextViewText(R.id.custom_noti_desc, content);
        } else {
            custView.setViewVisibility(R.id.custom_noti_desc, View.GONE);
        }

        if (refTime != null) {
            viewState += "有設定時間|";
            // Uses new Date() as now, so the label, and with it viewState, changes as time passes.
            Tool.MyNotiShowedTimeStrWraper timeStrWrapper = getNotiTimeStr(context, refTime, new Date(), DataAccess.getConfig_TIME_FORMAT_NOTI(context));
            custView.setViewVisibility(R.id.custom_noti_text, View.VISIBLE);
            custView.setTextViewText(R.id.custom_noti_text, timeStrWrapper.timeStr);
            viewState += timeStrWrapper.timeStr + "|";
            if (timeStrWrapper.isFutureOrNow) {
                custView.setTextColor(R.id.custom_noti_text, Color.BLUE);
                // -1 means the colour number comes from settings; any other value is used as is
                // and must be 1 to 12, since getCorlorResId throws otherwise.
                final int customFutureBgchecked = future == -1 ? getDefaultColorFutureNo(context) : future; // -1時才從設定檔來
                custView.setImageViewResource(R.id.custom_noti_image_bg, getCorlorResId(customFutureBgchecked, 0));

                viewState += ("現在或未來,背景=" + customFutureBgchecked + "|");
            } else {
                custView.setTextColor(R.id.custom_noti_text, PAST_TIME_TEXT);

                final int customPastBgchecked = past == -1 ? getDefaultColorPastNo(context) : past; // -1時才從設定檔來
                custView.setImageViewResource(R.id.custom_noti_image_bg, getCorlorResId(customPastBgchecked, 0));

                viewState += ("已過去,背景=" + customPastBgchecked + "|");
            }
        } else {
            final int customNosettimeBgchecked = nosettime == -1 ? getDefaultColorNosettimeNo(context) : nosettime; // -1時才從設定檔來
            custView.setImageViewResource(R.id.custom_noti_image_bg, getCorlorResId(customNosettimeBgchecked, 0));

            custView.setViewVisibility(R.id.custom_noti_text, View.GONE); // 沒有設定時間則隱藏時間文字

            viewState += ("無設定時間,背景=" + customNosettimeBgchecked + "|");
        }


        //--進度圖示
        if (progress == 0) {
            custView.setViewVisibility(R.id.custom_noti_iv_progress, View.VISIBLE);
            custView.setImageViewResource(R.id.custom_noti_iv_progress, R.drawable.ic_undone);
        } else if (progress == 1) {
            custView.setViewVisibility(R.id.custom_noti_iv_progress, View.VISIBLE);
            custView.setImageViewResource(R.id.custom_noti_iv_progress, R.drawable.ic_done);
        } else {
            custView.setViewVisibility(R.id.custom_noti_iv_progress, View.GONE);
        }
        // Progress 0 shows the undone mark, 1 shows the done mark, and any other value hides the
        // mark; the value goes into viewState in every case.
        viewState += ("進度=" + progress + "|");


        //--依顯示的內容調整文字大小
        if (content.length() == 0 && refTime == null) {
            // Four size sets, chosen by which of content and time are present: the fewer lines
            // shown, the larger the title, from 18 sp alone down to 12 sp with both.
            custView.setTextViewTextSize(R.id.custom_noti_title, TypedValue.COMPLEX_UNIT_SP, 18);
        } else if (content.length() > 0 && refTime == null) {
            custView.setTextViewTextSize(R.id.custom_noti_title, TypedValue.COMPLEX_UNIT_SP, 16);
            custView.setTextViewTextSize(R.id.custom_noti_desc, TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (content.length() == 0 && refTime != null) {
            custView.setTextViewTextSize(R.id.custom_noti_title, TypedValue.COMPLEX_UNIT_SP, 16);
            // The time line is 12 sp for time style 1 and 10 sp for style 0.
            custView.setTextViewTextSize(R.id.custom_noti_text, TypedValue.COMPLEX_UNIT_SP, DataAccess.getConfig_TIME_FORMAT_NOTI(context) == 1 ? 12 : 10);
        } else {
            custView.setTextViewTextSize(R.id.custom_noti_title, TypedValue.COMPLEX_UNIT_SP, 12);
            custView.setTextViewTextSize(R.id.custom_noti_desc, TypedValue.COMPLEX_UNIT_SP, 10);
            custView.setTextViewTextSize(R.id.custom_noti_text, TypedValue.COMPLEX_UNIT_SP, 10);
        }

        w.remoteViews = custView;
        w.viewState = viewState;

        return w;

    }

    /**
     * The views to post and the state text that describes them, produced together by
     * createRemoteViewsWraper.
     */
    public static class MyRemoteViewsWraper {
        public RemoteViews remoteViews;
        public String viewState;
    }

    public static void cancelNotification(Context context, Noti n) {
        cancelNotification(context, n.getId());
    }

    /**
     * Removes the posted notification, its show-log row and its last-post stamp, so the next post
     * of this id counts as new for both compare mode and the 3 s repeat check.
     */
    public static void cancelNotification(Context context, long noti_id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel((int) noti_id);
        DataAccess.createInst(context).deleteShowLog(noti_id); //下次有同樣資料時仍會重新送出

        synchronized (cacheShowNotiTimeStamp) {
            cacheShowNotiTimeStamp.remove(noti_id);
        }
    }

    /**
     * Sorts in place by the mode stored in settings. 0/1: creation time ascending/descending, with
     * id breaking ties. 2/3: reference time ascending/descending, with records lacking one last.
     * 4/5: on state, where 4 puts records that are off first. 6/7: title, and 8/9: content, both
     * ignoring case and outer spaces. 10: custom order, with -1 last. 11/12: progress, with -1
     * last and 11 putting 0 before 1. Any other mode compares equal and leaves only the
     * tie-breakers.
     */
    public static void sortByConfigSetting(List<Noti> notis, Context context) {
        final int sort = DataAccess.getConfig_SORT(context);
        // 依設定的排序方式比較，相同時再依建立時間、id(皆由新到舊)
        Collections.sort(notis, new Comparator<Noti>() {
            @Override
            public int compare(Noti arg0, Noti arg1) {
                // Example for mode 3: reference times 09:00 and 10:00 give Long.compare = -1,
                // which times -1 gives 1, so 10:00 sorts first; a record with no reference time
                // still goes after both.
                int result = (sort == 0 || sort == 1) ?
                        (arg0.getCreateTime().getTime() != arg1.getCreateTime().getTime() ?
                                Long.compare(arg0.getCreateTime().getTime(), arg1.getCreateTime().getTime()) * (sort == 0 ? 1 : -1) //建立順序(建立日期)
                                : Long.compare(arg0.getId(), arg1.getId()) * (sort == 0 ? 1 : -1))
                        :
                        (sort == 2 || sort == 3) ?
                                ((arg0.getRefTime() == null && arg1.getRefTime() != null) ?
                                        1 :
                                        (arg0.getRefTime() != null && arg1.getRefTime() == null) ? -1 :
                                                (arg0.getRefTime() != null && arg1.getRefTime() != null) ?
                                                        Long.compare(arg0.getRefTime().getTime(), arg1.getRefTime().getTime()) * (sort == 2 ? 1 : -1)  //時間順序(設定時間)
                                                        : 0) :
                                (sort == 4 || sort == 5) ?
                                        ((!arg0.isOn() && arg1.isOn()) ?
                                                (sort == 4 ? -1 : 1) :
                                                (arg0.isOn() && !arg1.isOn()) ?
                                                        (sort == 4 ? 1 : -1)
                                                        : 0) :
                                        (sort == 6 || sort == 7) ?
                                                arg0.getTitle().trim().compareToIgnoreCase(arg1.getTitle().trim()) * (sort == 6 ? 1 : -1)
                                                :
                                                (sort == 8 || sort == 9) ?
                                                        arg0.getContent().trim().compareToIgnoreCase(arg1.getContent().trim()) * (sort == 8 ? 1 : -1)
                                                        :
                                                        (sort == 10) ?
                                                                ((arg0.getCustSort() == -1 && arg1.getCustSort() >= 0) ?
                                                                        1 :
                                                                        (arg0.getCustSort() >= 0 && arg1.getCustSort() == -1) ?
                                                                                -1 :
                                                                                (arg0.getCustSort() >= 0 && arg1.getCustSort() >= 0) ? Integer.compare(arg0.getCustSort(), arg1.getCustSort()) : 0) :
                                                                (sort == 11 || sort == 12) ?
                                                                        ((arg0.getProgress() == -1 && arg1.getProgress() != -1) ?
                                                                                1 :
                                                                                (arg0.getProgress() != -1 && arg1.getProgress() == -1) ?
                                                                                        -1 :
                                                                                        ((arg0.getProgress() == 0 && arg1.getProgress() == 1) ?
                                                                                                (sort == 11 ? -1 : 1) :
                                                                                                arg0.getProgress() == 1 && arg1.getProgress() == 0 ?
                                                                                                        (sort == 11 ? 1 : -1) :
                                                                                                        0)
                                                                        ) : 0;
                // Ties, including every unknown mode, fall back to newer creation time first and
                // then to larger id first.
                if (result == 0) {
                    result = -Long.compare(arg0.getCreateTime().getTime(), arg1.getCreateTime().getTime());//設定的順序相同時，用建立日期做第二指標
                    if (result == 0) {
                        result = -Long.compare(arg0.getId(), arg1.getId()); //建立日期也相同時，用id做第三指標
                    }
                }
                return result;
            }
        });
    }

    /**
     * A display label plus whether the time is now or ahead, which decides the text colour and the
     * background.
     */
    public static class MyNotiShowedTimeStrWraper {
        public String timeStr;
        public boolean isFutureOrNow;
    }

    /**
     * style comes from the time-format setting; only 0 and 1 are handled, and any other value
     * throws.
     */
    public static MyNotiShowedTimeStrWraper getNotiTimeStr(Context context, Date showTime, Date now, int style) {
        if (style == 0) {
            return getNotiTimeStr_0(context, showTime, now);
        } else if (style == 1) {
            return getNotiTimeStr_1(context, showTime, now);
        } else throw new RuntimeException("no such case!");
    }

    /**
     * Always prints the full date and time, then a relative part in parentheses with '-' for past
     * times. Example: a time 1 day 2 hours 5 minutes ago gives '<date-time>
     * (-1<day>2<hours>5<mins>)', with unit words from resources. A gap under one minute gives
     * '(<now>)' with no sign.
     */
    private static MyNotiShowedTimeStrWraper getNotiTimeStr_0(Context context, Date showTime, Date now) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_time_format_17));
        String timeAbleStr = sdf.format(showTime);
        Tool.TimeSpan ts = Tool.getTimeSpanToNow(showTime, now);
        String addStr = ts.isFutureOrNow ? "" : "-";
        String restOfTimeStr = "";
        boolean isNow = false;
        if (ts.days > 0) {
            restOfTimeStr = ts.days + context.getString(R.string.my_notification_days_1) + " " + ts.hours + context.getString(R.string.my_notification_hours) + " " + ts.mins + context.getString(R.string.my_notification_mins);
        } else if (ts.hours > 0) {
            restOfTimeStr = ts.hours + context.getString(R.string.my_notification_hours) + " " + ts.mins + context.getString(R.string.my_notification_mins);
        } else if (ts.mins > 1) {
            // More than one minute uses one resource word, and exactly one minute uses another.
            restOfTimeStr = ts.mins + " " + context.getString(R.string.my_notification_mins_1);
        } else if (ts.mins > 0) {
            restOfTimeStr = ts.mins + " " + context.getString(R.string.my_notification_mins_2);
        } else {
            restOfTimeStr += context.getString(R.string.now);
            isNow = true;
        }

        timeAbleStr += " (" + (isNow ? "" : addStr) + restOfTimeStr + ")";

        MyNotiShowedTimeStrWraper w = new MyNotiShowedTimeStrWraper();
        w.timeStr = timeAbleStr;
        w.isFutureOrNow = ts.isFutureOrNow;
        return w;
    }

    /**
     * Picks a shorter label by distance. Over 30 days shows a date, with the year only when it is
     * not this year, plus a day count. 1 to 30 days shows yesterday or tomorrow plus the time of
     * day when they apply, or else a date, followed by days and hours. Under one day shows the
     * time of day, prefixed by tomorrow or yesterday when the calendar date differs, followed by
     * hours and minutes.
     */
    private static MyNotiShowedTimeStrWraper getNotiTimeStr_1(Context context, Date showTime, Date now) {
        String timeAbleStr;
        String restOfTimeStr;

        boolean isNow = false;
        Tool.TimeSpan ts = Tool.getTimeSpanToNow(showTime, now);

        boolean sameYearToNow = PubTool.isSameYear(showTime, now);
        // isYesterday and isTomorrow get only showTime, not the now argument, so PubTool decides
        // their reference day.
        boolean yesterday = PubTool.isYesterday(showTime);
        boolean tomorrow = PubTool.isTomorrow(showTime);
        boolean sameDate = PubTool.isSameDate(showTime, now);

        // Example: 45 days ahead in the same year gives a date in format 11 and '45 <days>'. Days
        // are counted from the truncated gap, so 30 days 23 hours still falls in the middle band.
        if (ts.days > 30) //超過30天，只顯示天數
        {
            if (sameYearToNow) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_11)); //今年的
                timeAbleStr = sdf.format(showTime);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_3)); //非今年的
                timeAbleStr = sdf.format(showTime);
            }

            restOfTimeStr = ts.days + " " + context.getString(R.string.my_notification_days);
        } else if (ts.days >= 1) { //1-30天
            if (yesterday) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_18)); //沒有日期
                timeAbleStr = context.getString(R.string.yesterday);
                timeAbleStr += " " + sdf.format(showTime);
            } else if (tomorrow) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_18)); //沒有日期
                timeAbleStr = context.getString(R.string.tomorrow);
                timeAbleStr += " " + sdf.format(showTime);
            } else if (sameYearToNow) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_16)); //今年的
                timeAbleStr = sdf.format(showTime);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_17)); //非今年的
                timeAbleStr = sdf.format(showTime);
            }

            // Minutes are dropped in this band; only days and hours are shown.
            restOfTimeStr = ts.days + context.getString(R.string.my_notification_days_1) + " " + ts.hours + context.getString(R.string.my_notification_hours);
        } else //不到1天
        {
            if (sameDate) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_18)); //沒有日期
                timeAbleStr = sdf.format(showTime);
            } else {
                // A gap under one day on a different date can only be the next or the previous
                // date, so the direction alone picks tomorrow or yesterday.
                timeAbleStr = ts.isFutureOrNow ? context.getString(R.string.tomorrow) : context.getString(R.string.yesterday);
                timeAbleStr += " ";
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_18)); //沒有日期
                timeAbleStr += sdf.format(showTime);
            }

            if (ts.hours > 0) {
                restOfTimeStr = ts.hours + context.getString(R.string.my_notification_hours) + " " + ts.mins + context.getString(R.string.my_notification_mins);
            } else if (ts.mins > 1) {
                restOfTimeStr = ts.mins + " " + context.getString(R.string.my_notification_mins_1);
            } else if (ts.mins == 1) {
                restOfTimeStr = ts.mins + " " + context.getString(R.string.my_notification_mins_2);
            } else {
                restOfTimeStr = context.getString(R.string.now);
                isNow = true;
            }
        }

        MyNotiShowedTimeStrWraper w = new MyNotiShowedTimeStrWraper();
        // Unlike style 0, this style puts no space before '('.
        w.timeStr = timeAbleStr + "(" + (isNow || ts.isFutureOrNow ? "" : "-") + restOfTimeStr + ")"; //已過去且非現在時加上負號
        w.isFutureOrNow = ts.isFutureOrNow;
        return w;
    }

    /**
     * The three getDefaultColor*No methods return the raw colour numbers from settings; the *ResId
     * variants pass those numbers through getCorlorResId.
     */
    public static int getDefaultColorPastNo(Context context) {
        return DataAccess.getConfig_COLOR_DEFAULT_PAST(context);
    }

    public static int getDefaultColorFutureNo(Context context) {
        return DataAccess.getConfig_COLOR_DEFAULT_FUTURE(context);
    }

    public static int getDefaultColorNosettimeNo(Context context) {
        return DataAccess.getConfig_COLOR_DEFAULT_NOSETTIME(context);
    }

    /**
     * type 0 picks the noti_ drawables used as layout backgrounds, and type 1 picks the noti_m_
     * set.
     */
    public static int getDefaultColorPastResId(Context context, int type) {
        return getCorlorResId(DataAccess.getConfig_COLOR_DEFAULT_PAST(context), type);
    }

    public static int getDefaultColorFutureResId(Context context, int type) {
        return getCorlorResId(DataAccess.getConfig_COLOR_DEFAULT_FUTURE(context), type);
    }

    public static int getDefaultColorNosettimeResId(Context context, int type) {
        return getCorlorResId(DataAccess.getConfig_COLOR_DEFAULT_NOSETTIME(context), type);
    }

    /**
     * Maps a colour number from 1 to 12 and a set type of 0 or 1 to a drawable; anything else
     * throws a RuntimeException. Example: no 7 with type 1 gives R.drawable.noti_m_7.
     */
    public static int getCorlorResId(int no, int type) {
        if (type == 0) {
            if (no == 1) return R.drawable.noti_1;
            else if (no == 2) return R.drawable.noti_2;
            else if (no == 3) return R.drawable.noti_3;
            else if (no == 4) return R.drawable.noti_4;
            else if (no == 5) return R.drawable.noti_5;
            else if (no == 6) return R.drawable.noti_6;
            else if (no == 7) return R.drawable.noti_7;
            else if (no == 8) return R.drawable.noti_8;
            else if (no == 9) return R.drawable.noti_9;
            else if (no == 10) return R.drawable.noti_10;
            else if (no == 11) return R.drawable.noti_11;
            else if (no == 12) return R.drawable.noti_12;
            else {
                throw new RuntimeException("no such case!");
            }
        } else if (type == 1) {
            if (no == 1) return R.drawable.noti_m_1;
            else if (no == 2) return R.drawable.noti_m_2;
            else if (no == 3) return R.drawable.noti_m_3;
            else if (no == 4) return R.drawable.noti_m_4;
            else if (no == 5) return R.drawable.noti_m_5;
            else if (no == 6) return R.drawable.noti_m_6;
            else if (no == 7) return R.drawable.noti_m_7;
            else if (no == 8) return R.drawable.noti_m_8;
            else if (no == 9) return R.drawable.noti_m_9;
            else if (no == 10) return R.drawable.noti_m_10;
            else if (no == 11) return R.drawable.noti_m_11;
            else if (no == 12) return R.drawable.noti_m_12;
            else {
                throw new RuntimeException("no such case!");
            }
        } else {
            throw new RuntimeException("no such case!");
        }
    }

    /**
     * A decoded image, the background drawable shown behind it, and the source resource id when
     * the image is built-in.
     */
    public static class MyIcon {
        public BitmapDrawable mainImg;
        public int bgResId;
        public Integer mainImgResIdIfFromRes = null;//非null時表示圖來自資源

        public MyIcon(BitmapDrawable mainImg, int bgResId, Integer mainImgResIdIfFromRes) {
            this.mainImg = mainImg;
            this.bgResId = bgResId;
            this.mainImgResIdIfFromRes = mainImgResIdIfFromRes;
        }
    }

    /**
     * Text colour for times that have passed; times that are now or ahead use Color.BLUE.
     */
    public static final int PAST_TIME_TEXT = Color.parseColor("#800000");

    /**
     * Numbers below 10000 are built-in icons, decoded from resources at the requested pixel size.
     * Numbers of 10000 and above are custom icons loaded from the database, falling back to
     * built-in icon -1 when the row is gone.
     */
    public static MyIcon getIcon(Context context, int ico_no, int dipToPxWidth, int dipToPxHeight) {
        Bitmap bm = null;
        int bg_resId;
        int[] res = getIconResId(ico_no);
        if (ico_no < 10000) {//內建圖示
            bm = PubTool.decodeSampledBitmapFromResource(context.getResources(), res[0], dipToPxWidth, dipToPxHeight);

            BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bm);
            bg_resId = res[1];

            return new MyIcon(bmd, bg_resId, res[0]);
        } else {
            CustomIcon custIco = DataAccess.createInst(context).selectCustomIconOrThrow(ico_no);
            if (custIco == null) //圖不見了(可能剛好被刪除了)
                return getIcon(context, -1, dipToPxWidth, dipToPxHeight);


            bm = PubTool.decodeSampledBitmapFromByteArray(custIco.getImg(), dipToPxWidth, dipToPxHeight);
            BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bm);
            // The background type comes from (flag / 100) % 100, so flag 301 gives 3, the green
            // background, while its last two digits (01) are what createNotification tests.
            bg_resId = getCustIconBgResIdForPNG((custIco.flag / 100) % 100);

            return new MyIcon(bmd, bg_resId, null);
        }
    }

    /**
     * Returns {icon, background}. The background index is n % 9 counting from a, so 20 % 9 = 2
     * gives icon_bg_c.
     */
    private static int[] getIconResId(int ico_no) {
        // -1與0以及未知的編號都用ic_icon_0；背景依序循環使用a~i

        if (ico_no == -1 || ico_no == 0)
            return new int[]{R.drawable.ic_icon_0, R.drawable.icon_bg_a};
        else if (ico_no == 1)
            return new int[]{R.drawable.ic_icon_1, R.drawable.icon_bg_b};
        else if (ico_no == 2)
            return new int[]{R.drawable.ic_icon_2, R.drawable.icon_bg_c};
        else if (ico_no == 3)
            return new int[]{R.drawable.ic_icon_3, R.drawable.icon_bg_d};
        else if (ico_no == 4)
            return new int[]{R.drawable.ic_icon_4, R.drawable.icon_bg_e};
        else if (ico_no == 5)
            return new int[]{R.drawable.ic_icon_5, R.drawable.icon_bg_f};
        else if (ico_no == 6)
            return new int[]{R.drawable.ic_icon_6, R.drawable.icon_bg_g};
        else if (ico_no == 7)
            return new int[]{R.drawable.ic_icon_7, R.drawable.icon_bg_h};
        else if (ico_no == 8)
            return new int[]{R.drawable.ic_icon_8, R.drawable.icon_bg_i};
        else if (ico_no == 9)
            return new int[]{R.drawable.ic_icon_9, R.drawable.icon_bg_a};
        else if (ico_no == 10)
            return new int[]{R.drawable.ic_icon_10, R.drawable.icon_bg_b};
        else if (ico_no == 11)
            return new int[]{R.drawable.ic_icon_11, R.drawable.icon_bg_c};
        else if (ico_no == 12)
            return new int[]{R.drawable.ic_icon_12, R.drawable.icon_bg_d};
        else if (ico_no == 13)
            return new int[]{R.drawable.ic_icon_13, R.drawable.icon_bg_e};
        else if (ico_no == 14)
            return new int[]{R.drawable.ic_icon_14, R.drawable.icon_bg_f};
        else if (ico_no == 15)
            return new int[]{R.drawable.ic_icon_15, R.drawable.icon_bg_g};
        else if (ico_no == 16)
            return new int[]{R.drawable.ic_icon_16, R.drawable.icon_bg_h};
        else if (ico_no == 17)
            return new int[]{R.drawable.ic_icon_17, R.drawable.icon_bg_i};
        else if (ico_no == 18)
            return new int[]{R.drawable.ic_icon_18, R.drawable.icon_bg_a};
        else if (ico_no == 19)
            return new int[]{R.drawable.ic_icon_19, R.drawable.icon_bg_b};
        else if (ico_no == 20)
            return new int[]{R.drawable.ic_icon_20, R.drawable.icon_bg_c};
        else if (ico_no == 21)
            return new int[]{R.drawable.ic_icon_21, R.drawable.icon_bg_d};
        else if (ico_no == 22)
            return new int[]{R.drawable.ic_icon_22, R.drawable.icon_bg_e};
        else if (ico_no == 23)
            return new int[]{R.drawable.ic_icon_23, R.drawable.icon_bg_f};
        else if (ico_no == 24)
            return new int[]{R.drawable.ic_icon_24, R.drawable.icon_bg_g};
        else if (ico_no == 25)
            return new int[]{R.drawable.ic_icon_25, R.drawable.icon_bg_h};
        else if (ico_no == 26)
            return new int[]{R.drawable.ic_icon_26, R.drawable.icon_bg_i};
        else if (ico_no == 27)
            return new int[]{R.drawable.ic_icon_27, R.drawable.icon_bg_a};
        else if (ico_no == 28)
            return new int[]{R.drawable.ic_icon_28, R.drawable.icon_bg_b};
        else if (ico_no == 29)
            return new int[]{R.drawable.ic_icon_29, R.drawable.icon_bg_c};
        else if (ico_no == 30)
            return new int[]{R.drawable.ic_icon_30, R.drawable.icon_bg_d};
        else if (ico_no == 31)
            return new int[]{R.drawable.ic_icon_31, R.drawable.icon_bg_e};
        else if (ico_no == 32)
            return new int[]{R.drawable.ic_icon_32, R.drawable.icon_bg_f};
        else if (ico_no == 33)
            return new int[]{R.drawable.ic_icon_33, R.drawable.icon_bg_g};
        else if (ico_no == 34)
            return new int[]{R.drawable.ic_icon_34, R.drawable.icon_bg_h};
        else if (ico_no == 35)
            return new int[]{R.drawable.ic_icon_35, R.drawable.icon_bg_i};
        else if (ico_no == 36)
            return new int[]{R.drawable.ic_icon_36, R.drawable.icon_bg_a};
        else if (ico_no == 37)
            return new int[]{R.drawable.ic_icon_37, R.drawable.icon_bg_b};
        else if (ico_no == 38)
            return new int[]{R.drawable.ic_icon_38, R.drawable.icon_bg_c};
        else if (ico_no == 39)
            return new int[]{R.drawable.ic_icon_39, R.drawable.icon_bg_d};
        else if (ico_no == 40)
            return new int[]{R.drawable.ic_icon_40, R.drawable.icon_bg_e};
        else if (ico_no == 41)
            return new int[]{R.drawable.ic_icon_41, R.drawable.icon_bg_f};
        else if (ico_no == 42)
            return new int[]{R.drawable.ic_icon_42, R.drawable.icon_bg_g};
        else if (ico_no == 43)
            return new int[]{R.drawable.ic_icon_43, R.drawable.icon_bg_h};
        else if (ico_no == 44)
            return new int[]{R.drawable.ic_icon_44, R.drawable.icon_bg_i};
        else if (ico_no == 45)
            return new int[]{R.drawable.ic_icon_45, R.drawable.icon_bg_a};
        else if (ico_no == 46)
            return new int[]{R.drawable.ic_icon_46, R.drawable.icon_bg_b};
        else if (ico_no == 47)
            return new int[]{R.drawable.ic_icon_47, R.drawable.icon_bg_c};
        else if (ico_no == 48)
            return new int[]{R.drawable.ic_icon_48, R.drawable.icon_bg_d};
        else if (ico_no == 49)
            return new int[]{R.drawable.ic_icon_49, R.drawable.icon_bg_e};
        else if (ico_no == 50)
            return new int[]{R.drawable.ic_icon_50, R.drawable.icon_bg_f};
        else if (ico_no == 51)
            return new int[]{R.drawable.ic_icon_51, R.drawable.icon_bg_g};
        else if (ico_no == 52)
            return new int[]{R.drawable.ic_icon_52, R.drawable.icon_bg_h};
        else if (ico_no == 53)
            return new int[]{R.drawable.ic_icon_53, R.drawable.icon_bg_i};
        else if (ico_no == 54)
            return new int[]{R.drawable.ic_icon_54, R.drawable.icon_bg_a};
        else if (ico_no == 55)
            return new int[]{R.drawable.ic_icon_55, R.drawable.icon_bg_b};
        else if (ico_no == 56)
            return new int[]{R.drawable.ic_icon_56, R.drawable.icon_bg_c};
        else if (ico_no == 57)
            return new int[]{R.drawable.ic_icon_57, R.drawable.icon_bg_d};
        else if (ico_no == 58)
            return new int[]{R.drawable.ic_icon_58, R.drawable.icon_bg_e};
        else if (ico_no == 59)
            return new int[]{R.drawable.ic_icon_59, R.drawable.icon_bg_f};
        else if (ico_no == 60)
            return new int[]{R.drawable.ic_icon_60, R.drawable.icon_bg_g};
        else if (ico_no == 61)
            return new int[]{R.drawable.ic_icon_61, R.drawable.icon_bg_h};
        else if (ico_no == 62)
            return new int[]{R.drawable.ic_icon_62, R.drawable.icon_bg_i};
        else if (ico_no == 63)
            return new int[]{R.drawable.ic_icon_63, R.drawable.icon_bg_a};
        else if (ico_no == 64)
            return new int[]{R.drawable.ic_icon_64, R.drawable.icon_bg_b};
        else if (ico_no == 65)
            return new int[]{R.drawable.ic_icon_65, R.drawable.icon_bg_c};
        else if (ico_no == 66)
            return new int[]{R.drawable.ic_icon_66, R.drawable.icon_bg_d};
        else if (ico_no == 67)
            return new int[]{R.drawable.ic_icon_67, R.drawable.icon_bg_e};
        else if (ico_no == 68)
            return new int[]{R.drawable.ic_icon_68, R.drawable.icon_bg_f};
        else if (ico_no == 69)
            return new int[]{R.drawable.ic_icon_69, R.drawable.icon_bg_g};
        else if (ico_no == 70)
            return new int[]{R.drawable.ic_icon_70, R.drawable.icon_bg_h};
        else if (ico_no == 71)
            return new int[]{R.drawable.ic_icon_71, R.drawable.icon_bg_i};
        else if (ico_no == 72)
            return new int[]{R.drawable.ic_icon_72, R.drawable.icon_bg_a};
        else if (ico_no == 73)
            return new int[]{R.drawable.ic_icon_73, R.drawable.icon_bg_b};
        else if (ico_no == 74)
            return new int[]{R.drawable.ic_icon_74, R.drawable.icon_bg_c};
        else if (ico_no == 75)
            return new int[]{R.drawable.ic_icon_75, R.drawable.icon_bg_d};
        else if (ico_no == 76)
            return new int[]{R.drawable.ic_icon_76, R.drawable.icon_bg_e};
        else if (ico_no == 77)
            return new int[]{R.drawable.ic_icon_77, R.drawable.icon_bg_f};
        else if (ico_no == 78)
            return new int[]{R.drawable.ic_icon_78, R.drawable.icon_bg_g};
        else if (ico_no == 79)
            return new int[]{R.drawable.ic_icon_79, R.drawable.icon_bg_h};
        else if (ico_no == 80)
            return new int[]{R.drawable.ic_icon_80, R.drawable.icon_bg_i};
        else if (ico_no == 81)
            return new int[]{R.drawable.ic_icon_81, R.drawable.icon_bg_a};
        else if (ico_no == 82)
            return new int[]{R.drawable.ic_icon_82, R.drawable.icon_bg_b};
        else if (ico_no == 83)
            return new int[]{R.drawable.ic_icon_83, R.drawable.icon_bg_c};
        else if (ico_no == 84)
            return new int[]{R.drawable.ic_icon_84, R.drawable.icon_bg_d};
        else if (ico_no == 85)
            return new int[]{R.drawable.ic_icon_85, R.drawable.icon_bg_e};
        else if (ico_no == 86)
            return new int[]{R.drawable.ic_icon_86, R.drawable.icon_bg_f};
        else if (ico_no == 87)
            return new int[]{R.drawable.ic_icon_87, R.drawable.icon_bg_g};
        else if (ico_no == 88)
            return new int[]{R.drawable.ic_icon_88, R.drawable.icon_bg_h};
        else if (ico_no == 89)
            return new int[]{R.drawable.ic_icon_89, R.drawable.icon_bg_i};
        else if (ico_no == 90)
            return new int[]{R.drawable.ic_icon_90, R.drawable.icon_bg_a};
        else if (ico_no == 91)
            return new int[]{R.drawable.ic_icon_91, R.drawable.icon_bg_b};
        else if (ico_no == 92)
            return new int[]{R.drawable.ic_icon_92, R.drawable.icon_bg_c};
        else if (ico_no == 93)
            return new int[]{R.drawable.ic_icon_93, R.drawable.icon_bg_d};
        else if (ico_no == 94)
            return new int[]{R.drawable.ic_icon_94, R.drawable.icon_bg_e};
        else if (ico_no == 95)
            return new int[]{R.drawable.ic_icon_95, R.drawable.icon_bg_f};
        else if (ico_no == 96)
            return new int[]{R.drawable.ic_icon_96, R.drawable.icon_bg_g};
        else if (ico_no == 97)
            return new int[]{R.drawable.ic_icon_97, R.drawable.icon_bg_h};
        else if (ico_no == 98)
            return new int[]{R.drawable.ic_icon_98, R.drawable.icon_bg_i};
        else if (ico_no == 99)
            return new int[]{R.drawable.ic_icon_99, R.drawable.icon_bg_a};
        else if (ico_no == 100)
            return new int[]{R.drawable.ic_icon_100, R.drawable.icon_bg_b};
        else if (ico_no == 101)
            return new int[]{R.drawable.ic_icon_101, R.drawable.icon_bg_c};
        else if (ico_no == 102)
            return new int[]{R.drawable.ic_icon_102, R.drawable.icon_bg_d};
        else if (ico_no == 103)
            return new int[]{R.drawable.ic_icon_103, R.drawable.icon_bg_e};
        else if (ico_no == 104)
            return new int[]{R.drawable.ic_icon_104, R.drawable.icon_bg_f};
        else if (ico_no == 105)
            return new int[]{R.drawable.ic_icon_105, R.drawable.icon_bg_g};
        else if (ico_no == 106)
            return new int[]{R.drawable.ic_icon_106, R.drawable.icon_bg_h};
        else if (ico_no == 107)
            return new int[]{R.drawable.ic_icon_107, R.drawable.icon_bg_i};
        else if (ico_no == 108)
            return new int[]{R.drawable.ic_icon_108, R.drawable.icon_bg_a};
        else if (ico_no == 109)
            return new int[]{R.drawable.ic_icon_109, R.drawable.icon_bg_b};
        else if (ico_no == 110)
            return new int[]{R.drawable.ic_icon_110, R.drawable.icon_bg_c};
        else if (ico_no == 111)
            return new int[]{R.drawable.ic_icon_111, R.drawable.icon_bg_d};
        else if (ico_no == 112)
            return new int[]{R.drawable.ic_icon_112, R.drawable.icon_bg_e};
        else if (ico_no == 113)
            return new int[]{R.drawable.ic_icon_113, R.drawable.icon_bg_f};
        else if (ico_no == 114)
            return new int[]{R.drawable.ic_icon_114, R.drawable.icon_bg_g};
        else if (ico_no == 115)
            return new int[]{R.drawable.ic_icon_115, R.drawable.icon_bg_h};
        else if (ico_no == 116)
            return new int[]{R.drawable.ic_icon_116, R.drawable.icon_bg_i};
        else if (ico_no == 117)
            return new int[]{R.drawable.ic_icon_117, R.drawable.icon_bg_a};
        else if (ico_no == 118)
            return new int[]{R.drawable.ic_icon_118, R.drawable.icon_bg_b};
        else if (ico_no == 119)
            return new int[]{R.drawable.ic_icon_119, R.drawable.icon_bg_c};
        else if (ico_no == 120)
            return new int[]{R.drawable.ic_icon_120, R.drawable.icon_bg_d};
        else if (ico_no == 121)
            return new int[]{R.drawable.ic_icon_121, R.drawable.icon_bg_e};
        else if (ico_no == 122)
            return new int[]{R.drawable.ic_icon_122, R.drawable.icon_bg_f};
        else if (ico_no == 123)
            return new int[]{R.drawable.ic_icon_123, R.drawable.icon_bg_g};
        else if (ico_no == 124)
            return new int[]{R.drawable.ic_icon_124, R.drawable.icon_bg_h};
        else
            return new int[]{R.drawable.ic_icon_0, R.drawable.icon_bg_a};
    }

    /**
     * Builds one entry for each built-in icon 0..124 and each custom icon id, all visible and
     * unsorted, then overlays the saved settings text. That text is 'id,visible,sortNum' entries
     * joined by ';'. For example, '3,0,5;10001,1,2' hides icon 3 with sort number 5 and keeps
     * 10001 visible with number 2.
     */
    public static List<IconOtherInfo> getCompleteIconOtherInfoList(Context context) {
        List<IconOtherInfo> iconsOtherInfo = new ArrayList<>();
        for (int i = 0; i < ICON_SIZE; i++) {
            IconOtherInfo info_i = new IconOtherInfo();
            info_i.iconId = i;
            info_i.isVisibleRegion = true;//預設在內
            info_i.sortNum = -1;//預設沒有排序號
            iconsOtherInfo.add(info_i);
        }

        // Custom ids follow the built-in icons in the order the query returns them.
        List<Integer> custIconIds = DataAccess.createInst(context).selectCustomIconIconIdListOrThrow();
        for (int i = 0; i < custIconIds.size(); i++) {
            IconOtherInfo info_i = new IconOtherInfo();
            info_i.iconId = custIconIds.get(i);
            info_i.isVisibleRegion = true;//預設在內
            info_i.sortNum = -1;//預設沒有排序號
            iconsOtherInfo.add(info_i);
        }

        // A non-number in any field throws out of the parse loop before the merge, so every entry
        // keeps its defaults and the error is only logged.
        try {
            Map<Integer, IconOtherInfo> recordedIconsOtherInfo = new HashMap<>();
            String str = PubTool.GetEmptyStrIfNullOrOri(DataAccess.createInst(context).getDbConfig_ICONS_OTHER_INFO()).trim();
            if (str.length() > 0) {
                String[] notiStrs = str.split(";");
                for (int i = 0; i < notiStrs.length; i++) {
                    String[] subStrs = notiStrs[i].split(",");
                    // Entries with fewer than three fields are skipped, and any extra fields are
                    // ignored.
                    if (subStrs.length < 3) continue;
                    IconOtherInfo info_i = new IconOtherInfo();
                    info_i.iconId = Integer.parseInt(subStrs[0]);
                    info_i.isVisibleRegion = Integer.parseInt(subStrs[1]) != 0; //非0即為在可見區域內
                    info_i.sortNum = Integer.parseInt(subStrs[2]);
                    // When an id appears twice, the first entry wins; saved ids that match no
                    // listed icon are never applied.
                    if (!recordedIconsOtherInfo.containsKey(info_i.iconId))
                        recordedIconsOtherInfo.put(info_i.iconId, info_i);
                }
            }

            for (IconOtherInfo info : iconsOtherInfo) {
                if (recordedIconsOtherInfo.containsKey(info.iconId)) { //記錄裡面有這個項目
                    IconOtherInfo recordedInfo = recordedIconsOtherInfo.get(info.iconId);
                    info.isVisibleRegion = recordedInfo.isVisibleRegion;
                    info.sortNum = recordedInfo.sortNum;
                }
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }

        return iconsOtherInfo;
    }

    /**
     * Visible icons come first. Within each group the order is custom icons without a sort number,
     * then icons with one (ascending), then built-in icons without one (ascending id). Custom
     * icons without numbers are ordered by id descending, so with ids 10001 and 10005, 10005 comes
     * first.
     */
    public static void sortIconOtherInfoList(List<IconOtherInfo> iconsOtherInfo) {
        Collections.sort(iconsOtherInfo, new Comparator<IconOtherInfo>() {
            @Override
            public int compare(IconOtherInfo arg0, IconOtherInfo arg1) {
                // The final iconId comparison is flipped by -1 only when both ids are 10000 or
                // more.
                return arg0.isVisibleRegion != arg1.isVisibleRegion ? (arg0.isVisibleRegion ? -1 : 1) :
                        isNoSortNumCustIcon(arg0) && isHasSortNum(arg1) ? -1 :
                                isNoSortNumCustIcon(arg1) && isHasSortNum(arg0) ? 1 :
                                        isNoSortNumCustIcon(arg0) && isNoSortNumOriIcon(arg1) ? -1 :
                                                isNoSortNumCustIcon(arg1) && isNoSortNumOriIcon(arg0) ? 1 :
                                                        isHasSortNum(arg0) && isNoSortNumOriIcon(arg1) ? -1 :
                                                                isHasSortNum(arg1) && isNoSortNumOriIcon(arg0) ? 1 :
                                                                        arg0.sortNum != -1 && arg1.sortNum != -1 ? (arg0.sortNum < arg1.sortNum ? -1 : 1) : //兩者都有排序號就直接比較
                                                                                (arg0.iconId < arg1.iconId ? -1 : 1) * ((arg0.iconId < 10000 || arg1.iconId < 10000) ? 1 : -1); //最後用 iconId 比較，兩者皆為自訂圖時反向(較新的在前)
                    }
                });
    }

    /**
     * Custom means an iconId of 10000 or more, the same split getIcon uses; a sortNum of -1 means
     * no sort number.
     */
    private static boolean isNoSortNumCustIcon(IconOtherInfo info) {
        return info.sortNum == -1 && info.iconId >= 10000;
    }

    private static boolean isHasSortNum(IconOtherInfo info) {
        return info.sortNum != -1;
    }

    private static boolean isNoSortNumOriIcon(IconOtherInfo info) {
        return info.sortNum == -1 && info.iconId < 10000;
    }

    /**
     * Default colour numbers, each inside the 1..12 range that getCorlorResId accepts.
     */
    public static final int DEFAULT_COLOR_PAST = 10;
    public static final int DEFAULT_COLOR_FUTURE = 7;
    public static final int DEFAULT_COLOR_NOSETTIME = 11;

    /**
     * Background for a custom image by type 0..5; any other type falls back to type 2 through one
     * recursive call.
     */
    private static int getCustIconBgResIdForPNG(int type) {
        if (type == 0) {
            return R.drawable.icon_bg_cust_img_white;
        } else if (type == 1) {
            return R.drawable.icon_bg_cust_img_black;
        } else if (type == 2) {
            return R.drawable.icon_bg_cust_img_blue;
        } else if (type == 3) {
            return R.drawable.icon_bg_cust_img_green;
        } else if (type == 4) {
            return R.drawable.icon_bg_cust_img_red;
        } else if (type == 5) {
            return R.drawable.icon_bg_cust_img_no;
        } else { //未登記的類型，預設為藍色
            return getCustIconBgResIdForPNG(2);
        }
    }

    /**
     * Callback run from onAnimationEnd.
     */
    public interface IAnimationEnd {
        void end();
    }

    /**
     * Slides the view by its own full height over 300 ms, up when isHide is true and down
     * otherwise, then calls the callback if one is given. Because fillAfter is false, the view is
     * drawn back in its laid-out place at the end, so hiding or showing it has to happen in the
     * callback or elsewhere.
     */
    public static void startTranslateAnimationV(View viewWantMove, boolean isHide, final IAnimationEnd callbackIfAnimationEnd) {
        try {
            //RELATIVE_TO_SELF 0=0%，1=100%，0.5=50%
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, isHide ? -1 : 1);
            anim.setDuration(300);
            anim.setFillAfter(false);//執行完後不停留在結束狀態

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callbackIfAnimationEnd != null)
                        callbackIfAnimationEnd.end();
                }
            });
            // Exceptions, such as one from a null view, are logged rather than thrown, and in that
            // case the callback is never called.
            viewWantMove.startAnimation(anim);
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Same as the vertical version, but moves along X by the view's own width, left when isHide is
     * true and right otherwise.
     */
    public static void startTranslateAnimationH(View viewWantMove, boolean isHide, final IAnimationEnd callbackIfAnimationEnd) {
        try {
            //RELATIVE_TO_SELF 0=0%，1=100%，0.5=50%
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, isHide ? -1 : 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            anim.setFillAfter(false);//執行完後不停留在結束狀態

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callbackIfAnimationEnd != null)
                        callbackIfAnimationEnd.end();
                }
            });
            viewWantMove.startAnimation(anim);
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Collects records for a date range widened to whole days, from the start of startDate to the
     * last second of endDate. It takes those whose reference time falls in the range plus those
     * created in the range that have no reference time.
     */
    public static List<Noti> getCalendarShouldShowedList(Context context, Date startDate, Date endDate) {
        List<Noti> should = new ArrayList<>();

        long startTimeMills = PubTool.getNoTimeUsePool(startDate).getTime();
        long endTimeMills = PubTool.getLastSecUsePool(endDate).getTime();

        //設定時間在區間內的，以及建立時間在區間內且沒有設定時間的
        List<Noti> shouldDrawWithRefTime = DataAccess.createInst(context).selectNoti(-1, -1, -1, -1, startTimeMills, endTimeMills);//有
        List<Noti> shouldDrawWithoutRefTime = DataAccess.createInst(context).selectNoti(-1, -1, startTimeMills, endTimeMills, -1, -1);//無
        should.addAll(shouldDrawWithRefTime);
        // Records from the second query that do have a reference time are dropped, so a record
        // created in the range but set to a time outside it is left out.
        for (Noti n : shouldDrawWithoutRefTime) {
            if (n.getRefTime() == null)
                should.add(n);
        }

        return should;
    }


    /**
     * Maps each record to the day of its reference time, or of its creation time when it has none,
     * and syncs those days in the background. Exceptions while collecting the days are only
     * logged.
     */
    public static void syncCalOneDateIfNeedAsync(final Context context, final Noti... notis) {
        try {
            final Date[] days = new Date[notis.length];
            for (int i = 0; i < notis.length; i++) {
                Noti n = notis[i];
                Date day = n.getRefTime() != null ? n.getRefTime() : n.getCreateTime(); //當日的要改
                days[i] = day;
            }
            syncCalOneDateIfNeedAsync(context, days);
        }catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Runs on an AsyncTask. Days are reduced to their start of day and put in a HashSet, so three
     * records on one day cause only one sync of that day.
     */
    private static void syncCalOneDateIfNeedAsync(final Context context, final Date[] days) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Set<Date> noTimeSet = new HashSet<>(); //過濾當日重複請求
                        for (Date day : days) {
                            Date noTime = PubTool.getNoTimeUsePool(day); //當日的要改
                            noTimeSet.add(noTime);
                        }

                        for (Date noTime : noTimeSet) {
                            int[] arr = PubTool.getYearMonthDayUsePool(noTime);
                            int year = arr[0];
                            int month = arr[1];
                            int day = arr[2];
                            syncCalOneDateIfNeed(context, year, month, day);
                        }
                    } catch (Exception ex) {
                        PubTool.handleException(ex);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Does nothing unless auto sync is on and a calendar id of 0 or more is set. Otherwise it
     * deletes every prefixed event in that day of the calendar and adds one event per record from
     * getCalendarShouldShowedList, so edited and deleted records are reflected.
     */
    private static void syncCalOneDateIfNeed(Context context, int year, int month, int day) {
        try {
            final long calId = DataAccess.getConfig_SYNC_TO_CAL_ID(context);
            if (!DataAccess.getConfig_AUTO_SYNC_TO_CAL(context) || calId < 0) return;

            Date dayStartDate = PubTool.createDateUsePool(year, month, day);
            Date dayEndDate = PubTool.createDateUsePool(year, month, day, 23, 59, 59);


            // Deletion runs before adding, so the newly added events are not caught by the
            // deletion loop.
            List<Noti> should = Tool.getCalendarShouldShowedList(context, dayStartDate, dayEndDate);

            //檢查實際有顯示的
            List<MyCalEvent> showed = CalendarTool.getAllOriCalEvents(context, calId, dayStartDate, dayEndDate, SYNC_TITLE_PREFIX);

            //刪除所有已存在者(這樣才能包含已異動的)
            for (MyCalEvent e : showed) {
                CalendarTool.deleteCalEvents(context, e.getEventID());
            }

            //新增所有本次該加的
            for (Noti n : should) {
                Tool.addCalEventsFromNoti(context, calId, n);
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Adds a one-hour event; for example, a reference time of 09:00 gives 09:00 to 10:00. The
     * title is SYNC_TITLE_PREFIX plus the record title, and the description is
     * ActivityMain.getShareText.
     */
    public static void addCalEventsFromNoti(Context context, long calId, Noti n) {
        Date startTime = n.getRefTime() != null ? n.getRefTime() : n.getCreateTime(); //沒有設定時間時用建立時間
        Date endTime = new Date(startTime.getTime() + 60 * 60 * 1000); //1個小時長度
        CalendarTool.addCalEvents(context, calId, startTime, endTime, SYNC_TITLE_PREFIX + n.getTitle(), ActivityMain.getShareText(context, n), false);
    }
    /**
     * Changing this text would leave events made with the earlier text unmatched by later
     * deletions.
     */
    private static final String SYNC_TITLE_PREFIX = "MyNotification:"; //同步到行事曆的事件標題前綴，用來找出本程式建立的事件

    /**
     * Starts a drive backup of the database when the setting is on. doAfterConfirm goes through
     * the RunPostDelayOnlyFirst wrapper on each path: setting off, a callback from
     * AutoGDriveBackup, the finishing callback, or an exception.
     */
    public static void startTryBackup(Activity activity, boolean isStart, Runnable doAfterConfirm){
        RunPostDelayOnlyFirst postOnlyFirst = new RunPostDelayOnlyFirst(new Handler(activity.getMainLooper()), doAfterConfirm);
        try {
            if(!DataAccess.getConfig_GDRIVE_AUTO_BACKUP(activity)){//沒啟用gdrive備份時就直接不做
                postOnlyFirst.runNoError();
                return;
            }


            String[] dirAndName = DataAccess.createInst(activity).getDB_DirAndName();
            // While the backup runs, the lock field holds its start time; the finishing callback
            // and the catch block put it back to 0.
            synchronized (Tool.lockObjForDbLongTimeWork) { //請注意與其他鎖定物件的順序！！！
                Tool.lockObjForDbLongTimeWork.set(System.currentTimeMillis()); //備份進行中，上鎖
            }
            // The callbacks read and store the background-only flag and a backup code in settings,
            // and the last one clears the lock, so the lock stays set until AutoGDriveBackup calls
            // it.
            AutoGDriveBackup.startTryBackup(activity, R.mipmap.ic_launcher,
                    () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(activity),
                    nowOnlyInBg -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(activity, nowOnlyInBg),
                    () -> {
                        postOnlyFirst.runNoError();
                    },
                    isStart,
                    dirAndName[0],
                    dirAndName[1],
                    dirAndName[1],
                    MyNotificationBackupActivityG.class,
                    -1,
                    -1,
                    R.drawable.ic_noti,
                    () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(activity),
                    (String code) -> {
                        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(activity, code);
                    },
                    () -> {//WAL模式下備份前先做checkpoint
                        DataAccess.createInst(activity).runCmdWalCheckPointForAndroid9();
                    },
                    () -> {
                        postOnlyFirst.runNoError();
                        Tool.lockObjForDbLongTimeWork.set(0); //清除鎖定
                    });
        } catch (Exception ex) {
            PubTool.handleException(Tool.DefaultLogTag, ex);
            postOnlyFirst.runNoError();
            Tool.lockObjForDbLongTimeWork.set(0); //清除鎖定
        }
    }

    /**
     * Maps quality setting 0..3 to 128, 256, 512 or 1024 px; any other value keeps 128.
     */
    public static int getCustIconSaveMaxWH(Context context) {
        final int qualityState = DataAccess.getConfig_CUST_ICON_QUALITY(context);
        int maxWH = 128;
        if (qualityState == 0) {
            maxWH = 128;
        } else if (qualityState == 1) {
            maxWH = 256;
        } else if (qualityState == 2) {
            maxWH = 512;
        } else if (qualityState == 3) {
            maxWH = 1024;
        }

        return maxWH;
    }

    /**
     * Turns a position in a sort-choice list into the mode number sortByConfigSetting reads. Both
     * lists share positions 0 to 5 and order the rest differently. For example, position 6 is mode
     * 8 (content) in the timed list but mode 11 (progress) in the other; positions outside 0..12
     * throw.
     */
    public static int sortUsrSelListMapping(int displayIndex, boolean isTimedOptionList) {
        // Timed list order after position 5: content (8, 9), custom order (10), progress (11, 12),
        // title (6, 7).
        if(isTimedOptionList) {
            if (displayIndex == 0)
                return 0;
            else if (displayIndex == 1)
                return 1;
            else if (displayIndex == 2)
                return 2;
            else if (displayIndex == 3)
                return 3;
            else if (displayIndex == 4)
                return 4;
            else if (displayIndex == 5)
                return 5;
            else if (displayIndex == 6)
                return 8;
            else if (displayIndex == 7)
                return 9;
            else if (displayIndex == 8)
                return 10;
            else if (displayIndex == 9)
                return 11;
            else if (displayIndex == 10)
                return 12;
            else if (displayIndex == 11)
                return 6;
            else if (displayIndex == 12)
                return 7;
            else
                throw new RuntimeException("no such case");
        }else{
            // Order after position 5 here: progress (11, 12), title (6, 7), content (8, 9), then
            // custom order (10).
            if (displayIndex == 0)
                return 0;
            else if (displayIndex == 1)
                return 1;
            else if (displayIndex == 2)
                return 2;
            else if (displayIndex == 3)
                return 3;
            else if (displayIndex == 4)
                return 4;
            else if (displayIndex == 5)
                return 5;
            else if (displayIndex == 6)
                return 11;
            else if (displayIndex == 7)
                return 12;
            else if (displayIndex == 8)
                return 6;
            else if (displayIndex == 9)
                return 7;
            else if (displayIndex == 10)
                return 8;
            else if (displayIndex == 11)
                return 9;
            else if (displayIndex == 12)
                return 10;
            else
                throw new RuntimeException("no such case");
        }
    }
}
