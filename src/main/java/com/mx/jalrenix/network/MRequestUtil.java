/*
 * Builds the API server URLs and request bodies for account and device-log calls and hands them to
 * MRequest. Each call passes a MConstants.M_HTTP type, which MParse uses to route the response to
 * the given callback.
 */
package com.mx.jalrenix.network;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MRequestUtil {

	/********************* 登录相关 ***************************/
	// 修改昵称
	public static void reqNickName(String json, MCallback mc) {
		// Nickname and signature go to the same user URL, keyed by ConfigApp.getUid(); only the
		// request type differs, and it selects how the reply is parsed.
		MRequest.getInstance().doPostJson(
				"http://api.example:8080/APIServer/v1/user/" + ConfigApp.getUid(), json, 
				MConstants.M_HTTP.NICKNAME, mc, ConfigApp.getAppKey());
	}

	// 编辑个性签名
	public static void reqSign(String json, MCallback mc) {
		MRequest.getInstance().doPostJson(
				"http://api.example:8080/APIServer/v1/user/" + ConfigApp.getUid(), json,
				MConstants.M_HTTP.SIGN, mc, ConfigApp.getAppKey());
	}

	// 请求短信验证码
	public static void reqSmsCode(MCallback mc, String tel, String country_code) {
		LogUtil.d("reqSmsCode tel="+tel);
		String url = "http://api.example:8080/APIServer/v1/user/sms/send/" + tel;
		JSONObject obj = new JSONObject();
		try {
			// If put throws, the exception is ignored and an empty object "{}" is posted.
			obj.put("country_code", country_code);
		} catch (Exception e) {
		}
		MRequest.getInstance().doPostJson(url, obj.toString(), MConstants.M_HTTP.SMS_CODE,
				mc, ConfigApp.getAppKey());
	}
	
	// 校验短信验证码
	public static void reqSmsCodeOk(MCallback mc, String code, String key) {
		// key and code are placed in the path without escaping, and the POST carries an empty
		// body.
		String url = "http://api.example:8080/APIServer/v1/user/sms/validate/" + key + "/" + code;
		MRequest.getInstance().doPostJson(url, "", MConstants.M_HTTP.SMS_CODE_OK,
				mc, ConfigApp.getAppKey());
	}
	
	// 上传操作日志
	public static void reqCommitOperation(MCallback mc, int target_temp, int part, String part_nick, String orig_value, String tag) {
		// When no device is current, nothing is sent and mc is never called. When the log is sent,
		// the OPERATION type also keeps MRequest from calling mc.
		if(MainLogic.getIns().getCurDeviceInfo()!=null){
			JSONObject json = new JSONObject();
			try {
				json.put("type", tag);
				json.put("temp", MainLogic.getIns().getTemp());
				json.put("temp2", target_temp);
				json.put("count", MainLogic.getIns().getHeartCount());
				json.put("part", part);
				json.put("part_nick", part_nick);
				json.put("status", MainLogic.getIns().getStatus());
				json.put("time", System.currentTimeMillis());
				json.put("original_data", orig_value);//原始数据
			} catch (JSONException e) {
				// On a JSON error, the fields already put are still sent.
				e.printStackTrace();
			}
			MRequest.getInstance().doPostJson(
					"http://api.example:8080/APIServer/v1/hotwaterbag/log/status/" + MainLogic.getIns().getCurDeviceInfo().getMac(), 
					json.toString(), MConstants.M_HTTP.OPERATION, mc, ConfigApp.getAppKey());
		}
	}
	
	// 上传设备信息和位置
	public static void reqCommitDeviceInfo(MCallback mc) {
		// Posts the device name and the location values cached in ConfigApp under the current
		// device's MAC, following the same fire-and-forget rules as reqCommitOperation.
		if(MainLogic.getIns().getCurDeviceInfo()!=null){
			JSONObject json = new JSONObject();
			try {
				json.put("ble_name", MainLogic.getIns().getCurDeviceInfo().getName());
				json.put("location", ConfigApp.getCurCityAddr());
				json.put("city", ConfigApp.getCurCity());
				json.put("longitude", ConfigApp.getCurLong());
				json.put("latitude", ConfigApp.getCurLat());
				json.put("time", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MRequest.getInstance().doPostJson(
					"http://api.example:8080/APIServer/v1/hotwaterbag/log/location/" + MainLogic.getIns().getCurDeviceInfo().getMac(), 
					json.toString(), MConstants.M_HTTP.DEVICEINFO, mc, ConfigApp.getAppKey());
		}
	}
}
