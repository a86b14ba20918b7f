// Stand-in for the image faker add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.imagefaker;

import android.app.Activity;

public class StartActivity extends Activity {
}
