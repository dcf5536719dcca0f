/*
 * Runs HTTP requests off the caller's thread and reports each outcome through an MCallback. Each
 * request method first checks connectivity and calls back at once with RSPTYPE_NET_DISCONNECT when
 * offline. Otherwise it queues a Runnable on one shared pool. The Runnable sends the request and
 * hands an accepted body to MParse.parse with the request type and callback; it calls back with
 * RSPTYPE_FAIL for any other status and RSPTYPE_TIMEOUT for any exception. GET and form POST use
 * Apache HttpClient, while JSON POST and PUT use HttpURLConnection, and the instance and its pool
 * are created lazily.
 */
package com.mx.jalrenix.network;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.util.DeviceUtil;
import com.mx.jalrenix.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @see Http请求相关类
 * 
 */
public class MRequest {

	/**
	 * Shared instance, built on the first getInstance call and cleared by destory.
	 */
	private static MRequest ins;
	private Executor executor;// 线程池
	/**
	 * Size of the fixed pool: at most this many requests run at once, and further ones wait in the
	 * pool's queue.
	 */
	private static final int NTHREADS = 10;

	public static MRequest getInstance() {
		if (ins == null) {
			ins = new MRequest();
		}
		return ins;
	}

	/**
	 * Sends a GET with an optional app_key header. The offline callback runs on the calling
	 * thread, but every other outcome arrives on a pool thread, so a callback must not assume
	 * which thread it runs on.
	 */
	public void doGet(final String url, final int reqType, final MCallback oc,
			final String appKey) {
		if (!DeviceUtil.isNetworkConnected()) {// 无网络连接
			oc.mCallback(MCallback.RSPTYPE_NET_DISCONNECT, reqType, 0, null);
			return;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// A new client is made for each request and released by the connection manager
					// shutdown after the response is handled.
					HttpClient hc = new DefaultHttpClient();
					HttpGet hp = new HttpGet(url);
					if (appKey != null) {
						hp.addHeader("app_key", appKey);
					}
					HttpResponse response = hc.execute(hp);

					// Only 200 counts as success here; any other status, for example 201 or 404,
					// yields RSPTYPE_FAIL.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response
								.getEntity());
						MParse.parse(reqType, result, oc);
					} else {
						oc.mCallback(MCallback.RSPTYPE_FAIL, reqType, 0,
								null);
					}
					hc.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.e("doGet() e:" + e.toString() + " reqType="+reqType);
					oc.mCallback(MCallback.RSPTYPE_TIMEOUT, reqType, 0,
							null);
				}
			}
		};
		getExecutor().execute(runnable);
	}

	/**
	 * Same flow as doGet, but it POSTs params as a URL-encoded form body; with null params the
	 * POST has no body.
	 */
	public void doPost(final String url, final List<NameValuePair> params,
			final int reqType, final String appKey, final MCallback oc) {
		if (!DeviceUtil.isNetworkConnected()) {// 无网络连接
			oc.mCallback(MCallback.RSPTYPE_NET_DISCONNECT, reqType, 0, null);
			return;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					HttpClient hc = new DefaultHttpClient();
					HttpPost hp = new HttpPost(url);
					if (appKey != null) {
						hp.addHeader("app_key", appKey);
					}
					if (params != null) {
						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
								params);
						hp.setEntity(p_entity);
					}
					HttpResponse response = hc.execute(hp);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response
								.getEntity());
						MParse.parse(reqType, result, oc);
					} else {
						oc.mCallback(MCallback.RSPTYPE_FAIL, reqType, 0,
								null);
					}
					hc.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.e("doPost() e:" + e.toString());
					oc.mCallback(MCallback.RSPTYPE_TIMEOUT, reqType, 0,
							null);
				}
			}
		};
		getExecutor().execute(runnable);
	}

	/**
	 * Sends json as the body of a POST. For OPERATION and DEVICEINFO the request is
	 * fire-and-forget: it is queued even when offline, and oc is never called, because the parse,
	 * failure and timeout calls below are all skipped for those two types.
	 */
	public void doPostJson(final String url, final String json,
			final int reqType, final MCallback oc, final String appKey) {
		// 日志上传(1050/1051)在无网络时也会尝试发送
		if (!DeviceUtil.isNetworkConnected() && reqType != MConstants.M_HTTP.OPERATION && reqType != MConstants.M_HTTP.DEVICEINFO) {// 无网络连接
			oc.mCallback(MCallback.RSPTYPE_NET_DISCONNECT, reqType, 0, null);
			return;
		}
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					URL reqUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) reqUrl
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					// appKey only decides whether the header is set; the value sent is read from
					// ConfigApp.getAppKey().
					if (appKey != null) {
						conn.setRequestProperty("app_key", ConfigApp.getAppKey());
					}
					OutputStream os = conn.getOutputStream();
					// getBytes() encodes with the platform default charset, and an empty json
					// string sends a zero-length body.
					os.write(json.getBytes());
					os.flush();
					os.close();
					// Both 200 and 201 count as success here, while doGet and doPost accept only
					// 200.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
							|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader((conn.getInputStream())));
						String output = null;
						String result = null;
						// Lines are joined with \n and the line terminators dropped, so a body
						// "a\nb\n" becomes "a\nb". An empty body leaves result null, and that null
						// is passed to MParse.parse.
						while ((output = br.readLine()) != null) {
							result = result == null ? output : result + "\n" + output;
						}
						br.close();
						conn.disconnect();
						if(reqType != MConstants.M_HTTP.OPERATION && reqType != MConstants.M_HTTP.DEVICEINFO){
							MParse.parse(reqType, result, oc);
						}
					} else {
						conn.disconnect();
						if(reqType != MConstants.M_HTTP.OPERATION && reqType != MConstants.M_HTTP.DEVICEINFO){
							oc.mCallback(MCallback.RSPTYPE_FAIL, reqType,
								0, null);
						}
					}
				} catch (Exception e) {
					LogUtil.e("doPostJson() e:" + e.toString() + " reqType="+reqType);
					if(reqType != MConstants.M_HTTP.OPERATION && reqType != MConstants.M_HTTP.DEVICEINFO){
						oc.mCallback(MCallback.RSPTYPE_TIMEOUT, reqType,
								0, null);
					}
				}
			}
		};
		getExecutor().execute(runnable);
	}

	/**
	 * PUT counterpart of doPostJson without the OPERATION/DEVICEINFO exemption: every request type
	 * is checked for connectivity, and every outcome reaches oc.
	 */
	public void doPutJson(final String url, final String json,
			final int reqType, final MCallback oc, final String appKey) {
		if (!DeviceUtil.isNetworkConnected()) {// 无网络连接
			oc.mCallback(MCallback.RSPTYPE_NET_DISCONNECT, reqType, 0, null);
			return;
		}
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					URL reqUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) reqUrl
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("PUT");
					conn.setRequestProperty("Content-Type", "application/json");
					if (appKey != null) {
						conn.setRequestProperty("app_key", ConfigApp.getAppKey());
					}
					OutputStream os = conn.getOutputStream();
					os.write(json.getBytes());
					os.flush();
					os.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
							|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader((conn.getInputStream())));
						String output = null;
						String result = null;
						while ((output = br.readLine()) != null) {
							result = result == null ? output : result + "\n" + output;
						}
						br.close();
						conn.disconnect();
						MParse.parse(reqType, result, oc);
					} else {
						conn.disconnect();
						oc.mCallback(MCallback.RSPTYPE_FAIL, reqType, 0,
								null);
					}
				} catch (Exception e) {
					LogUtil.e("doPutJson() e:" + e.toString());
					oc.mCallback(MCallback.RSPTYPE_TIMEOUT, reqType, 0,
							null);
				}
			}
		};
		getExecutor().execute(runnable);
	}

	/**
	 * Lazily creates the fixed pool that all four request methods submit to; the pool lives as
	 * long as this instance.
	 */
	public Executor getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(NTHREADS);
		}
		return executor;
	}

	/**
	 * Only drops the static reference. The next getInstance builds a new instance, which creates
	 * its own pool on its first request.
	 */
	public static void destory() {
		ins = null;
	}
}
