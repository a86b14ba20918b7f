/*
 * Shows live battery details and an animated battery image on a screen opened from the home-screen
 * widget, with a grid of add-on icons below them. A receiver for battery-change broadcasts is
 * registered in onStart and unregistered in onStop, and fills the text views and picks the
 * animation frame on each update. The Ad object and the optional AppSpot are started, resumed,
 * paused, stopped and destroyed in step with the activity lifecycle. The back key opens a quit
 * dialog instead of closing the screen, and leaving through it shows a rating screen once and an
 * ad screen after that.
 */
package com.selvoro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.game.a1to60.Start;
import com.selvoro.game.reaction.Level;
import com.selvoro.inapp.imagefaker.StartActivity;
import com.selvoro.inapp.kidspaint.KidsPaintActivity;
import com.selvoro.inapp.lovedetector.Info;
import com.selvoro.inapp.mirror.MirrorActivity;
import com.selvoro.inapp.scanner.fingerprint.ScannerInfoActivity;
import com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity;
import com.selvoro.inapp.sticker.StickerActivity;
import com.selvoro.inapp.textviewer.TextViewerMenuActivity;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppPreview;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.Postad;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.marketing.VideoList;
import com.selvoro.virtuallighter.app3.MainActivity;
import com.selvoro.widget.battery.jewelsbatterywidget.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BatteryActivity extends Activity {
	
	/**
	 * Icons per row in setInApps; the last row is padded with empty ImageViews up to this count so
	 * every cell keeps the same weight and width.
	 */
	private static final int ITEMS_PER_LINE = 6;
	
	private TextView textLevel;
	private TextView textStatus;
	private TextView textPlugged;
	private TextView textHealth;
	private TextView textVoltage;
	private TextView textTemperature;
	private ImageView imageView;
	private FrameAnimation frameAnimation;
	private Ad ad;
	private AppSpot appSpot;
	
	static final String PREFERENCE_SHOW_WIDGET_INFO = "PreferenceShowWidgetInfo";

	/**
	 * IMAGE_POOL, INTENT_POOL, INTENT_EXTRA_POOL and VIEW_TAG are parallel arrays of 18 entries
	 * read with the same index in setInApps, so an add-on must be added at the same position in
	 * all four or the lookups go past an array end.
	 */
	private static final int[] IMAGE_POOL = new int[] {
		R.drawable.add_on_reaction,
		R.drawable.add_on_1to60,
		R.drawable.add_on_ape,
		R.drawable.add_on_textviewer_jokes,
		R.drawable.add_on_textviewer_knowledge,
		R.drawable.add_on_imagefaker,
		R.drawable.add_on_slideshowviewer_comic1,
		R.drawable.add_on_kidspaint,
		R.drawable.add_on_sticker,
		R.drawable.add_on_magiclighter,
		R.drawable.add_on_crazymatch,
		R.drawable.add_on_lovedetector,
		R.drawable.add_on_liedetector,
		R.drawable.add_on_mirror,
		R.drawable.ic_marketing_apppreview,
		R.drawable.add_on_videolist,
		R.drawable.facebook_logo,
		R.drawable.clear
	};
	
	/**
	 * Fully qualified activity class names that are sent to VideoAd as the ExtraActivityTarget
	 * extra; the two blank entries belong to the tiles that VIEW_TAG routes elsewhere.
	 */
	private static final String[] INTENT_POOL = new String[] {
		Level.class.getName(),
		Start.class.getName(),
		com.selvoro.game.ape.Level.class.getName(),
		TextViewerMenuActivity.class.getName(),
		TextViewerMenuActivity.class.getName(),
		StartActivity.class.getName(),
		SlideShowViewerActivity.class.getName(),
		KidsPaintActivity.class.getName(),
		StickerActivity.class.getName(),
		MainActivity.class.getName(),
		com.selvoro.particle.virtualmatch.MainActivity.class.getName(),
		Info.class.getName(),
		ScannerInfoActivity.class.getName(),
		MirrorActivity.class.getName(),
		AppPreview.class.getName(),
		VideoList.class.getName(),	
		"",
		""
	};
    
    /**
     * Each entry is either empty or a key/value pair, and only pairs of length 2 become an intent
     * extra; the two TextViewerMenuActivity targets differ only by this category extra.
     */
    private static final String[][] INTENT_EXTRA_POOL = new String[][] {
    		{},
    		{},
    		{},
    		{ "ExtraCategory", "jokes" },
    		{ "ExtraCategory", "knowledge" },
    		{},
    		{ "ExtraCategory", "Comic1" },
    		{},
    		{},
    		{},
    		{},
    		{},
    		{},
    		{},
    		{},
    		{},
    		{},
    		{}
    	};
    
    /**
     * A non-empty tag switches a tile to special handling: "facebook" opens a web page and
     * "appspot" starts nothing from its listener and gets an AppSpot attached instead.
     */
    private static final String[] VIEW_TAG = new String[] {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"facebook",
		"appspot"
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.batteryactivity);
		setTitle(R.string.detail_title);
		
		textLevel = (TextView) findViewById(R.id.TextViewLevelText);
		textStatus = (TextView) findViewById(R.id.TextViewStatusText);
		textPlugged = (TextView) findViewById(R.id.TextViewPluggedText);
		textHealth = (TextView) findViewById(R.id.TextViewHealthText);
		textVoltage = (TextView) findViewById(R.id.TextViewVoltageText);
		textTemperature = (TextView) findViewById(R.id.TextViewTemperatureText);
		
		imageView = (ImageView) findViewById(R.id.ImageViewBatteryActivity);
		
		// Must run before onStart, because it is the only place appSpot is assigned.
		setInApps((LinearLayout)findViewById(R.id.LinearLayoutBatteryActivityInApps));
		
		// The base name "widget_battery" is combined with the 0 to 10 index that the receiver
		// passes to play.
		frameAnimation = new FrameAnimation(this, imageView, new String[] {
				"widget_battery"
		});
		
		setWidgetInstallAlert();
		
		// Created last but before onStart, which along with every later lifecycle method calls ad
		// without a null check.
		ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutBatteryActivityAd));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Register BroadcastReceiver to track the battery event
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// appSpot stays null when no VIEW_TAG entry is "appspot", hence the check here and in
		// onStop.
		ad.start(0);
		
		if(appSpot != null) {
			appSpot.start(0);
		}
		
		GoogleAnalytics.activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ad.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ad.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stopped before unregistering so no late broadcast can restart the animation on a hidden
		// screen.
		frameAnimation.stop();
		
		// Unregister BroadcastReceiver for energy tracking
		unregisterReceiver(batteryInfoReceiver);
		
		ad.stop();
		
		if(appSpot != null) {
			appSpot.stop();
		}
		
		GoogleAnalytics.activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ad.destroy(false);
	}
	
	/**
	 * Replaces the default back action: the activity only finishes through the positive button,
	 * which calls checkout.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.all_quit_title);
        dialogBuilder.setMessage(R.string.all_quit_text);
        dialogBuilder.setPositiveButton(R.string.all_quit_btn_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkout();
			}
        });
        dialogBuilder.setNeutralButton(R.string.all_quit_btn_neutral, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the user parameters, prefixed with pl=y, to a more-apps address through
				// Quit, then closes only the dialog.
				new Quit(BatteryActivity.this, false).execute("http://quit.android.vendor.example/android/ad/quit/more_apps.pl", "pl=y&" + UserInfos.UserParams(BatteryActivity.this).toString());
				dialog.cancel();
			}
        });
        dialogBuilder.setNegativeButton(R.string.all_quit_btn_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
        });
        dialogBuilder.create().show();
	}
    
    /**
     * The ShowRating flag defaults to true, so the first exit opens Rating and clears the flag,
     * and every later exit opens Postad; finish runs in both cases.
     */
    private void checkout() {
    	SharedPreferences appPreferences = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
    	
    	if(appPreferences.getBoolean("ShowRating", true)) {
    		startActivity(new Intent(this, Rating.class));
    		
    		SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
    		appPreferencesEditor.putBoolean("ShowRating", false);
    		appPreferencesEditor.commit();
        } else {
        	startActivity(new Intent(this, Postad.class));
        }
    	
    	finish();
    }
	
	private void setInApps(LinearLayout llElement) {
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 2 dp to pixels with rounding, for example density 1.5 gives 3.5, which is cast
		// to 3.
		final int pixels = (int) (2 * scale + 0.5f);
		
		ArrayList<LinearLayout> llChilds = new ArrayList<LinearLayout>();
		LinearLayout llTmp;
		
		for(int i = 0; i < IMAGE_POOL.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			img.setImageResource(IMAGE_POOL[i]);
			img.setPadding(pixels, pixels, pixels, pixels);
			img.setTag(VIEW_TAG[i]);
			
			// Final copy of the loop index so the click listener reads the parallel arrays at this
			// tile's position.
			final int position = i;
			
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String tag = view.getTag().toString();
					
					if(tag.equals("facebook")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.android.vendor.example/android/ad/facebook/redirect.pl?" + UserInfos.UserParams(BatteryActivity.this))));
					} else if(!tag.equals("appspot")) {
						Intent intent = new Intent();
						intent.setClass(view.getContext(), VideoAd.class);
						intent.putExtra("ExtraActivityTarget", INTENT_POOL[position]);
						
						// Entries that are not key/value pairs add no extra.
						if(INTENT_EXTRA_POOL[position].length == 2) {
							intent.putExtra(INTENT_EXTRA_POOL[position][0], INTENT_EXTRA_POOL[position][1]);
						}
						
						startActivity(intent);
					}
				}
			});
			
			// Starts a new row at indices 0, 6 and 12; with 18 icons that gives three full rows of
			// 6.
			if(i%ITEMS_PER_LINE == 0) {
				llTmp = new LinearLayout(this);
				llTmp.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
				
				llChilds.add(llTmp);
			}
			
			llChilds.get(llChilds.size()-1).addView(img);
			
			// Runs once, after the last icon; with 18 icons childCount is 6 and no filler is
			// added, while 19 icons would give a fourth row of 1 icon and 5 fillers.
			if(i+1 == IMAGE_POOL.length) {
				int childCount = llChilds.get(llChilds.size()-1).getChildCount();
				
				for(int j = childCount; j < ITEMS_PER_LINE; j++) {
					ImageView imgFill = new ImageView(this);
					imgFill.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
					
					llChilds.get(llChilds.size()-1).addView(imgFill);
				}
			}
			
			if(VIEW_TAG[i].equals("appspot")) {
				appSpot = new AppSpot(this, img, "BatteryActivity");
			}
		}
		
		for(LinearLayout line : llChilds) {
			llElement.addView(line);
		}
	}
	
	/**
	 * Shown on every creation until the negative button stores false; the neutral button goes to
	 * the home screen and shows a hint toast, and the positive button only closes the dialog.
	 */
	private void setWidgetInstallAlert() {
		final SharedPreferences appPreferences = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		
		if(appPreferences.getBoolean(PREFERENCE_SHOW_WIDGET_INFO, true)) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.widget_dialog_installed_title);
			dialogBuilder.setMessage(R.string.widget_dialog_installed_text1);
			dialogBuilder.setNegativeButton(R.string.widget_dialog_installed_button_negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
					appPreferencesEditor.putBoolean(PREFERENCE_SHOW_WIDGET_INFO, false);
					appPreferencesEditor.commit();
					
					dialog.cancel();
				}
			});
			dialogBuilder.setNeutralButton(R.string.widget_dialog_installed_button_neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent startneu = new Intent(Intent.ACTION_MAIN);
					startneu.addCategory(Intent.CATEGORY_HOME);
					startActivity(startneu);
					
					Toast.makeText(getApplicationContext(), R.string.widget_dialog_installed_text2, Toast.LENGTH_LONG).show();
				}
			});
			dialogBuilder.setPositiveButton(R.string.widget_dialog_installed_button_positive, null);
			dialogBuilder.create().show();
		}
	}
	
	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// EXTRA_LEVEL is treated as a percentage and mapped to animation frame 0 to 10,
				// for example 57 gives 5 and 100 gives 10; values outside 0 to 109 are clamped.
				int index = Math.max(0, Math.min(level/10, 10));
				
				textLevel.setText(level+"%");
				
				// Status codes not listed below leave the text empty; health below behaves the
				// same.
				String status = "";
				
				switch(intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						status = "Unknown";
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						status = "Charging";
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						status = "Discharging";
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						status = "Not charging";
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						status = "Full";
						break;
				}
				
				textStatus.setText(status);
				
				String plugged;
				
				// The default of -1 and every source other than AC and USB show as Unplugged.
				switch(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						plugged = "AC";
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						plugged = "USB";
						break;
					default:
						plugged = "Unplugged";
						break;
				}
				
				textPlugged.setText(plugged);
				
				String health = "";
				
				switch(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						health = "Unknown";
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						health = "Good";
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						health = "Overheat";
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						health = "Dead";
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						health = "Overvoltage";
						break;
				}
				
				textHealth.setText(health);
				
				// EXTRA_VOLTAGE is in millivolts, so 4123 is shown as 4.123V.
				float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				
				textVoltage.setText((voltage/1000)+"V");
				
				// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 285 gives 28.5°C and 28.5
				// × 1.8 + 32 = 83.3°F; only the Fahrenheit value is limited to one fraction digit.
				float temp_celsius = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, BatteryManager.BATTERY_HEALTH_UNKNOWN)/10f;
				float temp_fahrenheit = (temp_celsius*1.8f)+32f;
				DecimalFormat dFormat = new DecimalFormat();
				dFormat.setMaximumFractionDigits(1);
				
				textTemperature.setText(temp_celsius+"°C/"+dFormat.format(temp_fahrenheit)+"°F");
				
				frameAnimation.play(index, -1);
			}
		}
		
	};
}
