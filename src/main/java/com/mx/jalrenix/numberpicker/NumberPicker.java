/*
 * Wraps the platform NumberPicker so that value-change listeners receive this subclass instead of
 * the platform type, which lets callers use its methods without casting.
 */
package com.mx.jalrenix.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 基于系统NumberPicker的选择器，回调中传回本类
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 数值变化监听
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * 转接到系统的数值变化监听
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// Each call replaces the previous listener. The listener must not be null, because the
		// adapter calls it whenever the value changes.
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
