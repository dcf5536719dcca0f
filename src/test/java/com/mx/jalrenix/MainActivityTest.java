/*
 * Robolectric tests of MainActivity's screens apart from Bluetooth: the first-run help pages, the
 * drawer items (about, share, customer service, feedback, follow, use help) and the order in which
 * the back key closes things. launch() starts the activity from the package's launcher intent and
 * stores controller and act, which every other helper reads. drawer() builds on launch() with a
 * stored version so help is skipped, hides the login overlay and opens the drawer. tap() and
 * settle() advance the main looper in 16 ms frames and call computeScroll on the sliding
 * containers by hand, so panels driven by a scroller finish moving before the assertions run.
 */
package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by launch(). tearDown destroys whichever controller launch() stored last, so a test that
	 * launches twice must destroy the first one itself.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity act;

	@After
	public void tearDown() {
		// 销毁时 clearData 清掉单例
		controller.pause().stop().destroy();
	}

	// 从桌面图标启动
	private MainActivity launch() {
		// Resolves the launch intent from the manifest and checks that it targets MainActivity, so
		// the tests also cover the launcher entry.
		Intent launcher = AppApplication.getIns().getPackageManager().getLaunchIntentForPackage("com.mx.jalrenix");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		act = controller.get();
		return act;
	}

	// 非首次启动，登录浮层用应用自己的消息 33 关掉，再打开抽屉
	private DrawerLayout drawer() {
		// A stored version of 1 marks this as a later run, so the help pages stay away and only
		// the login overlay has to be hidden.
		ConfigApp.setVersion(1);
		launch();
		act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_LOGIN_VIEW, null);
		act.findViewById(R.id.m_icon_left).performClick();
		DrawerLayout dl = (DrawerLayout) act.findViewById(R.id.drawerlayout_id);
		// The drawer must be fully open before the assertion below can hold.
		Steps.scroll(dl);
		assertTrue(dl.isDrawerOpen(Gravity.LEFT));
		return dl;
	}

	// 点抽屉项，让消息和滑动/动画跑完
	private void tap(int id) {
		act.findViewById(id).performClick();
		settle();
	}

	private void settle() {
		// 120 frames of 16 ms give about 1.9 s of simulated time, enough for the slide animations
		// to end.
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Called by hand because Robolectric does not draw, so these scroller-driven
			// containers would otherwise never move.
			act.findViewById(R.id.container_help_id).computeScroll();
			act.findViewById(R.id.container_about_id).computeScroll();
			act.findViewById(R.id.container_device_status_id).computeScroll();
			act.findViewById(R.id.drawerlayout_id).computeScroll();
		}
	}

	private int vis(int id) {
		return act.findViewById(id).getVisibility();
	}

	private Intent started() {
		// Pops from the shadow's queue: each call returns the next intent, and null once the queue
		// is empty.
		return shadowOf(act).getNextStartedActivity();
	}

	// 首次启动显示三页帮助，最后一页的关闭按钮（消息 20）关掉它，登录浮层在；再次启动不再显示帮助
	@Test
	public void firstRunShowsHelpOnce() {
		launch();
		assertEquals(View.VISIBLE, vis(R.id.container_help_id));
		assertEquals(View.VISIBLE, vis(R.id.container_login_id));
		ViewPager vp = (ViewPager) act.findViewById(R.id.viewpager_id);
		View close = act.findViewById(R.id.h_back_id);
		// Only the last of the three pages shows the close button; the earlier pages keep it
		// INVISIBLE rather than GONE.
		assertEquals(3, vp.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			vp.setCurrentItem(i);
			assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, close.getVisibility());
		}
		close.performClick();
		settle();
		assertEquals(View.GONE, vis(R.id.container_help_id));
		assertEquals(View.VISIBLE, vis(R.id.container_login_id));

		// Destroying and launching again in the same test checks that the first-run state was
		// saved. tearDown then destroys the second controller.
		controller.pause().stop().destroy();
		launch();
		assertEquals(View.GONE, vis(R.id.container_help_id));
	}

	// 关于页（消息 30），官网链接用 ACTION_VIEW 打开，返回关掉
	@Test
	public void aboutOpensWebsite() {
		drawer();
		tap(R.id.dl_text_2);
		assertEquals(View.VISIBLE, vis(R.id.container_about_id));
		act.findViewById(R.id.about_to).performClick();
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.maker.example", i.getDataString());
		tap(R.id.back_id);
		assertEquals(View.GONE, vis(R.id.container_about_id));
	}

	// 分享面板（消息 36），四个平台各发一次 ACTION_SEND 给各自的客户端，发完面板关闭
	@Test
	public void sharesToEachPlatform() {
		drawer();
		int[] items = { R.id.share_text_1, R.id.share_text_2, R.id.share_text_3, R.id.share_text_4 };
		// Entries with a class name in uis must be sent to that explicit component; entries with
		// null only set the package.
		String[] pkgs = { "com.sina.weibo", "com.tencent.mm", "com.tencent.mm", "com.qzone" };
		String[] uis = { null, "com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.tools.ShareImgUI", null };
		for (int k = 0; k < 4; k++) {
			// The share panel closes after each send, so it is reopened from the drawer on every
			// round.
			tap(R.id.dl_text_3);
			assertEquals(View.VISIBLE, vis(R.id.container_share_id));
			tap(items[k]);
			Intent i = started();
			assertEquals(Intent.ACTION_SEND, i.getAction());
			// Every share text must contain the official website constant.
			assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(MConstants.MGLOBAL.OFFICIAL_WEBSITE));
			if (uis[k] == null) {
				assertEquals(pkgs[k], i.getPackage());
			} else {
				assertEquals(pkgs[k], i.getComponent().getPackageName());
				assertEquals(uis[k], i.getComponent().getClassName());
			}
			assertEquals(View.GONE, vis(R.id.container_share_id));
		}
	}

	// 电话客服（消息 34）拨打 cs_tip_2，或取消关闭
	@Test
	public void customerServiceCallsOrCancels() {
		drawer();
		tap(R.id.dl_text_6);
		assertEquals(View.VISIBLE, vis(R.id.cs_root));
		tap(R.id.cs_text_2);
		Intent i = started();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel://" + act.getString(R.string.cs_tip_2), i.getDataString());
		assertEquals(View.GONE, vis(R.id.cs_root));

		tap(R.id.dl_text_6);
		assertEquals(View.VISIBLE, vis(R.id.cs_root));
		tap(R.id.cs_text_3);
		assertEquals(View.GONE, vis(R.id.cs_root));
		// Cancel starts nothing. The call intent was already popped earlier, so the queue is now
		// empty.
		assertNull(started());
	}

	// 意见反馈带上保存的手机号和昵称作联系方式
	@Test
	public void feedbackCarriesContact() {
		ConfigApp.setTelephone("13800000001");
		ConfigApp.setNickName("小明");
		drawer();
		tap(R.id.dl_text_7);
		assertTrue(FeedbackAgent.isFeedbackAsked());
		// The contact is read through a new FeedbackAgent, so the app must have stored it under
		// the keys UserName and NickName.
		Map<String, String> contact = new FeedbackAgent(act).getUserInfo().getContact();
		assertEquals("13800000001", contact.get("UserName"));
		assertEquals("小明", contact.get("NickName"));
	}

	// 关注公众号打开微信；使用帮助打开 UseHelpActivity
	@Test
	public void followOpensWeChatAndUseHelpOpens() {
		drawer();
		tap(R.id.dl_text_guanzhu);
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("weixin://", i.getDataString());
		tap(R.id.dl_text_5);
		assertEquals(UseHelpActivity.class.getName(), started().getComponent().getClassName());
	}

	// 返回键按 客服、选头像、关于、分享、设备状况、抽屉 的顺序逐个关闭；都关了以后按一次提示，2 s 内再按退出
	@Test
	public void backClosesInOrderThenExits() throws InterruptedException {
		// Connected is set before the drawer opens, so that the device-status layer is among the
		// panels this test opens.
		MainLogic.getIns().setConnect(true);
		DrawerLayout dl = drawer();
		int[] items = { R.id.dl_text_4, R.id.dl_text_3, R.id.dl_text_2, R.id.dl_head_rlayout, R.id.dl_text_6 };
		int[] layers = { R.id.cs_root, R.id.sel_photo_root, R.id.container_about_id, R.id.container_share_id,
				R.id.container_device_status_id };
		// Panels open in the order of items, which differs from the closing order in layers that
		// the back key must follow.
		for (int id : items) {
			tap(id);
		}
		for (int k = 0; k < layers.length; k++) {
			act.onBackPressed();
			settle();
			for (int j = 0; j < layers.length; j++) {
				// After press k, layers 0..k are GONE and the later ones still VISIBLE. For
				// example, after the first press only cs_root is closed.
				assertEquals(j <= k ? View.GONE : View.VISIBLE, vis(layers[j]));
			}
			// The drawer stays open until every panel is closed.
			assertTrue(dl.isDrawerOpen(Gravity.LEFT));
		}
		act.onBackPressed();
		settle();
		assertFalse(dl.isDrawerOpen(Gravity.LEFT));
		assertNull(ShadowToast.getLatestToast());

		act.onBackPressed();
		// The first press after everything is closed only shows the exit toast.
		assertEquals(act.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		// 应用代码里的 System.currentTimeMillis 是真实时间，不随 Robolectric 的时钟走
		Thread.sleep(2100);
		// More than 2 s of real time after that toast, this press counts as a new first press: a
		// second toast appears instead of finishing.
		act.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(act.isFinishing());
		// Within 2 s of the second toast, this press finishes the activity.
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
