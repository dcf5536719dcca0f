package com.mx.jalrenix;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 测试辅助：Robolectric 不绘制，滑动要手动推进；后台线程的结果要等它回到主线程 */
public class Steps {

	// 以 16 ms 一帧推进主线程，并调用 computeScroll，直到滑动结束
	public static void scroll(View v) {
		for (int i = 0; i < 120; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.computeScroll();
		}
	}

	// 处理主线程上已到时的消息
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	// 等后台线程（网络请求等）完成并把结果交回主线程，最多 10 s
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
