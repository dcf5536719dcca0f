/*
 * Smoke tests that the remaining screens open under Robolectric: RegisterActivity in register and
 * find-password modes, progress dialogs with and without text, PersonPartActivity's animations,
 * MainActivity's device-status and self-define panels, and BaseLinearLayout's slide in and out.
 * Each test builds its own activities and checks visibility, view types or titles. The panels test
 * sets the connected flag and the current device on the MainLogic singleton before opening
 * anything.
 */
package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.view.BaseLinearLayout;
import com.mx.jalrenix.view.DeviceStatusView;
import com.mx.jalrenix.widget.MDefineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	// 其余界面都能打开（第 3 号问题）：注册与找回密码两种模式、人体部位页（动画）、两种进度框
	@Test
	public void activitiesAndProgressDialogsOpen() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("is_reg", true)).setup().get();
		// The is_reg extra gives the register title and shows mreq_layout_4; the findpass extra
		// changes the title and hides that row.
		assertEquals(reg.getString(R.string.zhuce), ((TextView) reg.findViewById(R.id.mreg_title)).getText().toString());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.mreq_layout_4).getVisibility());
		RegisterActivity find = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("findpass", true)).setup().get();
		assertEquals(find.getString(R.string.zhaohuimima), ((TextView) find.findViewById(R.id.mreg_title)).getText().toString());
		assertEquals(View.GONE, find.findViewById(R.id.mreq_layout_4).getVisibility());

		// 有文字与无文字的进度框
		find.showProgressDialog("请稍候");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("请稍候", ((TextView) d.findViewById(R.id.load_text)).getText().toString());
		find.dismissProgress();
		// A null text gives a dialog with no load_text view at all, not an empty one.
		find.showProgressDialog(null);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNull(d.findViewById(R.id.load_text));

		PersonPartActivity part = Robolectric.buildActivity(PersonPartActivity.class).setup().get();
		// Two seconds of simulated time let the delayed part animations start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((ImageView) part.findViewById(R.id.person_part_wb)).getDrawable() instanceof AnimationDrawable);
		assertTrue(((ImageView) part.findViewById(R.id.person_part_yj)).getDrawable() instanceof AnimationDrawable);
		assertEquals(View.VISIBLE, part.findViewById(R.id.person_part_1).getVisibility());
	}

	// 其余界面都能打开（第 3 号问题）：首页上的设备状态面板（消息 28）、自定义面板（已连接且有当前设备）
	@Test
	public void mainActivityPanelsOpen() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = c.get();
		// The define panel opens only when connected with a current device, so both are set first;
		// an empty DeviceInfo is enough.
		MainLogic.getIns().setConnect(true);
		MainLogic.getIns().setCurDeviceInfo(new DeviceInfo());

		act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_DEVICE_STATUS_VIEW, null);
		Steps.idle();
		ViewGroup status = (ViewGroup) act.findViewById(R.id.container_device_status_id);
		assertEquals(View.VISIBLE, status.getVisibility());
		// The device-status panel is filled with a DeviceStatusView as its first child.
		assertTrue(status.getChildAt(0) instanceof DeviceStatusView);

		act.findViewById(R.id.c_btn_define_1).performClick();
		Steps.idle();
		ViewGroup define = (ViewGroup) act.findViewById(R.id.container_define_id);
		assertEquals(View.VISIBLE, define.getVisibility());
		assertTrue(define.getChildAt(0) instanceof MDefineView);

		// Destroyed here because this class has no tearDown.
		c.destroy();
	}

	// 滑动面板：滑出还没结束又滑入，滑出结束后面板仍显示
	@Test
	public void slideInDuringSlideOutStaysShown() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BaseLinearLayout panel = new BaseLinearLayout(act);
		act.setContentView(panel);
		panel.mRightIn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Slide-out starts after the slide-in finished and is followed at once by another
		// slide-in. When slide-out ends, it must not hide the panel that was shown again.
		panel.mRightOut();
		panel.mRightIn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
