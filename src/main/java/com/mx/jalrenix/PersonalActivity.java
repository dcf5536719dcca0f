/*
 * Runs the account settings screen, where the user can edit a nickname, a signature and a
 * password, set a city and address, or log out. Each edit opens a panel that slides in over the
 * main list, and back() closes the topmost visible panel before it leaves the screen. Province and
 * city names are read once from XML into pArr and cityMap, which feed a two-step picker. An AMap
 * location request stores its fix in ConfigApp and posts LOCATION_OK, and a LOCATION_FAIL message
 * stops the request after 10 seconds. Handler messages with the request codes dismiss the progress
 * dialog and commit the edited values.
 */
package com.mx.jalrenix;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mx.jalrenix.bean.ProvinceCityInfo;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.network.MRequest;
import com.mx.jalrenix.network.MRequestUtil;
import com.mx.jalrenix.numberpicker.CustomNumberPicker2;
import com.mx.jalrenix.numberpicker.NumberPicker;
import com.mx.jalrenix.util.Encryption;
import com.mx.jalrenix.util.LayoutUtil;
import com.mx.jalrenix.util.StringUtil;
import com.mx.jalrenix.util.XmlParseUtil;
import com.mx.jalrenix.view.BaseRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//个人信息修改页
public class PersonalActivity extends BaseActivity implements AMapLocationListener{

	//标题栏
	private RelativeLayout titleRlayout;
	private TextView title;
	private TextView okText;
	//名字
	private BaseRelativeLayout rlayoutName;
	private EditText editName;
	private TextView textName;
	//签名
	private BaseRelativeLayout rlayoutSign;
	private TextView textSign;
	private EditText editSign;
	//修改密码
	private BaseRelativeLayout rlayoutPwd;
	private EditText pwdEdit1;
	private EditText pwdEdit2;
	private EditText pwdEdit3;//确认密码
	//地址
	private TextView textCity;
	//地理定位
	private BaseRelativeLayout rlayoutLocation;
	private LinearLayout picker2Container;
	private BaseRelativeLayout rlayout2;//定位
	private BaseRelativeLayout rlayout3;//选择城市
	private RelativeLayout rlayout4;//选择地区
	private TextView laTextBack;
	private TextView laTextCancle;
	private TextView laTextOk; 
	private TextView laTextTitle;
	private TextView laTextCity;//定位 显示城市
	private TextView laTextAddr; //定位 显示地址
	private TextView laTextCitySel; //选择城市 显示已选择来的城市
	private TextView laTextLeft;
	private TextView laTextRight;
	private EditText addrEdit;//详细地址
	//登录退出
	private TextView textPhone;
	private CustomNumberPicker2 picker1;
	/**
	 * Province names in XML order; a picker index on the province step is an index into this
	 * array.
	 */
	private String[] pArr;
	/**
	 * True while the picker shows provinces, false once it has moved on to the cities of
	 * tempProvince2.
	 */
	private boolean isProvince = true;
	private List<ProvinceCityInfo> provinces = new ArrayList<ProvinceCityInfo>();
	/**
	 * Province name mapped to the names of its cities, built by initLocationData.
	 */
	private Map<String,String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Last province and city saved by saveEdit; resetView uses them to prefill the selection text.
	 */
	private String mProvince;
	private String mCity;
	/**
	 * Province and city confirmed on the picker's final step; saveEdit copies them into mProvince
	 * and mCity.
	 */
	private String tempProvince;
	private String tempCity;
	/**
	 * Live picker values, updated as the wheel turns and confirmed only by the right button.
	 */
	private String tempProvince2;
	private String tempCity2;
	private LocationManagerProxy mLocationManagerProxy;
	private boolean isLocationOk;
	private boolean isFromLocationing; //是否去定位状态
	/**
	 * Set when the user saves a hand-entered address; la_btn22 then writes the city to ConfigApp,
	 * because a location fix has already stored its own values.
	 */
	private boolean isHand;
	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		case MConstants.VIEW_REFRESH.LOCATION_OK:
			// Applies the fix only while the location panel is open and city selection is not, so
			// a late fix cannot overwrite a manual entry. When skipped, the pending LOCATION_FAIL
			// message still stops the request.
			if(rlayoutLocation.getVisibility()==View.VISIBLE && rlayout3.getVisibility()!=View.VISIBLE){
				rlayout2.setVisibility(View.VISIBLE);
				laTextCity.setText(ConfigApp.getCurCity());
				laTextAddr.setText(ConfigApp.getCurCityAddr());
				stopLocation();
			}
			break;
		case MConstants.VIEW_REFRESH.LOCATION_FAIL:// 10 秒没有定位到，停止定位
			// stopLocation does nothing on a null proxy, so this delayed message causes no harm
			// after a fix has already stopped location.
			stopLocation();
			break;
		case MConstants.M_HTTP.SIGN:
			dismissProgress();
			updateView(2);
			break;
		case MConstants.M_HTTP.NICKNAME:
			dismissProgress();
			updateView(1);
			break;
		case MConstants.M_HTTP.PWD_UPD:
			dismissProgress();
			toast(getString(R.string.mimaxiugaichenggong));
			updateView(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.personal_layout);
		// Must run before any picker opens, since the picker reads pArr and cityMap.
		initLocationData(); //初始化城市数据
		titleRlayout = (RelativeLayout) findViewById(R.id.title_rlayout);
		title = (TextView) findViewById(R.id.title);
		okText = (TextView) findViewById(R.id.ok_id);
		okText.setOnClickListener(this);
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.p_rlayout_1).setOnClickListener(this);
		findViewById(R.id.p_rlayout_2).setOnClickListener(this);
		findViewById(R.id.p_rlayout_3).setOnClickListener(this);
		findViewById(R.id.p_rlayout_4).setOnClickListener(this);
		findViewById(R.id.p_rlayout_5).setOnClickListener(this);
		findViewById(R.id.p_text_6).setOnClickListener(this);

		//名字相关
		rlayoutName = (BaseRelativeLayout) findViewById(R.id.rlayout_name);
		textName = (TextView) findViewById(R.id.p_text_1);
		editName = (EditText) findViewById(R.id.p_edit_name);
		rlayoutName.setOnClickListener(this);

		//签名相关
		rlayoutSign = (BaseRelativeLayout) findViewById(R.id.rlayout_sign);
		textSign = (TextView) findViewById(R.id.p_text_2);
		editSign = (EditText) findViewById(R.id.p_edit_sign);
		rlayoutSign.setOnClickListener(this);
		//修改密码相关
		rlayoutPwd = (BaseRelativeLayout) findViewById(R.id.rlayout_pwd);
		pwdEdit1 = (EditText) findViewById(R.id.edit_pwd1);
		pwdEdit2 = (EditText) findViewById(R.id.edit_pwd2);
		pwdEdit3 = (EditText) findViewById(R.id.edit_pwd3);
		rlayoutPwd.setOnClickListener(this);
		//地址
		textCity = (TextView) findViewById(R.id.p_text_4);
		//地理定位
		rlayoutLocation = (BaseRelativeLayout) findViewById(R.id.rlayout_location);
		picker2Container = (LinearLayout) findViewById(R.id.picker_id_2_container); //选择城市容器
		rlayout2 = (BaseRelativeLayout) findViewById(R.id.la_rlayout_2);//定位
		rlayout3 = (BaseRelativeLayout) findViewById(R.id.la_rlayout_3);//选择城市
		rlayout4 = (RelativeLayout) findViewById(R.id.la_rlayout_4); //滑动的 选择地区容器
		laTextBack = (TextView) findViewById(R.id.la_back_id);
		laTextCancle = (TextView) findViewById(R.id.la_cancel_id);
		laTextOk = (TextView) findViewById(R.id.la_ok_id); 
		laTextTitle = (TextView) findViewById(R.id.la_title);
		laTextCity = (TextView) findViewById(R.id.la_text22); //显示当前城市
		laTextAddr = (TextView) findViewById(R.id.la_text33); //显示当前地址
		laTextCitySel = (TextView) findViewById(R.id.dw_r3_text1_value);
		laTextLeft = (TextView) findViewById(R.id.picker_left_btn);
		laTextRight = (TextView) findViewById(R.id.picker_right_btn);
		addrEdit = (EditText) findViewById(R.id.dw_r3_edit);
		laTextBack.setOnClickListener(this);
		laTextCancle.setOnClickListener(this);
		laTextOk.setOnClickListener(this);
		findViewById(R.id.dw_r3_sel_area).setOnClickListener(this);
		findViewById(R.id.la_btn1).setOnClickListener(this);
		findViewById(R.id.la_btn11).setOnClickListener(this);
		findViewById(R.id.la_btn22).setOnClickListener(this);

		laTextLeft.setOnClickListener(this);
		laTextRight.setOnClickListener(this);

		rlayout2.setOnClickListener(this);
		rlayout3.setOnClickListener(this);
		rlayout4.setOnClickListener(this);
		rlayoutLocation.setOnClickListener(this);
		//登录退出
		textPhone = (TextView) findViewById(R.id.p_text_5);
		// Fills the main rows from values stored in ConfigApp.
		textPhone.setText(ConfigApp.getTelephone());
		textName.setText(ConfigApp.getNickName());
		textSign.setText(ConfigApp.getSign());
		textCity.setText(ConfigApp.getCurCity());
		//开始定位
		initLocation();
	}

	/**
	 * Matches each province to its cities by equal pId in a nested loop, so the cost is provinces
	 * times cities. For example, a province with pId "1" and two cities with pId "1" maps to a
	 * two-element array. A province with no match gets an empty array, and a repeated province
	 * name overwrites the earlier entry.
	 */
	private void initLocationData() {
		String[] temp;
		provinces.addAll(XmlParseUtil.parseProvince(this));
		pArr = new String[provinces.size()];
		List<ProvinceCityInfo> citys = new ArrayList<ProvinceCityInfo>();
		citys.addAll(XmlParseUtil.parseCity(this));
		int csize = citys.size();
		int psize = provinces.size();
		for(int i=0;i<psize;i++){
			ProvinceCityInfo info = provinces.get(i);
			pArr[i] = info.getProvince();
			List<ProvinceCityInfo> list = new ArrayList<ProvinceCityInfo>();
			for(int j=0;j<csize;j++){
				if(info.getpId().equals(citys.get(j).getpId())){
					list.add(citys.get(j));
				}
			}
			int arrSize = list.size();
			temp = new String[arrSize];
			for (int k = 0; k < arrSize; k++) {
				temp[k] = list.get(k).getCity();
			}
			cityMap.put(info.getProvince(), temp);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_id: //返回
		case R.id.la_back_id:
		case R.id.la_cancel_id:
			back();
			break;
		case R.id.la_ok_id://保存地址修改
			// Records that the address comes from manual entry, not from a location fix.
			isHand = true;
			saveEdit();
			break;
		case R.id.la_btn1://选择城市
			// Clears the pending selection and the address, then prefills the last saved city
			// before the selection panel slides in.
			resetView();
			laTextBack.setVisibility(View.GONE);
			laTextOk.setVisibility(View.VISIBLE);
			laTextCancle.setVisibility(View.VISIBLE);
			rlayout3.mRightIn();
			laTextTitle.setText(R.string.xuanzedizhi);
			break;
		case R.id.la_btn11://选择城市
			resetView();
			laTextBack.setVisibility(View.GONE);
			laTextOk.setVisibility(View.VISIBLE);
			laTextCancle.setVisibility(View.VISIBLE);
			rlayout3.mRightIn();
			laTextTitle.setText(R.string.xuanzedizhi);	
			break;
		case R.id.la_btn22:
			// Closes the location panel and copies the displayed city to the main row, if there is
			// one.
			rlayoutLocation.mRightOut();
			if(!StringUtil.isStringEmpty(laTextCity.getText().toString())){
				textCity.setText(laTextCity.getText().toString());
				if(isHand){//手动定位
					ConfigApp.setCurCity(laTextCity.getText().toString());//当前定位的城市
					// A hand-entered city has no coordinates, so longitude and latitude are stored
					// as 0.
					ConfigApp.setCurLong(0);
					ConfigApp.setCurLat(0);
					ConfigApp.setCurCityAddr(addrEdit.getText().toString()); //当前地址
				}
			}
			break;
		case R.id.dw_r3_sel_area:
			rlayout4.setVisibility(View.VISIBLE);
			// Restarts at the province step. tempProvince2 defaults to index 0 because the new
			// picker starts there and onValueChange fires only on movement. tempCity2 is cleared
			// so a city from an earlier province is not reused.
			isProvince = true;
			tempCity2 = "";
			tempProvince2 = pArr[0];
			initNumberPicker();
			laTextRight.setText(R.string.xiayibu);
			LayoutUtil.hideSoftInputBoard(this, addrEdit);
			break;
		case R.id.picker_left_btn:
			rlayout4.setVisibility(View.GONE);
			break;
		case R.id.picker_right_btn:
			// The first press moves from province to city. The second press confirms the pair and
			// closes the picker.
			if(isProvince){
				if(StringUtil.isStringEmpty(tempProvince2)){
					tempProvince2 = pArr[0];
				}
				isProvince = false;
				laTextRight.setText(R.string.wancheng);
				initNumberPicker();
			}else{
				if(StringUtil.isStringEmpty(tempCity2)){
					// If the wheel was never moved, the first city, which the picker shows at
					// index 0, is taken.
					tempCity2 = cityMap.get(tempProvince2)[0]; //默认第一个显示
				}
				tempCity = tempCity2;
				tempProvince = tempProvince2;
				// When province and city carry the same name, it is shown once rather than
				// repeated.
				if(tempProvince.equals(tempCity)){
					laTextCitySel.setText(tempCity);
				}else{
					laTextCitySel.setText(tempProvince+tempCity);
				}
				rlayout4.setVisibility(View.GONE);
			}
			break;
		case R.id.ok_id://保存
			// The shared OK button saves the password while that panel is visible, and otherwise
			// the nickname or signature.
			if(rlayoutPwd.getVisibility() == View.VISIBLE){ //修改密码保存
				reqUpdatePass();
			}else{
				saveNickSign();
			}
			break;
		case R.id.p_rlayout_1: //名字
			rlayoutName.mRightIn();
			title.setText(R.string.yonghu);
			okText.setVisibility(View.VISIBLE);
			// Preloads the current nickname and puts the caret at its end.
			editName.setText(textName.getText().toString());
			editName.setSelection(editName.getText().toString().length());
			editName.requestFocus();
			titleRlayout.setBackgroundColor(Color.parseColor("#2c2c2c"));
			LayoutUtil.showSoftInputBoard(this, editName);
			break;
		case R.id.p_rlayout_2://签名
			rlayoutSign.mRightIn();
			title.setText(R.string.gexingqianming);
			okText.setVisibility(View.VISIBLE);
			editSign.setText(textSign.getText().toString());
			editSign.setSelection(editSign.getText().toString().length());
			editSign.requestFocus();
			titleRlayout.setBackgroundColor(Color.parseColor("#2c2c2c"));
			LayoutUtil.showSoftInputBoard(this, editSign);
			break;
		case R.id.p_rlayout_3: //修改密码
			rlayoutPwd.mRightIn();
			title.setText(R.string.xiugaimima);
			okText.setVisibility(View.VISIBLE);
			pwdEdit1.setText("");
			pwdEdit2.setText("");
			pwdEdit3.setText("");
			pwdEdit1.requestFocus();
			titleRlayout.setBackgroundColor(Color.parseColor("#252525"));
			LayoutUtil.showSoftInputBoard(this, pwdEdit1);
			break;
		case R.id.p_rlayout_4: //地址
			isHand = false;
			rlayoutLocation.mRightIn();
			initLocation();
			break;
		case R.id.p_text_6: //退出
			// Logout clears the stored password and returns isexit=true to the caller, or simply
			// finishes if there is no intent.
			ConfigApp.setPassword("");
			Intent intent = getIntent();
			if(intent==null){
				finish();
			}else{
				intent.putExtra("isexit", true);				
				setResult(RESULT_OK, intent);
				actZoomOut();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the temporary selection. If a province was saved earlier, the text shows it again,
	 * once when it equals the city and joined otherwise.
	 */
	private void resetView() { //重置当前城市部分
		laTextCitySel.setText("");
		addrEdit.setText("");
		tempCity = "";
		tempProvince = "";
		if(!StringUtil.isStringEmpty(mProvince)){
			if(mProvince.equals(mCity)){
				laTextCitySel.setText(mCity);
			}else{
				laTextCitySel.setText(mProvince+mCity);
			}
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Closes one layer per call, checked in the order name, signature, password, location. Inside
	 * location it closes the picker, then city selection, then the panel itself. With nothing open
	 * it finishes with RESULT_OK.
	 */
	private void back() {
		if(rlayoutName.getVisibility() == View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this, editName);
			rlayoutName.mRightOut();
			title.setText(R.string.zhanghaoguanli);
			okText.setVisibility(View.INVISIBLE);
			titleRlayout.setBackgroundColor(Color.parseColor("#2c2c2c"));
		}else if(rlayoutSign.getVisibility() == View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this, editSign);
			rlayoutSign.mRightOut();
			title.setText(R.string.zhanghaoguanli);
			okText.setVisibility(View.INVISIBLE);
			titleRlayout.setBackgroundColor(Color.parseColor("#2c2c2c"));
		}else if(rlayoutPwd.getVisibility() == View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this, rlayoutPwd);
			rlayoutPwd.mRightOut();
			title.setText(R.string.zhanghaoguanli);
			okText.setVisibility(View.INVISIBLE);
			titleRlayout.setBackgroundColor(Color.parseColor("#2c2c2c"));
		}else if(rlayoutLocation.getVisibility() == View.VISIBLE){
			if(rlayout4.getVisibility() == View.VISIBLE){
				rlayout4.setVisibility(View.GONE);
			}else if(rlayout3.getVisibility() == View.VISIBLE){
				rlayout3.mRightOut();//选择城市
				LayoutUtil.hideSoftInputBoard(this, rlayout3);
				laTextBack.setVisibility(View.VISIBLE);
				laTextCancle.setVisibility(View.GONE);
				laTextOk.setVisibility(View.GONE);
				laTextTitle.setText(R.string.dilidingwei);
			}else{
				rlayoutLocation.mRightOut();
			}
		}else{
			setResult(RESULT_OK, getIntent());
			actZoomOut();
		}
	}

	/**
	 * Types 1 and 2 copy the edit text into the row and into ConfigApp, then hide the panel at
	 * once with no slide animation. Type 3 ends the screen with isexit=true, the same result as
	 * logout.
	 */
	private void updateView(int type) { //type 1更改名字成功 2更改签名成功 3更改密码成功
		if(type==1){
			title.setText(R.string.zhanghaoguanli);
			okText.setVisibility(View.GONE);
			textName.setText(editName.getText().toString());
			ConfigApp.setNickName(editName.getText().toString());
			rlayoutName.setVisibility(View.GONE);
		}else if (type==2){
			title.setText(R.string.zhanghaoguanli);
			okText.setVisibility(View.GONE);
			textSign.setText(editSign.getText().toString());
			ConfigApp.setSign(editSign.getText().toString());
			rlayoutSign.setVisibility(View.GONE);
		}else if(type==3){
			Intent intent =  getIntent();
			if(intent==null){
				finish();
			}else{
				intent.putExtra("isexit", true);				
				setResult(RESULT_OK, intent);
				actZoomOut();				
			}
		}
	}

	@Override
	public void clearData() {
		// Releases location first, then drops the city data, so no picker can open after this.
		stopLocation();
		if(provinces!=null){
			provinces.clear();
			provinces=null;
		}
		if(cityMap!=null){
			cityMap.clear();
			cityMap=null;
		}
		pArr=null;
	}

	/**
	 * An empty field adds no key, so the request body is then just "{}". The progress dialog stays
	 * until the handler gets the SIGN or NICKNAME message.
	 */
	private void saveNickSign() { //修改签名或昵称
		JSONObject json = new JSONObject();
		if(rlayoutSign.getVisibility() == View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this, editSign);
			try {
				if(!StringUtil.isStringEmpty(editSign.getText().toString())) json.put("sign", editSign.getText().toString());
			} catch (Exception e) {
			}
			MRequestUtil.reqSign(json.toString(), this);
		}else { //更改昵称
			LayoutUtil.hideSoftInputBoard(this, editName);
			try {
				if(!StringUtil.isStringEmpty(editName.getText().toString())) json.put("nickname", editName.getText().toString());
			} catch (Exception e) {
			}
			MRequestUtil.reqNickName(json.toString(), this);
		}
		showProgressDialog(null);
	}

	/**
	 * Each step builds a new picker that replaces the old one in the container, so no listener or
	 * value range carries over between steps.
	 */
	private void initNumberPicker() {

		if(isProvince){
			picker1 = new CustomNumberPicker2(this);
			picker2Container.removeAllViews();
			picker2Container.addView(picker1);
			picker1.setDisplayedValues(pArr);
			picker1.setMaxValue(pArr.length - 1);
			picker1.setMinValue(0);
			picker1.setFocusable(false);
			picker1.setFocusableInTouchMode(true);
			picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					// newVal lies between 0 and pArr.length - 1, the range set above.
					tempProvince2 = pArr[newVal];
				}
			});
		}else{
			picker1 = new CustomNumberPicker2(this);
			picker2Container.removeAllViews();
			picker2Container.addView(picker1);
			// If tempProvince2 is empty, no city values or maximum are set.
			if(!StringUtil.isStringEmpty(tempProvince2)){
				picker1.setDisplayedValues(cityMap.get(tempProvince2));
				picker1.setMaxValue(cityMap.get(tempProvince2).length-1);
			}
			picker1.setMinValue(0);
			picker1.setFocusable(false);
			picker1.setFocusableInTouchMode(true);
			picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					// Looks up the city list of the current tempProvince2 each time the value
					// changes.
					tempCity2 = cityMap.get(tempProvince2)[newVal];
				}
			});
		}
	}

	/**
	 * With both the city and the address empty, only the panel closes and the saved values stay.
	 * Otherwise the temporary choice replaces mProvince and mCity only when set, so saving just a
	 * new address keeps the earlier city.
	 */
	private void saveEdit() { //保存城市和详细地址
		if(StringUtil.isStringEmpty(laTextCitySel.getText().toString()) && StringUtil.isStringEmpty(addrEdit.getText().toString())){
			laTextOk.setVisibility(View.GONE);
			rlayout2.setVisibility(View.VISIBLE);
			rlayout3.mRightOut();//选择城市
			LayoutUtil.hideSoftInputBoard(this, addrEdit);
		}else{
			laTextOk.setVisibility(View.GONE);
			rlayout2.setVisibility(View.VISIBLE);
			rlayout3.mRightOut();//选择城市
			LayoutUtil.hideSoftInputBoard(this, addrEdit);
			if(!StringUtil.isStringEmpty(tempProvince)){
				mProvince = tempProvince;
			}
			if(!StringUtil.isStringEmpty(tempCity)){
				mCity = tempCity;
			}
			if(!StringUtil.isStringEmpty(mCity)){
				// The character 市 is removed for display only; ConfigApp still receives the full
				// mCity.
				laTextCity.setText(mCity.replace("市", ""));
				if(mCity.equals(mProvince)){
					laTextAddr.setText(mProvince+addrEdit.getText().toString());
					// When province and city are the same, no province is stored and the address
					// line does not repeat it.
					ConfigApp.setCurProvince("");
				}else{
					laTextAddr.setText(mProvince+mCity+addrEdit.getText().toString());
					ConfigApp.setCurProvince(mProvince);
				}
				ConfigApp.setCurCity(mCity);
				ConfigApp.setCurLong(0);
				ConfigApp.setCurLat(0);
				ConfigApp.setCurCityAddr(addrEdit.getText().toString()); //当前地址
			}else{
				// No city was ever chosen, so the location fields are cleared and only the typed
				// address is kept.
				ConfigApp.setCurProvince("");
				ConfigApp.setCurCity("");
				ConfigApp.setCurLong(0);
				ConfigApp.setCurLat(0);
				ConfigApp.setCurCityAddr(addrEdit.getText().toString()); //当前地址
				laTextCity.setText("");
				laTextAddr.setText(addrEdit.getText().toString());
			}
		}
	}
	//定位
	private void initLocation() { //初始化定位
		// Reuses an existing proxy. It asks for network-based "lbs" updates every 2000 ms or 15 m
		// with GPS off.
		isLocationOk = false;
		if (mLocationManagerProxy == null)
		{
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		}
		mLocationManagerProxy.requestLocationData("lbs", 2000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
		// Drops any pending timeout before posting a new one, so each open gets a fresh 10-second
		// window.
		handler.removeMessages(MConstants.VIEW_REFRESH.LOCATION_FAIL);
		sendHandlerMessageDelayed(MConstants.VIEW_REFRESH.LOCATION_FAIL, 10000);
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// The proxy is set to null after destroy, so the next initLocation builds a new one.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * Left empty; results arrive only through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// An error code of 0 means the fix succeeded; other codes are ignored and the timeout
		// stops the request.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			isLocationOk = true;
			// One fix is enough, so updates stop right away.
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			String city = "";
			String fullCity ="";
			// The stored city has 市 removed. The full name is kept only to cut the description
			// below.
			if(!StringUtil.isStringEmpty(aMapLocation.getCity())){
				city = aMapLocation.getCity().replace("市", "");
				fullCity = aMapLocation.getCity();
			}
			String desc = aMapLocation.getExtras().getString("desc");
			// Keeps the text after the first occurrence of the full city name. For example, desc
			// "ProvinceA CityB Street 5" with fullCity "CityB" gives index 10 + 5 = 15, so "
			// Street 5" remains, stored as "Street5" once spaces are removed. An empty fullCity
			// matches at 0, so the whole desc is kept.
			String sub = desc.substring(desc.indexOf(fullCity, 0)+fullCity.length());
			ConfigApp.setCurCity(city);
			ConfigApp.setCurProvince(aMapLocation.getProvince());
			ConfigApp.setCurLong(aMapLocation.getLongitude());
			ConfigApp.setCurLat(aMapLocation.getLatitude());
			ConfigApp.setCurCityAddr(sub.replace(" ", "")); //当前地址
			// Posts to the handler so that the views change in baseHandleMessage.
			sendHandlerMessage(MConstants.VIEW_REFRESH.LOCATION_OK, null);
		}
	}
	/**
	 * Checks run in order and the first failure shows its toast with no request sent. The new
	 * password's length is not checked directly, but it must equal the confirmation, which must be
	 * at least 6 characters.
	 */
	private void reqUpdatePass() {
		if(StringUtil.isStringEmpty(pwdEdit1.getText().toString())){
			toast(getString(R.string.login_error_tip_2));
		}
		else if(StringUtil.isStringEmpty(pwdEdit2.getText().toString())){
			toast(getString(R.string.reg_error_tip_3));
		}
		else if(StringUtil.isStringEmpty(pwdEdit3.getText().toString())){
			toast(getString(R.string.reg_error_tip_3));
		}
		else if(pwdEdit1.getText().toString().length()<6){
			toast(getResources().getString(R.string.login_error_tip_4));
		}
		else if(pwdEdit3.getText().toString().length()<6){
			toast(getResources().getString(R.string.reg_error_tip_4));
		}
		else if(!pwdEdit2.getText().toString().equals(pwdEdit3.getText().toString())){
			toast(getResources().getString(R.string.reg_error_tip_2));
		}else{
			JSONObject json = new JSONObject();
			try {
				json.put("telephone", ConfigApp.getTelephone());
				// Both passwords go out only as Encryption.MD5 results with argument 16, never as
				// plain text.
				json.put("old_password_md5", Encryption.MD5(pwdEdit1.getText().toString(), 16));
				json.put("password_md5", Encryption.MD5(pwdEdit2.getText().toString(), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The PWD_UPD code returns in baseHandleMessage, which shows the success toast and
			// calls updateView(3).
			MRequest.getInstance().doPutJson("http://server.example:8080/APIServer/v1/user/account?", json.toString(),
					MConstants.M_HTTP.PWD_UPD, this, ConfigApp.getAppKey());
			showProgressDialog(null);
		}
	}
}
