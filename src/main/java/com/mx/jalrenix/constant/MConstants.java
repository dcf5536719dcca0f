/*
 * Groups the app's fixed values into nested interfaces, read as MConstants.GROUP.NAME: the server
 * prefix and app identity, request URLs built on that prefix, and integer codes for HTTP requests,
 * device statuses, Bluetooth events and view-refresh messages. Every field is an interface
 * constant, so it is implicitly public, static and final and cannot be changed at runtime.
 */
package com.mx.jalrenix.constant;

public class MConstants {
	public interface MGLOBAL {
		String PRE = "http://api.service.example:8080/APIServer/v1/"; // 前缀
		int VERSION = 1;

		boolean COMMIT_OPERATION = true;

		String APP_NAME = "dm_app";
		String APP_VERSION = "1.0.2";
		String APPSECRET = "YOUR_APP_SECRET";// 签名密钥

		String OFFICIAL_WEBSITE = "http://www.vendor.example";
	}

	public interface M_URL {
		/**
		 * Each URL is the PRE string joined at class load, so changing PRE moves every endpoint at
		 * once; LOGIN ends in "?" so callers append query parameters directly.
		 */
		String LOGIN = MGLOBAL.PRE + "user/account?";
		String NICKNAME = MGLOBAL.PRE + "user/";

		/**
		 * USER_HEAD and NICKNAME resolve to the same string, so the path a caller appends is what
		 * tells the two requests apart.
		 */
		String USER_HEAD = MGLOBAL.PRE + "user/";
		String OPERATION_LOCATION = MGLOBAL.PRE + "hotwaterbag/log/location/";
		String OPERATION_STATUS = MGLOBAL.PRE + "hotwaterbag/log/status/";
	}

	/**
	 * Codes are unique only within their own group: FIND_PASS here and BLE.DATA_AVAILABLE are both
	 * 1010, so a handler has to know which group a code came from.
	 */
	public interface M_HTTP {
		int LOGIN = 1000;

		int REGISTER = 1001;
		int HEAD_UPLOAD = 1002;
		int HEAD_DOWNLOAD = 1003;
		int PWD_UPD = 1004;
		int NICKNAME = 1005;
		int SIGN = 1006;
		int DA_PHONE_INFO = 1007;
		int SMS_CODE = 1008;
		int SMS_CODE_OK = 1009;
		int FIND_PASS = 1010;
		int CHECK_TELEPHONE = 1014;
		int OPERATION = 1050;
		int DEVICEINFO = 1051;
		int NOTIFY_SHOP = 1070;
	}

	public interface M_STATUS {
		int HEART = 1;
		int HEART_END = 2;
		int RELAYS_DORMANT = 3;
		int RELAYS_CLOSED = 4;
		int ERROR = 5;
	}

	public interface BLE {
		int CONNECT = 1101;
		int DISCONNECT = 1102;

		int DATA_AVAILABLE = 1010;
		int GATT_SERVICES_DISCOVERED = 1011;

		int TO_SCAN = 1100;
		int DEVICE_SCAN_OK = 1103;
		int DEVICE_SCAN_TIMEOUT = 1104;
	}

	/**
	 * These values sit between 14 and 45 except LOCATION_OK and LOCATION_FAIL, so they do not
	 * clash with the M_HTTP or BLE codes.
	 */
	public interface VIEW_REFRESH {
		int REQ_HIDE_PROGRESSBAR = 14;
		int REQ_NO_RESPONSE = 15;
		int REQ_FAIL = 16;
		int REQ_TIMEOUT = 17;
		int REQ_NET_DISCONNECT = 18;
		int CMD_RSP = 19;

		int HIDE_HELP_VIEW = 20; // 使用说明界面
		int SHOW_BLE_OPEN_TIP = 21; // 连接时提示蓝牙打开界面
		int HIDE_DEFINE_VIEW = 22; // Loading界面
		int TO_READ_STATUS = 23; // 恢复手机蓝牙开关后，去读取保温袋状态
		int BLE_STATUS_CHANGE = 24; // 去设置手机蓝牙开关
		int TIP_VIEW_HIDE_1 = 25; // 连接蓝牙时的动画界面
		int TIP_VIEW_HIDE_2 = 26; // 启动界面
		int TIP_VIEW_HIDE_3 = 27; // 展开界面
		int SHOW_DEVICE_STATUS_VIEW = 28; // 绑定界面
		int HIDE_DEVICE_STATUS_VIEW = 29; // 绑定界面
		int SHOW_ABOUT_VIEW = 30; // 关于界面
		int HIDE_LOGIN_VIEW = 33; // 登录埋单界面
		int SHOW_LOGIN_VIEW = 32; // 显示登陆界面
		int SHOW_CUSTOM_SERVICE_VIEW = 34; // 显示客户服务
		int SHOW_SELECT_PHOTO_VIEW = 35; // 照相
		int SHOW_SHARE_VIEW = 36;// 分享页面

		int HIDE_DRAWLERVIEW = 40;// 侧滑栏界面
		int WEBVIEW_LOAD_FINISHED = 41; // webview 加载完成

		int REG_SMS_CODE_TIMEOUT = 43;
		int REG_SMS_CODE_ING = 44;

		int TO_NOTIFY_SHOP = 45;

		int TO_SET_PART = 42;
		int LOCATION_OK = 100;
		int LOCATION_FAIL = 101;

	}

}
