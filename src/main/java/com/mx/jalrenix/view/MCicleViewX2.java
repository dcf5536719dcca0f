/*
 * Draws a ring of 35 ticks, grey when isNormal is set and red otherwise, and in normal mode
 * overlays mCount green ticks; updateView clamps the count to 0..35 and redraws.
 */
package com.mx.jalrenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mx.jalrenix.AppApplication;
import com.mx.jalrenix.R;

public class MCicleViewX2 extends View{

	private static final int NC_W = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_w_2);						// 表盘直径
	private static final int NC_PADDING = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_padding);			// 表盘距离view边缘内边距
	private static final int NC_LINE_W_3 = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_line_w_3_2);
	private static final int NC_OUT_CIRCLE_W = (int) AppApplication.getIns().getResources().getDimension(R.dimen.nc_out_circle_w);

	private static final int MAX_DEGREE = 35;		// 周圈一次总刻度
	
	/**
	 * False by default, so the ring is red and no green ticks appear until setNormal(true).
	 */
	private boolean isNormal;
	private Canvas canvas;
	private Paint paint;
	private int mCount = 0;
	
	public MCicleViewX2(Context context, AttributeSet attrs) {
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
	}
	
	private void drawHWB() {
		paint.setStyle(Paint.Style.FILL);
		canvas.save();
		
		int r = NC_W / 2 - NC_PADDING;
		int rxin = NC_W / 2;
		int start_x = rxin;
		int start_y = rxin + r;
		int stop_x = rxin;
		int stop_y = rxin + r - NC_OUT_CIRCLE_W;
		int count = MAX_DEGREE;
		// About 10.29 degrees per tick, so 35 ticks close the circle.
		float degree = 360f / count;
		if(isNormal){
			paint.setColor(Color.parseColor("#808080"));
		}else{
			paint.setColor(Color.parseColor("#E32829"));
		}
		paint.setStrokeWidth(NC_LINE_W_3);
		for (int i = 0; i < count; i++) {
			canvas.drawLine(start_x, start_y, stop_x, stop_y, paint);
			canvas.rotate(degree, rxin, rxin);
		}
		if(isNormal){
			// The top lies 17.5 steps from the bottom tick, so 180 degrees plus half a step lands
			// exactly on tick 18, the first grey tick clockwise past the top. The green ticks then
			// cover grey ones one for one.
			canvas.rotate(180 + degree/2, rxin, rxin); 
			paint.setColor(Color.parseColor("#80e228"));
			for (int i = 0; i < mCount; i++) {
				canvas.drawLine(start_x, start_y, stop_x, stop_y, paint);
				canvas.rotate(degree, rxin, rxin);
			}
		}
	}


	/**
	 * Does not redraw by itself; the new mode appears on the next draw, such as after updateView.
	 */
	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}
	
	
}
