// Stand-in for the mirror add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.mirror;

import android.app.Activity;

public class MirrorActivity extends Activity {
}
