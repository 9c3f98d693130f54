// Stand-in for the analytics SDK's tracker: keeps the screen name and logs each hit it is
// given instead of sending it.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class g {
	static final String TAG = "Analytics";
	private String screenName;

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Log.i(TAG, "hit " + hit + " for screen " + screenName);
	}
}
