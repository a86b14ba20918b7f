/*
 * Keeps the home-screen widgets in step with the battery by listening for battery-change
 * broadcasts while the service runs. Each broadcast builds one RemoteViews with the background
 * chosen in ConfigureActivity, the percentage text, the battery frame drawables found by resource
 * name and a tap action that opens BatteryActivity. On Honeycomb and newer each frame image goes
 * into its own ImageViewWidgetFrame view; older versions set only frame 0 on a single image view.
 * The same views are then pushed to all four widget provider classes.
 */
package com.selvoro.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.selvoro.widget.battery.jewelsbatterywidget.R;

public class BatteryService extends Service {
	
	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Get battery level
				int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int index = Math.max(0, Math.min(percent/10, 10));
				
				// Update widget data
				RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
				
				// Get settings
				SharedPreferences appPreferences = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
				int position = appPreferences.getInt(ConfigureActivity.PREFERENCE_WIDGET_BACKGROUND, 0);
				
				// A stored index beyond the pool, for example after the pool shrinks, falls back
				// to the first background.
				if(position >= ConfigureActivity.BACKGROUND_POOL.length) {
					position = 0;
				}

				// Update background
				updateViews.setInt(R.id.FrameLayoutWidget, "setBackgroundResource", ConfigureActivity.BACKGROUND_POOL[position]);
				
				// Update the level
				updateViews.setTextViewText(R.id.TextViewPercent, percent+"% ");
				
				// Get base name
				String resName = "widget_battery"+index;
				// Frame suffixes are zero-padded, and this block finds how many digits they use:
				// if the drawable ending in _00 exists but not _0, the loop stops at 2 and frames
				// are looked up as _00, _01 and so on.
				String resBlank = "0";
				int id = 0;
				
				// Set fake blank
				if(resBlank.equals("0")) {
					// Get the amount of blanks (falls back to 4 if no frame is found)
					int i;
					
					for(i = 1; i < 4; i++) {
						id = context.getResources().getIdentifier(resName+"_"+String.format("%0"+i+"d", 0), "drawable", context.getPackageName());
						
						if(id > 0) {
							break;
						}
					}
					
					resBlank = i+"";
					// Reset so the id from the digit search does not leak into the frame lookup.
					id = 0;
				}
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Walks frames 0 to 20 and stops at the first missing drawable; a frame with
					// no matching ImageViewWidgetFrame view is skipped.
					for(int i = 0; i < 21; i++) {
						// Check if resource exists
						id = context.getResources().getIdentifier(resName+"_"+String.format("%0"+resBlank+"d", i), "drawable", context.getPackageName());
						
						if(id == 0) {
							break;
						}
						
						// Check view exists
						id = context.getResources().getIdentifier("ImageViewWidgetFrame"+i, "id", context.getPackageName());
						
						if(id == 0) {
							continue;
						}
						
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// inScaled false decodes at the drawable's own size without density
						// scaling, and RGB_565 uses 2 bytes per pixel instead of 4, which shrinks
						// the bitmaps sent to the widget host.
						opt.inScaled = false;
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						
						Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(resName+"_"+String.format("%0"+resBlank+"d", i), "drawable", context.getPackageName()), opt);
						updateViews.setImageViewBitmap(id, bmp);
					}
					
					// Start Battery Activity
					Intent batteryActivityIntent = new Intent(context, BatteryActivity.class);
					batteryActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					// Request code 0 and no flags, so every update reuses one matching
					// PendingIntent for BatteryActivity.
					updateViews.setOnClickPendingIntent(R.id.ViewFlipperWidget, PendingIntent.getActivity(context, 0, batteryActivityIntent, 0));
				} else {
					updateViews.setImageViewResource(R.id.ImageViewWidget, context.getResources().getIdentifier(resName+"_"+String.format("%0"+resBlank+"d", 0), "drawable", context.getPackageName()));
					
					// Start Battery Activity
					Intent batteryActivityIntent = new Intent(context, BatteryActivity.class);
					batteryActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					updateViews.setOnClickPendingIntent(R.id.ImageViewWidget, PendingIntent.getActivity(context, 0, batteryActivityIntent, 0));
				}
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				
				// updateAppWidget by ComponentName updates every placed instance of each provider
				// with the same views.
				for(Class<?> batteryWidgetClass : new Class<?>[] { WidgetSmall.class, WidgetLarge.class, WidgetXL.class, WidgetXXL.class }) {
					appWidgetManager.updateAppWidget(new ComponentName(context, batteryWidgetClass), updateViews);
				}
			}
		}
		
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registered on every start command and unregistered only in onDestroy; the sticky battery
		// broadcast delivers the current state right after registration.
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(batteryInfoReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
