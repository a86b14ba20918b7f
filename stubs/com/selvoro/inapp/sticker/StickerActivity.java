// Stand-in for the sticker add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.sticker;

import android.app.Activity;

public class StickerActivity extends Activity {
}
