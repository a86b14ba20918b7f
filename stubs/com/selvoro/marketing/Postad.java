// Stand-in for the maker's ad screen shown on quit, which can't be had here: a plain screen.
package com.selvoro.marketing;

import android.app.Activity;

public class Postad extends Activity {
}
