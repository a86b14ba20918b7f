// Stand-in for the kids paint add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.kidspaint;

import android.app.Activity;

public class KidsPaintActivity extends Activity {
}
