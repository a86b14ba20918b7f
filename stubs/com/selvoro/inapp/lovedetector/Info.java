// Stand-in for the love detector add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.lovedetector;

import android.app.Activity;

public class Info extends Activity {
}
