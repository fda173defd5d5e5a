/*
 * Wraps one SQLiteDatabase for the app's device list and call log. The Context constructor opens
 * Bell.db through DBHelper, which either creates both tables at schema version 4 or walks older
 * files forward with ALTER TABLE steps; the path constructor opens an existing file directly. The
 * query methods run raw SQL, copy cursor rows into HashMaps keyed by column name or pull single
 * fields with defaults, and close each cursor before returning. Once close has released db and
 * helper, the instance must not be used again.
 */
package com.selrivel.philipswelcomeeye.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBService {

	private final static String TAG = "DBService";

	private DBHelper helper = null;
	private SQLiteDatabase db = null;

	private int count = 0;

	/**
	 * getWritableDatabase runs DBHelper.onCreate or onUpgrade before returning, so the schema is
	 * current once the constructor ends.
	 */
	public DBService(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Opens read-write without creating the file, since this flag adds no create bit; helper stays
	 * null, which close tolerates.
	 */
	public DBService(String dbPath) {
		db = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void executeSQL(String sql) {
		db.execSQL(sql);
	}

	public void executeSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	/**
	 * The caller owns the returned cursor and must close it; every query helper below does so
	 * itself.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Fields are set to null after closing, so a second close does nothing, but any later
	 * executeSQL or query would dereference a null db.
	 */
	public void close() {
		if (null != db) {
			db.close();
			db = null;
		}
		if (null != helper) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * Releases the connection if the object is collected without close having been called.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// Version 4 is the value compared against newVersion in onUpgrade; raising it requires
			// a matching branch there.
			super(context, "Bell.db", null, 4);
		}

		/**
		 * Fresh installs get the full version-4 layout in one step, so the upgrade helpers run
		 * only for files created with versions 1 to 3.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			String tb_device = "CREATE TABLE IF NOT EXISTS [tb_device] ("
					+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," // id
					+ "[_name] VARCHAR2(32)," // 设备名称
					+ "[_gid] VARCHAR2(32),"
					+ "[_ip] VARCHAR2(64)," // ip地址
					+ "[_port] INTEGER," // 端口号
					+ "[_username] VARCHAR2(32)," // 用户名
					+ "[_passwd] VARCHAR2(32)," // 密码
					+ "[_channels] INTEGER," // 摄像头数目
					+ "[_alarmSW] INTEGER," // 报警开关顺序表
					+ "[_alarmCount] INTEGER," // 报警次数
					+ "[_validation] INTEGER," // 报警生效选择
					+ "[_status] INTEGER," // 设备连接标识 1:online 0:offline
					+ "[_version] VARCHAR2(8)," + "[_type] VARCHAR2(8),"
					+ "[_descrip] VARCHAR2(128)," + "[_reserve1] VARCHAR2(32),"
					+ "[_delay_time] VARCHAR2(32)," // 开锁时间
					+ "[_seekbar_position] INTEGER," // 拉竿的bar
					+ "[_unlock_time] LONG,"
					+ "[_reserve2] VARCHAR2(32)," + "[_reserve3] INTEGER,"
					+ "[_reserve4] INTEGER" + " )";
			db.execSQL(tb_device);

			// Includes _channelId, _accept_or_refuse_time and the user and reserve columns that
			// the upgrade steps add to older files, so both paths end with the same layout.
			String tb_call_log = "CREATE TABLE IF NOT EXISTS [tb_call_log] ("
					+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," + // id
					"[_name] VARCHAR2(32)," + // 设备名称
					"[_gid] VARCHAR2(32)," + "[_date] VARCHAR2(32),"
					+ "[_is_call_in] INTEGER, " + "[_is_refuse] INTEGER,"
					+ "[_file_name] VARCHAR2(32), " + "[_channelId] INTEGER, "
					+ "[_accept_or_refuse_time] VARCHAR2(32), "
					+ "[_username] VARCHAR2(32), " + "[_passwd] VARCHAR2(32), "
					+ "[_reserve1] VARCHAR2(32), " + "[_reserve2] VARCHAR2(32), "
					+ "[_reserve3] INTEGER" + ")";
			db.execSQL(tb_call_log);
		}

		/**
		 * Each branch chains the steps needed from oldVersion: old 1 to new 4 runs 1to2, then
		 * 2to3, then the version-4 column additions, while old 3 to new 4 runs only the additions.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (2 == newVersion) {
				upGradeDbVersion1to2(db);
			} else if (3 == newVersion) {
				if (1 == oldVersion) {
					upGradeDbVersion1to2(db);
				}
				upGradeDbVersion2to3(db);
			} else if (4 == newVersion) {
				if (1 == oldVersion) {
					upGradeDbVersion1to2(db);
					upGradeDbVersion2to3(db);
				} else if (2 == oldVersion) {
					upGradeDbVersion2to3(db);
				}
				// This catch also covers toTableCallLogsInsertColumn5, which has no handler of its
				// own; if one of its ALTERs fails, the later ones are skipped and onUpgrade still
				// returns normally.
				try {
					Log.i(TAG, "onUpgrade()");
					toTableDevicesInsertColumn3(db);
					toTableCallLogsInsertColumn5(db);
				} catch (SQLException e) {
					Log.e(TAG, "Exception upgrading from version 3 to version 4");
				}
			}
		}

		private void dropTable(SQLiteDatabase db, String tableName) {
			db.execSQL("drop table if exists " + tableName);

		}
	}

	/**
	 * Each step catches its own SQLException and only logs it, so one failing ALTER does not stop
	 * the steps that follow.
	 */
	private void upGradeDbVersion1to2(SQLiteDatabase db) {
		try {
			Log.i(TAG, "onUpgrade()");
			db.execSQL("alter table tb_call_log add column _channelId integer;");
		} catch (SQLException e) {
			Log.e(TAG, "Exception upgrading from version 1 to version 2");
		}
	}

	private void upGradeDbVersion2to3(SQLiteDatabase db) {
		try {
			Log.i(TAG, "onUpgrade()");
			db.execSQL("alter table tb_call_log add column _accept_or_refuse_time varchar2(32);");
		} catch (SQLException e) {
			Log.e(TAG, "Exception upgrading from version 2 to version 3");
		}
	}

	/**
	 * All three ALTERs share one try, so a failure in the first skips the other two.
	 */
	private void toTableDevicesInsertColumn3(SQLiteDatabase db) {
		try {
			Log.i(TAG, "onUpgrade()");
			db.execSQL("alter table tb_device add column _reserve2 varchar2(32);");
			db.execSQL("alter table tb_device add column _reserve3 integer;");
			db.execSQL("alter table tb_device add column _reserve4 integer;");
		} catch (SQLException e) {
			Log.e(TAG, "Exception upgrading from version 3 to version 4");
		}
	}

	/**
	 * Unlike the other upgrade steps, this one is public and lets SQLException escape to its
	 * caller.
	 */
	public void toTableCallLogsInsertColumn5(SQLiteDatabase db) {
		db.execSQL("alter table tb_call_log add column _username varchar2(32);");
		db.execSQL("alter table tb_call_log add column _passwd varchar2(32);");
		db.execSQL("alter table tb_call_log add column _reserve1 varchar2(32);");
		db.execSQL("alter table tb_call_log add column _reserve2 varchar2(32);");
		db.execSQL("alter table tb_call_log add column _reserve3 integer;");
	}

	/**
	 * tableName is concatenated into the statement, so it must be a literal table name such as
	 * tb_call_log.
	 */
	public void clear(String tableName) {
		this.executeSQL("delete from " + tableName);
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for any column the query did not
	 * select, so the SQL must return every tb_device column, as select * does.
	 */
	private void queryDevice(HashMap<String, Object> data, Cursor c) {

		data.put("_id", Integer.valueOf(c.getInt(c
				.getColumnIndexOrThrow("_id"))));
		data.put("_name", c.getString(c.getColumnIndexOrThrow("_name")));
		data.put("_gid", c.getString(c.getColumnIndexOrThrow("_gid")));
		data.put("_ip", c.getString(c.getColumnIndexOrThrow("_ip")));
		data.put("_port",
				Integer.valueOf(c.getInt(c.getColumnIndexOrThrow("_port"))));
		data.put("_username", c.getString(c.getColumnIndexOrThrow("_username")));
		data.put("_passwd", c.getString(c.getColumnIndexOrThrow("_passwd")));
		data.put("_channels", c.getInt(c.getColumnIndexOrThrow("_channels")));
		data.put("_alarmSW", c.getInt(c.getColumnIndexOrThrow("_alarmSW")));
		data.put("_alarmCount",
				c.getInt(c.getColumnIndexOrThrow("_alarmCount")));
		data.put("_validation",
				c.getInt(c.getColumnIndexOrThrow("_validation")));
		data.put("_status", c.getInt(c.getColumnIndexOrThrow("_status")));
		data.put("_version", c.getString(c.getColumnIndexOrThrow("_version")));
		data.put("_type", c.getInt(c.getColumnIndexOrThrow("_type")));
		data.put("_descrip", c.getString(c.getColumnIndexOrThrow("_descrip")));
		data.put("_reserve1",
				c.getString(c.getColumnIndexOrThrow("_reserve1")));
		data.put("_delay_time",
				c.getString(c.getColumnIndexOrThrow("_delay_time")));
		// The numeric columns from here on are read with getString, so the map holds Strings for
		// _seekbar_position, _unlock_time, _reserve3 and _reserve4, unlike _port or _status.
		data.put("_seekbar_position",
				c.getString(c.getColumnIndexOrThrow("_seekbar_position")));
		data.put("_unlock_time",
				c.getString(c.getColumnIndexOrThrow("_unlock_time")));
		data.put("_reserve2",
				c.getString(c.getColumnIndexOrThrow("_reserve2")));
		data.put("_reserve3",
				c.getString(c.getColumnIndexOrThrow("_reserve3")));
		data.put("_reserve4",
				c.getString(c.getColumnIndexOrThrow("_reserve4")));
	}

	/**
	 * Works like the device reader but covers every tb_call_log column; _channelId and _reserve3
	 * come back as Strings despite their INTEGER type.
	 */
	private void queryCallLog(HashMap<String, Object> data, Cursor c) {
		data.put("_id", Integer.valueOf(c.getInt(c
				.getColumnIndexOrThrow("_id"))));
		data.put("_name", c.getString(c.getColumnIndexOrThrow("_name")));
		data.put("_gid", c.getString(c.getColumnIndexOrThrow("_gid")));
		data.put("_date", c.getString(c.getColumnIndexOrThrow("_date")));
		data.put("_is_call_in", c.getInt(c.getColumnIndexOrThrow("_is_call_in")));
		data.put("_is_refuse", c.getInt(c.getColumnIndexOrThrow("_is_refuse")));
		data.put("_file_name", c.getString(c.getColumnIndexOrThrow("_file_name")));
		data.put("_channelId", c.getString(c.getColumnIndexOrThrow("_channelId")));
		data.put("_accept_or_refuse_time", c.getString(c.getColumnIndexOrThrow("_accept_or_refuse_time")));
		data.put("_username", c.getString(c.getColumnIndexOrThrow("_username")));
		data.put("_passwd", c.getString(c.getColumnIndexOrThrow("_passwd")));
		data.put("_reserve1", c.getString(c.getColumnIndexOrThrow("_reserve1")));
		data.put("_reserve2", c.getString(c.getColumnIndexOrThrow("_reserve2")));
		data.put("_reserve3", c.getString(c.getColumnIndexOrThrow("_reserve3")));

	}

	private void queryFileNames(HashMap<String, Object> data, Cursor c) {
		data.put("_file_name", c.getString(c.getColumnIndexOrThrow("_file_name")));
	}

	/**
	 * Reads only the first row, and returns null rather than an empty map when nothing matches.
	 */
	public HashMap<String, Object> queryDevice(String sql, String[] selectionArgs) {
		HashMap<String, Object> data = null;
		Cursor c = query(sql, selectionArgs);
		if (c.moveToNext()) {
			data = new HashMap<String, Object>();
			queryDevice(data, c);
		}
		c.close();
		return data;
	}

	public HashMap<String, Object> queryCallLog(String sql, String[] selectionArgs) {
		HashMap<String, Object> data = null;
		Cursor c = query(sql, selectionArgs);
		if (c.moveToNext()) {
			data = new HashMap<String, Object>();
			queryCallLog(data, c);
		}
		c.close();
		return data;
	}

	/**
	 * Yields "0" both when no row matches and when _delay_time is NULL, so callers never see null.
	 */
	public String queryDelayTime(String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		String delay_time_str = "0";
		if (c.moveToNext()) {
			delay_time_str = c.getString(c
					.getColumnIndexOrThrow("_delay_time"));
			if (delay_time_str == null) {
				delay_time_str = "0";
			}
		}
		c.close();
		return delay_time_str;
	}

	/**
	 * Returns 0 when no row matches or the value is NULL; stored text that is not an integer makes
	 * parseInt throw NumberFormatException.
	 */
	public int querySeekbarPos(String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		int seekbarPos = 0;
		if (c.moveToNext()) {
			if (c.getString(c.getColumnIndexOrThrow("_seekbar_position")) != null) {
				seekbarPos = Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("_seekbar_position")));
			}
		}
		c.close();
		return seekbarPos;
	}

	/**
	 * Follows the same pattern as querySeekbarPos with Long.parseLong, giving 0 when the row or
	 * value is missing.
	 */
	public long queryUnlocTime(String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		long lastUnlockTime = 0;
		if (c.moveToNext()) {
			if (c.getString(c.getColumnIndexOrThrow("_unlock_time")) != null) {
				lastUnlockTime = Long.parseLong(c.getString(c
						.getColumnIndexOrThrow("_unlock_time")));
			}
		}
		c.close();
		return lastUnlockTime;
	}

	/**
	 * Returns "" when no row matches, but null when the row exists with a NULL _passwd.
	 */
	public String queryPass(String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		String pwd = "";
		if (c.moveToNext()) {
			pwd = c.getString(c.getColumnIndexOrThrow("_passwd"));
		}
		c.close();
		return pwd;
	}

	public void queryCallId(String id, String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		if (c.moveToNext()) {
			c.getString(c.getColumnIndexOrThrow("_id"));
		}
		c.close();
	}

	/**
	 * The caller's list is cleared first, so it ends up holding exactly the matched rows, or
	 * nothing if none match.
	 */
	public void queryDevice(ArrayList<HashMap<String, Object>> list, String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		list.clear();
		while (c.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			queryDevice(data, c);
			list.add(data);
		}
		c.close();
	}

	public void queryDeviceId(String deviceId, String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		if (c.moveToNext()) {
			c.getString(c.getColumnIndexOrThrow("_id"));
		}
		c.close();
	}

	public void queryCallLog(ArrayList<HashMap<String, Object>> list, String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		list.clear();
		while (c.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			queryCallLog(data, c);
			list.add(data);
		}
		c.close();
	}

	/**
	 * Only _file_name is read, so the SQL needs to select at least that column.
	 */
	public void queryFileNames(ArrayList<HashMap<String, Object>> list, String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		list.clear();
		while (c.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			queryFileNames(data, c);
			list.add(data);
		}
		c.close();
	}

}
