package com.selvoro.widget;

/**
 * 3x3 widget.
 */
public class WidgetXL extends WidgetSmall {
}
