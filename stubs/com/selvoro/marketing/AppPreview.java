// Stand-in for the maker's app preview screen, which can't be had here: a plain screen.
package com.selvoro.marketing;

import android.app.Activity;

public class AppPreview extends Activity {
}
