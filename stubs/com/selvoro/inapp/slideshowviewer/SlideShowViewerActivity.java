// Stand-in for the slide show viewer add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.slideshowviewer;

import android.app.Activity;

public class SlideShowViewerActivity extends Activity {
}
