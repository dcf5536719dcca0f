/*
 * Robolectric tests of PersonalActivity: the saved profile shown on open, choosing an address from
 * a location fix or from province and city pickers, stopping location updates, and logging out
 * back to MainActivity's login layer. saved() writes the profile into ConfigApp before every test,
 * and the tests check results in both the views and ConfigApp. click() and settle() advance the
 * main looper 500 ms after each click so slide animations finish. pick() moves the number picker
 * through its own change path.
 */
package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	/**
	 * Runs before every test, so each one sees the same stored profile. The password is set so
	 * that logout can be seen clearing it.
	 */
	@Before
	public void saved() {
		ConfigApp.setTelephone("13800000001");
		ConfigApp.setNickName("小明");
		ConfigApp.setSign("天冷多喝水");
		ConfigApp.setCurCity("上海");
		ConfigApp.setPassword("123456");
	}

	// 个人信息：打开时显示保存的手机、昵称、签名、城市；地址先按定位，再按省、市两步选择加详细地址，存入 ConfigApp
	@Test
	public void addressByLocationThenByPicker() {
		PersonalActivity act = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("13800000001", text(act, R.id.p_text_5));
		assertEquals("小明", text(act, R.id.p_text_1));
		assertEquals("天冷多喝水", text(act, R.id.p_text_2));
		assertEquals("上海", text(act, R.id.p_text_4));

		// 按定位
		click(act, R.id.p_rlayout_4);
		// The fix supplies the city and address checked next; its latitude of 30.25 is stored once
		// confirmed.
		Steps.locationFix(act);
		settle();
		assertEquals("杭州", text(act, R.id.la_text22));
		assertEquals("西湖区文三路1号", text(act, R.id.la_text33));
		// la_btn22 confirms the shown address: it closes the location layer and saves city,
		// province and latitude.
		click(act, R.id.la_btn22);
		assertEquals(View.GONE, act.findViewById(R.id.rlayout_location).getVisibility());
		assertEquals("杭州", text(act, R.id.p_text_4));
		assertEquals("浙江省", ConfigApp.getCurProvince());
		assertEquals(30.25f, ConfigApp.getCurLat(), 0f);

		// 按省市选择：第三个省（河北省），再第二个市（唐山市）
		click(act, R.id.p_rlayout_4);
		// la_btn11 switches to manual choice, and dw_r3_sel_area opens the province picker.
		click(act, R.id.la_btn11);
		click(act, R.id.dw_r3_sel_area);
		// pick() takes zero-based indexes, so 2 is the third province and 1 the second city; each
		// right button confirms one step.
		pick(act, 2);
		click(act, R.id.picker_right_btn);
		pick(act, 1);
		click(act, R.id.picker_right_btn);
		assertEquals(View.GONE, act.findViewById(R.id.la_rlayout_4).getVisibility());
		// Province and city are joined with no separator.
		assertEquals("河北省唐山市", text(act, R.id.dw_r3_text1_value));
		((EditText) act.findViewById(R.id.dw_r3_edit)).setText("路北区建设路2号");
		click(act, R.id.la_ok_id);
		assertEquals("唐山", text(act, R.id.la_text22));
		// The address shown is province, city and typed detail joined together, while only the
		// detail is stored as CurCityAddr.
		assertEquals("河北省唐山市路北区建设路2号", text(act, R.id.la_text33));
		click(act, R.id.la_btn22);
		assertEquals("唐山", text(act, R.id.p_text_4));
		assertEquals("唐山", ConfigApp.getCurCity());
		assertEquals("河北省", ConfigApp.getCurProvince());
		assertEquals("路北区建设路2号", ConfigApp.getCurCityAddr());
		// Choosing manually resets the latitude from the earlier fix to 0.
		assertEquals(0f, ConfigApp.getCurLat(), 0f);
	}

	// 地址定位：10 s 没有定位结果就停止定位；没等到结果就离开本页也停止
	@Test
	public void locationStopsWithoutFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Robolectric.buildActivity(PersonalActivity.class).setup();
		// Opening the page registers exactly one location listener.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
		// The count stays 0 only because the first page's listener was already removed by the
		// timeout, so this check covers the page destroyed before any fix.
		Robolectric.buildActivity(PersonalActivity.class).setup().pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	// 退出登录：抽屉“个人信息”打开本页，退出后把 isexit 交回首页，首页重新显示登录层
	@Test
	public void logoutShowsLoginAgain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// 已登录：登录层收起（消息 33）
		main.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_LOGIN_VIEW, null);
		Steps.idle();
		ViewGroup login = (ViewGroup) main.findViewById(R.id.container_login_id);
		assertEquals(View.GONE, login.getVisibility());
		click(main, R.id.dl_text_1);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		// The drawer's personal-info item starts PersonalActivity for a result with request code
		// 101.
		assertEquals(101, req.requestCode);

		// Built from the exact intent MainActivity sent, so the page sees the same extras.
		PersonalActivity act = Robolectric.buildActivity(PersonalActivity.class, req.intent).setup().get();
		click(act, R.id.p_text_6);
		// Logging out stores an empty password.
		assertEquals("", ConfigApp.getPassword());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// The result is passed back by hand because the two activities run under separate
		// controllers.
		shadowOf(main).receiveResult(req.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		Steps.idle();
		assertEquals(View.VISIBLE, login.getVisibility());
		// After being shown again the login layer has exactly one child.
		assertEquals(1, login.getChildCount());
		c.destroy();
	}

	private static String text(Activity act, int id) {
		// Throws if id is not a TextView.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		settle();
	}

	// 让滑入滑出的动画走完
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// 选择器滚到第 n 项（Robolectric 不绘制，滚轮无法拖动，用选择器自己的通知路径）
	private static void pick(Activity act, int n) {
		// Takes the container's first child as the NumberPicker. setValueInternal with notify set
		// to true fires the value-change listener, as a drag would.
		View picker = ((ViewGroup) act.findViewById(R.id.picker_id_2_container)).getChildAt(0);
		ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, picker, "setValueInternal",
				ClassParameter.from(int.class, n), ClassParameter.from(boolean.class, true));
	}
}
