// Stand-in for the Umeng update SDK (not served by any registry): only remembers it was asked, no
// update server exists.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static boolean asked;

	public static void update(Context context) {
		asked = true;
	}

	public static boolean isAsked() {
		return asked;
	}
}
