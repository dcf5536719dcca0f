/*
 * Runs one screen for two flows, chosen by the boolean "is_reg" extra: account registration, or
 * resetting a password for an existing phone number. Before an SMS code is sent, the number is
 * checked on the server, and the answer is kept in phone_status. Registration needs an unknown
 * number; recovery needs a known one. The SMS reply supplies key and starts a background countdown
 * that relabels the code button. On confirm, req() validates the fields. Registration first
 * verifies the code, then posts the account. Recovery sends a PUT with the code in the URL. Every
 * server reply and countdown tick comes back through baseHandleMessage, keyed by msg.what.
 */
package com.mx.jalrenix;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.network.MRequest;
import com.mx.jalrenix.network.MRequestUtil;
import com.mx.jalrenix.util.DeviceUtil;
import com.mx.jalrenix.util.Encryption;
import com.mx.jalrenix.util.LayoutUtil;
import com.mx.jalrenix.util.StringUtil;

import org.json.JSONObject;

// 注册
public class RegisterActivity extends BaseActivity{
	private TextView title;
	private RelativeLayout root,rlayoutNick;
	private EditText editPhone,editPass,editCode, editNick;
	private Button btnCode;
	/**
	 * Result of the last existence check: 0 means the number is not checked, 1 means the reply
	 * object was null (number unknown), and 2 means it was non-null (number exists).
	 */
	private int phone_status = 0;
	/** phone_status 所查的手机号 */
	private String checkedPhone;
	/**
	 * Set to 1 only by the SMS_CODE_OK reply, so that the next req() call skips verification and
	 * submits; req() sets it back to 0 just before posting.
	 */
	private int code_status = 0;
	/** 是注册 */
	private boolean isReg;
	/**
	 * Token from the SMS_CODE reply. It is needed by code verification and is embedded in the
	 * password-reset URL. It is built with msg.obj+"", so a null reply is stored as "null".
	 */
	private String key;
	/**
	 * Seconds left on the countdown; myRun() overwrites the initial 60 with 30 before any tick is
	 * shown.
	 */
	private int count = 60;
	/**
	 * isRunning is true while the countdown thread loops; it blocks new SMS requests and a second
	 * countdown thread.
	 */
	private boolean isRunning,isClickOkBtn;

	public void updateView(int type) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mreg_back_id:
			doBack();
			break;
		case R.id.mreq_root_id:
			LayoutUtil.hideSoftInputBoard(RegisterActivity.this,root);
			break;
		case R.id.mreq_btn_ok:
			// These checks are repeated inside req() because req() is also reached from the
			// SMS_CODE_OK message, where no click validated the fields.
			if(StringUtil.isStringEmpty(editPhone.getText().toString())){
				toast(getString(R.string.login_error_tip_1));
				return;
			}
			if(editPhone.getText().toString().length() < 11){
				toast(getString(R.string.login_error_tip_3));
				return;
			}
			if(StringUtil.isStringEmpty(editPass.getText().toString())){
				toast(getString(R.string.login_error_tip_2));
				return;
			}
			if(editPass.getText().toString().length() < 6){
				toast(getString(R.string.login_error_tip_4));
				return;
			}
			if(StringUtil.isStringEmpty(editCode.getText().toString())){
				toast(getString(R.string.reg_hint_5));
				return;
			}
			req();
			break;
		case R.id.mreq_btn_yzm:
			if(StringUtil.isStringEmpty(editPhone.getText().toString())){
				toast(getString(R.string.login_error_tip_1));
				return;
			}
			if(editPhone.getText().toString().length() < 11){
				toast(getString(R.string.login_error_tip_3));
				return;
			}
			// A changed number makes the earlier existence result stale, so the status is cleared
			// and a fresh check is forced.
			if(!editPhone.getText().toString().equals(checkedPhone)){
				phone_status = 0;
			}
			// The check does not chain into the SMS request, so the user taps twice. Example in
			// registration mode: the first tap triggers reqCheckTelephone(), the reply null sets
			// status 1, and the second tap requests the code.
			if(isReg){
				if(phone_status != 1){
					reqCheckTelephone();
					return;
				}
			}else{
				if(phone_status != 2){
					reqCheckTelephone();
					return;
				}
			}
			// While the countdown runs, taps are ignored, so no second code is requested within
			// the 30-second window.
			if(!isRunning){
				showProgressDialog(null);
				MRequestUtil.reqSmsCode(this, editPhone.getText().toString(), "86");
			}
			break;
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.register_layout2);
		// A missing extra defaults to false, which opens the password-recovery flow.
		isReg = getIntent().getBooleanExtra("is_reg",false);
		title = (TextView)findViewById(R.id.mreg_title);
		root = (RelativeLayout)findViewById(R.id.mreq_root_id);
		rlayoutNick = (RelativeLayout)findViewById(R.id.mreq_layout_4);
		editPhone = (EditText)findViewById(R.id.mreq_layout_edit_1);
		editPass = (EditText)findViewById(R.id.mreq_layout_edit_2);
		editCode = (EditText)findViewById(R.id.mreq_layout_edit_3);
		editNick = (EditText)findViewById(R.id.mreq_layout_edit_4);
		
		btnCode = (Button)findViewById(R.id.mreq_btn_yzm);
		btnCode.setOnClickListener(this);

		root.setOnClickListener(this);
		findViewById(R.id.mreg_back_id).setOnClickListener(this);
		findViewById(R.id.mreq_btn_ok).setOnClickListener(this);
		
		// The nickname row is shown only for registration, matching req(), which checks the
		// nickname only when isReg is true.
		if(isReg){
			title.setText(R.string.zhuce);
			rlayoutNick.setVisibility(View.VISIBLE);
		}else{
			title.setText(R.string.zhaohuimima);
			rlayoutNick.setVisibility(View.GONE);
		}
	}

	private void initComp() {
	}

	@Override
	public void baseHandleMessage(Message msg) {
		// HTTP replies and the countdown thread both deliver here through sendHandlerMessage, so
		// all label and state changes happen in this method.
		switch(msg.what){
		case MConstants.VIEW_REFRESH.REG_SMS_CODE_TIMEOUT:
			btnCode.setText(getResources().getString(R.string.huoquyanzhengma));
			break;
		case MConstants.VIEW_REFRESH.REG_SMS_CODE_ING:
			// The reg_hint_4 format string receives the current count, so the button shows the
			// seconds left.
			btnCode.setText(String.format(getResources().getString(R.string.reg_hint_4), count));
			break;
		case MConstants.M_HTTP.CHECK_TELEPHONE:
			dismissProgress();
			// A null reply object means the number is not registered. Each mode warns only when
			// the result blocks its own flow.
			if(msg.obj == null){
				phone_status = 1;
				if(!isReg){
					toast(getString(R.string.rsp_code_107));
				}
			}else{
				phone_status = 2;
				if(isReg){
					toast(getString(R.string.rsp_code_108));
				}
			}
			break;
		case MConstants.M_HTTP.SMS_CODE:// 获取验证码
			dismissProgress();
			key = msg.obj+"";
			// Skipping myRun() while a countdown is active keeps two threads from decrementing
			// count together.
			if(!isRunning){
				toast("获取验证码成功");
				myRun();
			}
			break;
		case MConstants.M_HTTP.SMS_CODE_OK:// 验证码正确，接着注册
			dismissProgress();
			// Marking the code as verified before calling req() lets req() pass its verification
			// branch and post the account, using the current field values.
			code_status = 1;
			req();
			break;
		case MConstants.M_HTTP.REGISTER:// 注册OK
			dismissProgress();
			// After a successful registration, the entered phone and plain password are stored in
			// ConfigApp.
			ConfigApp.setTelephone(editPhone.getText().toString());
			ConfigApp.setPassword(editPass.getText().toString());
			Intent intent = getIntent();
			if(intent == null){
				finish();
			}else{
				// The caller receives RESULT_OK with "ok" set to true in the same intent that
				// started this screen.
				intent.putExtra("ok", true);
				setResult(RESULT_OK, intent);
				actZoomOut();
			}
			break;
		case MConstants.M_HTTP.FIND_PASS:
			dismissProgress();
			// A non-null reply is shown as the error text and the screen stays open; a null reply
			// counts as success and closes the screen.
			if(msg.obj != null){
				toast(msg.obj+"");
			}else{
				toast(getString(R.string.mimazhaohuichenggong));
				actZoomOut();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack() {
		actZoomOut();
	}

	private void showCountryDialog() {
		
	}

	@Override
	public void clearData() {
	}
	
	/**
	 * Posts the same account JSON as the registration branch of req(), after checking only the
	 * nickname and password, without the SMS code verification step.
	 */
	private void reqRegister(){
		String phone = editPhone.getText().toString();
		String pass = editPass.getText().toString();
		String nick = editNick.getText().toString();
		if(StringUtil.isStringEmpty(nick)){
			toast(getString(R.string.reg_error_tip_1));
			return;
		}
		if(StringUtil.isStringEmpty(pass)){
			toast(getString(R.string.login_error_tip_2));
			return;
		}
		if(pass.length()<6){
			toast(getString(R.string.login_error_tip_4));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("telephone", phone);
			// The password is sent only as Encryption.MD5(pass, 16). auth_key hashes the phone,
			// that password hash, the app name and a fixed suffix concatenated together.
			json.put("password_md5", Encryption.MD5(pass, 16));
			json.put("app_name", MConstants.MGLOBAL.APP_NAME);
			json.put("nickname", nick);
			json.put("auth_key", Encryption.MD5(phone+Encryption.MD5(pass, 16)+MConstants.MGLOBAL.APP_NAME+"AUTH_SALT_PLACEHOLDER", 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "method":"POST",
		// "uri":"/APIServer/v1/user/account?",
		MainLogic.getIns().setReging(true);
		showProgressDialog(null);
		MRequest.getInstance().doPostJson("http://api.example:8080/APIServer/v1/user/account?", json.toString(), MConstants.M_HTTP.REGISTER, this, null);
	}
	
	/**
	 * Counts down from 30 on a background thread, one tick per second. Starting at 30, the thread
	 * posts 29 REG_SMS_CODE_ING messages, then a REG_SMS_CODE_TIMEOUT at zero. It then clears
	 * isRunning, which ends the loop, and resets count to 30.
	 */
	private void myRun() {
		isRunning = true;
		count = 30;
		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while (isRunning) {
								Thread.sleep(1000);
								count--;
								if(count == 0){
									sendHandlerMessage(MConstants.VIEW_REFRESH.REG_SMS_CODE_TIMEOUT, null);
									isRunning = false;
									count = 30;
								}else{
									sendHandlerMessage(MConstants.VIEW_REFRESH.REG_SMS_CODE_ING, null);
								}
							}
						} catch (Exception e) {
						}
					}
				}).start();
	}
	
	
	/**
	 * Common submit path for both modes. Validation stops at the first failing field with a toast.
	 * In registration mode, the first call starts code verification and returns; the SMS_CODE_OK
	 * reply calls this method again to post the account.
	 */
	private void req(){
		String phone = editPhone.getText().toString();
		String pass = editPass.getText().toString();
		String nick = editNick.getText().toString();
		String code = editCode.getText().toString();
		
		if(StringUtil.isStringEmpty(phone)){
			toast(getString(R.string.reg_hint_6));
			return;
		}
		
		if(phone.length() < 11){
			toast(getString(R.string.login_error_tip_3));
			return;
		}
		
		if(StringUtil.isStringEmpty(pass)){
			toast(getString(R.string.login_error_tip_2));
			return;
		}
		if(pass.length() < 6){
			toast(getString(R.string.login_error_tip_4));
			return;
		}
		
		if(StringUtil.isStringEmpty(code)){
			toast(getString(R.string.reg_hint_5));
			return;
		}
		
		// The keyboard is hidden before any progress dialog or request starts.
		LayoutUtil.hideSoftInputBoard(RegisterActivity.this,root);
		if(isReg){
			if(StringUtil.isStringEmpty(nick)){
				toast(getString(R.string.reg_error_tip_1));
				return;
			}
			// 先校验短信验证码(1009)，通过后才注册，每次注册都要校验
			if(code_status != 1){
				showProgressDialog(null);
				MRequestUtil.reqSmsCodeOk(this, code, key);
				return;
			}
			code_status = 0;
			JSONObject json = new JSONObject();
			try {
				json.put("telephone", phone);
				json.put("password_md5", Encryption.MD5(pass, 16));
				json.put("app_name", MConstants.MGLOBAL.APP_NAME);
				json.put("nickname", nick);
				json.put("auth_key", Encryption.MD5(phone+Encryption.MD5(pass, 16)+MConstants.MGLOBAL.APP_NAME+"AUTH_SALT_PLACEHOLDER", 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "method":"POST",
			// "uri":"/APIServer/v1/user/account?",
			MainLogic.getIns().setReging(true);
			showProgressDialog(null);
			MRequest.getInstance().doPostJson("http://api.example:8080/APIServer/v1/user/account?", json.toString(), MConstants.M_HTTP.REGISTER, this, null);
		}else{
			reqFindPass();
		}
	}

	/**
	 * Returns silently on an empty number. With no network, it posts REQ_NET_DISCONNECT instead of
	 * calling the server. The reply arrives as CHECK_TELEPHONE.
	 */
	private void reqCheckTelephone(){
		String phone = editPhone.getText().toString();
		if(StringUtil.isStringEmpty(phone)){
			return;
		}
		if(phone.length() < 11){
			toast(getString(R.string.login_error_tip_3));
			return;
		}
		if(!DeviceUtil.isNetworkConnected()){
			sendHandlerMessage(MConstants.VIEW_REFRESH.REQ_NET_DISCONNECT, null);
			return;
		}
		// Recorded before the request so that onClick can tell whether the user edited the number
		// after this check.
		checkedPhone = phone;
		showProgressDialog(null);
		MRequest.getInstance().doPostJson("http://api.example:8080/APIServer/v1/user/account/exist/"+phone, "", MConstants.M_HTTP.CHECK_TELEPHONE, this, null);
	}
	
	/**
	 * Builds a PUT URL whose path carries the key, code, phone and hashed password, with an empty
	 * body. Example: key k1, code 1234 and phone 13800000000 give .../user/k1/1234/13800000000/
	 * followed by the hash. No separate code verification runs in this mode.
	 */
	private void reqFindPass(){
		if(StringUtil.isStringEmpty(editPhone.getText().toString())){
			toast(getString(R.string.reg_hint_6));
			return;
		}
		if(editPhone.getText().toString().length() < 11){
			toast(getString(R.string.login_error_tip_3));
			return;
		}
		
		if(StringUtil.isStringEmpty(editCode.getText().toString())){
			toast(getString(R.string.reg_hint_5));
			return;
		}
		
		// 2.验证密码
		if(StringUtil.isStringEmpty(editPass.getText().toString())){
			toast(getString(R.string.reg_hint_2));
			return;
		}
		if(editPass.getText().toString().length() < 6){
			toast(getString(R.string.login_error_tip_4));
			return;
		}
		
		LayoutUtil.hideSoftInputBoard(RegisterActivity.this,root);
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example:8080/APIServer/v1/");
		sb.append("user/");
		sb.append(key);
		sb.append("/");
		sb.append(editCode.getText().toString());
		sb.append("/");
		sb.append(editPhone.getText().toString());
		sb.append("/");
		sb.append(Encryption.MD5(editPass.getText().toString(), 16));
		MainLogic.getIns().setReging(true);
		showProgressDialog(null);
		MRequest.getInstance().doPutJson(sb.toString(), "", MConstants.M_HTTP.FIND_PASS, this, null);
	}

	/**
	 * Lets other code replace the SMS token that verification and the reset URL use.
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
