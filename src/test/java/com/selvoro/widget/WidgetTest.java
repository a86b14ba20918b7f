/*
 * Checks the home-screen widgets: ConfigureActivity's background chooser, BatteryService drawing
 * every widget size from a battery broadcast, and each provider starting that service when a
 * widget is added. A custom AppWidgetManager shadow is installed so that updates addressed to a
 * provider reach the inflated widget views the shadow records.
 */
package com.selvoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.widget.battery.jewelsbatterywidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgets.class)
public class WidgetTest {
	
	/** Robolectric drops updates by provider; this hands them on to the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		/**
		 * Looks up the widget ids recorded for the provider and applies the same RemoteViews to
		 * each one through the id-array overload.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
	
	/**
	 * ids[0] below is the WidgetSmall widget, which the fallback check reads.
	 */
	private static final Class<?>[] SIZES = { WidgetSmall.class, WidgetLarge.class, WidgetXL.class, WidgetXXL.class };
	
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final SharedPreferences preferences = app.getSharedPreferences(BatteryActivityTest.PACKAGE+"_preferences", Context.MODE_PRIVATE);
	
	/**
	 * The cast is unchecked because SIZES holds Class<?>. Every size is inflated from the one
	 * R.layout.widget, so the same view ids are found for all sizes. Creating a widget runs its
	 * provider's onUpdate.
	 */
	@SuppressWarnings("unchecked")
	private int addWidget(Class<?> size) {
		return widgets.createWidget((Class<? extends AppWidgetProvider>) size, R.layout.widget);
	}
	
	private static Bitmap bitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}
	
	/**
	 * The activity is started with widget id 7, and its chooser dialog cannot be cancelled. It
	 * holds a ScrollView around a list of four FrameLayouts, each labelled from
	 * R.array.widget_dialog_text. Tapping index 2 stores 2, returns RESULT_OK with id 7, starts
	 * BatteryService and closes both the dialog and the activity.
	 */
	@Test
	public void chooserStoresTheTappedBackgroundAndReturnsTheWidget() {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		ConfigureActivity activity = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		
		LinearLayout list = (LinearLayout) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		String[] labels = app.getResources().getStringArray(R.array.widget_dialog_text);
		assertEquals(4, list.getChildCount());
		
		for(int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) ((FrameLayout) list.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		
		list.getChildAt(2).performClick();
		assertEquals(2, preferences.getInt(ConfigureActivity.PREFERENCE_WIDGET_BACKGROUND, -1));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void serviceUpdatesEveryWidgetSizeOnABatteryChange() {
		int[] ids = new int[SIZES.length];
		
		for(int i = 0; i < SIZES.length; i++) {
			ids[i] = addWidget(SIZES[i]);
		}
		
		// The background is read from preferences at update time, so it has to be stored before
		// the broadcast.
		preferences.edit().putInt(ConfigureActivity.PREFERENCE_WIDGET_BACKGROUND, 2).commit();
		// startCommand(0, 1) passes flags 0 and start id 1. The battery receiver must be
		// registered before the broadcast is sent.
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
		app.sendBroadcast(BatteryActivityTest.battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
		shadowOf(Looper.getMainLooper()).idle();
		
		// The widget's frame images are compared against unscaled RGB_565 decodes of the same
		// resources, since sameAs needs equal dimensions and config.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		for(int id : ids) {
			View widget = widgets.getViewFor(id);
			// The percent text carries a trailing space.
			assertEquals("57% ", ((TextView) widget.findViewById(R.id.TextViewPercent)).getText().toString());
			assertTrue(bitmap(widget.findViewById(R.id.FrameLayoutWidget).getBackground()).sameAs(bitmap(app.getDrawable(R.drawable.widget_dark_opacity30_bg))));
			assertTrue(bitmap(((ImageView) widget.findViewById(R.id.ImageViewWidgetFrame0)).getDrawable()).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.widget_battery5_0, options)));
			assertTrue(bitmap(((ImageView) widget.findViewById(R.id.ImageViewWidgetFrame1)).getDrawable()).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.widget_battery5_1, options)));
			
			widget.findViewById(R.id.ViewFlipperWidget).performClick();
			assertEquals(BatteryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		
		// A choice past the end of the pool falls back to the first background
		preferences.edit().putInt(ConfigureActivity.PREFERENCE_WIDGET_BACKGROUND, 9).commit();
		// A fresh broadcast is needed because the widget redraws only on battery changes.
		app.sendBroadcast(BatteryActivityTest.battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bitmap(widgets.getViewFor(ids[0]).findViewById(R.id.FrameLayoutWidget).getBackground()).sameAs(bitmap(app.getDrawable(R.drawable.widget_clear_bg))));
		
		// Destroying the service must unregister its battery receiver, which leaves no receiver
		// for the action.
		service.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}
	
	/**
	 * Every size inherits onUpdate from WidgetSmall. getNextStartedService consumes each start, so
	 * each loop pass checks only the start caused by its own widget.
	 */
	@Test
	public void addingAWidgetOfEachSizeStartsTheService() {
		for(Class<?> size : SIZES) {
			addWidget(size);
			assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
	}
}
