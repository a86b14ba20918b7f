/*
 * Acts as the widget configuration screen: it shows a dialog that cannot be cancelled, with one
 * tappable tile per background in BACKGROUND_POOL. Tapping a tile stores its index under
 * PREFERENCE_WIDGET_BACKGROUND, returns RESULT_OK with the widget id, starts BatteryService so the
 * widget is drawn with that background, and closes. BatteryService reads the stored index on each
 * battery update.
 */
package com.selvoro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.widget.battery.jewelsbatterywidget.R;

public class ConfigureActivity extends Activity implements View.OnClickListener {
	
	public static final String PREFERENCE_WIDGET_BACKGROUND = "WidgetBackground";
	
	/**
	 * Indices into this pool are what gets stored, and the label colour in onCreate assumes the
	 * first two backgrounds are light and take black text.
	 */
	public static final int[] BACKGROUND_POOL = new int[] {
		R.drawable.widget_clear_bg,
		R.drawable.widget_light_bg,
		R.drawable.widget_dark_opacity30_bg,
		R.drawable.widget_dark_bg
	};
	
	/**
	 * Stays invalid when the launching intent carries no extras, and is returned as is in onClick.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();

		if(extras != null) {
		    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		final float scale = getResources().getDisplayMetrics().density;
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sv.setBackgroundColor(Color.parseColor("#c0c0c0"));
		
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding((int)(10*scale), (int)(3*scale), (int)(10*scale), (int)(3*scale));
		
		sv.addView(ll);
		
		for(int i = 0; i < BACKGROUND_POOL.length; i++) {
			FrameLayout fl = new FrameLayout(this);
			fl.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			fl.setBackgroundColor(Color.RED);
			fl.setBackgroundResource(BACKGROUND_POOL[i]);
			// The tile's position in the pool, read back in onClick to pick the background.
			fl.setTag(i);
			fl.setOnClickListener(this);
			
			TextView tv = new TextView(this);
			tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			tv.setTextColor(i < 2 ? Color.BLACK : Color.WHITE);
			tv.setLayoutParams(new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			// The widget_dialog_text array needs at least as many entries as BACKGROUND_POOL, one
			// label per tile.
			tv.setText(getResources().getStringArray(R.array.widget_dialog_text)[i]);
			
			fl.addView(tv);
			
			ll.addView(fl);
		}
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Not cancellable, so the dialog can only be left by tapping a background, which dismisses
		// it and finishes the activity.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(R.string.widget_dialog_title);
		dialogBuilder.setView(sv);
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// Parses the Integer tag set in onCreate, for example tile 2 stores 2.
		final int position = Integer.valueOf(view.getTag().toString());
		SharedPreferences appPreferences = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
		appPreferencesEditor.putInt(PREFERENCE_WIDGET_BACKGROUND, position);
		appPreferencesEditor.commit();
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget host expects RESULT_OK with the widget id to keep the new widget.
		setResult(RESULT_OK, resultValue);
		
		// Starting the service registers its receiver, whose first battery broadcast draws the
		// widget with the new background.
		startService(new Intent(this, BatteryService.class));
		
		dialog.dismiss();
		finish();
	}

}
