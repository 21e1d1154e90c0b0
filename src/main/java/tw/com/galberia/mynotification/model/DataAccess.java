/*
 * Groups the app's persistent storage: SQLite access to the noti, showlog, custicon and config
 * tables, plus static getters and setters over one private SharedPreferences file. Each database
 * method builds a new DBManager from the files directory, opens a database, runs its SQL, and
 * closes cursor, database and manager in finally, so no connection outlives a call. Most database
 * methods log exceptions through PubTool.handleException and return an empty list, null or
 * nothing; methods whose names end in OrThrow pass the exception on instead. Update methods that
 * return a Noti re-read the row through selectNotiSingle, which opens its own connection. Most
 * preference setters remove the key when given the getter's default.
 */
package tw.com.galberia.mynotification.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.galberia.publib.MyContentValues;
import tw.com.galberia.publib.PubTool;

/**
 * Instances hold only a Context and a directory path and are needed for the database methods; the
 * preference methods are static and take a Context on every call.
 */
public class DataAccess {

	/**
	 * Name of the SharedPreferences file that every static config method opens in MODE_PRIVATE;
	 * all the keys below share it, so two settings must never use the same key string.
	 */
	private static final String SETTINGS = "SETTINGS";
	
	private Context context = null;
	/**
	 * Absolute path of the app's files directory, computed once in the constructor and handed to
	 * every new DBManager, so all calls on one instance use the same database location.
	 */
	private String internalDataDirPath;

	public DataAccess(Context context) {
		this.context = context;
		// getFilesDir is called on the passed context right away, so a null context fails here
		// with a NullPointerException rather than on the first query.
		internalDataDirPath = this.context.getFilesDir().getAbsolutePath();
	}

	/*
	 * 建立實體
	 */
	public static DataAccess createInst(Context context) {
		// Same as calling the constructor; each call makes a new instance and nothing is cached or
		// shared between instances.
		return new DataAccess(context);
	}
	
	/*
	 * 取得DB的路徑與名稱
	 */
	public String[] getDB_DirAndName() {
		// Returns a two-element array: index 0 is the files directory path, index 1 is whatever
		// DBManager.getDBName returns.
		return new String[] { internalDataDirPath, DBManager.getDBName() };
	}

	/*
	 * 查詢特定的Noti
	 * 
	 * id	指定的noti_id
	 */
	public Noti selectNotiSingle(long id) {
		// The query runs before the id is checked; a negative id would select every noti through
		// the -1 "no filter" rule, but that result is thrown away and null is returned.
		List<Noti> notis = selectNoti(id);
		if (id < 0)
			return null;
		// Exactly one row is required; zero rows, or a failed query (which selectNoti turns into
		// an empty list), gives null.
		if (notis.size() == 1)
			return notis.get(0);
		return null;
	}

	/*
	 * 觸發DB開啟(再順手關閉)
	 * 
	 * 這個動作會順便觸發DBManager的onCreate與onUpgrade
	 */
	public void touchDb() {
		DBManager dbManager = null;
		
		try {

			dbManager = new DBManager(internalDataDirPath, context);
			// The handle is closed at once; only the act of opening it matters here, and any
			// failure while opening is only logged.
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db != null)
				db.close();
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			if (dbManager != null)
				dbManager.close();
		}
		
	}
	
	/*
	 * 對DB執行 pragma wal_checkpoint
	 */
	public void runCmdWalCheckPointForAndroid9() {
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try {

			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			cr = db.rawQuery("pragma wal_checkpoint", null);
			
			if ( cr.moveToFirst() )
				Log.i(Tool.DefaultLogTag, "runCmdWalCheckPointForAndroid9: " + cr.getColumnCount());
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			
			// Closing runs cursor, then database, then manager; an exception from one close skips
			// the later ones but is only logged.
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager!= null)
					dbManager.close();
			} catch (Exception ex) {
				PubTool.handleException(ex);
			}
			
		}
		
	}
	
	/*
	 * 查詢所有的Noti
	 */
	public List<Noti> selectNoti(long id) {
		// Passes -1 for isOn, meaning no on/off filter; selectNoti(-1) therefore returns every
		// noti.
		return selectNoti(id, -1);
	}

	/*
	 * 查詢所有的Noti
	 * 
	 * id		指定的noti_id
	 * isOn		指定是否啟用
	 */
	public List<Noti> selectNoti(long id, int isOn) {
		// All four time bounds are -1, so no creation or reference time filter is applied.
		return selectNoti(id, isOn, -1, -1, -1, -1);
	}

	/*
	 * 查詢所有的Noti
	 * 
	 * id				指定的noti_id
	 * isOn				指定是否啟用
	 * createTimeFrom	指定最早日期 -1 = 任意
	 * createTimeTo		指定最晚日期 -1 = 任意
	 * refTimeFrom		指定最早日期 -1 = 任意
	 * refTimeTo		指定最晚日期 -1 = 任意
	 */
	public List<Noti> selectNoti(long id, int isOn, long createTimeFrom, long createTimeTo,long refTimeFrom,long refTimeTo) {
		// The list exists before the try, so a failure returns an empty or partly filled list
		// instead of null, and callers cannot tell an empty table from a failed query.
		List<Noti> notis = new ArrayList<Noti>();
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();

			// Every clause starts as the always-true "1 = 1" and is swapped for a real condition
			// only when its argument is non-negative.
			String whereId = "1 = 1";
			String whereIsOn = "1 = 1";
			String whereCreateTimeFrom = "1 = 1";
			String whereCreateTimeTo = "1 = 1";
			String whereRefTimeFrom = "1 = 1";
			String whereRefTimeTo = "1 = 1";

			/*取得指定Id的Noti*/
			if (id >= 0) {
				// The id is a long, so its text in the SQL holds only digits; any value from 0 up
				// is treated as a real filter.
				whereId = "noti_id = " + id;
			}

			/*取得指定是否啟用狀態的Noti*/
			if (isOn >= 0) {
				// 0 selects switched-off notis; any positive value, for example 2, selects
				// noti_is_on = 1.
				if (isOn == 0)
					whereIsOn = "noti_is_on = 0";
				else
					whereIsOn = "noti_is_on = 1";
			}
			
			/*取得指定建立日期之間的Noti*/
			if (createTimeFrom >= 0) {
				// Both bounds are inclusive: createTimeFrom 1000 and createTimeTo 2000 give
				// "noti_create_time >= 1000 AND noti_create_time <= 2000". A bound of exactly 0
				// still counts because the test is >= 0.
				whereCreateTimeFrom = "noti_create_time >= " + createTimeFrom;
			}
			if (createTimeTo >= 0) {
				whereCreateTimeTo = "noti_create_time <= " + createTimeTo;
			}
			
			/*取得指定到達參考時間之間的Noti*/
			if (refTimeFrom >= 0) {
				// A NULL noti_ref_time never satisfies a comparison in SQL, so setting either
				// reference-time bound also drops every noti that has no reference time.
				whereRefTimeFrom = "noti_ref_time >= " + refTimeFrom;
			}
			if (refTimeTo >= 0) {
				whereRefTimeTo = "noti_ref_time <= " + refTimeTo;
			}
			
			/*執行查詢,Where條件因為之前都有先裝好1 = 1,所以後面的And不會有問題*/
			cr = db.rawQuery("SELECT * FROM noti WHERE " + whereId + " AND " + whereIsOn + " AND " + whereCreateTimeFrom + " AND " + whereCreateTimeTo + " AND " + whereRefTimeFrom + " AND " + whereRefTimeTo + " ORDER BY noti_create_time DESC ;", null);

			/*迴圈把資料加入集合裡*/
			while ( cr.moveToNext() ) {
				// Millisecond columns become Date objects; a NULL ref time becomes a null Date;
				// NULL nosettime, past, future and icon become -1; is_on is true only for exactly
				// 1; cust_sort, auto_add and progress are read with no null check.
				Noti newNoti = new Noti
					( 
						cr.getLong(	cr.getColumnIndex("noti_id")),
						new Date(	cr.getLong(	cr.getColumnIndex("noti_create_time")) ),
						new Date(	cr.getLong(	cr.getColumnIndex("noti_modify_time")) ),
						cr.getString(cr.getColumnIndex("noti_title")),
						cr.getString(cr.getColumnIndex("noti_content")),
						cr.isNull(	cr.getColumnIndex("noti_ref_time")) ? null : new Date(cr.getLong(cr.getColumnIndex("noti_ref_time"))),
						cr.getInt(	cr.getColumnIndex("noti_is_on")) == 1,
						cr.isNull(	cr.getColumnIndex("noti_nosettime")) ? -1 : cr.getInt(cr.getColumnIndex("noti_nosettime")),
						cr.isNull(	cr.getColumnIndex("noti_past")) ? -1 : cr.getInt(cr.getColumnIndex("noti_past")),
						cr.isNull(	cr.getColumnIndex("noti_future")) ? -1 : cr.getInt(cr.getColumnIndex("noti_future")),
						cr.isNull(	cr.getColumnIndex("noti_icon")) ? -1 : cr.getInt(cr.getColumnIndex("noti_icon")),
						cr.getInt(	cr.getColumnIndex("noti_cust_sort")),
						cr.getLong(	cr.getColumnIndex("noti_ref_time_auto_add")),
						cr.getLong( cr.getColumnIndex("noti_progress"))
				    );
				
				notis.add(newNoti);
			}
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			// Close errors are logged and swallowed, so the list built so far is still returned.
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				PubTool.handleException(ex);
			}
		}
		
		return notis;
	}

	/*
	 * 新增指定的Noti,自動使用目前時間
	 * 
	 * title		Noti的標題    
	 * content		Noti的內容    
	 * refTime		Noti的參考時間
	 * isOn			Noti是否啟用
	 * nosettime	Noti未設定參考時間時的設定
	 * past			Noti參考時間已過時的設定
	 * future		Noti參考時間未到時的設定
	 * icon			Noti的圖示,負值代表使用預設值
	 * autoAdd		Noti參考時間自動增減的時間
	 * progress		Noti的進度
	 */
	public Noti addNoti(
		String title,
		String content,
		Date refTime,
		boolean isOn,
		int nosettime,
		int past, 
		int future,
		int icon,
		long autoAdd,
		long progress) {
		
		// One Date is used for both creation and modification, so a newly added noti starts with
		// identical create and modify times.
		Date now = new Date();
		// Delegates to the overload that takes explicit creation and modification times.
		return addNoti(now, now, title, content, refTime, isOn, nosettime, past, future, icon, autoAdd, progress);
		
	}
	/*指定建立/修改日期*/
	public Noti addNoti(
		Date createTime,
		Date modifyTime,
		String title,
		String content,
		Date refTime,
		boolean isOn,
		int nosettime,
		int past, 
		int future,
		int icon,
		long autoAdd,
		long progress) {
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			// The static overload catches its own exceptions, so this method's catch only sees
			// failures while building the manager or opening the database.
			return addNoti(db, createTime, modifyTime, title, content, refTime, isOn, nosettime, past, future, icon, autoAdd,progress);

		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			try {
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				PubTool.handleException(ex);
			}
		}
		
		// Reached only when the database could not be opened; a failed insert already returns null
		// from the static overload.
		return null;
	}

	
	
	/*
	 * 新增指定的Noti(保留參數)
	 * 
	 * db			SQLiteDatabase的物件
	 * createTime	Noti的建立時間
	 * modifyTime	Noti的修改時間
	 * title		Noti的標題  
	 * content		Noti的內容    
	 * refTime		Noti的參考時間
	 * isOn			Noti是否啟用
	 * nosettime	Noti未設定參考時間時的設定
	 * past			Noti參考時間已過時的設定
	 * future		Noti參考時間未到時的設定
	 * icon			Noti的圖示,負值代表使用預設值
	 * autoAdd		Noti參考時間自動增減的時間
	 * progress		Noti的進度
	 */
	public static Noti addNoti(SQLiteDatabase db, Date createTime, Date modifyTime, String title, String content, Date refTime, boolean isOn, int nosettime, int past, int future, int icon, long autoAdd, long progress) {
		// Works on a database the caller opened and never closes it, so the caller owns the
		// connection and can run several inserts on it.
		try {
			ContentValues cv = new ContentValues( );
			// createTime and modifyTime must not be null: getTime on null throws a
			// NullPointerException, which the catch turns into a null result with no row inserted.
			cv.put("noti_create_time", 	createTime.getTime());
			cv.put("noti_modify_time", 	modifyTime.getTime());
			cv.put("noti_title", 		title);
			cv.put("noti_content", 		content);
			// A null refTime is stored as SQL NULL, which selectNoti maps back to a null Date.
			cv.put("noti_ref_time", 	refTime == null ? null : refTime.getTime());
			// The Boolean is bound as 1 or 0, matching the noti_is_on = 1 test in selectNoti.
			// noti_cust_sort is not written, so the table definition decides its starting value.
			cv.put("noti_is_on", 		isOn );
			cv.put("noti_nosettime", 	nosettime);
			cv.put("noti_past", 		past);
			cv.put("noti_future", 		future);
			cv.put("noti_icon", 		icon);
			cv.put("noti_ref_time_auto_add", autoAdd);
			cv.put("noti_progress", 	progress);
			
			// insertOrThrow throws on a constraint failure instead of returning -1, so id here is
			// always the new row's id.
			long id = db.insertOrThrow("noti", null, cv);
			// The result is built from the arguments, not read back; the custom sort position is
			// given as -1 whatever the table stored.
			return new Noti(
				id, 
				createTime, 
				modifyTime, 
				title, 
				content, 
				refTime,
				isOn,
				nosettime, 
				past,
				future,
				icon,
				-1,
				autoAdd,
				progress);
		} catch (Exception ex) {
			PubTool.handleException(ex);
			return null;
		}
	}
	
	/*
	 * 更新指定的Noti
	 * 
	 * id			Noti的id
	 * title		Noti的標題 
	 * content		Noti的內容   
	 * refTime		Noti的參考時間
	 * isOn			Noti是否啟用
	 * nosettime	Noti未設定參考時間時的設定
	 * past			Noti參考時間已過時的設定
	 * future		Noti參考時間未到時的設定
	 * icon			Noti的圖示,負值代表使用預設值
	 * autoAdd		Noti參考時間自動增減的時間
	 * progress		Noti的進度
	 */
	public Noti updateNoti(long id, String title, String content, Date refTime, boolean isOn, int nosettime, int past, int future, int icon, long autoAdd, long progress) {
		
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Bound parameters carry all values; the creation time is left as is and the modify
			// time becomes now. An id with no row updates nothing and raises no error.
			db.execSQL(
				"UPDATE Noti SET "
					+ "noti_modify_time = ?,"
					+ "noti_title = ?,"
					+ "noti_content = ?,"
					+ "noti_ref_time = ?,"
					+ "noti_is_on = ?,"
					+ "noti_nosettime = ?,"
					+ "noti_past = ?,"
					+ "noti_future = ?,"
					+ "noti_icon = ?,"
					+ "noti_ref_time_auto_add = ?,"
					+ "noti_progress = ? "
					+ "WHERE noti_id = ?;",
					new Object[] { 
							new Date().getTime(), 
							title, 
							content, 
							refTime == null ? null : refTime.getTime(), 
							isOn ? 1:0, 
							nosettime, 
							past, 
							future, 
							icon, 
							autoAdd, 
							progress, 
							id });
			
			// The UPDATE has already committed on its own, so the re-read, made on a second
			// connection while this one is still open, sees the new values; it returns null if the
			// id has no row.
			return selectNotiSingle(id);
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			// These closes sit outside any try, so an exception while closing reaches the caller
			// instead of being logged.
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}

		return null;
	}

	/*
	 * 更新指定的Noti的啟用狀態
	 * 
	 * id			Noti的id
	 * isOn			Noti是否啟用
	 */
	public void updateNoti_isOn(long id, boolean isOn ) {
		
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// The on/off flag is stored as 1 or 0 and the modify time is bumped; nothing is
			// returned, so a caller must re-query to see the row.
			db.execSQL(
				"UPDATE Noti SET "
					+ "noti_modify_time = ?,"
					+ "noti_is_on = ? WHERE noti_id = ?;",
					new Object[] { new Date().getTime(), isOn ? 1:0, id });

		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}
	}

	/*
	 * 更新指定的Noti的自訂排序編號
	 * 
	 * id			Noti的id
	 * custSort		自訂排序編號
	 */
	public void updateNoti_custSort(long id, int custSort ) {
		
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// The sort number is stored as given and the modify time is also set to now, so
			// reordering changes the modify time of every noti that moves.
			db.execSQL(
				"UPDATE Noti SET "
					+ "noti_modify_time = ?,"
					+ "noti_cust_sort = ? WHERE noti_id = ?;",
					new Object[] { new Date().getTime(), custSort, id });

		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}
	}
	
	
	/*
	 * 更新指定的Noti的參考時間
	 * 
	 * id			Noti的id
	 * refTime		Noti的參考時間
	 */
	public Noti updateNoti_refTime(long id, Date refTime) {
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Passing null clears the reference time by storing SQL NULL.
			db.execSQL(
				"UPDATE Noti SET noti_modify_time = ?, noti_ref_time = ? WHERE noti_id = ?;",
				new Object[] { 
					new Date().getTime(), 
					refTime == null ? null : refTime.getTime(),  
					id });
			
			// Re-reads the row after the update; null when the id does not exist or the read
			// fails.
			return selectNotiSingle(id);
			
		} catch (Exception ex) {	
			PubTool.handleException(ex);
		} finally {
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}

		return null;
	}
	
	/*
	 * 更新指定的Noti的進度
	 * 
	 * id			Noti的id
	 * progress		Noti的進度
	 */
	public Noti updateNoti_progress(long id, long progress) {
		SQLiteDatabase db = null;
		DBManager dbManager = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Only progress and modify time change; the rest of the row is kept.
			db.execSQL(
				"UPDATE Noti SET "
				+ "noti_modify_time = ?, "
				+ "noti_progress = ? "
				+ "WHERE noti_id = ?;",
				new Object[] { 
					new Date().getTime(), 
					progress,  
					id });
			
			return selectNotiSingle(id);
			
		} catch (Exception ex) {	
			PubTool.handleException(ex);
		} finally {
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}

		return null;
	}

	/*
	 * 刪除指定的Noti
	 * 
	 * id	Noti的id
	 */
	public void deleteNoti(long id) {
		DBManager dbManager = null;
		SQLiteDatabase db = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Deletes only the noti row; showlog rows keyed by this id stay until deleteShowLog is
			// called for it.
			db.execSQL( "DELETE FROM Noti WHERE noti_id = ? ;", new Object[] { id });
	
		} catch (Exception ex) {
			PubTool.handleException(ex);
		} finally {
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}

	}

	/*
	 * 查詢指定的ShowLog
	 * 
	 * id				showLog的id
	 * notiId			Noti的id
	 * timeAfter		要查詢晚於此時間的Log
	 */
	public List<ShowLog> selectShowLog(long id, long notiId, Date timeAfter){
		// A negative id, a negative notiId and a null timeAfter each mean "no filter", so
		// selectShowLog(-1, -1, null) returns every row, in no set order.
		List<ShowLog> showLogs = new ArrayList<ShowLog>();
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;

		try {

			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();

			String whereId = "1 = 1";
			String whereNotiId = "1 = 1";
			String whereTimeAfter = "1 = 1";

			// Each filter replaces its always-true placeholder only when given, the same pattern
			// selectNoti uses.
			if (id >= 0) {
				whereId = "showlog_id = " + id;
			}

			if (notiId >= 0) {
				whereNotiId = "showlog_noti_id = " + notiId;
			}
			
			if (timeAfter != null) {
				// The comparison is strict: a log whose time equals timeAfter to the millisecond
				// is excluded.
				whereTimeAfter = "showlog_time > " + timeAfter.getTime();
			}

			// Example: notiId 7 and no other filter gives "SELECT * FROM showlog WHERE 1 = 1 AND
			// showlog_noti_id = 7 AND 1 = 1".
			cr = db.rawQuery("SELECT * FROM showlog WHERE " 
					+ whereId  + " AND " 
					+ whereNotiId + " AND "
					+ whereTimeAfter
					+ " ;", null);

			while ( cr.moveToNext() ) {
				showLogs.add
					( new ShowLog (
						cr.getLong(	cr.getColumnIndex("showlog_id")),
						cr.getLong( cr.getColumnIndex("showlog_noti_id")),
						cr.getString(cr.getColumnIndex("showlog_state")),
						new Date(cr.getLong(cr.getColumnIndex("showlog_time"))) 
					)); 
			}
			
			// The debug line records the three filters and how many rows came back.
			PubTool.handleDebug(
					"查詢showlog表,"
						+ "id="+id
						+ ",noti_id="+notiId
						+ ",time_after="+timeAfter
						+ ":筆數="+showLogs.size());
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		}finally{
			
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				PubTool.handleException(ex);
			}
		}
		
		return showLogs;
	}

	/*
	 * 新增或更新指定的ShowLog
	 * 
	 * notiId			Noti的id
	 * state 			Log的狀態
	 */
	public void addOrUpdateShowLog(long notiId, String state) {
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Existence is decided by noti id alone, so the table is handled as one log row per
			// noti.
			cr = db.rawQuery("SELECT 1 FROM showlog WHERE showlog_noti_id = " + notiId + " ;", null);
			// moveToFirst is true when at least one row exists for this noti.
			boolean isExistOri  = cr.moveToFirst();
			
			PubTool.handleDebug(
					"查詢showlog表是否已有資料,"
					+ "noti_id="+notiId
					+ ":"+isExistOri);
			
			if (isExistOri ) {
				
				// The update touches every row with this noti id, writing the new state and the
				// current time as a string of milliseconds; the number of rows changed is only
				// logged.
				int count = db.update("showlog", 
						MyContentValues
						.createInst()
						.myPut("showlog_state", state)
						.myPut("showlog_time", Long.toString(new Date().getTime()))
						.cv(), 
					"showlog_noti_id = ?", 
					new String[] { Long.toString(notiId) });
				
				PubTool.handleDebug(
					 "已更新showlog表,"
						+ "noti_id="+notiId
						+ ",state="+state+","
						+ count
						+ "筆受影響");
				
			}else{//新增
				
				// The insert writes the noti id and time as strings; insertOrThrow throws on
				// failure, which the catch below logs, so the caller gets no sign of it.
				long idx = db.insertOrThrow(
						"showlog", 
						null, 
						MyContentValues
						.createInst()
						.myPut("showlog_noti_id", Long.toString(notiId))
						.myPut("showlog_state", state)
						.myPut("showlog_time", Long.toString(new Date().getTime()))
						.cv());

				PubTool.handleDebug(
					 "已新增showlog表,"
						+ "noti_id="+notiId
						+ ",state="+state
						+ ","
						+ "新增後的主key(showlog_id)="
						+ idx);
				
			}
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		}finally{
			
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				PubTool.handleException(ex);
			}
		}
		
	}
	
	//刪除所有的ShowLog
	public void deleteAllShowLog(){
		// -1 makes deleteShowLog pass a null where clause, which clears the whole table.
		deleteShowLog(-1L);
	}
	
	/*
	 * 刪除指定的ShowLog
	 * 
	 * notiId			Noti的id
	 */
	public void deleteShowLog( long notiId) {
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		
		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();

			String where = null;
			String[] whereArgs = null;
			
			// With a null clause and null arguments SQLiteDatabase.delete removes every row;
			// deleteShowLog(7) instead uses "showlog_noti_id = ?" bound to "7".
			if (notiId >= 0) {
				where = "showlog_noti_id = ?";
				whereArgs = new String[]{ Long.toString(notiId) };
			}
			
			// The count of deleted rows is only logged.
			int count = db.delete("showlog", where, whereArgs);
			
			PubTool.handleDebug("已刪除showlog表,"
					+ "noti_id="+notiId+","
					+ count 
					+ "筆被影響...");
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		}finally{
		
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
			
		}
		
	}
	
	/*
	 * 新增自訂圖示
	 * 
	 * img	圖片
	 * flag	圖片的Flag
	 */
	public CustomIcon insertCustomIconOrThrow(byte[] img,int flag){
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();

			// Reads the highest icon id in use, or no row when the table is empty.
			cr = db.rawQuery("SELECT custicon_icon_id FROM custicon ORDER BY custicon_icon_id DESC LIMIT 1;", null);
			boolean haveOne = cr.moveToNext();
			
			// Example: if the highest id is 10004 the new icon gets 10005; an empty table starts
			// at 10000. Ids below the maximum freed by deletes are not reused, but deleting the
			// top id lets it be handed out again.
			int nextIconId = haveOne ? cr.getInt(0) + 1 : 10000;//default: 10000

			ContentValues cv = new ContentValues();
			cv.put("custicon_icon_id", nextIconId);
			cv.put("custicon_img", img);
			cv.put("custicon_flag", flag);
			// The row id from the insert becomes the first CustomIcon value, separate from the
			// icon id used to refer to the icon elsewhere.
			long insertRowId = db.insertOrThrow("custicon", null, cv);
			
			return new CustomIcon(insertRowId, nextIconId, img, flag);
			
		} catch (Exception ex) {
			// Only unchecked exceptions can leave the try, so Java's precise rethrow lets the same
			// exception pass to the caller with no throws clause; finally still closes everything
			// first.
			throw ex;
		} finally {
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			}catch (Exception ex) {
				throw ex;
			}
		}
	}
	
	/*
	 * 更新自訂圖示
	 * 
	 * iconId	圖片的id
	 * img		圖片
	 * flag		圖片的Flag
	 */
	public CustomIcon updateCustomIconOrThrow(int iconId, byte[] img, int flag){
		DBManager dbManager = null;
		SQLiteDatabase db = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Rows are matched by icon id, not row id; an id that matches nothing is not an error.
			db.execSQL(
				"UPDATE custicon SET custicon_img = ? , custicon_flag = ? WHERE custicon_icon_id = ? ;", 
				new Object[]{ img, flag, iconId });
			
		}catch (Exception ex) {
			throw ex;
		}finally {
			
			try {
				if (db != null)
					db.close();
				if (dbManager!= null)
					dbManager.close();
			}catch (Exception ex) {
				throw ex;
			}
			
		}
		
		// Reads back after this method's connection is closed; the result is null when no icon has
		// this id.
		return selectCustomIconOrThrow(iconId);
	}
	
	/*
	 * 查詢自訂圖示
	 * 
	 * iconId	圖片的id
	 */
	public CustomIcon selectCustomIconOrThrow(int iconId){
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();
			
			// The icon id is placed in the SQL text inside quotes.
			cr = db.rawQuery(
				"SELECT * FROM custicon WHERE custicon_icon_id = '"  +iconId + "';", 
				null);
			
			// Only the first matching row is used; no match returns null instead of throwing,
			// despite the OrThrow suffix, which here covers database errors.
			if ( cr.moveToNext()) {
				return new CustomIcon(
					cr.getLong(cr.getColumnIndex("custicon_id")),
					cr.getInt(cr.getColumnIndex("custicon_icon_id")),
					cr.getBlob(cr.getColumnIndex("custicon_img")),
					cr.getInt(cr.getColumnIndex("custicon_flag"))); 
			}
			else{
				return null;
			}
			
		} catch (Exception ex) {
			throw ex;
		}finally{
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			}catch (Exception ex) {
				throw ex;
			}
		}
	}

	/*
	 * 查詢自訂圖示的Flag
	 * 
	 * iconId	圖片的id
	 */
	public int selectCustomIconFlagOrThrow(int iconId){
		
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try{
			
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();
			
			cr = db.rawQuery(
				"SELECT custicon_flag FROM custicon WHERE custicon_icon_id = '"  +iconId + "';", 
				null);
			
			if ( cr.moveToNext()) {
				return cr.getInt(cr.getColumnIndex("custicon_flag")); 
			}
			
			// A missing icon is reported by throwing; the catch below passes this same
			// RuntimeException on to the caller.
			throw new RuntimeException("selectCustomIconFlagOrThrow error : not found iconId = " + iconId);
			
		} catch (Exception ex) {
			throw ex;
		}finally{
			
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				throw ex;
			}
		}
		
	}

	/*
	 * 查詢自訂圖示的所有id
	 */
	public List<Integer> selectCustomIconIconIdListOrThrow(){
		
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try{
			
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();
			
			// The query has no placeholders, so an empty argument array is passed.
			cr = db.rawQuery(
				"SELECT custicon_icon_id FROM custicon;", 
				new String[] {});
		
			List<Integer> list = new ArrayList<Integer>();
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop
			// never runs and an empty list is returned.
			cr.moveToFirst();
			while(!cr.isAfterLast()) {
				list.add(cr.getInt(0));
				cr.moveToNext();
			}
			
			return list;
			
		} catch (Exception ex) {
			throw ex;
		}finally{
			
			try {
				if (cr != null)
					cr.close();
				if (db != null)
					db.close();
				if (dbManager != null)
					dbManager.close();
			} catch (Exception ex) {
				throw ex;
			}
		}
		
	}
	
	/*
	 * 刪除自訂圖示
	 * 
	 * iconId	圖片的id
	 */
	public void deleteCustomIconOrThrow(int iconId){
		DBManager dbManager = null;
		SQLiteDatabase db = null;

		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			// Notis using this icon are set back to -1, which addNoti's notes treat as the default
			// icon, before the icon row goes, so no noti keeps an id that no longer exists.
			db.execSQL("UPDATE noti SET noti_icon = ? WHERE noti_icon = ? ;", new Object[]{ -1, iconId});
			
			// The two statements are not in one transaction: if this delete fails, the notis
			// already switched to -1 stay switched and the exception reaches the caller.
			db.execSQL("DELETE FROM custicon WHERE custicon_icon_id = ? ;", new Object[]{iconId});
			
		} catch (Exception ex) {
			throw ex;
		}finally {
			
			try {
				if (db != null)
					db.close();
				if (dbManager!= null)
					dbManager.close();
			} catch (Exception ex) {
				throw ex;
			}
			
		}
	}
	
	
	public String getDbConfig_ICONS_OTHER_INFO( ){
		// This pair keeps ICONS_OTHER_INFO in the database config table; the stored value, null
		// when absent, is passed through PubTool.GetEmptyStrIfNullOrOri.
		return PubTool.GetEmptyStrIfNullOrOri(getConfigFromDb("ICONS_OTHER_INFO"));
	}

	public void putDbConfig_ICONS_OTHER_INFO(String val){
		// Writes through putConfigToDb, which inserts the key the first time and updates it after
		// that.
		putConfigToDb("ICONS_OTHER_INFO", val);
	}
	
	
	/**
	 * Returns config_value of the first row for the key, or null when the key is absent or the
	 * query fails.
	 */
	private String getConfigFromDb(String key) {
		String ret = null;
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getReadableDatabase();
			
			// The key is bound as a parameter rather than joined into the SQL text.
			cr = db.rawQuery("SELECT * FROM config WHERE config_key = ? ", new String[]{ key });
			
			if ( cr.moveToFirst() ) {
				ret = cr.getString(cr.getColumnIndex("config_value"));
			}
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		}finally{
			
			if (cr != null)
				cr.close();
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}
		
		return ret;
	}
	
	/**
	 * Upsert in two steps: look the key up, then UPDATE when found or INSERT otherwise; the two
	 * steps are separate statements.
	 */
	private void putConfigToDb(String key,String value) {
		DBManager dbManager = null;
		SQLiteDatabase db = null;
		Cursor cr = null;
		
		try {
			dbManager = new DBManager(internalDataDirPath, context);
			db = dbManager.getWritableDatabase();
			
			cr = db.rawQuery("SELECT * FROM config WHERE config_key = ? ", new String[]{ key });
			
			// getCount forces the lookup to run and tells whether the key already has a row.
			if ( cr.getCount( ) > 0 ) {
				db.execSQL("UPDATE config SET config_value = ? WHERE config_key = ?;", new Object[]{ value, key });
			}
			else {
				db.execSQL("INSERT INTO config(config_key,config_value) VALUES (?,?);",new Object[]{ key, value });
			}
			
		} catch (Exception ex) {
			PubTool.handleException(ex);
		}finally{
			
			if (cr != null)
				cr.close();
			if (db != null)
				db.close();
			if (dbManager != null)
				dbManager.close();
		}
	
	}

	/**
	 * SORT defaults to 1 when no value is stored.
	 */
	public static int getConfig_SORT(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("SORT", 1); 
	}
	
	public static void putConfig_SORT(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Only non-default values are kept: putConfig_SORT(ctx, 1) removes the key and the getter
		// returns 1 from its default, while 3 is stored as 3. Changing the getter's default
		// therefore also changes it for users who picked the old default.
		if (val == 1)
			editor.remove("SORT");
		else
			editor.putInt("SORT", val);
		
		editor.commit();
	}

	/**
	 * Repairs an old value stored under a different type before reading, so the getLong below does
	 * not throw.
	 */
	public static long getConfig_FIRST_RUN_SHOW_HELP(Context context){
		
		//舊版的Config相容處理
		chgTypeConfig_FIRST_RUN_SHOW_HELP(context);
		
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		//load from local
		long ret = sp.getLong("FIRST_RUN_SHOW_HELP", Tool.defaultQueryStartDateMin.getTime());
		
		PubTool.handleDebug("FIRST_RUN_SHOW_HELP: get: " + new Date(ret));
		
		return ret;
	}

	/**
	 * Unlike most setters this one always stores the value, even when it equals the default.
	 */
	public static void putConfig_FIRST_RUN_SHOW_HELP(Context context,long val){
		//舊版的Config相容處理
		chgTypeConfig_FIRST_RUN_SHOW_HELP(context);
		
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("FIRST_RUN_SHOW_HELP", val);
		editor.commit();
		
		PubTool.handleDebug("FIRST_RUN_SHOW_HELP: save to " + new Date(val));
	}

	/*歷史性相容*/
	private static void chgTypeConfig_FIRST_RUN_SHOW_HELP(Context context){
		// One editor is created up front and used by both repair paths below.
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Nothing happens when the key is absent; the getter's default covers that case.
		if ( sp.contains("FIRST_RUN_SHOW_HELP") ){
			try {
				// getLong throws ClassCastException when the stored value has another type; the
				// value itself is discarded, only the type is probed.
				try {
					//試試看是不是long
					sp.getLong("FIRST_RUN_SHOW_HELP", 0);
				}
				//如果不是long,就當作boolean
				catch(java.lang.ClassCastException ex){
					
					PubTool.handleException(ex,false);
					
					// The old boolean is read only for the debug line; whatever it was, it is
					// replaced by the same default time the getter uses.
					boolean oriVal = sp.getBoolean("FIRST_RUN_SHOW_HELP", false);
					long newVal = Tool.defaultQueryStartDateMin.getTime();
					editor.putLong("FIRST_RUN_SHOW_HELP",newVal);
					editor.commit();
					
					PubTool.handleDebug("FIRST_RUN_SHOW_HELP: chg boolean(" + oriVal + ") to long:" + new Date(newVal));
					
				}
			} catch (Exception ex) {
				// Any other exception, including one thrown inside the ClassCastException handler,
				// removes the key so the getter falls back to its default.
				PubTool.handleException(ex);
				//其他奇怪的錯誤,直接刪除
				editor.remove("FIRST_RUN_SHOW_HELP");
				editor.commit();
				
				PubTool.handleDebug("FIRST_RUN_SHOW_HELP: delete key");
			}
			
		}
		
	}
	
	public static int getConfig_COLOR_DEFAULT_PAST(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Each of the three color settings defaults to its Tool constant, and each setter removes
		// its key when given that constant.
		return sp.getInt("COLOR_DEFAULT_PAST", Tool.DEFAULT_COLOR_PAST); 
	}
	
	public static void putConfig_COLOR_DEFAULT_PAST(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Storing the default color removes the key, so a later change to the Tool constant also
		// reaches users who chose the old default.
		if (val == Tool.DEFAULT_COLOR_PAST)
			editor.remove("COLOR_DEFAULT_PAST");
		else
			editor.putInt("COLOR_DEFAULT_PAST", val);
		
		editor.commit();
	}
	
	public static int getConfig_COLOR_DEFAULT_FUTURE(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("COLOR_DEFAULT_FUTURE", Tool.DEFAULT_COLOR_FUTURE); 
	}
	
	public static void putConfig_COLOR_DEFAULT_FUTURE(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (val == Tool.DEFAULT_COLOR_FUTURE)
			editor.remove("COLOR_DEFAULT_FUTURE");
		else
			editor.putInt("COLOR_DEFAULT_FUTURE", val);
		
		editor.commit();
	}

	public static int getConfig_COLOR_DEFAULT_NOSETTIME(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("COLOR_DEFAULT_NOSETTIME", Tool.DEFAULT_COLOR_NOSETTIME); 
	}
	
	public static void putConfig_COLOR_DEFAULT_NOSETTIME(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val == Tool.DEFAULT_COLOR_NOSETTIME)
			editor.remove("COLOR_DEFAULT_NOSETTIME");
		else
			editor.putInt("COLOR_DEFAULT_NOSETTIME", val);

		editor.commit();
	}

	
	//不使用
	@Deprecated
	public static String getConfig_ICONS_OTHER_INFO(Context context){
		// Preference copy of ICONS_OTHER_INFO, separate from the database-backed pair above;
		// returns an empty string when absent.
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("ICONS_OTHER_INFO", "");
	}

	@Deprecated
	public static void putConfig_ICONS_OTHER_INFO(Context context,String val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// A null or empty value removes the key instead of storing it.
		if ( PubTool.GetEmptyStrIfNullOrOri(val).equals("") ) {
			editor.remove("ICONS_OTHER_INFO");
		}
		else {
			editor.putString("ICONS_OTHER_INFO", val);
		}
		
		editor.commit();
	}

	
	public static boolean getConfig_SORT_STATUSBAR_NOTI(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// This and most boolean flags below default to false and keep the key only while the value
		// is true.
		return sp.getBoolean("SORT_STATUSBAR_NOTI", false);
	}
	public static void putConfig_SORT_STATUSBAR_NOTI(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("SORT_STATUSBAR_NOTI");
		}
		else {
			editor.putBoolean("SORT_STATUSBAR_NOTI", val);
		}
		
		editor.commit();
	}
	
	public static int getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(Context context){
		
		// The minimum is computed on every call from the device's build strings.
		int tmpVal = getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME_default_and_minimum();
		
		// The stored value is raised to the minimum: on a device whose minimum is 3, a stored 2
		// reads as 3, and a missing key reads as 3.
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		/* 已設定的值不得小於預設的最小值 */
		return Math.max(sp.getInt("REFRESH_STATUSBAR_NOTI_MIN_TIME",tmpVal), tmpVal);
	}
	public static void putConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME(
			Context context,int val){
		
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		//不得小於最小值
		val = Math.max(val, getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME_default_and_minimum());
		
		if ( val == getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME_default_and_minimum() ) {
			editor.remove("REFRESH_STATUSBAR_NOTI_MIN_TIME");
		}
		else {
			editor.putInt("REFRESH_STATUSBAR_NOTI_MIN_TIME", val);
		}
		editor.commit();
	}
	
	public static int getConfig_REFRESH_STATUSBAR_NOTI_MIN_TIME_default_and_minimum(){
		// 1 for most devices; 3 only when manufacturer, model and device strings all equal the
		// specific values tested below.
		int ret = 1;
		//realme RMX1921
		if ( Build.MANUFACTURER.equals("realme")
				&&	Build.MODEL.equals("RMX1921") 
				&&	Build.DEVICE.equals("RMX1921")){
			ret = 3;
		}
		return ret;
	}
	
	public static long getConfig_SYNC_TO_CAL_ID(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// -1 means no value stored; the setter removes the key when given -1.
		return sp.getLong("SYNC_TO_CAL_ID", -1L);
	}
	public static void putConfig_SYNC_TO_CAL_ID(Context context,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val == -1L) {
			editor.remove("SYNC_TO_CAL_ID");
		}
		else {
			editor.putLong("SYNC_TO_CAL_ID", val);
		}
		
		editor.commit();
	}
	
	
	public static boolean getConfig_AUTO_SYNC_TO_CAL(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean("AUTO_SYNC_TO_CAL", false);
	}
	public static void putConfig_AUTO_SYNC_TO_CAL(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("AUTO_SYNC_TO_CAL");
		}
		else {
			editor.putBoolean("AUTO_SYNC_TO_CAL", val);
		}
		
		editor.commit();
	}
	
	public static boolean getConfig_GDRIVE_AUTO_BACKUP(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean("GDRIVE_AUTO_BACKUP", false);
	}
	public static void setConfig_GDRIVE_AUTO_BACKUP(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("GDRIVE_AUTO_BACKUP");
		}
		else {
			editor.putBoolean("GDRIVE_AUTO_BACKUP", val);
		}
		
		editor.commit();
	}
	
	public static String getConfig_GDRIVE_AUTO_BACKUP_CODE(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("GDRIVE_AUTO_BACKUP_CODE", "");
	}
	public static void setConfig_GDRIVE_AUTO_BACKUP_CODE(Context context,String val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Always stores the string, even an empty one; the getter also returns an empty string
		// when the key is absent.
		editor.putString("GDRIVE_AUTO_BACKUP_CODE", val);
		editor.commit();
	}
	
	public static String getConfig_VERSION_NEWS(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("VERSION_NEWS", "");
	}
	public static void setConfig_VERSION_NEWS(Context context,String val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Always stores the value; the getter's default is an empty string.
		editor.putString("VERSION_NEWS", val);
		editor.commit();
	}
	
	public static int getConfig_TIME_FORMAT_MAIN_PAGE(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// The main-page format defaults to 0, the notification format below to 1; each setter
		// removes its key only for its own default.
		return sp.getInt("TIME_FORMAT_MAIN_PAGE", 0);
	}
	public static void putConfig_TIME_FORMAT_MAIN_PAGE(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val == 0) {
			editor.remove("TIME_FORMAT_MAIN_PAGE"); 
		}
		else {
			editor.putInt("TIME_FORMAT_MAIN_PAGE", val);
		}
		editor.commit();
	}
	
	public static int getConfig_TIME_FORMAT_NOTI(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Default 1, matching the value for which putConfig_TIME_FORMAT_NOTI removes the key.
		return sp.getInt("TIME_FORMAT_NOTI", 1);
	}
	public static void putConfig_TIME_FORMAT_NOTI(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val == 1) {
			editor.remove("TIME_FORMAT_NOTI"); 
		}
		else {
			editor.putInt("TIME_FORMAT_NOTI", val);
		}
		editor.commit();
	}
	

	public static boolean getConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to true, so the setter keeps the key only while the value is false, the
		// opposite of the false-default flags.
		return sp.getBoolean("ADD_NEW_NOTI_DEFAULT_ONOFF", true);
	}
	public static void setConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val) {
			editor.remove("ADD_NEW_NOTI_DEFAULT_ONOFF"); 
		}
		else {
			editor.putBoolean("ADD_NEW_NOTI_DEFAULT_ONOFF", val);
		}
		editor.commit();
	}
	
	//紀錄進度
	public static long getConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// -1 means no default progress; the setter removes the key for -1.
		return sp.getLong("ADD_NEW_NOTI_DEFAULT_PROGRESS", -1L);
	}
	public static void setConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(Context context,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val == -1L) {
			editor.remove("ADD_NEW_NOTI_DEFAULT_PROGRESS");
		}
		else {
			editor.putLong("ADD_NEW_NOTI_DEFAULT_PROGRESS", val);
		}
		
		editor.commit();
	}
	
	
	public static int getConfig_ADD_NEW_NOTI_DEFAULT_ICON(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// -1 means no default icon is stored; the setter removes the key for -1.
		return sp.getInt("ADD_NEW_NOTI_DEFAULT_ICON", -1);
	}
	public static void setConfig_ADD_NEW_NOTI_DEFAULT_ICON(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val == -1) {
			editor.remove("ADD_NEW_NOTI_DEFAULT_ICON");
		}
		else {
			editor.putInt("ADD_NEW_NOTI_DEFAULT_ICON", val);
		}
		
		editor.commit();
	}
	
	public static int getConfig_ADD_NEW_NOTI_DEFAULT_TIME(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Default 0; the setter removes the key for 0 and stores any other number.
		return sp.getInt("ADD_NEW_NOTI_DEFAULT_TIME", 0 );
	}
	public static void putConfig_ADD_NEW_NOTI_DEFAULT_TIME(Context context,int val){
		
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val == 0) {
			editor.remove("ADD_NEW_NOTI_DEFAULT_TIME"); 
		}
		else {
			editor.putInt("ADD_NEW_NOTI_DEFAULT_TIME", val);
		}
		editor.commit();
	}
	
	
	//不使用了
	@Deprecated
	public static long getConfig_ALARMRECEIVER_TICK_REALLY_WORK_TIME(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to 0 when absent; the setter removes the key for 0.
		return sp.getLong("ALARMRECEIVER_TICK_REALLY_WORK_TIME", 0);
	}
	//不使用了
	@Deprecated
	public static void setConfig_ALARMRECEIVER_TICK_REALLY_WORK_TIME(Context context,boolean isCommit,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val == 0) {
			editor.remove("ALARMRECEIVER_TICK_REALLY_WORK_TIME"); 
		}
		else {
			editor.putLong("ALARMRECEIVER_TICK_REALLY_WORK_TIME", val);
		}
		
		
		// commit writes synchronously and reports success, apply queues the write in the
		// background; the caller picks which with isCommit.
		if ( isCommit ) {
			editor.commit();
		}else {
			editor.apply();
		}
		
	}
	
	
	//完全相同的被識別的Alarm的noti id Alarm的時間差不能太短
	public static boolean getConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean("SHOW_SAME_NOTI_ID_TIME_TOO_SHORT", false);
	}
	//完全相同的被識別的Alarm的noti id Alarm的時間差不能太短
	public static void setConfig_SHOW_SAME_NOTI_ID_TIME_TOO_SHORT(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("SHOW_SAME_NOTI_ID_TIME_TOO_SHORT"); 
		}
		else {
			editor.putBoolean("SHOW_SAME_NOTI_ID_TIME_TOO_SHORT", val);
		}
		
		editor.commit();
		
	}


	//離開APP時是否顯示確認
		public static boolean getConfig_SHOW_EXIT_APP_CONFIRM(Context context){
			SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
			// Defaults to true, so only false is ever stored.
			return sp.getBoolean("SHOW_EXIT_APP_CONFIRM", true); //default true
		}
		
		//離開APP時是否顯示確認
		public static void setConfig_SHOW_EXIT_APP_CONFIRM(Context context,boolean val){
			SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			if ( val ) {
				editor.remove("SHOW_EXIT_APP_CONFIRM"); 
			}
			else {
				editor.putBoolean("SHOW_EXIT_APP_CONFIRM", val);
			}
			
			editor.commit();
		}
	
	
	public static long getConfig_NO_AD_DEADLINE(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// An absent key falls back to getDefVal_NO_AD_DEADLINE, which returns 0.
		return sp.getLong("NO_AD_DEADLINE", getDefVal_NO_AD_DEADLINE(context));
	}
	
	public static void setConfig_NO_AD_DEADLINE(Context context,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
			// Always stores the value, with no removal for the default.
			editor.putLong("NO_AD_DEADLINE", val);
		editor.commit();
	}
	
	//取得是否自動同步到GOOGLE DRIVE(VIP版)
	public static boolean getConfig_AUTO_SYNC_WITH_GDRIVE_VIP(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", false);
	}
	
	// 設定是否自動同步到GOOGLE DRIVE(VIP版)
	public static void setConfig_AUTO_SYNC_WITH_GDRIVE_VIP(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("AUTO_SYNC_WITH_GDRIVE_VIP"); 
		}
		else {
			editor.putBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", val);
		}
		
		editor.commit();
		
	}
	
	
	//是否自動產生不重複的檔名
	public static boolean getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to true; the setter stores only false.
		return sp.getBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", true);
	}
	
	//是否自動產生不重複的檔名
	public static void setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (val) {
			editor.remove("AUTO_CREATE_NODUPLICATE_FILE_NAME"); 
		}
		else {
			editor.putBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", val);
		}
		
		editor.commit();
	}
	
	
	//設定是否顯示上下按鈕-自訂排序用
	public static boolean getSettingShowCustSortButtons(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to false; the setter stores only true.
		return sp.getBoolean("SHOW_CUST_SORT_BUTTONS", false);
	}
	
	//設定是否顯示上下按鈕-自訂排序用
	public static void setSettingShowCustSortButtons(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (!val) {
			editor.remove("SHOW_CUST_SORT_BUTTONS"); 
		}
		else {
			editor.putBoolean("SHOW_CUST_SORT_BUTTONS", val);
		}
		
		editor.commit();
	}
	
	
	//真正的預設值
	private static long getDefVal_NO_AD_DEADLINE(Context context){
		// The context is not used; the default is always 0.
		return 0;
	}

	//狀態列的設定Ongoing.
	//未設定時,預設值依首次安裝時間與手機廠牌決定
	public static boolean getConfig_NOTI_ONGOING(Context context){
		
		// Starts as false; an install time that lands in neither branch below keeps that value.
		boolean ret = false;
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		
		// First install time of the app from PubTool, with 0 as the fallback.
		long firstInstallTime = PubTool.getFirstInstallAppTime(context,0L);
		// Two fixed dates from PubTool.createDateUsePool bound a window of install times that get
		// special treatment.
		long dangerStartTime = PubTool.createDateUsePool(2020, 3, 12).getTime();
		long dangerEndTime = PubTool.createDateUsePool(2020, 5, 29).getTime();
		
		// Installs before the window's start default to true.
		if ( firstInstallTime < dangerStartTime ) {
			ret = true;
		} else if ( dangerStartTime > firstInstallTime || firstInstallTime >= dangerEndTime ) {
			
			// This branch is reached for installs at or after the window's end; installs inside
			// the window keep the false default.
			boolean hasDanger = false;
			
			/*判斷手機廠牌*/
			try {
				String myAndroidDeviceName = Build.MANUFACTURER ;
				myAndroidDeviceName = myAndroidDeviceName.trim() ;

				// The manufacturer string is trimmed and compared case-insensitively against a
				// fixed list of four names; a match gives a default of false, any other name gives
				// true.
				if ( myAndroidDeviceName.equalsIgnoreCase("Oppo") 
					||	myAndroidDeviceName.equalsIgnoreCase("Huawei")
					||	myAndroidDeviceName.equalsIgnoreCase("Vivo")
					||	myAndroidDeviceName.equalsIgnoreCase("Xiaomi")
					){
					hasDanger = true;
				}
			}
			catch( Exception ex ){
				// If reading the manufacturer fails the error is logged, hasDanger stays false and
				// the default becomes true.
				PubTool.handleException(Tool.DefaultLogTag,ex);
			}
			
			ret = !hasDanger;
		}
		
		// A stored value always wins over the computed default.
		return sp.getBoolean("NOTI_ONGOING", ret);
	}
	
	//狀態列的設定Ongoing.
	public static void setConfig_NOTI_ONGOING(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Always stores the value, so once set, install time and manufacturer no longer affect the
		// result.
		editor.putBoolean("NOTI_ONGOING", val);
		editor.commit();
		
	}
	
	//用來控制離開前是否顯示意見回饋(型別不符時會移除舊值)
	public static boolean getConfigShowFeedBackBeforeExit(Context context){
		
		boolean ret = false;
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		try{
			// getBoolean throws ClassCastException when the key holds another type.
			ret = sp.getBoolean("SHOW_FEEDBACK_BEFORE_EXIT", true);
		}catch(ClassCastException ex){
			
			PubTool.handleException(ex, false);
			
			//migration
			SharedPreferences.Editor editor = sp.edit();
			// The value of the wrong type is removed and the key is read again, which now gives
			// the default true.
			editor.remove("SHOW_FEEDBACK_BEFORE_EXIT");
			editor.commit();
			ret = sp.getBoolean("SHOW_FEEDBACK_BEFORE_EXIT", true);
			
		}
		
		return ret;
	}
	
	//用來控制離開前是否顯示意見回饋
	public static void putConfigShowFeedBackBeforeExit(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val ) {
			editor.remove("SHOW_FEEDBACK_BEFORE_EXIT"); 
		}
		else {
			editor.putBoolean("SHOW_FEEDBACK_BEFORE_EXIT", val);
		}
		editor.commit();
	}
	
	//返回鍵按下的次數(型別不符時會移除舊值)
	public static int getConfigBackPressedCount(Context context){
		
		int ret = 0;
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		try{
			// getInt throws ClassCastException when the key holds another type; here the error is
			// not logged.
			ret = sp.getInt("BACK_PRESSED_COUNT", 0);
		}catch(ClassCastException ex){
			
			//migration
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("BACK_PRESSED_COUNT");
			editor.commit();
			// After removal the re-read gives the default 0.
			ret = sp.getInt("BACK_PRESSED_COUNT", 0);
			
		}
		
		return ret;
	}
	
	//返回鍵按下的次數
	public static void putConfigBackPressedCount(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// The count is always stored, including 0.
		editor.putInt("BACK_PRESSED_COUNT",val);
		editor.commit();
	}
	
	
	/*自訂圖示的品質設定*/
	public static int getConfig_CUST_ICON_QUALITY(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Default 0; the setter removes the key for 0.
		return sp.getInt("CUST_ICON_QUALITY", 0);
	}
	
	/*自訂圖示的品質設定*/
	public static void setConfig_CUST_ICON_QUALITY(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val == 0) {
			editor.remove("CUST_ICON_QUALITY"); 
		}
		else {
			editor.putInt("CUST_ICON_QUALITY", val);
		}
		
		editor.commit();
	}
	
	@Deprecated
	public static long getConfig_USE_TIME_FROM_LAST_PAD(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to 0; the setter removes the key for 0.
		return sp.getLong("USE_TIME_FROM_LAST_PAD", 0);
	}
	
	@Deprecated
	public static void setConfig_USE_TIME_FROM_LAST_PAD(Context context,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( val == 0) {
			editor.remove("USE_TIME_FROM_LAST_PAD"); 
		}
		else {
			editor.putLong("USE_TIME_FROM_LAST_PAD", val);
		}
		
		editor.commit();
	}
	
	/**這裡不檢查值是否有效*/
	public static void setConfig_APP_THEME(Context context,int val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Any non-zero int is stored as given; 0 removes the key, matching the getter's default.
		if ( val == 0) {
			editor.remove("APP_THEME"); 
		}
		else {
			editor.putInt("APP_THEME", val);
		}
		
		editor.commit();
	}
	
	public static int getConfig_APP_THEME(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("APP_THEME", 0);
	}
	
	public static boolean getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to false; the setter stores only true.
		return sp.getBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", false);
	}
	
	public static void setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context context,boolean val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if ( !val ) {
			editor.remove("GDRIVE_AUTO_BACKUP_ONLY_IN_BG"); 
		}
		else {
			editor.putBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", val);
		}
		
		editor.commit();
	}
	
	//記錄自動延長逾時的刷新時間
	public static long getConfig_REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Defaults to 0; the setter always stores the value it is given.
		return sp.getLong("REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME", 0);
	}
	
	//記錄自動延長逾時的刷新時間
	public static void setConfig_REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME(Context context,long val){
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putLong("REFRESH_FOR_AUTO_TIMEOUT_EXTENSION_TIME", val);
		editor.commit();
	}
	
	
}
