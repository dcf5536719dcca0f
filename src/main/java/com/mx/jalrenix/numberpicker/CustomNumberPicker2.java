/*
 * Subclass of the local NumberPicker that is built only from code and offers just the Context
 * constructor.
 */
package com.mx.jalrenix.numberpicker;

import android.content.Context;

/**
 * 省市选择用的选择器，代码中创建
 */
public class CustomNumberPicker2 extends NumberPicker {

	public CustomNumberPicker2(Context context) {
		super(context);
	}
}
