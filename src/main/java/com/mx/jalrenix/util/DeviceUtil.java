/*
 * Static helpers that query system services for network state, screen size, Wi-Fi name and
 * foreground status, and that work out the time zone, measure, recycle or decode bitmaps, vibrate,
 * schedule an alarm broadcast and open the messaging app. Several calls reach their services
 * through AppApplication.getIns(), so the application instance must exist before they run; the
 * others use a Context or Activity from the caller. The one piece of shared state is the static
 * SMS receiver: the first sendSMS call creates it and registers it on the application context, and
 * later calls reuse it.
 */
package com.mx.jalrenix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.mx.jalrenix.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

@SuppressWarnings("deprecation")
public class DeviceUtil {
	// 短信发送结果的接收者，只注册一个，注册在应用上
	private static BroadcastReceiver smsReceiver;

	/**
	 * Uses the active network only: no active network gives false, otherwise the result is
	 * isAvailable rather than isConnected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) AppApplication
				.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 获取图像长度
	 * 
	 * @param bitmap
	 * @return
	 */
	public static long getBitmapLen(Bitmap bitmap) {
		// The length is the size of a quality-100 JPEG written to memory, not the bitmap's pixel
		// buffer size; a null bitmap gives 0.
		long l;
		if (bitmap == null) {
			l = 0;
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] imageInByte = stream.toByteArray();
			l = imageInByte.length;
		}
		return l;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so the call can be repeated on the same
		// object.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static void setAlam(String text, long time, String id) {
		// A null id becomes "0"; Integer.valueOf then parses it as the request code, so a
		// non-numeric id throws NumberFormatException before any alarm is set.
		id = id == null ? "0" : id;
		AlarmManager alarmManager = (AlarmManager) AppApplication.getIns().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.tengwang.chezhangguan.notice");
		intent.putExtra("text", text);
		// PendingIntents whose intents differ only in extras count as equal, so the request code
		// taken from the id keeps alarms apart; with flags 0 an existing match is reused as it is.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				AppApplication.getIns(), Integer.valueOf(id), intent, 0);

		// RTC_WAKEUP reads time as wall-clock milliseconds since the epoch and wakes the device
		// when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	/**
	 * Returns the default display's width in pixels, measured through the given activity's window
	 * manager.
	 */
	public static int getPix(Activity activity) {
		WindowManager manager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取当前屏幕的density
	 * 
	 * @param activity
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		WindowManager manager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 判断是否有wifi连接
	 * 
	 * @return
	 */
	public static boolean isWifi() {
		ConnectivityManager conMan = (ConnectivityManager) AppApplication
				.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting already counts.
		NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo == null) {
			return false;
		}
		NetworkInfo.State wifi = netInfo.getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否有3G连接
	 * 
	 * @return
	 */
	public static boolean is3G() {
		ConnectivityManager conMan = (ConnectivityManager) AppApplication
				.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_MOBILE covers any mobile generation, not only 3G.
		NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netInfo == null) {
			return false;
		}
		NetworkInfo.State mobile = netInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return true;
		}
		return false;
	}

	/**
	 * Vibrates for 80 milliseconds; the method is synchronized on the DeviceUtil class.
	 */
	public static synchronized void vibrate() {
		Vibrator vibrator = (Vibrator) AppApplication.getIns().getSystemService(
				Context.VIBRATOR_SERVICE);
		vibrator.vibrate(80);
	}

	public static String getSsid(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		ssid = StringUtil.removeSSIDQuotes(ssid);
		// Because equals is called on the literal, a null ssid reaches the null test without an
		// exception; the placeholder and null both become an empty string.
		if ("<unknown ssid>".equals(ssid) || ssid == null) {
			ssid = "";
		}
		return ssid;
	}

	/**
	 * 当前时区
	 * 
	 * @return
	 */
	public static float getCurTimeZone() {
		// getTimezoneOffset gives minutes west of UTC, so UTC+8 gives -480, then -8, then 8, then
		// 28800000 ms, and the return divides back to 8.0; UTC+5:30 gives -330, and integer
		// division yields 5.0.
		int timezoneRawOffset = (new Date().getTimezoneOffset() / 60) * -1;
		timezoneRawOffset = ((timezoneRawOffset) * 3600) * 1000;
		return (float) timezoneRawOffset / 3600 / 1000;
	}

	public static void sendSMS(String telephone, String smsBody, final Activity act) {
		// An ACTION_VIEW intent with the mms-sms type, a content URI ending in the number and an
		// sms_body extra opens a conversation with the text filled in.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", smsBody);
		intent.setType("vnd.android-dir/mms-sms");
		intent.setData(Uri.parse("content://mms-sms/" + telephone));
		act.startActivity(intent);
		// Once the static receiver exists, later calls only start the activity and never register
		// a second receiver.
		if (smsReceiver != null) {
			return;
		}
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		// The user sends from the messaging app. This receiver, registered once on the
		// application, toasts only when a SENT_SMS_ACTION broadcast arrives with RESULT_OK.
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(_context, "短信发送成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		IntentFilter mFilter01;
		mFilter01 = new IntentFilter(SENT_SMS_ACTION);
		// Registering on the application context keeps the receiver alive beyond the activity
		// passed in.
		act.getApplicationContext().registerReceiver(smsReceiver, mFilter01);
	}

	/**
	 * 判断android是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked; the result is true when its
		// package equals this app's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (TextUtils.isEmpty(currentPackageName)
				|| !currentPackageName.equals(context.getPackageName())) {
			return false;
		}

		return true;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// A failure to close is ignored; the decoded bitmap, or null if decoding failed, is
		// returned either way.
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

}
