package com.baidu;

/** Hears the events of a browser core widget. */
public interface WidgetEventListener {
}
