/*
 * Draws a dial: an inner circle, a ring of 60 white ticks, a yellow arc of mCount ticks and a
 * triangle marker at the arc's end. updateView clamps the count to 0..60 and requests a redraw.
 * onDraw rebuilds the paint and draws everything in one pass, rotating the canvas around the dial
 * centre between ticks.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mx.jalrenix.AppApplication;
import com.mx.jalrenix.R;

public class MCicleViewX extends View{

	/**
	 * Sizes are read once, when the class is loaded, through AppApplication.getIns(), so that
	 * instance must exist before this class is first used. Drawing uses NC_W, not the view's
	 * measured size.
	 */
	private static final int NC_W = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_w);						// 表盘直径
	private static final int NC_PADDING = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_padding);			// 表盘距离view边缘内边距
	private static final int NC_LINE_W_1 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_line_w_1);
	private static final int NC_LINE_W_2 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_line_w_2);
	private static final int NC_LINE_W_3 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_line_w_3);
	private static final int NC_IN_CIRCLE_RADIUS = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_in_circle_radius);				// 小圆圈半径
	private static final int NC_OUT_CIRCLE_W = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_out_circle_w);
	private static final int NC_SJ_Y = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_sj_y);
	private static final int NC_SJ_W1 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_sj_w1);
	private static final int NC_SJ_W2 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_sj_w2);

	
	private static final int MAX_DEGREE = 60;		// 周圈一次总刻度
	
	Canvas canvas;
	private Paint paint;
	/**
	 * Defaults to 30, half the dial, until updateView is called.
	 */
	private int mCount = 30;
	
	public MCicleViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		this.canvas = canvas;
		initClock();
		drawHWB();
	}
	
	public void updateView(int c){
		if(c < 0)c = 0;
		mCount = c > MAX_DEGREE ? MAX_DEGREE : c;
		invalidate();
	}
	
	private void initClock() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}
	
	private void drawHWB() {
		// Each tick runs from the bottom of the ring at rxin + r, inward by NC_OUT_CIRCLE_W;
		// rotations then move it around the centre (rxin, rxin).
		int rxin = NC_W / 2;
		int r = rxin - NC_PADDING;
		int start_x = rxin;
		int start_y = rxin + r;
		int stop_x = rxin;
		int stop_y = rxin + r - NC_OUT_CIRCLE_W;
		int count = MAX_DEGREE;
		float degree = 6f;
		
		
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(NC_LINE_W_2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		canvas.drawCircle(rxin, rxin, NC_IN_CIRCLE_RADIUS, paint);
		
		if (mCount > count) {
			mCount = 0;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.save();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(NC_LINE_W_3);
		// 60 steps of 6 degrees make a full turn, so the canvas ends where it began.
		for (int i = 0; i < count; i++) {
			canvas.drawLine(start_x, start_y, stop_x, stop_y, paint);
			canvas.rotate(degree, rxin , rxin);
		}
		
		// 186 degrees turns the bottom tick to one step clockwise past the top, where the yellow
		// arc starts.
		canvas.rotate(186, rxin, rxin);
		
		paint.setColor(Color.parseColor("#FFc026"));
		for (int i = 0; i < mCount; i++) {
			canvas.drawLine(start_x, start_y, stop_x, stop_y, paint);
			canvas.rotate(degree, rxin, rxin);
		}
		
		// After 186 + 6·mCount degrees, 174 more leaves a net 6·mCount, so the triangle drawn at
		// the top points at the last yellow tick. With mCount 30 it sits at the bottom.
		canvas.rotate(174, rxin, rxin);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(NC_LINE_W_1);
		Path path = new Path();
		path.moveTo(rxin - NC_SJ_W1, NC_SJ_Y);// 此点为多边形的起点
		path.lineTo(rxin, NC_SJ_W2);
		path.lineTo(rxin + NC_SJ_W1, NC_SJ_Y);
		path.lineTo(rxin - NC_SJ_W1, NC_SJ_Y);
		
		canvas.drawPath(path,paint);
	}

}
