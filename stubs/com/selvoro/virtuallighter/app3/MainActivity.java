// Stand-in for the magic lighter add-on, which can't be had here: a plain screen.
package com.selvoro.virtuallighter.app3;

import android.app.Activity;

public class MainActivity extends Activity {
}
