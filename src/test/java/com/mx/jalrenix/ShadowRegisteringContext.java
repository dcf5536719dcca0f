package com.mx.jalrenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 测试宿主的调整：手机把注册广播的 Context（注册它的 Activity）交给 onReceive，
 * Robolectric 交的是发送方的 ContextImpl。这里按手机的做法交回注册方的外层 Context。
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegisteringContext extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver realReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == realReceiver && w.context != null) {
				context = w.context.getClass().getName().equals("android.app.ContextImpl")
						? (Context) ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext") : w.context;
				break;
			}
		}
		super.onReceive(context, intent, abort);
	}
}
