/*
 * SQLiteOpenHelper that keeps MyNotification.db in a directory given by the caller. On first
 * creation it builds four tables (noti, showlog, custicon, config) and seeds sample notifications.
 * onUpgrade migrates older files through cumulative oldVersion checks up to version 8, so a
 * version-2 database runs every step from 3 onward in order. The stored Context supplies string
 * resources and the DataAccess config reads and writes that are used during seeding and migration.
 */
package tw.com.galberia.mynotification.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import tw.com.galberia.mynotification.R;
import tw.com.galberia.publib.PubTool;

class DBManager extends SQLiteOpenHelper {

    private static final String DBName = "MyNotification.db";
    /**
     * Raising this value needs a matching oldVersion block in onUpgrade and the same schema change
     * in onCreate, because new installs run only onCreate.
     */
    private static final int DBVersion = 8;

    private Context context;

    DBManager(final String dir, final Context context) {
        // The path is dir, then "/", then the file name; for example, a dir of a/b opens
        // a/b/MyNotification.db.
        super(context, dir + "/" + DBManager.getDBName(), null, DBManager.DBVersion);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // These columns must equal the result of applying every upgrade step, so that fresh and
        // migrated databases have the same shape. The columns added with NOT NULL use -1 as their
        // default.
        db.execSQL("CREATE TABLE noti(" +
                "noti_id INTEGER PRIMARY KEY," +
                "noti_create_time INTEGER NOT NULL," +
                "noti_modify_time INTEGER NOT NULL," +
                "noti_title TEXT NOT NULL," +
                "noti_content TEXT NOT NULL," +
                "noti_ref_time INTEGER," +
                "noti_is_on INTEGER NOT NULL," +
                "noti_nosettime INTEGER," +
                "noti_past INTEGER," +
                "noti_future INTEGER," +
                "noti_icon INTEGER," +
                "noti_cust_sort INTEGER NOT NULL DEFAULT -1," +
                "noti_ref_time_auto_add INTEGER NOT NULL DEFAULT -1," +
                "noti_progress INTEGER NOT NULL DEFAULT -1" +
                ")"); // 事件通知
        // The cascade rules take effect only when SQLite foreign-key enforcement is enabled on the
        // connection.
        db.execSQL("CREATE TABLE showlog(" +
                "showlog_id INTEGER PRIMARY KEY," +
                "showlog_noti_id INTEGER NOT NULL REFERENCES noti(noti_id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "showlog_state TEXT NOT NULL," +
                "showlog_time INTEGER NOT NULL" +
                ")"); // 顯示紀錄
        db.execSQL("CREATE TABLE custicon(" +
                "custicon_id INTEGER PRIMARY KEY," +
                "custicon_icon_id INTEGER NOT NULL," +
                "custicon_img BLOB  NOT NULL," +
                "custicon_flag INTEGER NOT NULL" +
                ")"); // 自訂小圖示

        // Because config_key is UNIQUE, inserting a key that already exists fails instead of
        // adding a duplicate.
        db.execSQL("CREATE TABLE config(" +
                "config_id INTEGER PRIMARY KEY," +
                "config_key TEXT UNIQUE NOT NULL," +
                "config_value TEXT NOT NULL" +
                ")"); // 應用程式設定

        // Seeding uses the same db handle, so the sample rows are written before the helper hands
        // the database to callers.
        inputSampleData(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Each block is guarded by oldVersion < N rather than a range, so every later step also
        // applies. No block exists for version 4, so that version changes nothing here.
        if (oldVersion < 2) { // 把舊版資料表變更到版本2上面去。
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_nosettime INTEGER");
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_past INTEGER");
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_future INTEGER");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_icon INTEGER");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_cust_sort INTEGER NOT NULL DEFAULT -1");
        }

        if (oldVersion < 6) {
            // Same definitions as in onCreate, so a migrated database matches a fresh one.
            db.execSQL("CREATE TABLE custicon(" +
                    "custicon_id INTEGER PRIMARY KEY," +
                    "custicon_icon_id INTEGER NOT NULL," +
                    "custicon_img BLOB  NOT NULL," +
                    "custicon_flag INTEGER NOT NULL" +
                    ")"); // 自訂小圖示

            db.execSQL("CREATE TABLE config(" +
                    "config_id INTEGER PRIMARY KEY," +
                    "config_key TEXT UNIQUE NOT NULL," +
                    "config_value TEXT NOT NULL" +
                    ")"); // 應用程式設定

            // 將原本的ICONS_OTHER_INFO設定搬到config資料表，再清空舊的設定。
            try {
                // The insert comes before the clearing call inside one try block. If the insert
                // throws, the old ICONS_OTHER_INFO value is left as it was.
                db.execSQL("INSERT INTO config (config_key,config_value) VALUES(?,?);",
                        new Object[]{
                                "ICONS_OTHER_INFO",
                                DataAccess.getConfig_ICONS_OTHER_INFO(context)
                        });

                DataAccess.putConfig_ICONS_OTHER_INFO(context, "");
            } catch (final Exception e) {
                PubTool.handleException(Tool.DefaultLogTag, e);
            }
        }

        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_ref_time_auto_add INTEGER NOT NULL DEFAULT -1");
        }

        if (oldVersion < 8) { // 處理第8版的更新。
            db.execSQL("ALTER TABLE noti ADD COLUMN noti_progress INTEGER NOT NULL DEFAULT -1");
        }

        // Runs only when VERSION_NEWS is blank. Example: oldVersion 3 stores "9", oldVersion 2
        // stores "8", and 4 through 7 store "38".
        if (DataAccess.getConfig_VERSION_NEWS(context).trim().length() == 0) {
            if (oldVersion <= 1) {
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(1));
            } else if (oldVersion == 2) {
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(8));
            } else if (oldVersion == 3) {
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(9));
            } else {
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(38));
            }
        }
    }

    /**
     * Writes four sample notifications through DataAccess on the open database.
     */
    private void inputSampleData(final SQLiteDatabase db) {
        // d is read once, so all four rows share one modify time while their create times are
        // d-300, d-200, d-100 and d. This keeps the creation order distinct; the fourth row has no
        // reference time.
        final Date d = new Date();
        // Noti id: 1
        DataAccess.addNoti(db, new Date(d.getTime() - 300), d, context.getString(R.string.my_notification_sample_title_1), context.getString(R.string.sample), PubTool.getCalendarFromTodayNoTimeThenAdd(-1,
                15, 0, 0).getTime(), false, -1, -1, -1, 19, -1, 1);
        // Noti id: 2
        DataAccess.addNoti(db, new Date(d.getTime() - 200), d, context.getString(R.string.my_notification_sample_title_2), context.getString(R.string.sample), PubTool.getDateThenAddHourUsePool(
                PubTool.getNoSeconds(new Date()).getTime(), 3), false, -1, -1, -1, 69, -1, 0);
        // Noti id: 3
        DataAccess.addNoti(db, new Date(d.getTime() - 100), d, context.getString(R.string.my_notification_sample_title_3), context.getString(R.string.sample),
                PubTool.getCalendarFromTodayNoTimeThenAdd(10, 10, 30, 0).getTime(), false, -1, -1, -1
                , 5, -1, -1);
        // Noti id: 4
        DataAccess.addNoti(db, d, d, context.getString(R.string.my_notification_sample_title_4), context.getString(R.string.sample), null, false, -1, -1, -1, 45, -1, -1);
    }

    /**
     * Static so that the constructor can use it in its super call before any instance field is
     * set.
     */
    static String getDBName() {
        return DBName;
    }

    private void inputTestLargeData(final SQLiteDatabase db) {
    }
}
