package com.mx.jalrenix;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 测试辅助：Robolectric 不绘制，滑动要手动推进；后台线程的结果要等它回到主线程 */
public class Steps {

	// 以 16 ms 一帧推进主线程，并调用 computeScroll，直到滑动结束
	public static void scroll(View v) {
		for (int i = 0; i < 120; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.computeScroll();
		}
	}

	// 像手指一样点视图中心：触摸从窗口顶层分发，视图被裁掉或挡住就点不到
	public static void tap(android.app.Activity act, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		View root = act.getWindow().getDecorView();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	// 处理主线程上已到时的消息
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	// 等后台线程（网络请求等）完成并把结果交回主线程，最多 10 s
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	// 手机有低功耗蓝牙，开关为 on；MainActivity 绑定 MBluetoothService 时交给它 Robolectric 建好的服务
	public static void bluetooth(boolean on) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		Shadows.shadowOf(((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
		com.mx.jalrenix.ble.MBluetoothService s = org.robolectric.Robolectric.buildService(com.mx.jalrenix.ble.MBluetoothService.class).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.mx.jalrenix.ble.MBluetoothService.class), s.onBind(null));
	}

	// 定位替身的逆地理编码器答杭州的一条地址，网络定位给出一次定位
	public static void locationFix(android.content.Context act) {
		android.location.Geocoder geocoder = org.robolectric.util.ReflectionHelpers.getField(com.amap.api.location.LocationManagerProxy.getInstance(act), "geocoder");
		android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
		a.setLocality("杭州市");
		a.setAdminArea("浙江省");
		a.setAddressLine(0, "浙江省杭州市西湖区 文三路1号");
		Shadows.shadowOf(geocoder).setFromLocation(java.util.Arrays.asList(a));
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.125);
		Shadows.shadowOf((android.location.LocationManager) act.getApplicationContext().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
	}
}
