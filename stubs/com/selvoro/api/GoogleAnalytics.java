// Stand-in for the maker's analytics library, which can't be had here: it sends nothing.
package com.selvoro.api;

import android.app.Activity;

public class GoogleAnalytics {
	
	public static void activityStart(Activity activity) {
	}
	
	public static void activityStop(Activity activity) {
	}
}
