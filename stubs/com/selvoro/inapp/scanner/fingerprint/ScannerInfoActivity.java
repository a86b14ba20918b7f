// Stand-in for the lie detector add-on, which can't be had here: a plain screen.
package com.selvoro.inapp.scanner.fingerprint;

import android.app.Activity;

public class ScannerInfoActivity extends Activity {
}
