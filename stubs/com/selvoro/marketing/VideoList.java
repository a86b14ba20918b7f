// Stand-in for the maker's video list, which can't be had here: a plain screen.
package com.selvoro.marketing;

import android.app.Activity;

public class VideoList extends Activity {
}
