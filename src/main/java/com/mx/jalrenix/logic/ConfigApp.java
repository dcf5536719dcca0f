/*
 * Persists login, location, device and shop settings as key-value pairs in one private
 * SharedPreferences file, reached through the application singleton. Every setter opens the file,
 * writes one key and calls commit(), so the write is finished before it returns. Every getter
 * reads one key with a fixed default: "" for strings and 0 for numbers. Response parsing stores
 * login results here, and upload code reads them back, for example the app key sent as a request
 * header and the uid placed in the upload URL.
 */
package com.mx.jalrenix.logic;

import android.content.Context;

import com.mx.jalrenix.AppApplication;

/**
 * 配置信息
 * 
 */
public class ConfigApp {
	/**
	 * Every method here opens this same file, so all keys below share one namespace.
	 */
	private final static String CONFIG_NAME = "mx_hwb";// 偏好设置文件名称
	private final static String APP_KEY = "app_key";
	private final static String SIGN = "sign";
	private final static String TELEPHONE = "telephone";
	private final static String NICKNAME = "nickname";
	private final static String PASSWORD = "password";
	private final static String CUR_PROVINCE = "cur_province";
	private final static String CUR_CITY = "cur_city";
	private final static String CUR_CITY_ADDR = "cur_city_addr";
	private final static String CUR_LONG = "cur_long";
	private final static String CUR_LAT = "cur_lat";
	private final static String UID = "uid";
	private final static String DEVICE_ID = "device_id";
	private final static String PRODUCT_ID = "product_id";
	private final static String HWB_DEVICE = "hwb_device";
	private final static String SDCARD_PATH = "sdcard_path";
	private final static String VERSION = "version";
	private final static String SHOP_URL = "shop_url";
	private final static String SHOP_UNREAD_COUNT = "shop_unread_count";

	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored, so a
	 * failed write goes unreported; the same holds for every setter in this class.
	 */
	public static void setAppKey(String key) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(APP_KEY, key).commit();
	}

	/**
	 * Returns "" rather than null when nothing was stored, so callers test for emptiness, not
	 * null.
	 */
	public static String getAppKey() {
		return AppApplication
				.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(APP_KEY, "");
	}

	public static void setSign(String sign) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(SIGN, sign).commit();
	}

	public static String getSign() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(SIGN, "");
	}

	public static void setTelephone(String tel) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(TELEPHONE, tel).commit();
	}

	public static String getTelephone() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(TELEPHONE, "");
	}

	public static void setNickName(String nick) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(NICKNAME, nick).commit();
	}

	public static String getNickName() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(NICKNAME, "");
	}

	public static void setPassword(String psd) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(PASSWORD, psd).commit();
	}

	public static String getPassword() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(PASSWORD, "");
	}

	public static void setCurProvince(String province) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(CUR_PROVINCE, province)
				.commit();
	}

	public static String getCurProvince() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_PROVINCE, "");
	}

	public static void setCurCity(String city) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(CUR_CITY, city).commit();
	}

	/**
	 * Reads the value written by setCurCityAddr, a key separate from CUR_CITY, which getCurCity
	 * reads.
	 */
	public static String getCurCityAddr() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_CITY_ADDR, "");
	}

	public static void setCurCityAddr(String cityAddr) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(CUR_CITY_ADDR, cityAddr)
				.commit();
	}

	public static String getCurCity() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_CITY, "");
	}

	/**
	 * The double is narrowed to float before storing. A float keeps about seven significant
	 * digits, so 116.397128 can read back changed in its sixth decimal place.
	 */
	public static void setCurLong(double lon) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putFloat(CUR_LONG, (float) lon)
				.commit();
	}

	/**
	 * Returns 0.0f when no longitude has been stored, which cannot be told apart from a stored
	 * zero.
	 */
	public static float getCurLong() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getFloat(CUR_LONG, 0.0f);
	}

	/**
	 * Latitude is narrowed to float the same way as longitude and reads back as 0.0f when unset.
	 */
	public static void setCurLat(double lat) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putFloat(CUR_LAT, (float) lat)
				.commit();
	}

	public static float getCurLat() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getFloat(CUR_LAT, 0.0f);
	}

	/**
	 * The stored uid becomes part of the head-upload URL path, so an empty uid gives a URL with an
	 * empty segment.
	 */
	public static void setUid(String uid) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(UID, uid).commit();
	}

	public static String getUid() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(UID, "");
	}

	public static void setDeviceId(String dId) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(DEVICE_ID, dId).commit();
	}

	public static String getDeviceId() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(DEVICE_ID, "");
	}

	public static void setProductId(String pId) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(PRODUCT_ID, pId).commit();
	}

	public static String getProductId() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(PRODUCT_ID, "");
	}

	/**
	 * The number itself forms the key, so each number gets its own entry. For example, tel "123"
	 * is stored under "da_123" with the value "123", and several numbers can be recorded side by
	 * side.
	 */
	public static void setDaPhone(String tel) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString("da_" + tel, tel)
				.commit();
	}

	/**
	 * Returns tel when setDaPhone was called for that same number, otherwise "", so a non-empty
	 * result means the number was recorded.
	 */
	public static String getDaPhone(String tel) {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString("da_" + tel, "");
	}

	/**
	 * The key string is written inline here and in the getter, and both must match.
	 */
	public static void setPhotoUpdateTime(long time) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putLong("photoupdatetime", time)
				.commit();
	}

	public static long getPhotoUpdateTime() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getLong("photoupdatetime", 0);
	}

	/**
	 * The mac argument is used as the key itself, with no prefix, so it shares the key space with
	 * the fixed keys of this file.
	 */
	public static void setDevices(String mac, String devs) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(mac, devs).commit();
	}

	/**
	 * Returns "" when nothing was stored for this mac.
	 */
	public static String getDevices(String mac) {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(mac, "");
	}

	public static void setSDCardPath(String path) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(SDCARD_PATH, path)
				.commit();
	}

	public static String getSDCardPath() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(SDCARD_PATH, "");
	}

	public static void setVersion(int version) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putInt(VERSION, version).commit();
	}

	/**
	 * Returns 0 when no version has been stored.
	 */
	public static int getVersion() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getInt(VERSION, 0);
	}

	public static void setShopUrl(String shopUrl) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putString(SHOP_URL, shopUrl)
				.commit();
	}

	public static String getShopUrl() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(SHOP_URL, "");
	}

	public static void setShopUnreadCount(int count) {
		AppApplication.getIns().getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE).edit().putInt(SHOP_UNREAD_COUNT, count)
				.commit();
	}

	/**
	 * Returns 0 when no count has been stored.
	 */
	public static int getShopUnreadCount() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getInt(SHOP_UNREAD_COUNT, 0);
	}
}
