package com.selvoro.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * 1x1 widget. Each size's provider extends this one: an update starts BatteryService, which
 * updates every widget on each battery change.
 */
public class WidgetSmall extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, BatteryService.class));
	}
}
