/*
 * Login form that pre-fills phone and password from ConfigApp and logs in at once when both were
 * stored. reqLogin validates the fields, then sends a GET request through MRequest carrying the
 * phone, a hashed password, the app name and an auth_key hash, and shows a progress dialog. The
 * register and forgot-password buttons open RegisterActivity with different extras and request
 * codes. saveLoginInfo and updateView copy the fields to and from ConfigApp.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.RegisterActivity;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.network.MRequest;
import com.mx.jalrenix.util.Encryption;
import com.mx.jalrenix.util.StringUtil;

public class LoginView extends RelativeLayout implements View.OnClickListener{
	
	private BaseActivity act;
	private EditText editName,editPass;
	
	public LoginView(Context context) {
		super(context);
		act = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.login, this);
		setBackgroundColor(Color.parseColor("#2c2c2c"));
		initComp();
	}

	private void initComp(){
		editName = (EditText)findViewById(R.id.login_name);
		editPass = (EditText)findViewById(R.id.login_pass);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_btn_reg).setOnClickListener(this);
		findViewById(R.id.login_btn_fp).setOnClickListener(this);
		// A stored phone with an empty stored password only fills the fields and focuses the
		// password; a login request is made only when both are non-empty.
		if(!StringUtil.isStringEmpty(ConfigApp.getTelephone())){
			editName.setText(ConfigApp.getTelephone());
			editPass.setText(ConfigApp.getPassword());
			editPass.requestFocus();
			editPass.setSelection(editPass.getText().toString().length());
			if(!StringUtil.isStringEmpty(ConfigApp.getPassword())){
				reqLogin();
			}
		}else{
			editName.requestFocus();
			editName.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_btn_login:
			reqLogin();
			break;
		case R.id.login_btn_reg:
			Intent intentReg = new Intent(act, RegisterActivity.class);
			intentReg.putExtra("is_reg", true);
			// 300 is used for registration and 301 for password recovery, so results from the two
			// flows arrive with different request codes.
			act.startActivityForResult(intentReg, 300);
			act.actZoomIn();
			break;
		case R.id.login_btn_fp:
			Intent intentFp = new Intent(act, RegisterActivity.class);
			intentFp.putExtra("findpass", true);
			act.startActivityForResult(intentFp, 301);
			act.actZoomIn();
			break;
		case R.id.reg_back_id:
			doBack();
			break;
		}
	}
	
	/**
	 * Same refill as initComp, but it never starts a login.
	 */
	public void updateView(){
		if(!StringUtil.isStringEmpty(ConfigApp.getTelephone())){
			editName.setText(ConfigApp.getTelephone());
			editPass.setText(ConfigApp.getPassword());
			editPass.requestFocus();
			editPass.setSelection(editPass.getText().toString().length());
		}else{
			editName.requestFocus();
			editName.setSelection(0);
		}
	}
	
	/**
	 * Stores the typed text as is; no trimming or validation happens here.
	 */
	public void saveLoginInfo(){
		ConfigApp.setTelephone(editName.getText().toString());
		ConfigApp.setPassword(editPass.getText().toString());
	}
	
	public boolean doBack(){
		return true;
	}
	
	/**
	 * Checks run in order and only the first failure is shown. For example, a 10-character name
	 * with a 4-character password gets tip 3 only, because the name-length check comes before the
	 * password-length check.
	 */
	public void reqLogin(){
		if(StringUtil.isStringEmpty(editName.getText().toString())){
			act.toast(act.getString(R.string.login_error_tip_1));
		}else if(StringUtil.isStringEmpty(editPass.getText().toString())){
			act.toast(act.getString(R.string.login_error_tip_2));
		}else if(editName.getText().toString().length() < 11){
			act.toast(act.getString(R.string.login_error_tip_3));
		}else if(editPass.getText().toString().length() < 6){
			act.toast(act.getString(R.string.login_error_tip_4));
		}else{
			String textPass = editPass.getText().toString();
			// Only this hash of the password goes into the query, never the typed text.
			String pass = Encryption.MD5(textPass, 16);
			StringBuffer sb = new StringBuffer();
			sb.append("telephone=");
			sb.append(editName.getText().toString());
			sb.append("&password_md5=");
			sb.append(pass);
			sb.append("&app_name=");
			sb.append(MConstants.MGLOBAL.APP_NAME);
			sb.append("&auth_key=");
			// auth_key hashes the phone, the password hash, the app name and a fixed string,
			// concatenated in that order, with the same MD5 call.
			String authKey = editName.getText().toString() + pass + MConstants.MGLOBAL.APP_NAME + "YOUR_AUTH_SECRET";
			authKey = Encryption.MD5(authKey, 16);
			sb.append(authKey);
			MRequest.getInstance().doGet("http://api.example:8080/APIServer/v1/user/account?" + sb.toString(), MConstants.M_HTTP.LOGIN, act, null);
			// The dialog is shown after doGet is called; this method does not dismiss it.
			act.showProgressDialog(null);
		}
	}
}
