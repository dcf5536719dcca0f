/*
 * Screen for picking one of six body parts, each with a fixed temperature value. init binds the
 * views and schedules two messages. Message -99, after 500 ms, starts the two looping animations
 * and preselects the part index stored in MainLogic. Message -101, after 1500 ms, fades the six
 * part markers in. Tapping a marker calls updateView, which resets every marker, animates the
 * chosen one, fills the shared SelfDefineInfo with index, temperature and name, and writes the
 * name to MainLogic. The start button then broadcasts that info with action
 * "com.mx.jalrenix.set_part", but only if a part is chosen and MainLogic reports a connection.
 */
package com.mx.jalrenix;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.jalrenix.bean.SelfDefineInfo;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.util.MyAnimationUtil;
import com.mx.jalrenix.util.StringUtil;

/** 
 *
 * @describe: 人体部位设置
 */
public class PersonPartActivity extends BaseActivity {

	private ImageView part1,part2,part3,part4,part5,part6;
	private TextView tip,tip2;
	private ImageView imgWb,imgYj;
	/**
	 * The two looping animations. They are stopped before they are restarted so that no earlier
	 * instance keeps running.
	 */
	private AnimationDrawable animationWb,animationYj;
	/**
	 * Frame animation of the marker that is highlighted right now. updateView replaces it on each
	 * selection.
	 */
	private AnimationDrawable drawablePart;
	/**
	 * Temperature for each part, 1 to 6. It appears in the tip text and is sent in info.
	 */
	private static final int TEMP_1 = 45;
	private static final int TEMP_2 = 60;
	private static final int TEMP_3 = 50;
	private static final int TEMP_4 = 55;
	private static final int TEMP_5 = 55;
	private static final int TEMP_6 = 60;
	/**
	 * A single instance that updateView overwrites and the start button broadcasts.
	 */
	private SelfDefineInfo info = new SelfDefineInfo();
	/**
	 * Stays 0 until a part between 1 and 6 is chosen. An out-of-range value keeps the last valid
	 * part.
	 */
	private int curPart=0;
	@Override
	public void baseHandleMessage(Message msg) { 
		switch (msg.what) {
		case -99:
			startAnimationWb();
			// If the stored index is outside 1 to 6, updateView clears the tip and hides it.
			updateView(MainLogic.getIns().getIndex());
			break;
		case -101: 
			showPartAnim();
			break; 

		default:
			break;
		}
	}

	@Override
	public void init() {
		// BaseActivity calls init from onCreate after requesting no title, so the layout is set
		// here.
		setContentView(R.layout.person_part_layout);
		tip = (TextView) findViewById(R.id.person_part_b_tip);
		tip2 = (TextView) findViewById(R.id.person_part_b_tip_2);
		part1 = (ImageView) findViewById(R.id.person_part_1);
		part2 = (ImageView) findViewById(R.id.person_part_2);
		part3 = (ImageView) findViewById(R.id.person_part_3);
		part4 = (ImageView) findViewById(R.id.person_part_4);
		part5 = (ImageView) findViewById(R.id.person_part_5);
		part6 = (ImageView) findViewById(R.id.person_part_6);
		part1.setOnClickListener(this);
		part2.setOnClickListener(this);
		part3.setOnClickListener(this);
		part4.setOnClickListener(this);
		part5.setOnClickListener(this);
		part6.setOnClickListener(this);
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.person_part_btn_start).setOnClickListener(this);
		imgWb = (ImageView) findViewById(R.id.person_part_wb);
		imgYj = (ImageView) findViewById(R.id.person_part_yj);
		// Both messages pass through the base handler's default branch into baseHandleMessage.
		// onDestroy removes them if the screen closes first.
		sendHandlerMessageDelayed(-99, 500);
		sendHandlerMessageDelayed(-101, 1500);
	}
	private void startAnimationWb() {
		stopAnimation();
		imgWb.setImageResource(R.drawable.animation_person_wb);
		// The cast depends on the resource just set being a frame animation.
		animationWb = (AnimationDrawable)imgWb.getDrawable();
		animationWb.start();
		imgYj.setImageResource(R.drawable.animation_person_yj);
		animationYj = (AnimationDrawable)imgYj.getDrawable();
		animationYj.start();
	}
	private void stopAnimation(){
		if(animationWb!=null){
			animationWb.stop();
		}
		if(animationYj!=null){
			animationYj.stop();
		}
		// Clears any view animation before the static images are restored.
		imgWb.clearAnimation();
		imgYj.clearAnimation();
		imgWb.setImageResource(R.drawable.wb_icon_8);
		imgYj.setImageResource(R.drawable.yj_icon_1);
	}
	@Override
	public void clearData() { 
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			back();
			break;
		case R.id.person_part_1:
			updateView(1);
			break;
		case R.id.person_part_2:
			updateView(2);
			break;
		case R.id.person_part_3:
			updateView(3);
			break;
		case R.id.person_part_4:
			updateView(4);
			break;
		case R.id.person_part_5:
			updateView(5);
			break;
		case R.id.person_part_6:
			updateView(6);
			break;
		case R.id.person_part_btn_start:
			// updateView leaves the tip empty when no valid part is selected, so an empty tip
			// blocks the start.
			if(StringUtil.isStringEmpty(tip.getText().toString())){
				toast(R.string.person_part_tip_1);
				return;
			}
			if(!MainLogic.getIns().isConnect()){
				toast(getString(R.string.shebeiweilianjie));
				return;
			}
			// The second tip is shown as soon as the broadcast is sent. Nothing waits for a reply.
			tip2.setVisibility(View.VISIBLE);
			Intent i = new Intent("com.mx.jalrenix.set_part");
			i.putExtra("info", info);
			sendBroadcast(i);
			break;

		default:
			break;
		}
	}


	/**
	 * Leaves with the push-bottom animations instead of the base class's zoom-out.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.push_bottom_in,
				R.anim.push_bottom_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Returns all six markers to the static icon, so only the next chosen one animates.
	 */
	private void stopPartAnim(){
		if(drawablePart!=null){
			drawablePart.stop();
		}
		part1.clearAnimation();
		part2.clearAnimation();
		part3.clearAnimation();
		part4.clearAnimation();
		part5.clearAnimation();
		part6.clearAnimation();
		part1.setImageResource(R.drawable.anim_point_icon_1);
		part2.setImageResource(R.drawable.anim_point_icon_1);
		part3.setImageResource(R.drawable.anim_point_icon_1);
		part4.setImageResource(R.drawable.anim_point_icon_1);
		part5.setImageResource(R.drawable.anim_point_icon_1);
		part6.setImageResource(R.drawable.anim_point_icon_1);
	}
	
	/**
	 * Markers are made visible first so the fade-in can be seen.
	 */
	private void showPartAnim() {
		part1.setVisibility(View.VISIBLE);
		part2.setVisibility(View.VISIBLE);
		part3.setVisibility(View.VISIBLE);
		part4.setVisibility(View.VISIBLE);
		part5.setVisibility(View.VISIBLE);
		part6.setVisibility(View.VISIBLE);
		MyAnimationUtil.alphaAnimationIn(part1);
		MyAnimationUtil.alphaAnimationIn(part2);
		MyAnimationUtil.alphaAnimationIn(part3);
		MyAnimationUtil.alphaAnimationIn(part4);
		MyAnimationUtil.alphaAnimationIn(part5);
		MyAnimationUtil.alphaAnimationIn(part6);
	}

	/**
	 * Builds the tip from string resources and the part's temperature. For example, part 3 gives
	 * ninxuanze + part_3 + shiyiwendu + 50. It also sets info to index 3, temperature 50 and the
	 * part_3 name, and animates marker 3.
	 */
	private void updateView(int part) {
		String text = "";
		if(part<=6&&part>=1){
			curPart=part;
		}
		// Part 1's text is the starting value. Branches 2 to 6 overwrite it, and the out-of-range
		// branch clears it.
		text = getString(R.string.ninxuanze)+getString(R.string.part_1) +getString(R.string.shiyiwendu)+TEMP_1;
		stopPartAnim();
		// Hidden on each selection and shown again below only when the choice matches the stored
		// index.
		tip2.setVisibility(View.GONE);
		if (part == 1) {
			info.setIndex(1);
			info.setTemp(TEMP_1);
			info.setName(getString(R.string.part_1));
			// The reset above already set every marker to the static icon, so only this one gets
			// the animation.
			part1.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part1.getDrawable();
		} else if (part == 2) {
			text = getString(R.string.ninxuanze)+getString(R.string.part_2) +getString(R.string.shiyiwendu)+TEMP_2;
			info.setIndex(2);
			info.setTemp(TEMP_2);
			info.setName(getString(R.string.part_2));
			part2.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part2.getDrawable();
		} else if (part == 3) {
			text = getString(R.string.ninxuanze)+getString(R.string.part_3) +getString(R.string.shiyiwendu)+TEMP_3;
			info.setIndex(3);
			info.setTemp(TEMP_3);
			info.setName(getString(R.string.part_3));
			part3.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part3.getDrawable();
		} else if (part == 4) {
			text = getString(R.string.ninxuanze)+getString(R.string.part_4) +getString(R.string.shiyiwendu)+TEMP_4;
			info.setIndex(4);
			info.setTemp(TEMP_4);
			info.setName(getString(R.string.part_4));
			part4.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part4.getDrawable();
		} else if (part == 5) {
			text = getString(R.string.ninxuanze)+getString(R.string.part_5) +getString(R.string.shiyiwendu)+TEMP_5;
			info.setIndex(5);
			info.setTemp(TEMP_5);
			info.setName(getString(R.string.part_5));
			part5.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part5.getDrawable();
		} else if (part == 6) {
			text = getString(R.string.ninxuanze)+getString(R.string.part_6) +getString(R.string.shiyiwendu)+TEMP_6;
			info.setIndex(6);
			info.setTemp(TEMP_6);
			info.setName(getString(R.string.part_6));
			part6.setImageResource(R.drawable.animation_list);
			drawablePart=(AnimationDrawable) part6.getDrawable();
		}else {
			text = "";
		}
		
		// If no name has been chosen yet, an empty nick is stored.
		MainLogic.getIns().setNick(info.getName()==null?"":info.getName().trim());
		
		if(drawablePart!=null){
			drawablePart.start();
		}
		
		tip.setText(text); 
		
		// Compares the stored index with the current choice. When the stored index is 0, tip2
		// stays hidden.
		if(MainLogic.getIns().getIndex()!=0){
			if(MainLogic.getIns().getIndex()==curPart){
				tip2.setVisibility(View.VISIBLE);
			}else{
				tip2.setVisibility(View.GONE);
			}
		}
		
		// The tip is shown only once a valid part has been chosen at some point.
		if(curPart!=0){
			tip.setVisibility(View.VISIBLE);
		}else{
			tip.setVisibility(View.GONE);
		}
		
		
	}

	
}
