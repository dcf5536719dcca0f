/*
 * Shows a three-page help overlay: a ViewPager hosts three prebuilt ImageViews, one help image
 * each, and its adapter hands them out by index. As pages change, onPageSelected moves the focused
 * dot among three indicator images and shows the close image only on the last page. The overlay
 * asks the activity to hide it by sending HIDE_HELP_VIEW, either from the close image or from a
 * leftward swipe on the last page. The context must be a BaseActivity, because the constructor
 * casts it.
 */
package com.mx.jalrenix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.constant.MConstants;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HelpView extends RelativeLayout implements ViewPager.OnPageChangeListener{
	private BaseActivity act;
	private List<View> views = new ArrayList<View>();// view数组 
	private MyAdapter mAdapter;// 滑动适配器
	private ViewPager vp;
	/**
	 * X position of the last ACTION_DOWN on the last page, kept so the touch listener can measure
	 * the swipe on a later event.
	 */
	private float x = 0;
	private ImageView img1,img2,img3,cha;
	public HelpView(Context context) {
		super(context);
		act = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.help_layout, this);
		setBackgroundColor(Color.parseColor("#252525"));
		initComp();
	}

	private void initComp(){
		cha = (ImageView)findViewById(R.id.h_back_id);
		cha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_HELP_VIEW, null);
			}
		});
		// Pages are inflated without a parent so they stay unattached until the adapter adds them
		// to the pager; the cast assumes pager_item's root is an ImageView.
		ImageView page1 = (ImageView)LayoutInflater.from(act).inflate(R.layout.pager_item, null);
		ImageView page2 = (ImageView)LayoutInflater.from(act).inflate(R.layout.pager_item, null);
		ImageView page3 = (ImageView)LayoutInflater.from(act).inflate(R.layout.pager_item, null);
		page1.setImageResource(R.drawable.help_img_1);
		page2.setImageResource(R.drawable.help_img_2);
		page3.setImageResource(R.drawable.help_img_3);
		views.add(page1);views.add(page2);views.add(page3);// 向view数组里放view
		vp = (ViewPager)findViewById(R.id.viewpager_id);
		mAdapter = new MyAdapter();
		vp.setAdapter(mAdapter);// 给ViewPager设置适配器
		vp.setOnPageChangeListener(this);
		
		img1 = (ImageView)findViewById(R.id.h_img_1);
		img2 = (ImageView)findViewById(R.id.h_img_2);
		img3 = (ImageView)findViewById(R.id.h_img_3);
		
		// Minimum leftward travel, in pixels from the padding_30 dimension, that counts as a swipe
		// to close.
		final float swipeMinDistance = getResources().getDimension(R.dimen.padding_30);
		page3.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Returning true for ACTION_DOWN keeps later events of the gesture coming here.
				// When the pager takes over a horizontal drag, the page gets ACTION_CANCEL. If the
				// finger then lies more than swipeMinDistance left of the down point, the overlay
				// is hidden: for example, down at 400 and cancel at 300 with a 90-pixel minimum.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
		        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
		        	float endx = event.getX();
		        	if(x - endx > swipeMinDistance){
		        		act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_HELP_VIEW, null);
		        		return false;
		        	}
		        }
				return true;
			}
		});
	}
	
	private class MyAdapter extends PagerAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;  
		}
  
		@Override
		public void destroyItem(View container, int position, Object object) {
			 ((ViewPager) container).removeView(views.get(position));  
		}
  
		@Override
		public Object instantiateItem(View container, int position) {
			// The view itself is the page key, which is why isViewFromObject compares by identity;
			// null is returned when the list is empty or position equals its size.
			Object object = null;
			if(views.size() != 0){
				if(position != views.size())
				{  
					((ViewPager) container).addView(views.get(position));  
					object = views.get(position);
				}
			}     
			return object;  
		}
  
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Indexes 0 and 1 focus their own dot and hide the close image; any other index focuses
		// the third dot and shows it. The state shown before the first page change comes from the
		// inflated layout.
		if(position == 0){
			img1.setBackgroundResource(R.drawable.dot_focused1);
			img2.setBackgroundResource(R.drawable.dot_normal1);
			img3.setBackgroundResource(R.drawable.dot_normal1);
			cha.setVisibility(View.INVISIBLE);
		}else if(position == 1){
			img1.setBackgroundResource(R.drawable.dot_normal1);
			img2.setBackgroundResource(R.drawable.dot_focused1);
			img3.setBackgroundResource(R.drawable.dot_normal1);
			cha.setVisibility(View.INVISIBLE);
		}else{
			img1.setBackgroundResource(R.drawable.dot_normal1);
			img2.setBackgroundResource(R.drawable.dot_normal1);
			img3.setBackgroundResource(R.drawable.dot_focused1);
			cha.setVisibility(View.VISIBLE);
		}
	}
}
