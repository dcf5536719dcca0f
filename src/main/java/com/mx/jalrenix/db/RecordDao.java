/*
 * Static helpers for the record table, which keeps an updatetime in milliseconds per device mac.
 * They use the same shared connection and the same early returns as the device helpers. queryOld
 * supplies the macs that SQLiteDatabaseDb's startup cleanup removes from both tables. insert and
 * update are separate, so the caller chooses which applies.
 */
package com.mx.jalrenix.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mx.jalrenix.bean.RecordInfo;
import com.mx.jalrenix.util.LogUtil;
import com.mx.jalrenix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {
	/**
	 * Does not check for an existing record, so repeated calls for one mac add duplicate rows that
	 * queryOld may list more than once.
	 */
	public static void insert(String mac, long time) {
		if (SQLiteDatabaseDb.getIns().getDb() == null
				|| StringUtil.isStringEmpty(mac)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mac", mac);
		values.put("updatetime", time);
		SQLiteDatabaseDb.getIns().getDb()
				.insert(SQLiteDatabaseDb.TABLE_RECORD, null, values);
		values.clear();
	}

	public static void del() {
		if (SQLiteDatabaseDb.getIns().getDb() != null) {
			SQLiteDatabaseDb.getIns().getDb()
					.delete(SQLiteDatabaseDb.TABLE_RECORD, "1=1", null);
		}
	}

	public static void del(String delMac) {
		if (SQLiteDatabaseDb.getIns().getDb() != null
				&& !StringUtil.isStringEmpty(delMac)) {
			SQLiteDatabaseDb.getIns()
					.getDb()
					.delete(SQLiteDatabaseDb.TABLE_RECORD,
							" mac = ?", new String[] { delMac });// 数据库操作，删除需要的数据行
		}
	}

	/**
	 * Returns 0 when the database is unavailable, the mac is empty, no row matches or the query
	 * fails, so callers can treat 0 as "no record". With duplicate rows, the last row's time is
	 * returned.
	 */
	public static long query(String queryMac) {
		if (SQLiteDatabaseDb.getIns().getDb() == null
				|| StringUtil.isStringEmpty(queryMac)) {
			return 0;
		}
		Cursor cursor = null;
		long recordTime = 0;
		try {
			cursor = SQLiteDatabaseDb.getIns().getDb()
					.query(SQLiteDatabaseDb.TABLE_RECORD, null, " mac = ?", new String[] { queryMac }, null, null, null);
			while (cursor.moveToNext()) {
				recordTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
			}
		} catch (Exception e) {
			LogUtil.e("RecordDao query(sn) e:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recordTime;
	}

	/**
	 * Returns null only when the database is unavailable; otherwise the list is empty, partial or
	 * complete, as in the device list query.
	 */
	public static List<RecordInfo> query() {
		if (SQLiteDatabaseDb.getIns().getDb() == null) {
			return null;
		}
		Cursor cursor = null;
		List<RecordInfo> recordList = null;
		try {
			recordList = new ArrayList<RecordInfo>();
			cursor = SQLiteDatabaseDb.getIns().getDb()
					.query(SQLiteDatabaseDb.TABLE_RECORD, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
				recordInfo.setTime(cursor.getLong(cursor.getColumnIndex("updatetime")));
				recordList.add(recordInfo);
			}
		} catch (Exception e) {
			LogUtil.e("RecordDao query(list) e:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * Lists the mac of every row whose age has reached OBSOLETE_MILLS. For example, a row stamped
	 * 31 days ago has an age of about 2,678,400,000 ms, which is at least 2,592,000,000, so its
	 * mac is added. A row exactly 30 days old is also added, because the test is >=.
	 */
	public static List<String> queryOld() {
		if (SQLiteDatabaseDb.getIns().getDb() == null) {
			return null;
		}
		Cursor cursor = null;
		List<String> recordList = null;
		try {
			recordList = new ArrayList<String>();
			cursor = SQLiteDatabaseDb.getIns().getDb()
					.query(SQLiteDatabaseDb.TABLE_RECORD, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				long oldTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
				// Ages are measured against the current clock, so updatetime must be in the same
				// milliseconds as System.currentTimeMillis; a timestamp in the future gives a
				// negative age and is never listed.
				if (System.currentTimeMillis() - oldTime >= SQLiteDatabaseDb.OBSOLETE_MILLS) {
					recordList.add(cursor.getString(cursor.getColumnIndex("mac")));
				}
			}
		} catch (Exception e) {
			LogUtil.e("RecordDao queryOld(list) e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * Only rewrites rows that already exist for this mac; writing mac back keeps the same value.
	 */
	public static void update(String mac, long time) {
		if (SQLiteDatabaseDb.getIns().getDb() == null
				|| StringUtil.isStringEmpty(mac)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mac", mac);
		values.put("updatetime", time);
		SQLiteDatabaseDb
				.getIns()
				.getDb()
				.update(SQLiteDatabaseDb.TABLE_RECORD, values,
						" mac = ?", new String[] { mac });// 数据库操作，修改需要修改的数据
		values.clear();
	}
}
