/*
 * Holds the typeface the keyboard's views use and sets it on every TextView in the view tree of a
 * toast, activity, dialog or given root. It also keeps a static table of per-character offset
 * ratios, which is filled from a string resource for the bundled font or cleared for the system
 * font, and is read by getCharOffset. getCharWidth measures with the current typeface. The table
 * and the measuring paint are static and each is locked on itself. init must run first, or
 * applyAcgFontOffsets finds no context and leaves the table empty.
 */
package com.baidu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input_heisha.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The typeface of the keyboard and its screens, and the per-character horizontal offsets a
 * downloaded font needs when single characters are centred. Offsets are kept as text,
 * "c=ratio,c=ratio,...", where ratio times the text size is the shift in pixels.
 */
public final class FontManager {

    private static FontManager instance;
    private static Context appContext;
    /**
     * Insertion order is kept, so readOffsets writes pairs in the order they were parsed.
     */
    private static final Map<Character, Float> offsets = new LinkedHashMap<>();
    /**
     * One shared paint is used for measuring; typeface and size are set on it before each measure,
     * which is why it is locked.
     */
    private static final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Typeface typeface = Typeface.DEFAULT;
    /**
     * Fixed to Typeface.DEFAULT, the same value setTypeface falls back to when it is given null.
     */
    private final Typeface systemTypeface = Typeface.DEFAULT;

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public static void init(Application application) {
        appContext = application;
        getInstance();
    }

    public static synchronized void destroy() {
        // The next getInstance builds a fresh manager whose typeface is Typeface.DEFAULT;
        // appContext stays set.
        instance = null;
        offsets.clear();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Typeface getSystemTypeface() {
        return systemTypeface;
    }

    public void setTypeface(Typeface tf) {
        // Mapping null to DEFAULT means getTypeface never returns null.
        typeface = tf == null ? Typeface.DEFAULT : tf;
    }

    /** Gives every text view under the group the current typeface. */
    public void setTypeface(View root, String tag) {
        apply(root, typeface);
    }

    public void applyTypeface(Toast toast, String tag) {
        if (toast != null) {
            apply(toast.getView(), typeface);
        }
    }

    public void applyTypeface(Activity activity, String tag) {
        if (activity != null && activity.getWindow() != null) {
            apply(activity.getWindow().getDecorView(), typeface);
        }
    }

    public void applyFont(Toast toast, String tag) {
        applyTypeface(toast, tag);
    }

    public void applyFont(Activity activity, String tag) {
        applyTypeface(activity, tag);
    }

    public void applyToDialog(Dialog dialog, String tag) {
        if (dialog != null && dialog.getWindow() != null) {
            apply(dialog.getWindow().getDecorView(), typeface);
        }
    }

    private static void apply(View view, Typeface tf) {
        // Buttons and edit fields are TextView subclasses and also get the typeface, and a
        // TextView's children are not searched. Other views, including a null view such as a toast
        // without one, match neither branch and are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(tf);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), tf);
            }
        }
    }

    // ---- character offsets ----

    /** Horizontal shift in pixels for a single character drawn at the size. */
    public static int getCharOffset(int textSize, char c) {
        synchronized (offsets) {
            Float ratio = offsets.get(c);
            // For example, ratio 0.05 at size 40 gives round(2.0) = 2 pixels; a character not in
            // the table gives 0.
            return ratio == null ? 0 : Math.round(ratio * textSize);
        }
    }

    /** Width in pixels of the character in the current typeface at the size. */
    public static int getCharWidth(int textSize, char c) {
        synchronized (measurePaint) {
            measurePaint.setTypeface(getInstance().getTypeface());
            measurePaint.setTextSize(textSize);
            // The measured width is rounded to whole pixels, for example 23.6 becomes 24.
            return Math.round(measurePaint.measureText(String.valueOf(c)));
        }
    }

    public static boolean isValidOffsets(String text) {
        return parseOffsets(text) != null;
    }

    /** The offsets the bundled downloadable font needs. */
    public static void applyAcgFontOffsets() {
        // Parsing happens outside the lock. A malformed resource, or no context because init was
        // not called, leaves the table empty, the same as the system offsets.
        Map<Character, Float> parsed = appContext == null ? null
                : parseOffsets(appContext.getString(R.string.acgfont_default_offsets));
        synchronized (offsets) {
            offsets.clear();
            if (parsed != null) {
                offsets.putAll(parsed);
            }
        }
    }

    /** The system font needs no offsets. */
    public static void applySystemOffsets() {
        synchronized (offsets) {
            offsets.clear();
        }
    }

    public static String readOffsets() {
        StringBuilder sb = new StringBuilder();
        synchronized (offsets) {
            for (Map.Entry<Character, Float> e : offsets.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // The output uses the same "c=ratio" form parseOffsets reads; for example a→0.05
                // and b→-0.1 give "a=0.05,b=-0.1".
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static Map<Character, Float> parseOffsets(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Map<Character, Float> map = new LinkedHashMap<>();
        for (String entry : text.split(",")) {
            // An entry needs one character, '=', and at least one more character. "a=0.05" passes,
            // while "ab=1", "a=" or an empty entry between two commas rejects the whole text.
            if (entry.length() < 3 || entry.charAt(1) != '=') {
                return null;
            }
            try {
                // If a character appears twice, the later ratio wins.
                map.put(entry.charAt(0), Float.parseFloat(entry.substring(2)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return map;
    }
}
