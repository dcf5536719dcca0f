/*
 * Static create, read, update and delete helpers for the device table, keyed by the mac column.
 * Each call gets the shared connection through SQLiteDatabaseDb.getIns().getDb(), which opens and
 * prepares the database on first use. Every method returns early, or returns null, when that
 * connection is null or the mac or device passed in is empty. update leaves zero temperatures and
 * empty nicknames untouched, so partial objects can be saved without wiping stored values.
 */
package com.mx.jalrenix.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.util.LogUtil;
import com.mx.jalrenix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
	/**
	 * All eight columns are written, including zero temps and null nicks. Nothing checks for an
	 * existing row with this mac, so calling insert twice for one device adds two rows; use update
	 * for a device that is already stored.
	 */
	public static void insert(DeviceInfo newDevice) {
		if (SQLiteDatabaseDb.getIns().getDb() == null || newDevice == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mac", newDevice.getMac());
		values.put("name", newDevice.getName());
		values.put("temp1", newDevice.getTemp1());
		values.put("temp2", newDevice.getTemp2());
		values.put("temp3", newDevice.getTemp3());
		values.put("nick1", newDevice.getNick1());
		values.put("nick2", newDevice.getNick2());
		values.put("nick3", newDevice.getNick3());
		SQLiteDatabaseDb.getIns().getDb()
				.insert(SQLiteDatabaseDb.TABLE_DEVICE, null, values);
		values.clear();
	}

	public static void del() {
		if (SQLiteDatabaseDb.getIns().getDb() != null) {
			SQLiteDatabaseDb.getIns().getDb()
					.delete(SQLiteDatabaseDb.TABLE_DEVICE, "1=1", null);
		}
	}

	public static void del(String delMac) {
		if (SQLiteDatabaseDb.getIns().getDb() != null
				&& !StringUtil.isStringEmpty(delMac)) {
			SQLiteDatabaseDb.getIns()
					.getDb()
					.delete(SQLiteDatabaseDb.TABLE_DEVICE,
							" mac = ?", new String[] { delMac });// 数据库操作，删除需要的数据行
		}
	}

	/**
	 * Returns null when the database is unavailable, the mac is empty, no row matches, or the
	 * query fails before a row is read. If several rows share the mac, each pass replaces
	 * deviceInfo, so the last row returned wins.
	 */
	public static DeviceInfo query(String queryMac) {
		if (SQLiteDatabaseDb.getIns().getDb() == null
				|| StringUtil.isStringEmpty(queryMac)) {
			return null;
		}
		DeviceInfo deviceInfo = null;
		Cursor cursor = null;
		try {
			cursor = SQLiteDatabaseDb
					.getIns()
					.getDb()
					.query(SQLiteDatabaseDb.TABLE_DEVICE, null,
							" mac = ?", new String[] { queryMac }, null, null, null);
			while (cursor.moveToNext()) {
				deviceInfo = new DeviceInfo();
				deviceInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
				deviceInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				deviceInfo.setTemp1(cursor.getInt(cursor
						.getColumnIndex("temp1")));
				deviceInfo.setTemp2(cursor.getInt(cursor
						.getColumnIndex("temp2")));
				deviceInfo.setTemp3(cursor.getInt(cursor
						.getColumnIndex("temp3")));
				deviceInfo.setNick1(cursor.getString(cursor
						.getColumnIndex("nick1")));
				deviceInfo.setNick2(cursor.getString(cursor
						.getColumnIndex("nick2")));
				deviceInfo.setNick3(cursor.getString(cursor
						.getColumnIndex("nick3")));
			}
		} catch (Exception e) {
			// Errors are logged, not thrown, so callers only see the null or partly filled result.
			LogUtil.e("DeviceDao query(sn) e=" + e.toString());
		} finally {
			// Runs on every path, including exceptions, so no cursor is left open.
			if (cursor != null) {
				cursor.close();
			}
		}
		return deviceInfo;
	}

	/**
	 * Returns null only when the database is unavailable. The list is created before the query
	 * runs, so an empty table, or a failure before the first row, gives an empty list; a failure
	 * mid-loop gives the rows read so far.
	 */
	public static List<DeviceInfo> query() {
		if (SQLiteDatabaseDb.getIns().getDb() == null) {
			return null;
		}
		List<DeviceInfo> deviceList = null;
		Cursor cursor = null;
		try {
			deviceList = new ArrayList<DeviceInfo>();
			cursor = SQLiteDatabaseDb.getIns().getDb()
					.query(SQLiteDatabaseDb.TABLE_DEVICE, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
				deviceInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				deviceInfo.setTemp1(cursor.getInt(cursor
						.getColumnIndex("temp1")));
				deviceInfo.setTemp2(cursor.getInt(cursor
						.getColumnIndex("temp2")));
				deviceInfo.setTemp3(cursor.getInt(cursor
						.getColumnIndex("temp3")));
				deviceInfo.setNick1(cursor.getString(cursor
						.getColumnIndex("nick1")));
				deviceInfo.setNick2(cursor.getString(cursor
						.getColumnIndex("nick2")));
				deviceInfo.setNick3(cursor.getString(cursor
						.getColumnIndex("nick3")));
				deviceList.add(deviceInfo);
			}
		} catch (Exception e) {
			LogUtil.e("DeviceDao query(list) e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deviceList;
	}
	/**
	 * mac and name are always written. A temp is written only when it is non-zero and a nick only
	 * when it is non-empty. For example, temp1=0 with nick1="" keeps the stored temp1 and nick1,
	 * so this method cannot reset a temp to 0 or clear a nick. Only rows that already match the
	 * mac change; nothing is inserted when none match.
	 */
	public static void update(DeviceInfo newDevice) {
		if (SQLiteDatabaseDb.getIns().getDb() == null || newDevice == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mac", newDevice.getMac());
		values.put("name", newDevice.getName());
		if(newDevice.getTemp1()!=0){
			values.put("temp1", newDevice.getTemp1());
		}
		if(newDevice.getTemp2()!=0){
			values.put("temp2", newDevice.getTemp2());
		}
		if(newDevice.getTemp3()!=0){
			values.put("temp3", newDevice.getTemp3());
		}
		if(!StringUtil.isStringEmpty(newDevice.getNick1())){
			values.put("nick1", newDevice.getNick1());
		}
		if(!StringUtil.isStringEmpty(newDevice.getNick2())){
			values.put("nick2", newDevice.getNick2());
		}
		if(!StringUtil.isStringEmpty(newDevice.getNick3())){
			values.put("nick3", newDevice.getNick3());
		}
		SQLiteDatabaseDb
				.getIns()
				.getDb()
				.update(SQLiteDatabaseDb.TABLE_DEVICE, values,
						" mac = ?", new String[] { String.valueOf(newDevice.getMac()) });// 数据库操作，修改需要修改的数据
		values.clear();
	}
}
