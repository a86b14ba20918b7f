package com.selvoro.widget;

/**
 * 4x4 widget.
 */
public class WidgetXXL extends WidgetSmall {
}
