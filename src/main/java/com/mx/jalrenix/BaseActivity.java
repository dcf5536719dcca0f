/*
 * Base screen that routes request results through a main-thread Handler. mCallback sorts each
 * response by type: a success is posted with the request id as the message code, error codes go
 * through handleErrorCode, and timeout, disconnect and hide-progress types post fixed view-refresh
 * codes. The handler handles those shared codes itself by closing the progress dialog and showing
 * a toast. Every other code goes to the subclass's baseHandleMessage. Subclasses supply init,
 * which onCreate calls after the handler exists, and clearData, which onDestroy calls before
 * pending messages are dropped.
 */
package com.mx.jalrenix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.util.StringUtil;
import com.mx.jalrenix.widget.ProgressDialogBuilder;
import com.umeng.analytics.MobclickAgent;

/** 
 *
 * @describe: Activity基类 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, MCallback {
	
	/**
	 * Null until onCreate runs. The send helpers do nothing while it is null.
	 */
	public Handler handler;
	/**
	 * A single dialog that is reused while it is showing, so repeated calls never stack a second
	 * one.
	 */
	private ProgressDialogBuilder progressDialog;
	
	/**
	 * Called at the end of onCreate, after the handler is created, so it can post delayed
	 * messages. It must also set the content view.
	 */
	public abstract void init();
	/**
	 * Receives every message code that the shared switch does not consume, including success
	 * results keyed by request id.
	 */
	public abstract void baseHandleMessage(Message msg);
	public abstract void clearData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires requestFeature before any content is set, so it runs before init
		// calls setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		initHandler();
		init();
	}
	
	/**
	 * obtainMessage takes a pooled Message and puts object into msg.obj.
	 */
	public void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}
	
	public void sendHandlerMessageDelayed(int what, long millis) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, millis);
		}
	}
	
	public void sendHandlerMessageDelayed(int what, long millis, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessageDelayed(msg, millis);
		}
	}
	
	/**
	 * A Handler built with no arguments binds to the calling thread's looper, which is the main
	 * thread in onCreate, so dialog and toast calls here run on the UI thread.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MConstants.VIEW_REFRESH.REQ_HIDE_PROGRESSBAR:
					dismissProgress();
					break;
				case MConstants.VIEW_REFRESH.REQ_NO_RESPONSE:
					dismissProgress();
					if (msg.obj != null) {
						// Concatenating with an empty string turns any obj into text through
						// toString.
						toast("" + msg.obj);
					}
					break;
				case MConstants.VIEW_REFRESH.REQ_FAIL:
					dismissProgress();
					if (msg.obj != null) {
						toast("" + msg.obj);
					}
					break;
				case MConstants.VIEW_REFRESH.REQ_TIMEOUT:
					dismissProgress();
					if (msg.obj != null) {
						toast("" + msg.obj);
					}else{
						toast(getString(R.string.op_tip_3));
					}
					break;
				case MConstants.VIEW_REFRESH.REQ_NET_DISCONNECT:
					dismissProgress();
					toast(getString(R.string.op_tip_net_errot));
					break;
				default:
					baseHandleMessage(msg);
					break;
				}
			}

		};

	}
	/**
	 * On success the request id becomes the message code. An id equal to one of the shared
	 * view-refresh codes would be handled by the base switch, not by the subclass.
	 */
	@Override
	public void mCallback(int commonType, int requestId, int status, Object object) {
		if (commonType == MCallback.RSPTYPE_SUCCESS) {
			sendHandlerMessage(requestId, object);
		} else if (commonType == MCallback.RSPTYPE_ERROR_CODE) {
			handleErrorCode(requestId, status);
		} else if (commonType == MCallback.RSPTYPE_TIMEOUT) {
			sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_TIMEOUT, null);
		} else if(commonType == MCallback.RSPTYPE_NET_DISCONNECT){
			sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_NET_DISCONNECT, null);
		} else if(commonType == MCallback.RSPTYPE_HIDE_PROGRESSBAR){
			sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_HIDE_PROGRESSBAR, null);
		} else{
			handleErrorCode( requestId, status);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can track each screen session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		actZoomOut();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subclass cleanup runs before the dialog is closed and the queue is emptied.
		clearData();
		// 关掉进度框，丢掉还没处理的消息，它们不再留住或改动已销毁的页面
		dismissProgress();
		handler.removeCallbacksAndMessages(null);
	}

	public void showProgressDialog(String message) {

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.updateMsg(message);
			} else {
				progressDialog = new ProgressDialogBuilder(this, 0);
				progressDialog.show(this, message);
				// The back key can cancel the dialog, but touching outside it cannot.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showProgressDialog(int id) {

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.updateMsg(id);
			} else {
				progressDialog = new ProgressDialogBuilder(this, 0);
				progressDialog.show(this, id);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭进度对话框
	 */
	public void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示Toast
	 * 
	 * @param tip
	 */
	
	public void toast(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	public void toast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 该方法需要处理所有共有的错误码
	 * 
	 * @param rspCode
	 */
	public void handleErrorCode(int requestId, int rspCode) {
		// An empty message means the code has no mapped text.
		String mMsg = "";
		if (rspCode == 104) {
			// Code 104 gets its own wording when the request is PWD_UPD.
			if (requestId == MConstants.M_HTTP.PWD_UPD) {
				mMsg = getString(R.string.rsp_code_104_);
			} else {
				mMsg = getString(R.string.rsp_code_104);
			}
		} else if (rspCode == 105) {
			mMsg = getString(R.string.rsp_code_105);
		} else if (rspCode == 107) {
			mMsg = getString(R.string.rsp_code_107);
		} else if (rspCode == 108) {
			mMsg = getString(R.string.rsp_code_108);
		} else if (rspCode == 109) {
			mMsg = getString(R.string.rsp_code_109);
		} else if (rspCode == 110) {
			mMsg = getString(R.string.rsp_code_110);
		} else if (rspCode == 111) {
			mMsg = getString(R.string.rsp_code_111);
		} else if (rspCode == 307) {
			mMsg = getString(R.string.rsp_code_307);
		} else if (rspCode == 309) {
			mMsg = getString(R.string.rsp_code_309);
			// Code 309 also finishes the screen, and its message is still posted as REQ_FAIL.
			finish();
		} 

		if (StringUtil.isStringEmpty(mMsg)) {
			// Unmapped code: an SMS_CODE request gets a fixed toast shown directly, and any other
			// request only hides the progress dialog. For example, code 500 on another request
			// shows no text.
			if (requestId == MConstants.M_HTTP.SMS_CODE) {
				toast("服务器异常");
			} else {
				sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_HIDE_PROGRESSBAR, null);
			}
		} else {
			sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_FAIL, mMsg);
		}
	}
	public void actZoomOut() {
		finish();
		// Has to follow finish immediately so the zoom-out exit animation replaces the default
		// one.
		overridePendingTransition(0, R.anim.zoomout);
	}
	
	public void actZoomIn(){
		// Sets only the enter animation for the transition just started, so it must be called
		// right after startActivity.
		overridePendingTransition(R.anim.zoomin, 0);
	}
}
