/*
 * Drives BatteryActivity under Robolectric through its battery broadcasts, launch hint, add-on
 * tiles and quit dialog, checking results through started intents, shown dialogs, toasts and
 * shared preferences. Preferences and shadow records persist across launches within one test, so
 * later steps depend on the clicks made before them. The more-apps test runs MoreAppsServer
 * locally and routes the activity's HTTP request to it through a proxy setting.
 */
package com.selvoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.game.reaction.Level;
import com.selvoro.inapp.textviewer.TextViewerMenuActivity;
import com.selvoro.marketing.MoreAppsServer;
import com.selvoro.marketing.Postad;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.VideoAd;
import com.selvoro.widget.battery.jewelsbatterywidget.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
	
	/**
	 * Used for resource lookups, for the default preferences file name (package plus
	 * "_preferences") and as the pk value the server and tile links echo back.
	 */
	static final String PACKAGE = "com.selvoro.widget.battery.jewelsbatterywidget";
	
	private final Application app = RuntimeEnvironment.getApplication();
	
	/**
	 * Health, voltage and temperature are fixed, so only level, status and plugged vary per call.
	 * The display expects 4123 as "4.123V" and 285 as 28.5°C, which is 28.5 × 9/5 + 32 = 83.3°F.
	 * WidgetTest reuses this builder.
	 */
	static Intent battery(int level, int status, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_TEMPERATURE, 285);
	}
	
	private static BatteryActivity launch() {
		return Robolectric.buildActivity(BatteryActivity.class).setup().get();
	}
	
	/**
	 * Idling first lets posted work such as click handlers and AsyncTask results run.
	 * getNextStartedActivity removes the intent it returns and gives null when nothing was
	 * started.
	 */
	private Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}
	
	private static String text(BatteryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	/**
	 * Frames are compared by bitmap because the animation holds its own drawable instances.
	 * Exactly two frames per level set are expected.
	 */
	private void assertPlaysFrames(BatteryActivity activity, int level) {
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.ImageViewBatteryActivity)).getDrawable();
		assertTrue(animation.isRunning());
		assertEquals(2, animation.getNumberOfFrames());
		
		for(int i = 0; i < 2; i++) {
			int id = app.getResources().getIdentifier("widget_battery"+level+"_"+i, "drawable", PACKAGE);
			assertTrue(((BitmapDrawable) animation.getFrame(i)).getBitmap().sameAs(((BitmapDrawable) app.getDrawable(id)).getBitmap()));
		}
	}
	
	/**
	 * The same activity receives both broadcasts, so this also checks that every field refreshes.
	 * Level 57 expects frame set 5, level 100 expects set 10, and plugged 0 is shown as
	 * "Unplugged".
	 */
	@Test
	public void showsTheBatteryDetailsOfEachBroadcast() {
		BatteryActivity activity = launch();
		
		app.sendBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals("57%", text(activity, R.id.TextViewLevelText));
		assertEquals("Charging", text(activity, R.id.TextViewStatusText));
		assertEquals("USB", text(activity, R.id.TextViewPluggedText));
		assertEquals("Good", text(activity, R.id.TextViewHealthText));
		assertEquals("4.123V", text(activity, R.id.TextViewVoltageText));
		assertEquals("28.5°C/83.3°F", text(activity, R.id.TextViewTemperatureText));
		assertPlaysFrames(activity, 5);
		
		app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, 0));
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals("100%", text(activity, R.id.TextViewLevelText));
		assertEquals("Full", text(activity, R.id.TextViewStatusText));
		assertEquals("Unplugged", text(activity, R.id.TextViewPluggedText));
		assertPlaysFrames(activity, 10);
	}
	
	/**
	 * Each launch shows the hint again until the negative button stores false under
	 * PREFERENCE_SHOW_WIDGET_INFO. The fourth launch adds no dialog because of that stored value.
	 */
	@Test
	public void widgetInstalledHintButtons() {
		launch();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(nextStarted());
		assertFalse(hint.isShowing());
		
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent home = nextStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(app.getString(R.string.widget_dialog_installed_text2), ShadowToast.getTextOfLatestToast());
		
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted());
		assertFalse(app.getSharedPreferences(PACKAGE+"_preferences", Context.MODE_PRIVATE).getBoolean(BatteryActivity.PREFERENCE_SHOW_WIDGET_INFO, true));
		
		// Compares dialog counts rather than the latest dialog, since the latest is still the one
		// from the previous launch.
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
	
	/**
	 * The tile grid is 3 rows of 6. Add-on tiles go through VideoAd with the target class in
	 * "ExtraActivityTarget", plus "ExtraCategory" only for categorized add-ons.
	 */
	@Test
	public void tilesOpenTheirAddOnsThroughTheVideoAd() {
		LinearLayout grid = (LinearLayout) launch().findViewById(R.id.LinearLayoutBatteryActivityInApps);
		assertEquals(3, grid.getChildCount());
		
		for(int row = 0; row < 3; row++) {
			assertEquals(6, ((LinearLayout) grid.getChildAt(row)).getChildCount());
		}
		
		((LinearLayout) grid.getChildAt(0)).getChildAt(3).performClick();
		Intent videoAd = nextStarted();
		assertEquals(VideoAd.class.getName(), videoAd.getComponent().getClassName());
		assertEquals(TextViewerMenuActivity.class.getName(), videoAd.getStringExtra("ExtraActivityTarget"));
		assertEquals("jokes", videoAd.getStringExtra("ExtraCategory"));
		
		// Only create() is needed, because VideoAd forwards the intent with the target removed and
		// finishes inside onCreate.
		VideoAd ad = Robolectric.buildActivity(VideoAd.class, videoAd).create().get();
		Intent addOn = nextStarted();
		assertEquals(TextViewerMenuActivity.class.getName(), addOn.getComponent().getClassName());
		assertEquals("jokes", addOn.getStringExtra("ExtraCategory"));
		assertTrue(ad.isFinishing());
		
		((LinearLayout) grid.getChildAt(0)).getChildAt(0).performClick();
		Intent reaction = nextStarted();
		assertEquals(Level.class.getName(), reaction.getStringExtra("ExtraActivityTarget"));
		assertFalse(reaction.hasExtra("ExtraCategory"));
		
		((LinearLayout) grid.getChildAt(2)).getChildAt(4).performClick();
		Intent facebook = nextStarted();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://facebook.android.vendor.example/android/ad/facebook/redirect.pl?pk="+PACKAGE+"&lang=en", facebook.getDataString());
		
		((LinearLayout) grid.getChildAt(2)).getChildAt(5).performClick();
		assertNull(nextStarted());
	}
	
	private AlertDialog quitDialog(BatteryActivity activity) {
		activity.onBackPressed();
		
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	/**
	 * The first quit goes to Rating and stores ShowRating as false. Because that value persists,
	 * the quit from a fresh activity goes to Postad instead.
	 */
	@Test
	public void quitDialogStaysOrQuitsToRatingThenPostad() {
		BatteryActivity activity = launch();
		AlertDialog dialog = quitDialog(activity);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted());
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		
		quitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Rating.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(app.getSharedPreferences(PACKAGE+"_preferences", Context.MODE_PRIVATE).getBoolean("ShowRating", true));
		assertTrue(activity.isFinishing());
		
		activity = launch();
		quitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Postad.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void moreAppsOpensTheLinkTheServerAnswers() throws Exception {
		// Running AsyncTask work on the calling thread means the request and onPostExecute finish
		// before nextStarted reads the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HttpServer server = MoreAppsServer.start(0);
		// HttpURLConnection sends plain-http requests to the proxy, so the ad server URL reaches
		// the local server as long as its path matches PATH.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		
		try {
			BatteryActivity activity = launch();
			// The neutral button leaves the activity open, so Quit runs here with finish false.
			quitDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			Intent link = nextStarted();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("market://search?q="+PACKAGE, link.getDataString());
			assertFalse(activity.isFinishing());
			
			// Once the server stops, the request fails, Quit returns null and nothing opens.
			server.stop(0);
			quitDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			assertNull(nextStarted());
			assertFalse(activity.isFinishing());
		} finally {
			server.stop(0);
			// Clearing the properties keeps later tests in the same JVM from sending HTTP through
			// the stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
