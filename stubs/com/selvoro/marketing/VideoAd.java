// Stand-in for the maker's video ad shown before an add-on opens: it shows no ad and starts
// the activity named by "ExtraActivityTarget", with the other extras, then finishes.
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoAd extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent target = new Intent(getIntent());
		target.removeExtra("ExtraActivityTarget");
		target.setClassName(this, getIntent().getStringExtra("ExtraActivityTarget"));
		startActivity(target);
		
		finish();
	}
}
