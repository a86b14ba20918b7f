// Stand-in for the crazy match add-on, which can't be had here: a plain screen.
package com.selvoro.particle.virtualmatch;

import android.app.Activity;

public class MainActivity extends Activity {
}
