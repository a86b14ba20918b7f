// Stand-in for the ape game add-on, which can't be had here: a plain screen.
package com.selvoro.game.ape;

import android.app.Activity;

public class Level extends Activity {
}
