package com.selvoro.widget;

/**
 * 2x2 widget.
 */
public class WidgetLarge extends WidgetSmall {
}
