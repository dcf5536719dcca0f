/*
 * Keeps a static reference to the running Application, set in onCreate, and the screen width and
 * height given to its setters; both read 0 until set.
 */
package com.mx.jalrenix;

import android.app.Application;

public class AppApplication extends Application {
	private static AppApplication ins;
	private int screen_w; // 屏幕宽
	private int screen_h; // 屏幕高

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getIns returns null.
		ins = this;
	}

	public static AppApplication getIns() {
		return ins;
	}

	public int getScreen_w() {
		return screen_w;
	}

	public void setScreen_w(int screen_w) {
		this.screen_w = screen_w;
	}

	public int getScreen_h() {
		return screen_h;
	}

	public void setScreen_h(int screen_h) {
		this.screen_h = screen_h;
	}
}
