/*
 * Shares the app name and official website as plain text through a SEND intent aimed at one app,
 * or opens WeChat through its URI scheme. Every path goes through start, which shows a toast
 * instead of crashing when no activity handles the intent.
 */
package com.mx.jalrenix.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.constant.MConstants;

/**
 * 分享：用系统分享发给各平台的客户端
 */
public class UMShareUtil {
	private static final String WX_PACKAGE = "com.tencent.mm";

	// 新浪微博
	public static void shareToSina(BaseActivity act) {
		Intent i = getShareIntent(act);
		// Restricting by package lets any activity in that package accept the SEND intent.
		i.setPackage("com.sina.weibo");
		start(act, i);
	}

	// 微信朋友圈
	public static void shareToWXCircle(BaseActivity act) {
		Intent i = getShareIntent(act);
		// An explicit component skips the chooser and opens that one WeChat activity.
		i.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		start(act, i);
	}

	// 微信好友
	public static void shareToWX(BaseActivity act) {
		Intent i = getShareIntent(act);
		i.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
		start(act, i);
	}

	// QQ空间
	public static void shareToQZone(BaseActivity act) {
		Intent i = getShareIntent(act);
		i.setPackage("com.qzone");
		start(act, i);
	}

	// 关注公众号：打开微信
	public static void toBizProfile(BaseActivity act) {
		// Carries no share text; it only launches whatever handles the weixin scheme.
		start(act, new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")));
	}

	// 分享内容：应用名和官网
	private static Intent getShareIntent(BaseActivity act) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.app_name) + " " + MConstants.MGLOBAL.OFFICIAL_WEBSITE);
		return i;
	}

	private static void start(BaseActivity act, Intent i) {
		try {
			act.startActivity(i);
		} catch (ActivityNotFoundException e) {
			act.toast("未安装该应用");
		}
	}
}
