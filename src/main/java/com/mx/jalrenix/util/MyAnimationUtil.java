/*
 * Static helpers that start slide, fade and scale animations, either through the scroll methods of
 * the custom MScroll layouts or through Android view animations. The scroll helpers read the
 * screen size from AppApplication.getIns(), while the TranslateAnimation helpers take a height
 * from the caller. Exit helpers that hide the view do it in onAnimationEnd of a listener set on
 * the animation; other helpers pass through a caller's listener, attach one with empty callbacks,
 * or attach none.
 */
package com.mx.jalrenix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mx.jalrenix.AppApplication;
import com.mx.jalrenix.widget.MScrollLinearLayout;
import com.mx.jalrenix.widget.MScrollRelativeLayout;
import com.mx.jalrenix.widget.MScrollRelativeLayout2;

/** 
 * 动画类
 */
public class MyAnimationUtil {
	public static final long ANI_TIME_200 = 200;
	public static final long ANI_TIME_400 = 400;
	public static final long ANI_TIME_600 = 600;
	public static final long ANI_TIME_700 = 700;
	
	/**
	 * Makes the view visible, then passes -screen_w, 0, screen_w, 0 and 1000 to its
	 * startSrcollRight.
	 */
	public static void sRightIn(MScrollLinearLayout mView){
		mView.setVisibility(View.VISIBLE);
		mView.startSrcollRight(-AppApplication.getIns().getScreen_w(),0,AppApplication.getIns().getScreen_w(),0,1000);
		
	}	
	public static void sRightOut(MScrollLinearLayout mView){
		// The out variants also set the view visible before calling endScrollRight with 0, 0,
		// -screen_w, 0 and 500, or with the caller's time.
		mView.setVisibility(View.VISIBLE);
		mView.endScrollRight(0,0,-AppApplication.getIns().getScreen_w(),0,500);
		
	}
	public static void sRightIn(MScrollRelativeLayout2 mView){
		mView.setVisibility(View.VISIBLE);
		mView.startSrcollRight(-AppApplication.getIns().getScreen_w(),0,AppApplication.getIns().getScreen_w(),0,1000);
		
	}	
	public static void sRightOut(MScrollRelativeLayout2 mView){
		mView.setVisibility(View.VISIBLE);
		mView.endScrollRight(0,0,-AppApplication.getIns().getScreen_w(),0,500);
		
	}
	public static void sRightIn(MScrollRelativeLayout mView){
		mView.setVisibility(View.VISIBLE);
		mView.startSrcollRight(-AppApplication.getIns().getScreen_w(),0,AppApplication.getIns().getScreen_w(),0,1000);
		
	}	
	public static void sRightOut(MScrollRelativeLayout mView){
		mView.setVisibility(View.VISIBLE);
		mView.endScrollRight(0,0,-AppApplication.getIns().getScreen_w(),0,500);
		
	}
	public static void sRightOut(MScrollRelativeLayout2 mView,int time){
		mView.setVisibility(View.VISIBLE);
		mView.endScrollRight(0,0,-AppApplication.getIns().getScreen_w(),0,time);
		
	}
	
	/**
	 * Unlike the right-out helpers, sLeftOut leaves visibility alone and passes a positive screen
	 * width.
	 */
	public static void sLeftOut(MScrollRelativeLayout2 mView){
		mView.endScrollRight(0,0,AppApplication.getIns().getScreen_w(),0,500);
		
	}
	public static void sLeftOut(MScrollRelativeLayout2 mView,int time){
		mView.endScrollRight(0,0,AppApplication.getIns().getScreen_w(),0,time);
		
	}
	/**
	 * Same pattern on the vertical axis, using the screen height and startSrcollBottom.
	 */
	public static void sBottomIn(MScrollRelativeLayout2 mView){
		mView.setVisibility(View.VISIBLE);
		mView.startSrcollBottom(0,-AppApplication.getIns().getScreen_h(),0,AppApplication.getIns().getScreen_h(),1000);
		
	}
    
	/**
	 *    
	 * @Title: animationBottomIn 
	 * @Description: 弹出式动画 在底部到顶部
	 * @param @param view
	 * @param @param time
	 * @param @param screen_h
	 * @return void 返回类型 
	 */
	public static void animationBottomIn(final View view, long time,int screen_h) {
		// TranslateAnimation deltas here are pixels relative to the view's laid-out position, so
		// going from screen_h to 0 slides the view up into place from one screen height below.
		TranslateAnimation ta = new TranslateAnimation(0, 0, screen_h, 0);
		ta.setDuration(time);
		view.startAnimation(ta);
		// The callbacks are empty, so nothing changes when the slide ends.
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	public static void animationBottomIn(final View view, long time,Animation.AnimationListener animationListener,int screen_h) {
		// Same slide as above, with the caller's listener receiving start, repeat and end events.
		TranslateAnimation ta = new TranslateAnimation(0, 0, screen_h, 0);
		ta.setDuration(time);
		view.startAnimation(ta);
		ta.setAnimationListener(animationListener);
	}
	/**
	 *    
	 * @Title: animationBottomInX 
	 * @Description: 替代键盘的 动画
	 * @param @param view
	 * @param @param time 设定文件 
	 * @return void 返回类型 
	 */
	public static void animationBottomInX(final View view, long time) {
		// Rises a fixed 150 pixels, whatever the screen size.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 150, 0);
		ta.setDuration(time);
		view.startAnimation(ta);
	}

	public static void animationBottomOutX(final View view, long time) {
	}

  public static void animationBottomOut(final View view, long time,int screen_h) {
   	 // Moves down by screen_h from the laid-out position; a view animation does not move the view
   	 // itself, so the end listener sets it GONE to keep it from snapping back into sight.
   	 TranslateAnimation ta = new TranslateAnimation(0, 0, 0, screen_h);
		   ta.setDuration(time);
		   view.startAnimation(ta);
		   ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	    }
	    /**
	     * 
	     * @Title: animationTopIn 
	     * @Description: 收缩式动画 ，在顶部到底部
	     * @param @param view
	     * @param @param time
	     * @param @param screen_h
	     * @return void 返回类型 
	     */
	    public static void animationTopIn(final View view, long time, int screen_h) {
		     // Enters from one screen height above its position; the listener does nothing.
		     TranslateAnimation ta = new TranslateAnimation(0, 0, -screen_h, 0);
		     ta.setDuration(time);
		     view.startAnimation(ta);
		     ta.setAnimationListener(new Animation.AnimationListener() {
			   @Override
			     public void onAnimationStart(Animation animation) {
			     }
			   @Override
			   public void onAnimationRepeat(Animation animation) {
			   }
			
			   @Override
			   public void onAnimationEnd(Animation animation) {
			   }
		});
	}

	public static void animationTopOut(final View view, final View view2, long time, int screen_h) {
		// view slides up while view2 is set GONE at the end; passing the same view twice hides the
		// one that moved.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -screen_h);
		ta.setDuration(time);
		view.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			   @Override
 			public void onAnimationStart(Animation animation) {
 			}
 			@Override
     			public void onAnimationRepeat(Animation animation) {
    				}
    
    				@Override
   				 public void onAnimationEnd(Animation animation) {
   				view2.setVisibility(View.GONE);
   			}
  		});
	}
	
	 
	public static void animationTopOut(final View view, long time, int screen_h,Animation.AnimationListener al) {
		// Nothing here hides the view, so the caller's listener must do it if the view should stay
		// out of sight.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -screen_h);
		ta.setDuration(time);
		view.startAnimation(ta);
		ta.setAnimationListener(al);
	}

	    public static void alphaAnimationIn(final View view) {
		    // Fades in over 1000 ms without changing visibility, so the view must already be
		    // visible to be seen.
		    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(1000);
		    view.startAnimation(animation);
	}

	    public static void alphaAnimationOut(final View view) {
		    // Fades out over 500 ms, then sets GONE so the view does not come back at full opacity
		    // when the animation ends.
		    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.00f);
		    animation.setDuration(500);
		    view.startAnimation(animation);
		    animation.setAnimationListener(new Animation.AnimationListener() {
			     @Override
			     public void onAnimationStart(Animation animation) {
			     }
			     @Override
			     public void onAnimationRepeat(Animation animation) {
			    }
			     @Override
			     public void onAnimationEnd(Animation animation) {
			     view.setVisibility(View.GONE);
			     }
		     });
	}
	    
	    public static void scaleAnimationIn(final View view,Animation.AnimationListener listener) {
	    	  // Grows both axes from 0 to 1 over 500 ms; RELATIVE_TO_SELF with 0.5 puts the pivot
	    	  // at half the width and height, so the view grows from its centre.
	    	  ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		    scaleAnimation.setDuration(500);
		    scaleAnimation.setAnimationListener(listener);
			view.startAnimation(scaleAnimation);
		}
		public static void scaleAnimationOut(final View view) {
			  // Shrinks to nothing around the centre over 200 ms with no listener, so the view
			  // returns to full size afterwards unless the caller hides it.
			  ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		    scaleAnimation.setDuration(200);
			view.startAnimation(scaleAnimation);
		}
}
