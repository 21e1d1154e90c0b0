/*
 * Supplies per-version release notes to VerNewsTool. The constructor gives the base class the
 * build version code and a getter and setter for the VERSION_NEWS setting in DataAccess.
 * onGetVersionNews maps a version code to the string resource for its note.
 */
package tw.com.galberia.mynotification;

import android.content.Context;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.VerNewsTool;

class MyNotificationVerNewsTool extends VerNewsTool {

    /**
     * Each constant pairs a version code with a string resource, and onGetVersionNews chooses
     * among them.
     */
    private final static int news_v11 = R.string.my_notification_news_info_1;

    private final static int news_v13 = R.string.my_notification_news_info_2;

    private final static int news_v16 = R.string.my_notification_news_info_3;

    private final static int news_v19 = R.string.my_notification_news_info_4;

    private final static int news_v20 = R.string.my_notification_news_info_5;

    private final static int news_v22 = R.string.my_notification_news_info_6;

    private final static int news_v26 = R.string.my_notification_news_info_7;

    private final static int news_v37 = R.string.my_notification_news_info_8;

    private final static int news_v10 = R.string.google_drive_automatic_backup_saves_your_manual_backup_time___;

    MyNotificationVerNewsTool(Context context) {
        // The lambdas let the base class read the build version code and read and write the stored
        // news setting through DataAccess.
        super(context, R.drawable.publib_ic_news, () -> BuildConfig.VERSION_CODE, () -> DataAccess.getConfig_VERSION_NEWS(context), s -> DataAccess.setConfig_VERSION_NEWS(context, s));
    }

    /*
    依版本代碼回傳該版的新功能說明, 無則回傳空字串
    */
    @Override
    protected String onGetVersionNews(int appVerCode) {
        String msg = "";

        // Only codes 10, 11, 13, 16, 19, 20, 22, 26 and 37 have notes. Any other code, including
        // the build's 39, leaves msg as it was initialized.
        if (appVerCode == 37) {
            msg = context.getString(news_v37);
        } else if (appVerCode == 26) {
            msg = context.getString(news_v26);
        } else if (appVerCode == 22) {
            msg = context.getString(news_v22);
        } else if (appVerCode == 20) {
            // The version-20 note has a ### placeholder. It is replaced by the default and minimum
            // status-bar refresh interval from DataAccess, formatted with no decimals.
            msg = context.getString(news_v20).replace("###", PubTool.getMyDecimalFormats().df_0D.toStr(DataAccess.getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME_default_and_minimum()));
        } else if (appVerCode == 19) {
            msg = context.getString(news_v19);
        } else if (appVerCode == 16) {
            msg = context.getString(news_v16);
        } else if (appVerCode == 13) {
            msg = context.getString(news_v13);
        } else if (appVerCode == 11) {
            msg = context.getString(news_v11);
        } else if (appVerCode == 10) {
            msg = context.getString(news_v10);
        }
        return msg;
    }

}
