// Stand-in for the Umeng feedback SDK (not served by any registry): keeps the user info per process
// and only remembers the feedback screen was asked for, no feedback server exists.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static UserInfo userInfo;
	private static boolean feedbackAsked;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		feedbackAsked = true;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	// 无服务器, 不上传
	public void updateUserInfo() {
	}

	public static boolean isFeedbackAsked() {
		return feedbackAsked;
	}
}
