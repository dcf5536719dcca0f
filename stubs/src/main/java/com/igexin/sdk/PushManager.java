// Stand-in for the Getui push SDK (not served by any registry): keeps whether it was initialized
// and the tags it was given; no push server exists.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance = new PushManager();

	private boolean initialized;
	private Tag[] tags;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		initialized = true;
	}

	public void setTag(Context context, Tag[] tags) {
		this.tags = tags;
	}

	// 第三方回执, 总是成功
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Tag[] getTags() {
		return tags;
	}
}
