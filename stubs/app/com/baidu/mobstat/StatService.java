// Stand-in for Baidu's usage statistics SDK: page views are not reported anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
