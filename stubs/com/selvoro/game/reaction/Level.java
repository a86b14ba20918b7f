// Stand-in for the reaction game add-on, which can't be had here: a plain screen.
package com.selvoro.game.reaction;

import android.app.Activity;

public class Level extends Activity {
}
