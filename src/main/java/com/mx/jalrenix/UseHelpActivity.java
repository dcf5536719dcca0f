/*
 * Shows a help menu of three entries. Tapping an entry sets the shared title and image, then
 * slides the rlayout2 panel in. Both the back button and the system back key first slide a visible
 * panel out, and only close the screen when the panel is hidden.
 */
package com.mx.jalrenix;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.jalrenix.util.MyAnimationUtil;
import com.mx.jalrenix.widget.MScrollRelativeLayout;

public class UseHelpActivity extends BaseActivity{
	private TextView title;
	private MScrollRelativeLayout rlayout2;
	private ImageView img;
	@Override
	public void clearData() {}
	@Override
	public void init() {
		setContentView(R.layout.use_help);
		title = (TextView)findViewById(R.id.title);
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.use_text_1).setOnClickListener(this);
		findViewById(R.id.use_text_2).setOnClickListener(this);
		findViewById(R.id.use_text_3).setOnClickListener(this);
		rlayout2 = (MScrollRelativeLayout)findViewById(R.id.rlayout2);
		img = (ImageView)findViewById(R.id.use_img);
		rlayout2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_id:
			// Same rule as onBackPressed: the first back closes the open panel, and the second
			// leaves the screen.
			if(rlayout2.getVisibility() == View.VISIBLE){
				MyAnimationUtil.sRightOut(rlayout2);
			}else{
				actZoomOut();
			}
			break;
		case R.id.use_text_1:
			title.setText(R.string.use_help_text_1);
			// All three entries reuse one panel, so only the title and image change between them.
			MyAnimationUtil.sRightIn(rlayout2);
			img.setImageResource(R.drawable.use_img_1_);
			break;
		case R.id.use_text_2:
			title.setText(R.string.use_help_text_2);
			MyAnimationUtil.sRightIn(rlayout2);
			img.setImageResource(R.drawable.use_img_2);
			break;
		case R.id.use_text_3:
			title.setText(R.string.use_help_text_3);
			MyAnimationUtil.sRightIn(rlayout2);
			img.setImageResource(R.drawable.use_img_3);
			break;
		}
	}

	@Override
	public void baseHandleMessage(Message msg) {
	}

	@Override
	public void onBackPressed() {
		// The panel's visibility decides whether back dismisses it or finishes the activity.
		if(rlayout2.getVisibility() == View.VISIBLE){
			MyAnimationUtil.sRightOut(rlayout2);
		}else{
			actZoomOut();
		}
	}
}
