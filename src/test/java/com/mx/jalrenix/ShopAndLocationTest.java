package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.jalrenix.logic.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopAndLocationTest {

	// 商城推送：个推消息存下链接与未读数，首页显示角标并发通知；右上图标打开该链接，商城页把两者清零
	@Test
	public void pushShowsBadgeAndShopClearsIt() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = c.get();
		View badge = act.findViewById(R.id.m_unread_text);
		assertEquals(View.GONE, badge.getVisibility());

		Intent push = new Intent("com.igexin.sdk.action.com.mx.hwb");
		push.putExtra("action", 10001);
		push.putExtra("payload", "{\"message\":\"新品上架\",\"url\":\"http://shop.example/a\",\"unread\":3}".getBytes("UTF-8"));
		push.putExtra("taskid", "t1");
		push.putExtra("messageid", "m1");
		act.sendBroadcast(push);
		Steps.idle();
		assertEquals("http://shop.example/a", ConfigApp.getShopUrl());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) badge).getText().toString());
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("新品上架", n.tickerText.toString());

		act.findViewById(R.id.m_icon_right).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, open).setup().get();
		WebView wb = (WebView) show.findViewById(R.id.webview_id);
		assertEquals("http://shop.example/a", shadowOf(wb).getLastLoadedUrl());
		assertEquals("", ConfigApp.getShopUrl());
		assertEquals(0, ConfigApp.getShopUnreadCount());
		// 回到首页时角标消失
		c.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
		c.destroy();
	}

	// 首页定位：网络定位加逆地理编码，存下城市（去掉“市”）、省、城市后的地址和经纬度，然后停止定位
	@Test
	public void locationFixIsStoredAndUpdatesStop() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = c.get();
		LocationManager lm = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		Steps.locationFix(act);
		Steps.idle();
		assertEquals("杭州", ConfigApp.getCurCity());
		assertEquals("浙江省", ConfigApp.getCurProvince());
		assertEquals("西湖区文三路1号", ConfigApp.getCurCityAddr());
		assertEquals(30.25f, ConfigApp.getCurLat(), 0f);
		assertEquals(120.125f, ConfigApp.getCurLong(), 0f);
		// 定位成功后不再请求，10 s 的重试也不再开始
		shadowOf(act.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		c.destroy();
	}
}
