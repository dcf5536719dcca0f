/*
 * Callback contract for network results: a result type from the constants below, the request tag,
 * a server code and a payload.
 */
package com.mx.jalrenix.listener;

/**
 * 网络请求接口回调
 * 
 */
public interface MCallback {
	// 请求返回类型 -1请求失败；0请求成功；2错误码
	int RSPTYPE_FAIL = -1;
	int RSPTYPE_SUCCESS = 0;
	int RSPTYPE_ERROR_CODE = 2;
	int RSPTYPE_HIDE_PROGRESSBAR = 4;
	int RSPTYPE_NET_DISCONNECT = 3;
	int RSPTYPE_TIMEOUT = -2;

	void mCallback(int type, int reqTag, int code, Object obj);
}
