package com.mx.jalrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseHelpActivityTest {

	// 使用帮助：三个主题各显示标题与图片，返回先关图片页再退出
	@Test
	public void showsEachTopicAndGoesBack() {
		UseHelpActivity act = Robolectric.setupActivity(UseHelpActivity.class);
		TextView title = (TextView) act.findViewById(R.id.title);
		View page = act.findViewById(R.id.rlayout2);
		int[] topics = { R.id.use_text_1, R.id.use_text_2, R.id.use_text_3 };
		int[] titles = { R.string.use_help_text_1, R.string.use_help_text_2, R.string.use_help_text_3 };
		for (int i = 0; i < 3; i++) {
			act.findViewById(topics[i]).performClick();
			assertEquals(act.getString(titles[i]), title.getText().toString());
			assertNotNull(((ImageView) act.findViewById(R.id.use_img)).getDrawable());
			Steps.scroll(page);
			assertEquals(View.VISIBLE, page.getVisibility());
			act.onBackPressed();
			Steps.scroll(page);
			assertEquals(View.GONE, page.getVisibility());
		}
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
