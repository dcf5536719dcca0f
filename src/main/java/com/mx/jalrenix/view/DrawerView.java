/*
 * Builds a side menu from the drawer_layout resource and routes taps on its header and items. Most
 * items ask the host BaseActivity to show a panel by sending a VIEW_REFRESH message through its
 * handler. Others start an activity, call UMShareUtil.toBizProfile, or open the Umeng feedback
 * screen with the user's contact details filled in. updateView shows the bitmap FileUtils loads
 * for FILE_NAME, or a default icon when none loads.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.PersonalActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.UseHelpActivity;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.util.FileUtils;
import com.mx.jalrenix.util.UMShareUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class DrawerView extends RelativeLayout
		implements View.OnClickListener {
	
	private BaseActivity act;
	private ImageView headImg;

	/**
	 * Takes an AttributeSet, as used when the view is inflated from XML; the context must be a
	 * BaseActivity or the cast throws.
	 */
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.drawer_layout, this);
		this.setBackgroundColor(Color.parseColor("#252525"));
		headImg = (ImageView) this.findViewById(R.id.dl_head_img);
		
		this.findViewById(R.id.dl_head_rlayout).setOnClickListener(this);
		this.findViewById(R.id.dl_text_1).setOnClickListener(this);
		this.findViewById(R.id.dl_text_2).setOnClickListener(this);
		this.findViewById(R.id.dl_text_3).setOnClickListener(this);
		this.findViewById(R.id.dl_text_4).setOnClickListener(this);
		this.findViewById(R.id.dl_text_5).setOnClickListener(this);
		this.findViewById(R.id.dl_text_6).setOnClickListener(this);
		this.findViewById(R.id.dl_text_7).setOnClickListener(this);
		this.findViewById(R.id.dl_text_guanzhu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dl_head_rlayout:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_SELECT_PHOTO_VIEW, null);
			break;
		case R.id.dl_text_1:
			Intent i1 = new Intent(act, PersonalActivity.class);
			// Request code 101 is what the activity's onActivityResult receives when
			// PersonalActivity returns.
			act.startActivityForResult(i1, 101);
			act.actZoomIn();
			break;
		case R.id.dl_text_2:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_ABOUT_VIEW, null);
			break;
		case R.id.dl_text_3:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_SHARE_VIEW, null);
			break;
		case R.id.dl_text_4:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_DEVICE_STATUS_VIEW, null);
			break;
		case R.id.dl_text_5:
			Intent i5 = new Intent(act, UseHelpActivity.class);
			// A negative request code makes startActivityForResult act like startActivity, so no
			// result comes back; the transition override must follow the start call to apply to
			// it.
			act.startActivityForResult(i5, -1);
			act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.dl_text_6:
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.SHOW_CUSTOM_SERVICE_VIEW, null);
			break;
		case R.id.dl_text_7:
			fb();
			break;
		case R.id.dl_text_guanzhu:
			UMShareUtil.toBizProfile(act);
			break;
		default:
			break;
		}
	}
	
	public void updateView(){
		Bitmap bmp = FileUtils.getBitmapFromSdcard(act, FileUtils.FILE_NAME);
		// Null when no bitmap could be read, in which case the default head icon is shown.
		if(bmp == null){
			headImg.setImageResource(R.drawable.dl_head_icon);
		}else{
			headImg.setImageBitmap(bmp);
		}
	}
	
	private void fb(){
		// final so the Runnable below can capture it.
		final FeedbackAgent agent = new FeedbackAgent(act);
		agent.startFeedbackActivity();
		UserInfo info = agent.getUserInfo();
        if(info == null){
        	info = new UserInfo();
        }
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        // Existing contact entries are kept; only the UserName and NickName keys are overwritten,
        // with values from ConfigApp.
        contact.put("UserName", ConfigApp.getTelephone());
        contact.put("NickName", ConfigApp.getNickName());
        info.setContact(contact);
        agent.setUserInfo(info);
        // Runs on a new thread so the click handler returns without waiting; the feedback screen
        // was already started above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                agent.updateUserInfo();
            }
        }).start();
	}
}
