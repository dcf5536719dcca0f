/*
 * Rotation helpers for a bitmap or an ImageView, plus calls that hide or show the soft keyboard,
 * each a standalone static method with no shared state.
 */
package com.mx.jalrenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class LayoutUtil {
	/**
	 * 将位图旋转任意角度
	 * 
	 * @param bitmap
	 * @param degrees
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		// Above 360 one full turn is removed, 360 becomes 359 and 0 becomes 1: 370 rotates by 10,
		// 0 by 1 and 720 ends at 359.
		if (degrees > 360) {
			degrees -= 360;
		}
		if (degrees == 360) {
			degrees = 359;
		}
		degrees = degrees == 0 ? 1 : degrees;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// The input bitmap is recycled once the rotated copy exists, so callers must use only the
		// returned bitmap.
		if (bitmap != null && !bmp.isRecycled()) {
			bitmap.recycle();
		}
		return bmp;
	}

	/**
	 * 将ImageView的图像矩阵旋转任意角度
	 * 
	 * @param imageview
	 * @param degrees
	 */
	public static void rotateBitmap(ImageView imageview, int degrees) {
		if (imageview == null) {
			return;
		}
		if (degrees > 360) {
			degrees -= 360;
		}
		if (degrees == 360) {
			degrees = 359;
		}
		degrees = degrees == 0 ? 1 : degrees;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// The matrix only affects drawing when the ImageView's scale type is MATRIX.
		imageview.setImageMatrix(matrix);
	}

	/**
	 * 隐藏输入法键盘
	 * 
	 * @param context
	 * @param layout
	 */
	public static void hideSoftInputBoard(Context context, View layout) {
		// Any exception while hiding is ignored; showing has no such guard.
		try {
			InputMethodManager in = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(layout.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示软件输入法键盘
	 * 
	 * @param context
	 * @param layout
	 */
	public static void showSoftInputBoard(Context context, View layout) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(layout, 0);
	}

}
