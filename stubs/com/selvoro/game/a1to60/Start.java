// Stand-in for the 1-to-60 game add-on, which can't be had here: a plain screen.
package com.selvoro.game.a1to60;

import android.app.Activity;

public class Start extends Activity {
}
