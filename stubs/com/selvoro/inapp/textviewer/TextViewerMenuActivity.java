// Stand-in for the text viewer add-on (jokes, knowledge), which can't be had here: a plain screen.
package com.selvoro.inapp.textviewer;

import android.app.Activity;

public class TextViewerMenuActivity extends Activity {
}
