package com.baidu.input.common.utils;

import android.net.Uri;

import java.io.File;
import java.util.Locale;

/** The scheme of a URI string. */
public enum Scheme {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    UNKNOWN("");

    private final String name;

    Scheme(String name) {
        this.name = name;
    }

    /** The scheme the string starts with ("scheme://"), UNKNOWN for none or another. */
    public static Scheme from(String uri) {
        if (uri == null) {
            return UNKNOWN;
        }
        String s = uri.trim().toLowerCase(Locale.US);
        for (Scheme scheme : values()) {
            if (scheme != UNKNOWN && s.startsWith(scheme.name + "://")) {
                return scheme;
            }
        }
        return UNKNOWN;
    }

    public static Scheme fromUri(String uri) {
        return from(uri);
    }

    public static Scheme ofUri(String uri) {
        return from(uri);
    }

    public static Scheme getScheme(String uri) {
        return from(uri);
    }

    /** The path with this scheme in front, e.g. file:///sdcard/a.png. */
    public String wrap(String path) {
        if (path == null || from(path) == this) {
            return path;
        }
        return name + "://" + path;
    }

    public Uri toUri(String path) {
        if (this == FILE && path != null && from(path) != FILE) {
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(wrap(path));
    }
}
