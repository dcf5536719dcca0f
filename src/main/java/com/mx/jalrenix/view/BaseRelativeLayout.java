/*
 * Slides this RelativeLayout in or out by a screen width, a screen height or a caller's distance,
 * with one TranslateAnimation at a time. The move methods and onAnimationEnd share two flags:
 * isAnimationing, which makes a move asked for during a running slide do nothing, and isHide,
 * which says whether the view goes GONE when the slide ends. In-moves always make the view VISIBLE
 * and clear isHide, and out-moves always set isHide, whether or not a slide actually starts.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mx.jalrenix.AppApplication;

public class BaseRelativeLayout extends RelativeLayout
		implements Animation.AnimationListener, View.OnClickListener {
	
	/**
	 * Milliseconds for the no-argument mRightIn and mRightOut only; every other move is given its
	 * duration.
	 */
	private static final int TIME_IN = 400;
	private static final int TIME_OUT = 200;
	/**
	 * True from the start of a slide until onAnimationEnd, the only place it is reset.
	 */
	private boolean isAnimationing;

	public BaseRelativeLayout(Context context) {
		super(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimationing = false;
		// Without a fill-after the view returns to its resting place when a slide ends, so an
		// out-move relies on this GONE to stay off screen.
		if (isHide) {
			setVisibility(View.GONE);
		}
		isHide = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	public void mRightIn(){
		// Made visible before the busy check, so the view shows even when the slide is skipped,
		// and a slide-out still running no longer hides it when it ends.
		this.setVisibility(View.VISIBLE);
		isHide = false;
		if(!isAnimationing){
			isAnimationing = true;
			TranslateAnimation ta =
					new TranslateAnimation(
							AppApplication.getIns().getScreen_w(),
							0, 0, 0);
			ta.setDuration(TIME_IN);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mRightIn(long time){
		this.setVisibility(View.VISIBLE);
		isHide = false;
		if(!isAnimationing){
			isAnimationing = true;
			// From one screen width right of the resting place to offset 0, e.g. 720 to 0 on a
			// screen width of 720.
			TranslateAnimation ta =
					new TranslateAnimation(
							AppApplication.getIns().getScreen_w(),
							0, 0, 0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	private boolean isHide;

	public void mRightOut(long time) {
		// Recorded before the busy check: during a running in-slide no slide starts here, yet that
		// in-slide will end with the view hidden.
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0,
					AppApplication.getIns().getScreen_w(), 0, 0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mRightOut() {
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0,
					AppApplication.getIns().getScreen_w(), 0, 0);
			ta.setDuration(TIME_OUT);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mLeftIn(long time){
		this.setVisibility(View.VISIBLE);
		isHide = false;
		if(!isAnimationing){
			isAnimationing = true;
			TranslateAnimation ta =
					new TranslateAnimation(
							-AppApplication.getIns().getScreen_w(),
							0, 0, 0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mLeftOut(long time){
		isHide = true;
		if(!isAnimationing){
			isAnimationing = true;
			// Moves from the resting place to one screen width left, leaving through the left
			// edge.
			TranslateAnimation ta =
					new TranslateAnimation(
							0,
							-AppApplication.getIns().getScreen_w(),
							0,
							0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mBottomIn(long time){
		this.setVisibility(View.VISIBLE);
		isHide = false;
		if(!isAnimationing){
			isAnimationing = true;
			TranslateAnimation ta =
					new TranslateAnimation(0,0,
							AppApplication.getIns().getScreen_h(),
							0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mBottomOut(long time){
		isHide = true;
		if(!isAnimationing){
			isAnimationing = true;
			TranslateAnimation ta =
					new TranslateAnimation(0,0, 0,
							AppApplication.getIns().getScreen_h());
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mBottomIn(long time, int distance){
		this.setVisibility(View.VISIBLE);
		isHide = false;
		if(!isAnimationing){
			isAnimationing = true;
			// distance is the starting y offset in pixels, e.g. 200 starts the view 200 px lower
			// and slides it up to 0.
			TranslateAnimation ta =
					new TranslateAnimation(0,0,
							distance,
							0);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
	
	public void mBottomOut(long time, int distance){
		isHide = true;
		if(!isAnimationing){
			isAnimationing = true;
			// Ends distance pixels below the resting place, after which onAnimationEnd hides the
			// view.
			TranslateAnimation ta =
					new TranslateAnimation(0,0,0,
							distance);
			ta.setDuration(time);
			this.startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
