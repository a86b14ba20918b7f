// Stand-in for the maker's ad spot in a tile, which can't be had here: it shows no ad.
package com.selvoro.marketing;

import android.app.Activity;
import android.widget.ImageView;

public class AppSpot {
	
	public AppSpot(Activity activity, ImageView imageView, String spot) {
	}
	
	public void start(int delay) {
	}
	
	public void stop() {
	}
}
