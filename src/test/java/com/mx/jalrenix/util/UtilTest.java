package com.mx.jalrenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mx.jalrenix.bean.ProvinceCityInfo;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.network.MParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	// 密码摘要：32 位小写十六进制，16 位取其中间 16 位
	@Test
	public void md5In32And16() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Encryption.MD5("123456", 32));
		assertEquals("49ba59abbe56e057", Encryption.MD5("123456", 16));
	}

	// 省市数据：34 个省级行政区，每个都有城市，城市按 pId 归到省；直辖市的城市与省同名，其他城市以“市”结尾
	@Test
	public void provincesAndCitiesPairByPid() {
		List<ProvinceCityInfo> provinces = XmlParseUtil.parseProvince(RuntimeEnvironment.getApplication());
		List<ProvinceCityInfo> cities = XmlParseUtil.parseCity(RuntimeEnvironment.getApplication());
		assertEquals(34, provinces.size());
		Set<String> withCity = new HashSet<String>();
		for (ProvinceCityInfo c : cities) {
			withCity.add(c.getpId());
		}
		for (ProvinceCityInfo p : provinces) {
			assertTrue(p.getProvince(), withCity.contains(p.getpId()));
		}
		assertEquals("北京市", provinces.get(0).getProvince());
		assertEquals("北京市", cities.get(0).getCity());
		assertEquals(provinces.get(0).getpId(), cities.get(0).getpId());
		ProvinceCityInfo hebei = provinces.get(2);
		for (ProvinceCityInfo c : cities) {
			if (c.getpId().equals(hebei.getpId())) {
				assertTrue(c.getCity(), c.getCity().endsWith("市"));
			}
		}
	}

	// 发短信两次只留一个发送结果的接收者：发送成功只提示一次
	@Test
	public void sendSmsRegistersOneReceiver() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceUtil.sendSMS("10086", "你好", act);
		DeviceUtil.sendSMS("10086", "你好", act);
		act.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
	}

	// 服务器答错误码时回调错误码（1007 也一样），调用方才能关进度框、提示
	@Test
	public void parseReportsErrorCode() {
		final int[] got = new int[2];
		MParse.parse(MConstants.M_HTTP.DA_PHONE_INFO, "{\"code\":110}", (type, id, code, obj) -> {
			got[0] = type;
			got[1] = code;
		});
		assertArrayEquals(new int[] { MCallback.RSPTYPE_ERROR_CODE, 110 }, got);
	}
}
