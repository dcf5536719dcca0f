/*
 * Lazily built singleton that owns the one SQLiteDatabase connection shared by the device and
 * record helpers. The first getDb call opens the file, creates missing tables, then deletes
 * devices whose records have aged past OBSOLETE_MILLS. That cleanup calls back into getDb, which
 * works only because db is assigned before it runs. destroy closes the connection and drops the
 * instance, so the next getIns builds a new one and reopens the database.
 */
package com.mx.jalrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mx.jalrenix.AppApplication;

import java.util.List;

public class SQLiteDatabaseDb {
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_RECORD = "record";

	/**
	 * 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647; the l suffixes
	 * keep the product in long arithmetic.
	 */
	public static final long OBSOLETE_MILLS = 30l * 24l * 3600l * 1000l; // 记录超过1个月就认为是老数据，将其清除

	private static final String DB_NAME = "hwb_db";
	private static SQLiteDatabaseDb ins;
	private SQLiteDatabase db;

	public static SQLiteDatabaseDb getIns() {
		if (ins == null) {
			ins = new SQLiteDatabaseDb();
		}
		return ins;
	}

	public SQLiteDatabase getDb() {
		if (db == null) {
			openDb();
		}
		return db;
	}

	/**
	 * Table creation and stale-data cleanup run on every call, even when db is already open.
	 */
	public void openDb() {
		if (db == null) {
			db = AppApplication.getIns().openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
		}
		upgradeDb();
		createTable();
		manageDbData();
	}

	private void createTable() {
		// 创建device表
		String sqlDevice = ("create table IF NOT EXISTS " + SQLiteDatabaseDb.TABLE_DEVICE + " (_id integer primary key autoincrement, ")
				+ " mac varchar (50),"
				+ "name varchar(100),"
				+ "nick1 varchar(10),"
				+ "nick2 varchar(10),"
				+ "nick3 varchar(10),"
				+ "temp1 integer(2),"
				+ "temp2 integer(2),"
				+ "temp3 integer(2)"
				+ ")";
		db.execSQL(sqlDevice);

		// 创建record表
		String sqlRecord = ("create table IF NOT EXISTS " + SQLiteDatabaseDb.TABLE_RECORD + " (_id integer primary key autoincrement,")
				+ "mac varchar (50),"
				+ "updatetime LONG(50)"
				+ ")";
		db.execSQL(sqlRecord);
	}

	public void upgradeDb() {
	}

	/**
	 * For each stale mac, both its device rows and its record rows are deleted, so no device is
	 * kept after its record is removed.
	 */
	private void manageDbData() {
		List<String> deleteRecord = RecordDao.queryOld();
		if (deleteRecord == null || deleteRecord.size() == 0) {
			return;
		}
		int len = deleteRecord.size();
		for (int i = 0; i < len; i++) {
			DeviceDao.del(deleteRecord.get(i));
			RecordDao.del(deleteRecord.get(i));
		}
	}

	/**
	 * Resetting db to null lets the next getDb open a fresh connection.
	 */
	public void closeDb() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static void destroy() {
		if (ins != null) {
			ins.closeDb();
		}
		ins = null;
	}
}
