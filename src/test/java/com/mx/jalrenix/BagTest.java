/*
 * Robolectric tests that log in on MainActivity and then check the hot-water bag from the stub
 * WaterBottle: scanning, connecting, reconnecting after a drop, the scan timeout, the
 * Bluetooth-off prompt, and how status notifications change the home screen. The static controller
 * ctl is shared by every helper. login() assigns it and tearDown destroys it, so each test must
 * call login(), directly or through connect(), before heat() or anything else that reads ctl. The
 * helpers build on each other: a test can get a connected bag in one call and then compare the
 * newest command the bag received with the expected BleUtil bytes.
 */
package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.jalrenix.bean.SelfDefineInfo;
import com.mx.jalrenix.ble.BleUtil;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.db.DeviceDao;
import com.mx.jalrenix.db.RecordDao;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.stub.WaterBottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BagTest {
	/**
	 * Static so the static helpers can reach the current activity. Each login() overwrites it, so
	 * any earlier controller has to be destroyed by the test itself, as noBagAndBluetoothOff does
	 * before every new login().
	 */
	static ActivityController<MainActivity> ctl;

	@After
	public void tearDown() {
		// After each test only the controller from its latest login() is still in ctl, and that
		// one is destroyed here.
		ctl.destroy();
	}

	// 启动首页，走 app 自己的登录成功路径（消息 1000）
	static MainActivity login() {
		// setup() runs create, start, resume and visible, so the home screen is laid out before
		// the login message is handled.
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		// The payload is null; the idle that follows lets the handler run before callers read the
		// screen.
		ctl.get().sendHandlerMessage(MConstants.M_HTTP.LOGIN, null);
		Steps.idle();
		return ctl.get();
	}

	static void idleFor(long ms) {
		// Advances the paused main looper's clock by ms and runs every message and delayed post
		// due in that span. Scanning and connecting only progress as simulated time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(BaseActivity act, int id) {
		// Casts the found view, so id must name a TextView in the activity's current layout or the
		// test ends with an exception.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	// 登录后热水袋进入范围，连上并读过状态
	static WaterBottle connect() {
		Steps.bluetooth(true);
		login();
		// The bag is created after login, so it appears while the app is already scanning; the 2 s
		// idle gives the scan, connect and status read time to finish.
		WaterBottle bag = new WaterBottle();
		idleFor(2000);
		return bag;
	}

	// 部位设置广播（MReceiver -> 42）：热水袋按该部位和温度加热
	static void heat(int part, int temp) {
		// With heat(1, 45), part 1 and temperature 45 travel in the extra, and showsBagState reads
		// 45 back from both the text and the dial.
		SelfDefineInfo info = new SelfDefineInfo();
		info.setIndex(part);
		info.setTemp(temp);
		ctl.get().sendBroadcast(new Intent("com.mx.jalrenix.set_part").putExtra("info", info));
		Steps.idle();
	}

	static String hex(byte[] data) {
		return BleUtil.bytesToHexString(data);
	}

	static String last(WaterBottle bag) {
		// Throws if the bag has received no command yet, because index size - 1 is then -1.
		List<String> c = bag.commands();
		return c.get(c.size() - 1);
	}

	// 扫描到热水袋，存下它，经 MBluetoothService 连接、发现服务、打开通知、读状态；提示由连接中到已连接；断开后重连
	@Test
	public void scanConnectsAndReconnects() {
		Steps.bluetooth(true);
		MainActivity act = login();
		// Read before any bag exists, so this is the tip shown while the scan has found nothing.
		assertEquals(act.getString(R.string.m_tip_3), text(act, R.id.m_tip_text_1));
		WaterBottle bag = new WaterBottle();
		idleFor(2000);
		assertEquals(act.getString(R.string.m_tip_1), text(act, R.id.m_tip_text_1));
		assertTrue(MainLogic.getIns().isConnect());
		assertEquals(WaterBottle.NAME, DeviceDao.query(WaterBottle.MAC).getName());
		// A count above zero shows that connecting also stored at least one record for this
		// address.
		assertTrue(RecordDao.query(WaterBottle.MAC) > 0);
		// Notifications must be enabled on this descriptor; otherwise the bag's status
		// notifications would not reach the app.
		assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, MainLogic.getIns().getMyCharacteristic()
				.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());
		// The status-read request must be the last command the bag saw, so nothing else may be
		// written after it during connect.
		assertEquals(hex(BleUtil.readStatus()), last(bag));
		// The displayed 30 comes from the status the bag returned to that read.
		assertEquals("30", text(act, R.id.c_temp_value));
		// 断开：1102 复位显示并按地址重连
		bag.drop();
		Steps.idle();
		// 18 is the reset value shown after the disconnect. It differs from the 30 read earlier,
		// so this check proves the reset happened.
		assertEquals("18", text(act, R.id.c_temp_value));
		// Connected again after one idle only if the reconnect by address has already finished.
		assertTrue(MainLogic.getIns().isConnect());
		assertEquals(act.getString(R.string.m_tip_1), text(act, R.id.m_tip_text_1));
	}

	// 扫描 15 s 不见热水袋提示连接失败；蓝牙关着时弹窗询问，返回键不关它，两个按钮都完成登录，右边的还请求打开蓝牙（请求码 1）
	// MainActivity 的 System.currentTimeMillis 按 Robolectric 的时钟走，扫描超时的判断才跟得上 idleFor
	@Test
	@Config(instrumentedPackages = "com.mx.jalrenix.MainActivity")
	public void noBagAndBluetoothOff() {
		Steps.bluetooth(true);
		MainActivity act = login();
		// 15000 ms is the scan timeout. Because MainActivity is instrumented, its clock follows
		// this idle, and the failure tip m_tip_2 is shown afterwards.
		idleFor(15000);
		assertEquals(act.getString(R.string.m_tip_2), text(act, R.id.m_tip_text_1));
		// Each button gets a fresh activity with Bluetooth off: clicking closes the popup, and the
		// popup only appears during login.
		for (int btn : new int[] { R.id.p_btn_left, R.id.p_btn_right }) {
			// Needed because login() overwrites ctl and tearDown destroys only the last
			// controller.
			ctl.destroy();
			Steps.bluetooth(false);
			act = login();
			PopupWindow popup = shadowOf(act.getApplication()).getLatestPopupWindow();
			assertEquals(act.getString(R.string.ble_req_tip), ((TextView) popup.getContentView().findViewById(R.id.p_title)).getText());
			View window = popup.getContentView().getRootView();
			// A full back-key down/up pair goes to the popup's root view; the popup must swallow
			// it and stay showing.
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(btn).performClick();
			assertFalse(popup.isShowing());
			// Either button finishes login, which hides the login overlay.
			assertEquals(View.GONE, act.findViewById(R.id.container_login_id).getVisibility());
			ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
			// True only for the right button, which must start ACTION_REQUEST_ENABLE for a result
			// with request code 1. For the left button req is null or some other request, so the
			// expression is false.
			assertEquals(btn == R.id.p_btn_right, req != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(req.intent.getAction())
					&& req.requestCode == 1);
		}
	}

	// 状态通知更新温度、表盘和开始/停止；加热结束回应答并发带提示音的通知；排气次数超过 35 与状态 5 的错误提示
	@Test
	public void showsBagState() {
		WaterBottle bag = connect();
		MainActivity act = ctl.get();
		heat(1, 45);
		assertEquals("45", text(act, R.id.c_temp_value));
		// The dial's private count is read by reflection and must equal the temperature sent by
		// heat().
		assertEquals(45, (int) ReflectionHelpers.getField(act.findViewById(R.id.mcircle_view_id), "mCount"));
		// While heating, the start button shows the stop label.
		assertEquals(act.getString(R.string.stop), text(act, R.id.c_temp_start));
		bag.heatEnd();
		Steps.idle();
		assertEquals(act.getString(R.string.start), text(act, R.id.c_temp_start));
		// The app must reply to the heat-end notification, and that reply must be the last command
		// the bag received.
		assertEquals(hex(BleUtil.notifyHeatEndRsp()), last(bag));
		// Notification id 1 carries the end-of-heating alert; its sound is the bottle raw
		// resource, addressed by package name and resource id.
		Notification n = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("android.resource://com.mx.jalrenix/" + R.raw.bottle, n.sound.toString());
		TextView tip = (TextView) act.findViewById(R.id.home_error_tip_view_id);
		assertEquals(View.GONE, tip.getVisibility());
		// 36 exceeds 35, so the error tip changes from GONE to visible with the first message.
		bag.heatCount(36);
		Steps.idle();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(act.getString(R.string.home_error_tip_1), tip.getText().toString());
		// Status 5 replaces the text of the same tip, which stays shown.
		bag.error();
		Steps.idle();
		assertEquals(act.getString(R.string.home_error_tip_2), tip.getText().toString());
	}
}
