// Stand-in for the analytics SDK's entry class, which no registry serves under this name: one
// instance per process, and a tracker for each xml resource. Nothing goes over a network.
package com.google.android.gms.a;

import android.content.Context;
import android.util.Log;

public class c {
	private static c instance;

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	public g a(int configResId) {
		Log.i(g.TAG, "tracker for resource " + configResId);
		return new g();
	}
}
