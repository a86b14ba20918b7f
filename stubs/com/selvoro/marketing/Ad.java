// Stand-in for the maker's ad banner, which can't be had here: it shows no ad.
package com.selvoro.marketing;

import android.app.Activity;
import android.widget.LinearLayout;

public class Ad {
	
	public Ad(Activity activity, LinearLayout layout) {
	}
	
	public void start(int delay) {
	}
	
	public void resume() {
	}
	
	public void pause() {
	}
	
	public void stop() {
	}
	
	public void destroy(boolean all) {
	}
}
