/*
 * Static helpers for reading attributes while inflating from XML. Each getter first checks that
 * the element itself declares the attribute in the Android namespace, and only then reads the
 * TypedArray at the given index. Otherwise it returns the caller's default, or null for strings
 * and values. obtainAttributes() produces the TypedArray these getters read, applying the theme
 * when one is given.
 */
package com.baidu;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public class XmlAttributes {

    public static boolean hasAttribute(XmlPullParser parser, String name) {
        // Only the android namespace is searched, so an attribute written under another namespace
        // counts as absent and its default is returned.
        String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", name);
        return (value != null);
    }

    /**
     * Because presence is judged on the element alone, a value that a style or theme would supply
     * through the TypedArray is ignored when the element omits the attribute.
     */
    public static float getFloatAttr(TypedArray ta, XmlPullParser parser, String name, int index, float dv) {
        return hasAttribute(parser, name) ? ta.getFloat(index, dv) : dv;
    }

    public static boolean getBooleanAttr(TypedArray ta, XmlPullParser parser, String name, int index, boolean dv) {
        return hasAttribute(parser, name) ? ta.getBoolean(index, dv) : dv;
    }

    public static int getIntAttr(TypedArray ta, XmlPullParser parser, String name, int index, int dv) {
        return hasAttribute(parser, name) ? ta.getInt(index, dv) : dv;
    }

    public static int getColorAttr(TypedArray ta, XmlPullParser parser, String name, int index, int dv) {
        return hasAttribute(parser, name) ? ta.getColor(index, dv) : dv;
    }

    public static int getResourceIdAttr(TypedArray ta, XmlPullParser parser, String name, int index, int dv) {
        return hasAttribute(parser, name) ? ta.getResourceId(index, dv) : dv;
    }

    public static String getStringAttr(TypedArray ta, XmlPullParser parser, String name, int index) {
        return hasAttribute(parser, name) ? ta.getString(index) : null;
    }

    public static TypedValue peekValueAttr(TypedArray ta, XmlPullParser parser, String name, int index) {
        return hasAttribute(parser, name) ? ta.peekValue(index) : null;
    }

    /**
     * With a theme, defStyleAttr and defStyleRes are both 0, so only the element's attributes and
     * the theme apply, not any default style.
     */
    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet attrs, int[] set) {
        return theme == null
                ? res.obtainAttributes(attrs, set)
                : theme.obtainStyledAttributes(attrs, set, 0, 0);
    }
}
