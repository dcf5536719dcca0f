/*
 * Turns a JSON response body into one callback for the request type it belongs to. parse()
 * dispatches on the type to a handler. Each handler reads "code" and reports RSPTYPE_ERROR_CODE
 * with that code when it is non-zero, otherwise RSPTYPE_SUCCESS. Login and register first store
 * the returned account fields in ConfigApp, and register and password recovery clear the
 * registration flag in MainLogic.
 */
package com.mx.jalrenix.network;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;

import org.json.JSONException;
import org.json.JSONObject;

public class MParse {

	/**
	 * A type with no matching case produces no callback at all. Any exception, including malformed
	 * JSON or one thrown by the callback itself, ends in RSPTYPE_HIDE_PROGRESSBAR with code 0 and
	 * no payload.
	 */
	public static void parse(int type, String result, MCallback mc) {
		try {
			switch (type) {
			case MConstants.M_HTTP.LOGIN:
				parseLogin(type, result, mc);
				break;
			case MConstants.M_HTTP.REGISTER:
				parseRegister(type, result, mc);
				break;
			case MConstants.M_HTTP.SMS_CODE:
				parseSmsCode(type, result, mc);
				break;
			case MConstants.M_HTTP.HEAD_UPLOAD:
				parseCommonResult(type, result, mc);
				break;
			case MConstants.M_HTTP.PWD_UPD:
				parseCommonResult(type, result, mc);
				break;
			case MConstants.M_HTTP.NICKNAME:
				parseCommonResult(type, result, mc);
				break;
			case MConstants.M_HTTP.DA_PHONE_INFO:
				parseDaPhoneInfo(type, result, mc);
				break;
			case MConstants.M_HTTP.CHECK_TELEPHONE:
				parseCheckTelephone(type, result, mc);
				break;
			case MConstants.M_HTTP.FIND_PASS:
				// The flag is cleared before parsing, so it is reset even when the body fails to
				// parse.
				MainLogic.getIns().setReging(false);
				parseCommonResult(type, result, mc);
				break;
			case MConstants.M_HTTP.SIGN:
				parseCommonResult(type, result, mc);
				break;
			case MConstants.M_HTTP.SMS_CODE_OK:
				parseCommonResult(type, result, mc);
				break;
			}
		} catch (Exception e) {
			mc.mCallback(MCallback.RSPTYPE_HIDE_PROGRESSBAR, type, 0, null);
		}
	}

	private static void parseSmsCode(int type, String result, MCallback mc)
			throws JSONException {
		JSONObject jo = new JSONObject(result);
		// optInt returns 0 when "code" is missing or not numeric, so a body such as {"msg":"x"} is
		// treated as success.
		int code = jo.optInt("code");
		if (code != 0) {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		} else {
			// The payload is the "key" string, or "" when that field is absent.
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, jo.optString("key"));
		}
	}

	private static void parseLogin(int type, String result, MCallback mc)
			throws JSONException {
		JSONObject jo = new JSONObject(result);
		int code = jo.optInt("code");
		if (code != 0) {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		} else {
			// These four values are written before the success callback, so the callback can
			// already read them from ConfigApp.
			ConfigApp.setUid(jo.optString("user_id"));
			ConfigApp.setAppKey(jo.optString("app_key"));
			ConfigApp.setNickName(jo.optString("nickname"));
			ConfigApp.setSign(jo.optString("sign"));
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, null);
		}
	}

	private static void parseDaPhoneInfo(int type, String result, MCallback mc)
			throws JSONException {
		JSONObject jo = new JSONObject(result);
		int code = jo.optInt("code");
		if (code == 0) {
			// Records whichever number ConfigApp currently holds as the telephone under its "da_"
			// key.
			ConfigApp.setDaPhone(ConfigApp.getTelephone());
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, null);
		} else {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		}
	}

	private static void parseRegister(int type, String result, MCallback mc)
			throws JSONException {
		// Cleared before the JSON is built, so a malformed body still resets the flag.
		MainLogic.getIns().setReging(false);
		JSONObject jo = new JSONObject(result);
		int code = jo.optInt("code");
		if (code != 0) {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		} else {
			ConfigApp.setUid(jo.optString("user_id"));
			ConfigApp.setAppKey(jo.optString("app_key"));
			ConfigApp.setNickName(jo.optString("nickname"));
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, null);
		}
	}

	private static void parseCheckTelephone(int type, String result,
			MCallback mc) throws JSONException {
		JSONObject jo = new JSONObject(result);
		int code = jo.optInt("code");
		if (code != 0) {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		} else {
			// The payload is the string "true" when is_exist is true, otherwise null; a missing
			// field counts as false.
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, jo.optBoolean(
					"is_exist", false) ? "true" : null);
		}
	}

	private static void parseCommonResult(int type, String result, MCallback mc)
			throws JSONException {
		JSONObject jo = new JSONObject(result);
		int code = jo.optInt("code");
		if (code != 0) {
			mc.mCallback(MCallback.RSPTYPE_ERROR_CODE, type, code, null);
		} else {
			mc.mCallback(MCallback.RSPTYPE_SUCCESS, type, 0, null);
		}
	}
}
