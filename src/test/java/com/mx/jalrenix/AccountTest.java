/*
 * Robolectric tests of the account flows in MainActivity and RegisterActivity: login input checks
 * and server errors, automatic login from saved credentials, registration with an SMS code, and
 * password recovery. Each test drives real views by typing into EditTexts and clicking buttons,
 * then reads the latest toast, a view's visibility or its text. Server replies come from the
 * server fixture inherited from ServerTest, and Steps.until waits on a condition before any
 * assertion that depends on an asynchronous reply.
 */
package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.jalrenix.logic.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	/**
	 * Stores the controller in the inherited main field, so a test can later pause, stop and
	 * destroy it.
	 */
	private MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	/**
	 * The id must name an EditText, or the cast throws.
	 */
	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * Running Steps.idle after the click makes synchronous toasts visible to the next assertion.
	 */
	static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		Steps.idle();
	}

	/**
	 * Reads only the latest toast.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// 登录框登录成功后，登录层消失
	static void waitLoggedIn(MainActivity act) {
		// The login overlay turning GONE is the signal that login finished.
		Steps.until(() -> act.findViewById(R.id.container_login_id).getVisibility() == View.GONE);
	}

	// 登录的输入检查、密码错误、登录成功后抽屉显示昵称和签名
	@Test
	public void login() {
		MainActivity act = start();
		// Rows pair with tips by index: empty phone, empty password, a 7-digit phone and a
		// 5-character password.
		String[][] bad = { { "", "secret1" }, { "13800000001", "" }, { "1380000", "secret1" }, { "13800000001", "12345" } };
		int[] tips = { R.string.login_error_tip_1, R.string.login_error_tip_2, R.string.login_error_tip_3, R.string.login_error_tip_4 };
		for (int i = 0; i < tips.length; i++) {
			type(act, R.id.login_name, bad[i][0]);
			type(act, R.id.login_pass, bad[i][1]);
			click(act, R.id.login_btn_login);
			// Input errors appear right after the click, without waiting for any server reply.
			assertEquals(act.getString(tips[i]), toast());
		}
		type(act, R.id.login_name, "13800000001");
		type(act, R.id.login_pass, "secret2");
		click(act, R.id.login_btn_login);
		// The wrong password secret2 for a known user brings the code-104 message, and the login
		// overlay stays visible.
		Steps.until(() -> act.getString(R.string.rsp_code_104).equals(toast()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.container_login_id).getVisibility());

		type(act, R.id.login_pass, "secret1");
		click(act, R.id.login_btn_login);
		waitLoggedIn(act);
		assertEquals("小明", text(act, R.id.dl_nickname));

		// 保存的手机号和密码在下次启动时自动登录
		main.pause().stop().destroy();
		assertEquals("secret1", ConfigApp.getPassword());
		MainActivity again = start();
		waitLoggedIn(again);
		assertEquals("小明", text(again, R.id.dl_nickname));
	}

	// 注册，已注册的手机号、验证码倒计时、验证码不对不能注册、创建账号、回到主页后登录
	@Test
	public void register() {
		MainActivity act = start();
		click(act, R.id.login_btn_reg);
		// The register button starts RegisterActivity for result with is_reg true; the same intent
		// is passed back to receiveResult later so that the request matches.
		Intent req = shadowOf(act).getNextStartedActivityForResult().intent;
		assertTrue(req.getBooleanExtra("is_reg", false));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, req).setup().get();
		// 没有网络时，验证码按钮提示网络连接失败
		ConnectivityManager cm = reg.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		type(reg, R.id.mreq_layout_edit_1, "17712340003");
		click(reg, R.id.mreq_btn_yzm);
		assertEquals(reg.getString(R.string.op_tip_net_errot), toast());
		shadowOf(cm).setActiveNetworkInfo(online);

		type(reg, R.id.mreq_layout_edit_1, "13800000001");
		click(reg, R.id.mreq_btn_yzm);
		// A number that is already registered brings the code-108 message.
		Steps.until(() -> reg.getString(R.string.rsp_code_108).equals(toast()));

		type(reg, R.id.mreq_layout_edit_1, "13900000002");
		click(reg, R.id.mreq_btn_yzm);
		waitDialog();
		click(reg, R.id.mreq_btn_yzm);
		// After the second click the test waits for both a code on the server and the button
		// showing reg_hint_4 formatted with 29, meaning the countdown has started.
		Steps.until(() -> server.smsCode("13900000002") != null && text(reg, R.id.mreq_btn_yzm).equals(reg.getString(R.string.reg_hint_4, 29)));
		type(reg, R.id.mreq_layout_edit_2, "secret9");
		// Appending 0 makes the code wrong, so registration is refused with the code-105 message.
		type(reg, R.id.mreq_layout_edit_3, server.smsCode("13900000002") + "0");
		type(reg, R.id.mreq_layout_edit_4, "小红");
		click(reg, R.id.mreq_btn_ok);
		Steps.until(() -> reg.getString(R.string.rsp_code_105).equals(toast()));
		type(reg, R.id.mreq_layout_edit_3, server.smsCode("13900000002"));
		click(reg, R.id.mreq_btn_ok);
		// The correct code finishes RegisterActivity with RESULT_OK.
		Steps.until(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// 主页用注册时保存的手机号和密码登录，没有出错提示
		shadowOf(act).receiveResult(req, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		waitLoggedIn(act);
		waitDialog();
		// The latest toast is still the earlier 105 message, which shows that the login added no
		// new error toast.
		assertEquals(reg.getString(R.string.rsp_code_105), toast());
		assertEquals("小红", text(act, R.id.dl_nickname));
	}

	// 找回密码，未注册的手机号、验证码、设置新密码，再用新密码登录
	@Test
	public void findPassword() {
		MainActivity act = start();
		click(act, R.id.login_btn_fp);
		Intent req = shadowOf(act).getNextStartedActivityForResult().intent;
		RegisterActivity fp = Robolectric.buildActivity(RegisterActivity.class, req).setup().get();
		type(fp, R.id.mreq_layout_edit_1, "13900000009");
		click(fp, R.id.mreq_btn_yzm);
		// An unregistered number brings the code-107 message.
		Steps.until(() -> fp.getString(R.string.rsp_code_107).equals(toast()));

		type(fp, R.id.mreq_layout_edit_1, "13800000001");
		click(fp, R.id.mreq_btn_yzm);
		waitDialog();
		click(fp, R.id.mreq_btn_yzm);
		Steps.until(() -> server.smsCode("13800000001") != null);
		waitDialog();
		type(fp, R.id.mreq_layout_edit_2, "newpass");
		type(fp, R.id.mreq_layout_edit_3, server.smsCode("13800000001"));
		click(fp, R.id.mreq_btn_ok);
		Steps.until(fp::isFinishing);
		// Recovery ends with the success toast and RegisterActivity finishing.
		assertEquals(fp.getString(R.string.mimazhaohuichenggong), toast());
		shadowOf(act).receiveResult(req, shadowOf(fp).getResultCode(), shadowOf(fp).getResultIntent());

		// Logging in with newpass proves the server now holds the changed password.
		type(act, R.id.login_name, "13800000001");
		type(act, R.id.login_pass, "newpass");
		click(act, R.id.login_btn_login);
		waitLoggedIn(act);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	// 等进度框关闭（请求已回）
	static void waitDialog() {
		// Relies on a dialog having been shown earlier in the test.
		Steps.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
