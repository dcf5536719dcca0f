/*
 * LinearLayout that slides its own content by animating its scroll offset with a Scroller. Each
 * start or end method starts one scroll of dx, dy from the given start over duration ms, and is
 * ignored while another scroll is running. computeScroll, called while drawing, moves the content
 * to the Scroller's current position and asks for another frame until the scroll ends. The
 * listener then learns whether that scroll was a hide, and a hide leaves the layout GONE.
 */
package com.mx.jalrenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MScrollLinearLayout extends LinearLayout{
	private Scroller mScroller;
	private MScrollListener mScrollListener;
	/**
	 * True from a started scroll until computeScroll sees it end; while it is true, new scroll
	 * requests are dropped.
	 */
	private boolean isScrolling=false;
	/**
	 * Set by the end methods and cleared by the start methods; read once the scroll finishes.
	 */
	private boolean isHide=false;

	public MScrollLinearLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		mScroller=new Scroller(context);
	}
	public void startSrcollRight(int startX,int startY,int dx,int dy,int duration){
		if(isScrolling){
			return ;
		}
		isScrolling=true;
		isHide=false;
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}
	public void endScrollRight(int startX,int startY,int dx,int dy,int duration){
		if(isScrolling){
			return ;
		}
		isScrolling=true;
		isHide=true;
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	public void startSrcollBottom(int startX,int startY,int dx,int dy,int duration){
		if(isScrolling){
			return ;
		}
		isScrolling=true;
		isHide=false;
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}
	public void endScrollBottom(int startX,int startY,int dx,int dy,int duration){
		if(isScrolling){
			return ;
		}
		isScrolling=true;
		isHide=true;
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			// scrollTo moves the children, not the layout: startScroll(0, 0, -300, 0, 500) takes
			// the offset from 0 to -300 over 500 ms, shifting the children 300 px right.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		// The finished branch runs once, on the first draw after a started scroll ends.
		if(isScrolling&&mScroller.isFinished()){
			if(mScrollListener!=null){
				mScrollListener.mScroll(isHide);
			}
			// Only a hiding scroll changes visibility; the start methods never set VISIBLE, so a
			// caller must show the layout again before sliding it back in.
			if(isHide){
				setVisibility(View.GONE);
			}

			isScrolling=false;
		}
	}



	/**
	 * Clearing the flag lets a new scroll start before computeScroll has finished the current one.
	 */
	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
	public void setmScrollListener(MScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	public interface MScrollListener{
		public void mScroll(boolean hide);
	}
}
