/*
 * Robolectric tests of the drawer head photo and of PersonalActivity's nickname, sign and password
 * changes, run against the server field inherited from ServerTest. login() stores credentials in
 * ConfigApp, lets MainActivity log in by itself and keeps the controller in the inherited main
 * field. A photo arrives either as a gallery content Uri whose stream is an in-memory JPEG, or as
 * a camera capture written to the file path that the app passes to the Media provider. The tests
 * then wait until the drawer image has the expected width. Native graphics mode lets the JPEGs
 * really encode and decode at their sizes.
 */
package com.mx.jalrenix;

import static com.mx.jalrenix.AccountTest.click;
import static com.mx.jalrenix.AccountTest.text;
import static com.mx.jalrenix.AccountTest.toast;
import static com.mx.jalrenix.AccountTest.type;
import static com.mx.jalrenix.AccountTest.waitDialog;
import static com.mx.jalrenix.AccountTest.waitLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.mx.jalrenix.logic.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ServerTest {

	// 用保存的手机号和密码自动登录
	private MainActivity login() {
		// With a saved phone and password, MainActivity logs in on start. secret1 is also the
		// current password that personal() later changes.
		ConfigApp.setTelephone("13800000001");
		ConfigApp.setPassword("secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		waitLoggedIn(main.get());
		return main.get();
	}

	// 宽 w 高 h 的 JPEG
	private static byte[] jpeg(int w, int h) {
		// A solid red bitmap compressed at quality 90. Only the width matters, because the tests
		// tell the shown images apart by width.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		return os.toByteArray();
	}

	// 抽屉头像显示的图片宽度，没有图片时 0
	private static int headWidth(Activity act) {
		Drawable d = ((ImageView) act.findViewById(R.id.dl_head_img)).getDrawable();
		// Any drawable other than a BitmapDrawable, including none, counts as width 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	// 点头像，选 拍照(sel_photo_text_1) 或 相册(sel_photo_text_2)，返回发出的 Intent
	private static Intent pick(MainActivity act, int item) {
		click(act, R.id.dl_head_rlayout);
		assertEquals(View.VISIBLE, act.findViewById(R.id.sel_photo_root).getVisibility());
		click(act, item);
		// The intent started for result is returned so the test can deliver a result to it.
		return shadowOf(act).getNextStartedActivityForResult().intent;
	}

	// 从相册选一张 40x30 的图片：内容 Uri 由宿主提供
	private static void fromGallery(MainActivity act) {
		Intent gallery = pick(act, R.id.sel_photo_text_2);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The registered stream is what the app reads when it opens this Uri.
		shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(40, 30)));
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// The 500 ms idle lets the app act on the chosen image before callers start waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// 头像从相册和拍照上传(1002)、下载(1003)、显示在抽屉
	@Test
	public void headPhoto() throws Exception {
		// 宿主：手机的第一个存储卷就是外部存储目录
		File sd = Environment.getExternalStorageDirectory();
		// The directory is created and registered as a mounted volume so the app has somewhere to
		// save photos.
		sd.mkdirs();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class))
				.addStorageVolume(new StorageVolumeBuilder("sd", sd, "sd", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		MainActivity act = login();

		fromGallery(act);
		// Width 40 identifies the gallery image once it has been uploaded and downloaded again.
		Steps.until(() -> headWidth(act) == 40);

		// 拍照：targetSdk 22 的 file:// 输出地址由媒体库换成 content://，相机应用把照片写到那个文件
		Robolectric.setupContentProvider(Media.class, "media");
		Intent camera = pick(act, R.id.sel_photo_text_1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Media.path is set by the app's call() into the provider while handling the camera
		// choice, so the file can only be written after pick().
		try (FileOutputStream os = new FileOutputStream(Media.path)) {
			os.write(jpeg(30, 50));
		}
		// The result carries no data, so the app has to read the file it chose itself.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Width 30 tells the camera photo apart from the earlier 40-wide one.
		Steps.until(() -> headWidth(act) == 30);
	}

	// 上传失败时进度框关闭并提示：服务器连不上(-2)、手机没有网络(3)
	@Test
	public void headPhotoUploadFails() {
		MainActivity act = login();
		// With the server stopped, the first round fails with the can't-reach tip. The loop then
		// removes the network, so the second round gets the no-network tip.
		server.stop();
		for (int tip : new int[] { R.string.op_tip_3, R.string.op_tip_net_errot }) {
			fromGallery(act);
			Steps.until(() -> act.getString(tip).equals(toast()));
			// The progress dialog must be closed after a failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
	}

	// 宿主：手机的媒体库，扫描文件后给出它的 content:// 地址
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can read the path sent to the instance that Robolectric created.
		 */
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records arg as the file path and answers with a fixed content Uri under
			// EXTRA_STREAM; the other overrides return null or 0.
			path = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// 个人信息页修改昵称(1005)、签名(1006)、密码(1004，含输入检查)，改密码后回到登录层
	@Test
	public void personal() {
		MainActivity act = login();
		click(act, R.id.dl_text_1);
		Intent req = shadowOf(act).getNextStartedActivityForResult().intent;
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, req).setup().get();

		click(p, R.id.p_rlayout_1);
		type(p, R.id.p_edit_name, "大明");
		click(p, R.id.ok_id);
		// Waits for the server round trip before the new nickname appears.
		Steps.until(() -> text(p, R.id.p_text_1).equals("大明"));
		click(p, R.id.p_rlayout_2);
		type(p, R.id.p_edit_sign, "早睡早起");
		click(p, R.id.ok_id);
		Steps.until(() -> text(p, R.id.p_text_2).equals("早睡早起"));

		click(p, R.id.p_rlayout_3);
		// Each row gives old, new and repeated password with the tip it must raise: all empty, new
		// missing, repeat missing, a five-character old password, a five-character new password,
		// and two different new ones.
		String[][] bad = { { "", "", "" }, { "secret1", "", "" }, { "secret1", "abcdef", "" }, { "12345", "abcdef", "abcdef" },
				{ "secret1", "abcde", "abcde" }, { "secret1", "abcdef", "abcdeg" } };
		int[] tips = { R.string.login_error_tip_2, R.string.reg_error_tip_3, R.string.reg_error_tip_3, R.string.login_error_tip_4,
				R.string.reg_error_tip_4, R.string.reg_error_tip_2 };
		for (int i = 0; i < tips.length; i++) {
			type(p, R.id.edit_pwd1, bad[i][0]);
			type(p, R.id.edit_pwd2, bad[i][1]);
			type(p, R.id.edit_pwd3, bad[i][2]);
			click(p, R.id.ok_id);
			// The toast is read right after the click, so these checks must run without the
			// server.
			assertEquals(p.getString(tips[i]), toast());
		}
		type(p, R.id.edit_pwd1, "wrong11");
		type(p, R.id.edit_pwd2, "abcdef");
		type(p, R.id.edit_pwd3, "abcdef");
		click(p, R.id.ok_id);
		// A wrong old password passes the local checks, and the server rejects it with the tip for
		// response code 104.
		Steps.until(() -> p.getString(R.string.rsp_code_104_).equals(toast()));
		type(p, R.id.edit_pwd1, "secret1");
		click(p, R.id.ok_id);
		// A successful change finishes the page.
		Steps.until(p::isFinishing);
		assertEquals(p.getString(R.string.mimaxiugaichenggong), toast());

		// 主页收到 isexit，显示登录层；用新密码登录，抽屉显示服务器上的新昵称和签名
		shadowOf(act).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Steps.idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.container_login_id).getVisibility());
		// Blanking the local nickname and sign means the values checked later must come from the
		// server.
		ConfigApp.setNickName("");
		ConfigApp.setSign("");
		type(act, R.id.login_pass, "abcdef");
		click(act, R.id.login_btn_login);
		waitLoggedIn(act);
		waitDialog();
		assertEquals("大明", text(act, R.id.dl_nickname));
		assertEquals("早睡早起", text(act, R.id.dl_sign));
	}
}
