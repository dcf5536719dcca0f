/*
 * Shows a device status panel from the device_status layout, driven by the heart count and status
 * held by MainLogic. updateView maps them through getStatus to one of three looks and restarts the
 * image animation, which destroy stops. The back button asks the host BaseActivity to hide the
 * panel through its handler message. The action button does so only in state 2, after reset writes
 * a reset command to the Bluetooth characteristic and passes it to
 * MRequestUtil.reqCommitOperation. setmService must be called beforehand, or reset sends nothing.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.ble.BleUtil;
import com.mx.jalrenix.ble.MBluetoothService;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.network.MRequestUtil;

public class DeviceStatusView extends RelativeLayout
		implements View.OnClickListener {
	
	private MBluetoothService mService;
	
	private BaseActivity act;
	private ImageView img;
	private TextView textCount1;
	private TextView textCount2;
	private TextView textStatus;
	private TextView tipTitle;
	private TextView tipContent;
	private TextView textBtn;
	private MCicleViewX2 mCircleView;

	public DeviceStatusView(Context context) {
		super(context);
		// The context must be a BaseActivity or this cast throws ClassCastException; it is kept
		// for its handler, assets and animation loading.
		act = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.device_status, this);
		this.setBackgroundColor(Color.parseColor("#252525"));
		
		img = (ImageView) this.findViewById(R.id.ds_img_angle);
		textCount1 = (TextView) this.findViewById(R.id.ds_count_1);
		textCount2 = (TextView) this.findViewById(R.id.ds_count_2);
		textStatus = (TextView) this.findViewById(R.id.ds_status);
		tipTitle = (TextView) this.findViewById(R.id.ds_bottom_tip_text_1);
		tipContent = (TextView) this.findViewById(R.id.ds_bottom_tip_text_2);
		textBtn = (TextView) this.findViewById(R.id.ds_text);
		mCircleView = (MCicleViewX2) this.findViewById(R.id.mcircle_view_id_2);

		textBtn.setOnClickListener(this);
		TextView textBack = (TextView) this.findViewById(R.id.ds_back_id);
		textBack.setOnClickListener(this);
		
		// The font is read from assets on each construction and applied to the two count fields
		// and the back button only.
		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "fonts/roboto_thin_0.ttf");
		textCount1.setTypeface(typeFace);
		textCount2.setTypeface(typeFace);
		textBack.setTypeface(typeFace);
	}
	
	public void setmService(MBluetoothService mService) {
		this.mService = mService;
	}

	private void startAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.dev_sta_anim_1);
		LinearInterpolator lin = new LinearInterpolator();
		// Overrides any interpolator set in the resource so the image animates at a constant rate.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			img.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ds_back_id:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_DEVICE_STATUS_VIEW, null);
			break;
		case R.id.ds_text:
			// Only state 2 reacts to this button; in states 0 and 1 the click does nothing. The
			// panel is hidden even if reset found no service or characteristic and sent nothing.
			if (getStatus() == 2) {
				reset();
				act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_DEVICE_STATUS_VIEW, null);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 0 when the heart count is at most 35, 2 above it; a MainLogic status of M_STATUS.ERROR forces 1
	 * whatever the count. E.g. count 36 gives 2, and count 36 with status ERROR gives 1.
	 */
	private int getStatus(){
		int status;
		if(MainLogic.getIns().getHeartCount() <= 35){
			status = 0;
		}else{
			status = 2;
		}
		if(MainLogic.getIns().getStatus() == MConstants.M_STATUS.ERROR){
			status = 1;
		}
		return status;
	}

	public void updateView() {
		int count = MainLogic.getIns().getHeartCount();
		int status = getStatus();
		// Each branch rewrites the texts, colours, images and visibilities for its state, keyed on
		// the value getStatus returned.
		if (status == 0) {
			textCount1.setText(String.valueOf(count));
			textCount1.setTextColor(Color.parseColor("#FFFFFF"));
			textCount2.setTextColor(Color.parseColor("#FFFFFF"));
			textStatus.setTextColor(Color.parseColor("#80e228"));
			tipTitle.setTextColor(Color.parseColor("#80e228"));
			textBtn.setTextColor(Color.parseColor("#808080"));
			
			textBtn.setText(R.string.anquan);
			textBtn.setBackgroundResource(R.drawable.dev_sta_icon_6);

			textStatus.setText(R.string.dev_sta_tip_1);
			tipTitle.setText(R.string.wenxintishi);
			tipContent.setText(R.string.wenxintishi_tip);
			img.setImageResource(R.drawable.dev_sta_icon_4);
			mCircleView.setNormal(true);
			mCircleView.updateView(count);
			this.findViewById(R.id.ds_count_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ds_line).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ds_img_error).setVisibility(View.INVISIBLE);
		}else if(status == 1){
			textStatus.setTextColor(Color.parseColor("#E32829"));
			tipTitle.setTextColor(Color.parseColor("#E32829"));
			textBtn.setTextColor(Color.parseColor("#808080"));
			
			textBtn.setText(R.string.weixian);
			textBtn.setBackgroundResource(R.drawable.dev_sta_icon_5);

			textStatus.setText(R.string.shebeiyichang);
			tipTitle.setText(R.string.yichangjinggao);
			tipContent.setText(R.string.yichangjinggao_tip);
			img.setImageResource(R.drawable.dev_sta_icon_3);
			mCircleView.setNormal(false);
			// The error state draws the circle with a fixed 35 instead of the count, the same
			// value getStatus uses as its threshold.
			mCircleView.updateView(35);
			this.findViewById(R.id.ds_count_layout).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.ds_line).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.ds_img_error).setVisibility(View.VISIBLE);
		}else if(status == 2){
			textCount1.setText(String.valueOf(count));
			textCount1.setTextColor(Color.parseColor("#E32829"));
			textStatus.setTextColor(Color.parseColor("#E32829"));
			tipTitle.setTextColor(Color.parseColor("#E32829"));
			textBtn.setTextColor(Color.parseColor("#E32829"));
			
			textBtn.setText(R.string.fuwei);
			textBtn.setBackgroundResource(R.drawable.dev_sta_icon_5);

			textStatus.setText(R.string.jinggaopaiqi);
			tipTitle.setText(R.string.paiqijiance);
			tipContent.setText(R.string.paiqijiance_tip);
			img.setImageResource(R.drawable.dev_sta_icon_3);
			mCircleView.setNormal(false);
			mCircleView.updateView(count);
			this.findViewById(R.id.ds_count_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ds_line).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ds_img_error).setVisibility(View.INVISIBLE);
		}
		// Called on each update, restarting the animation on img from its beginning.
		startAnim();
	}
	
	private void reset(){
		// Both the stored characteristic and the service from setmService must be present; if
		// either is null, neither the write nor the report happens.
		if(MainLogic.getIns().getMyCharacteristic() != null && mService != null){
			byte[] data = BleUtil.reset();
			// The write is handed the characteristic object, so its value is set first; the same
			// bytes are then reported as a hex string with the operation name "reset".
			MainLogic.getIns().getMyCharacteristic().setValue(data);
			mService.writeCharacteristic(MainLogic.getIns().getMyCharacteristic());
			MRequestUtil.reqCommitOperation(
					act, 
					MainLogic.getIns().getTemp(),
					MainLogic.getIns().getIndex(),
					MainLogic.getIns().getNick(),
					BleUtil.bytesToHexString(data),
					"reset");
		}
	}
	
	public void destroy(){
		// Stops the image animation that updateView starts.
		img.clearAnimation();
	}
}
