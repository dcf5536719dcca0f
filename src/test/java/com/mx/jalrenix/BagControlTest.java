/*
 * Robolectric tests of controlling the water bottle from the UI: heating by body part, three named
 * custom slots, the start/stop button, the device status panel and reporting to the server. A
 * WaterBottle stub plays the Bluetooth peripheral, and the tests compare the last command it
 * received, as hex, with the frame BleUtil builds, so any change in the bytes the UI sends fails
 * them. The shared controller ctl and the helpers come from BagTest, and tearDown destroys ctl
 * after every test.
 */
package com.mx.jalrenix;

import static com.mx.jalrenix.BagTest.ctl;
import static com.mx.jalrenix.BagTest.hex;
import static com.mx.jalrenix.BagTest.last;
import static com.mx.jalrenix.BagTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.ble.BleUtil;
import com.mx.jalrenix.db.DeviceDao;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.util.Encryption;
import com.mx.stub.ApiServer;
import com.mx.stub.WaterBottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BagControlTest {

	@After
	public void tearDown() {
		// Destroying the shared controller keeps one test's activity from running into the next.
		ctl.destroy();
	}

	// 在自定义档位浮层里填名字并确定
	static void name(MainActivity act, String s) {
		// The editor decides whether the name is kept; customSlots shows that a three-character
		// name leaves md_name empty.
		act.findViewById(R.id.md_name_layout).performClick();
		((EditText) act.findViewById(R.id.md_edit)).setText(s);
		act.findViewById(R.id.md_ok_id).performClick();
	}

	// 首页上滑打开人体部位页；没选部位、没连接时开始各有提示；选部位显示其文字和温度，开始后热水袋收到该部位和温度
	@Test
	public void heatByBodyPart() {
		Steps.bluetooth(true);
		MainActivity act = BagTest.login();
		View root = act.findViewById(R.id.home_root_id);
		int h = AppApplication.getIns().getScreen_h();
		// The touch starts 10 px above the bottom and ends 300 px above it 100 ms later, which is
		// an upward swipe on the home root that starts PersonPartActivity for result.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, h - 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, h - 300, 0));
		// The started intent is replayed into a real PersonPartActivity.
		PersonPartActivity part = Robolectric.buildActivity(PersonPartActivity.class,
				shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
		BagTest.idleFor(2000);
		part.findViewById(R.id.person_part_btn_start).performClick();
		// With no part chosen, start shows tip 1.
		assertEquals(part.getString(R.string.person_part_tip_1), ShadowToast.getTextOfLatestToast());
		part.findViewById(R.id.person_part_3).performClick();
		// The tip joins fixed strings with the part's suggested temperature; part 3 suggests 50.
		assertEquals(part.getString(R.string.ninxuanze) + part.getString(R.string.part_3) + part.getString(R.string.shiyiwendu) + "50",
				text(part, R.id.person_part_b_tip));
		part.findViewById(R.id.person_part_btn_start).performClick();
		// No bottle exists yet, so start reports that the device is not connected.
		assertEquals(part.getString(R.string.shebeiweilianjie), ShadowToast.getTextOfLatestToast());
		// The stub bottle appears here, and idleFor(2000) gives the app time to reach it before
		// the next start.
		WaterBottle bag = new WaterBottle();
		BagTest.idleFor(2000);
		part.findViewById(R.id.person_part_btn_start).performClick();
		Steps.idle();
		// The expected frame is AA 02 32 03: 50 degrees is 0x32, followed by part 3.
		assertEquals(hex(BleUtil.setTemp(50, (byte) 3)), last(bag));
		// 加热中在默认（最小）屏幕上点部位 6 再开始：热水袋改按部位 6、60 度加热，首页跟着显示；首页停止按钮让它停下
		Steps.tap(part, part.findViewById(R.id.person_part_6));
		part.findViewById(R.id.person_part_btn_start).performClick();
		Steps.idle();
		// The expected frame is AA 02 3C 06: 60 degrees is 0x3C, followed by part 6.
		assertEquals(hex(BleUtil.setTemp(60, (byte) 6)), last(bag));
		stopsAt(act, 60, 6, bag);
	}

	// 热水袋正按该温度和部位加热，首页显示它；按下首页的停止按钮，热水袋停下
	static void stopsAt(MainActivity act, int temp, int part, WaterBottle bag) {
		// Precondition: heating is in progress, so the button reads stop and the value view shows
		// the temperature. Stop resends the same setTemp frame, which the protocol treats as a
		// stop, and the button returns to start.
		assertEquals(act.getString(R.string.stop), text(act, R.id.c_temp_start));
		assertEquals("" + temp, text(act, R.id.c_temp_value));
		act.findViewById(R.id.c_temp_start).performClick();
		Steps.idle();
		assertEquals(hex(BleUtil.setTemp(temp, (byte) part)), last(bag));
		assertEquals(act.getString(R.string.start), text(act, R.id.c_temp_start));
	}

	// 自定义档位：名字不是两个字不收，没名字不能开始；开始后温度和名字存入设备表，热水袋收到档位 7、8、9，首页按钮显示名字；
	// 加热中换档位（第三个拨到 58 度）热水袋接着按新档位加热，首页停止按钮让它停下；再次扫描到这只热水袋时存下的档位仍在
	@Test
	public void customSlots() {
		WaterBottle bag = BagTest.connect();
		MainActivity act = ctl.get();
		// These are parallel arrays indexed by slot; slots 1 to 3 map to part bytes 7 to 9, which
		// is why the frame uses 7 + i.
		int[] btns = { R.id.c_btn_define_1, R.id.c_btn_define_2, R.id.c_btn_define_3 };
		String[] names = { "腰部", "肩颈", "手脚" };
		int[] temps = { 35, 35, 58 };
		for (int i = 0; i < 3; i++) {
			act.findViewById(btns[i]).performClick();
			// Only on the first slot: starting without a name toasts start_tip, and a
			// three-character name is refused.
			if (i == 0) {
				act.findViewById(R.id.md_start).performClick();
				assertEquals(act.getString(R.string.start_tip), ShadowToast.getTextOfLatestToast());
				name(act, "暖手宝");
				assertEquals("", text(act, R.id.md_name));
			}
			name(act, names[i]);
			// 滚轮停下时 NumberPicker 调 setValueInternal 通知监听
			ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, act.findViewById(R.id.md_picker_id), "setValueInternal",
					ClassParameter.from(int.class, temps[i]), ClassParameter.from(boolean.class, true));
			act.findViewById(R.id.md_start).performClick();
			Steps.idle();
			// For slot 3 the expected frame is AA 02 3A 09, since 58 is 0x3A.
			assertEquals(hex(BleUtil.setTemp(temps[i], (byte) (7 + i))), last(bag));
			assertEquals(act.getString(R.string.stop), text(act, R.id.c_temp_start));
		}
		// The last slot started was slot 3 at 58 degrees.
		stopsAt(act, 58, 9, bag);
		// The row is read back from the device table by the stub's MAC.
		DeviceInfo info = DeviceDao.query(WaterBottle.MAC);
		assertEquals(Arrays.asList(names), Arrays.asList(info.getNick1(), info.getNick2(), info.getNick3()));
		assertEquals(Arrays.asList(35, 35, 58), Arrays.asList(info.getTemp1(), info.getTemp2(), info.getTemp3()));
		assertEquals("腰部", text(act, R.id.c_btn_define_1));
		assertEquals("手脚", text(act, R.id.c_btn_define_3));
		// 重新打开 app，再次扫描到它
		ctl.destroy();
		Steps.bluetooth(true);
		act = BagTest.login();
		BagTest.idleFor(2000);
		assertTrue(MainLogic.getIns().isConnect());
		assertEquals("肩颈", text(act, R.id.c_btn_define_2));
		assertEquals("肩颈", DeviceDao.query(WaterBottle.MAC).getNick2());
	}

	// 开始/停止按钮：没连接时提示设备未连接；加热中按下写入 setTemp，热水袋停下；再按下按同样的温度和部位开始加热
	@Test
	public void startStopButton() {
		Steps.bluetooth(true);
		MainActivity act = BagTest.login();
		act.findViewById(R.id.c_temp_start).performClick();
		// Pressing start before any bottle exists only shows a toast.
		assertEquals(act.getString(R.string.shebeiweilianjie), ShadowToast.getTextOfLatestToast());
		WaterBottle bag = new WaterBottle();
		BagTest.idleFor(2000);
		// Heating is at part 2 and 60 degrees, as the stopsAt call confirms.
		BagTest.heat(2, 60);
		// The command count is taken before stopping; each press must add exactly one command,
		// giving n + 1 and then n + 2.
		int n = bag.commands().size();
		stopsAt(act, 60, 2, bag);
		assertEquals(n + 1, bag.commands().size());
		act.findViewById(R.id.c_temp_start).performClick();
		Steps.idle();
		assertEquals(n + 2, bag.commands().size());
		// The second stopsAt shows that the restart reused 60 degrees and part 2.
		stopsAt(act, 60, 2, bag);
	}

	// 设备状况页的安全、排气、异常三态；排气时复位写入 reset，热水袋应答后提示复位成功
	@Test
	public void deviceStatusPanel() {
		WaterBottle bag = BagTest.connect();
		MainActivity act = ctl.get();
		act.findViewById(R.id.dl_text_4).performClick();
		Steps.idle();
		// A normally reporting bottle shows the safe state.
		assertEquals(act.getString(R.string.anquan), text(act, R.id.ds_text));
		act.findViewById(R.id.ds_back_id).performClick();
		// The bottle reports a vent count of 36, after which the error tip opens the panel in its
		// reset state.
		bag.heatCount(36);
		Steps.idle();
		act.findViewById(R.id.home_error_tip_view_id).performClick();
		assertEquals(act.getString(R.string.fuwei), text(act, R.id.ds_text));
		act.findViewById(R.id.ds_text).performClick();
		Steps.idle();
		// Tapping reset sends AA 04, and the bottle's 0x84 reply, which is -124 as a signed byte,
		// becomes the success toast.
		assertEquals(hex(BleUtil.reset()), last(bag));
		assertEquals(act.getString(R.string.fuweichenggong), ShadowToast.getTextOfLatestToast());
		bag.error();
		Steps.idle();
		act.findViewById(R.id.dl_text_4).performClick();
		Steps.idle();
		// After bag.error the panel shows the danger state.
		assertEquals(act.getString(R.string.weixian), text(act, R.id.ds_text));
	}

	// 连上时上报设备与位置；部位加热、自定义档位、复位和异常都上报操作日志（真实登录拿到 app_key）
	@Test
	public void reportsToServer() throws Exception {
		// The API stub listens on port 8080, and the user is stored with the 16-character MD5 of
		// the password.
		ApiServer server = new ApiServer();
		server.start(8080);
		try {
			server.addUser("13800000000", Encryption.MD5("123456", 16), "小明");
			// Saved credentials make MainActivity log in on its own during setup.
			ConfigApp.setTelephone("13800000000");
			ConfigApp.setPassword("123456");
			Steps.bluetooth(true);
			ctl = Robolectric.buildActivity(MainActivity.class).setup();
			final MainActivity act = ctl.get();
			Steps.until(() -> act.findViewById(R.id.container_login_id).getVisibility() == View.GONE);
			WaterBottle bag = new WaterBottle();
			BagTest.idleFor(2000);
			BagTest.heat(1, 45);
			bag.heatCount(36);
			Steps.idle();
			act.findViewById(R.id.home_error_tip_view_id).performClick();
			act.findViewById(R.id.ds_text).performClick();
			act.findViewById(R.id.c_btn_define_1).performClick();
			name(act, "腰部");
			act.findViewById(R.id.md_start).performClick();
			Steps.idle();
			// 异常状态下收到应答时上报 error
			bag.error();
			Steps.idle();
			BagTest.heat(2, 60);
			// Five status logs are expected: three set_temp for part 1, custom slot 1 and part 2,
			// plus one reset and one error, along with the single location log sent on connect.
			Steps.until(() -> server.statusLogs().size() == 5 && server.locationLogs().size() == 1);
			List<String> types = new ArrayList<String>();
			for (String log : server.statusLogs()) {
				// The regex keeps only the value of the JSON type field, and sorting makes the
				// check independent of arrival order.
				types.add(log.replaceAll(".*\"type\":\"(\\w+)\".*", "$1"));
			}
			Collections.sort(types);
			assertEquals(Arrays.asList("error", "reset", "set_temp", "set_temp", "set_temp"), types);
			// The location log must name the bottle.
			assertTrue(server.locationLogs().get(0).contains(WaterBottle.NAME));
		} finally {
			// The server stops even when an assertion fails.
			server.stop();
		}
	}
}
