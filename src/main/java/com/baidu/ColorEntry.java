package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.baidu.input.ime.params.enumtype.FacadeState;

import java.util.ArrayList;
import java.util.List;

/**
 * One style of the skin style sheet (a "STYLE" section of default.css): colours, text sizes,
 * references to style images for the normal, active (themed) and pressed states, sound indexes,
 * and the animation items it has for events.
 *
 * Attributes are read by number (readAttr); the numbers are the ATTR_ constants below. Colours
 * are written as "#AARRGGBB", "0x..." or decimal; references as numbers (see ColorSource).
 */
public class ColorEntry implements Cloneable {
    public static final int ATTR_COLOR = 3;
    public static final int ATTR_NORMAL_COLOR = 4;
    public static final int ATTR_PRESSED_COLOR = 5;
    public static final int ATTR_COLOR_VALUE = 6;
    public static final int ATTR_SOLID_COLOR = 7;
    public static final int ATTR_GRADIENT_COLOR = 8;
    public static final int ATTR_COLOR_HL = 9;
    public static final int ATTR_COLOR_NM = 10;
    public static final int ATTR_FILL_COLOR = 11;
    public static final int ATTR_STROKE_COLOR = 12;
    public static final int ATTR_TEXT_COLOR = 13;
    public static final int ATTR_HIGHLIGHT_COLOR = 14;
    public static final int ATTR_BACK_COLOR = 15;
    public static final int ATTR_FORE_COLOR = 16;
    public static final int ATTR_PRESSED_FORE_COLOR = 17;
    public static final int ATTR_BORDER_COLOR = 18;
    public static final int ATTR_TEXT_SIZE = 20;
    public static final int ATTR_SIZE = 21;
    public static final int ATTR_FONT_SIZE = 22;
    public static final int ATTR_IMAGE_HEIGHT = 23;
    public static final int ATTR_IMAGE = 30;
    public static final int ATTR_NORMAL_IMAGE = 31;
    public static final int ATTR_PRESSED_IMAGE = 32;
    public static final int ATTR_STYLE_REF = 33;
    public static final int ATTR_PRIMARY_SOURCE = 34;
    public static final int ATTR_FALLBACK_SOURCE = 35;
    public static final int ATTR_IMAGE_SOURCE = 36;
    public static final int ATTR_NORMAL_ICON = 37;
    public static final int ATTR_PRESSED_ICON = 38;
    public static final int ATTR_IMAGE_RES = 39;
    public static final int ATTR_COLOR_SOURCE = 40;
    /** Sound indexes (set by the style sheet through setByte). */
    public static final int ATTR_SOUND = 97;
    public static final int ATTR_DEFAULT_SOUND = 101;

    /** Skin fonts are used; the typeface set for key labels. */
    public static boolean typefaceEnabled;
    private static Typeface typeface;

    public int color;
    public int normalColor;
    public int pressedColor;
    public int colorValue;
    public int solidColor;
    public int gradientColor;
    public int colorHL;
    public int colorNM;
    public int fillColor;
    public int strokeColor;
    public int textColor;
    public int highlightColor;
    public int backColor;
    public int foreColor;
    public int pressedForeColor;
    public int borderColor;
    public short textSize;
    public int size;
    public int fontSize;
    public int imageHeight;

    public ColorSource normalSource;
    public ColorSource activeSource;
    public ColorSource pressedSource;
    public ColorSource image;
    public ColorSource normalImage;
    public ColorSource pressedImage;
    public ColorSource styleRef;
    public ColorSource primarySource;
    public ColorSource fallbackSource;
    public ColorSource imageSource;
    public ColorSource normalIconRef;
    public ColorSource pressedIconRef;
    public ColorSource imageRes;
    public ColorSource colorSource;

    /** The sound of the style and its default, as indexes into the skin's sound list; -1 none. */
    public byte index = -1;
    public byte defaultIndex = -1;
    private byte[] bytes = new byte[256];

    /** Animation items by event: pairs of (event number, item number). */
    public List<int[]> entries;

    private int offsetX;
    private int offsetY;

    public static void setTypeface(Typeface face) {
        typeface = face;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    /** Forgets the skin-wide state before another skin loads. */
    public static void resetAll() {
        typeface = null;
        typefaceEnabled = false;
    }

    /** Reads one attribute given as text. */
    public void readAttr(int attr, byte[] buffer, int len) {
        String text = new String(buffer, 0, Math.max(0, Math.min(len, buffer.length))).trim();
        switch (attr) {
            case ATTR_COLOR: color = parseColor(text); break;
            case ATTR_NORMAL_COLOR: normalColor = parseColor(text); break;
            case ATTR_PRESSED_COLOR: pressedColor = parseColor(text); break;
            case ATTR_COLOR_VALUE: colorValue = parseColor(text); break;
            case ATTR_SOLID_COLOR: solidColor = parseColor(text); break;
            case ATTR_GRADIENT_COLOR: gradientColor = parseColor(text); break;
            case ATTR_COLOR_HL: colorHL = parseColor(text); break;
            case ATTR_COLOR_NM: colorNM = parseColor(text); break;
            case ATTR_FILL_COLOR: fillColor = parseColor(text); break;
            case ATTR_STROKE_COLOR: strokeColor = parseColor(text); break;
            case ATTR_TEXT_COLOR: textColor = parseColor(text); break;
            case ATTR_HIGHLIGHT_COLOR: highlightColor = parseColor(text); break;
            case ATTR_BACK_COLOR: backColor = parseColor(text); break;
            case ATTR_FORE_COLOR: foreColor = parseColor(text); break;
            case ATTR_PRESSED_FORE_COLOR: pressedForeColor = parseColor(text); break;
            case ATTR_BORDER_COLOR: borderColor = parseColor(text); break;
            case ATTR_TEXT_SIZE: textSize = (short) parseInt(text); break;
            case ATTR_SIZE: size = parseInt(text); break;
            case ATTR_FONT_SIZE: fontSize = parseInt(text); break;
            case ATTR_IMAGE_HEIGHT: imageHeight = parseInt(text); break;
            case ATTR_IMAGE: image = ref(text); break;
            case ATTR_NORMAL_IMAGE: normalImage = ref(text); break;
            case ATTR_PRESSED_IMAGE: pressedImage = ref(text); break;
            case ATTR_STYLE_REF: styleRef = ref(text); break;
            case ATTR_PRIMARY_SOURCE: primarySource = ref(text); break;
            case ATTR_FALLBACK_SOURCE: fallbackSource = ref(text); break;
            case ATTR_IMAGE_SOURCE: imageSource = ref(text); break;
            case ATTR_NORMAL_ICON: normalIconRef = ref(text); break;
            case ATTR_PRESSED_ICON: pressedIconRef = ref(text); break;
            case ATTR_IMAGE_RES: imageRes = ref(text); break;
            case ATTR_COLOR_SOURCE: colorSource = ref(text); break;
            default:
                if (attr >= 0 && attr < bytes.length) {
                    bytes[attr] = (byte) parseInt(text);
                }
                break;
        }
    }

    /**
     * Reads the animation items of an event list attribute: "event:item" pairs separated by
     * commas (or the single item of event number extra).
     */
    public void readList(SkinContext context, int attr, int extra, byte[] buffer, int len) {
        if (entries == null) {
            entries = new ArrayList<int[]>();
        }
        String text = new String(buffer, 0, Math.max(0, Math.min(len, buffer.length))).trim();
        if (text.indexOf(':') < 0) {
            entries.add(new int[] {extra, parseInt(text)});
            return;
        }
        for (String pair : text.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                entries.add(new int[] {parseInt(pair.substring(0, colon)), parseInt(pair.substring(colon + 1))});
            }
        }
    }

    /** Stores a byte attribute: the sound indexes, or any other by number. */
    public void setByte(int attr, byte value) {
        if (attr == ATTR_SOUND) {
            index = value;
        } else if (attr == ATTR_DEFAULT_SOUND) {
            defaultIndex = value;
        }
        if (attr >= 0 && attr < bytes.length) {
            bytes[attr] = value;
        }
    }

    public void putByte(int attr, byte value) {
        setByte(attr, value);
    }

    public byte getByte(int attr) {
        return attr >= 0 && attr < bytes.length ? bytes[attr] : 0;
    }

    /** The item number the style has for the event, 0 when none. */
    public int findIndex(EventKey key) {
        if (entries == null || key == null || KeyMapSkin.cssLoader == null) {
            return 0;
        }
        for (int[] entry : entries) {
            if (key.equals(KeyMapSkin.cssLoader.getEvent(entry[0]))) {
                return entry[1];
            }
        }
        return 0;
    }

    /** Adds the events that the style has items for. */
    public void collectKeys(List<EventKey> list) {
        if (entries == null || KeyMapSkin.cssLoader == null) {
            return;
        }
        for (int[] entry : entries) {
            EventKey key = KeyMapSkin.cssLoader.getEvent(entry[0]);
            if (key != null && !list.contains(key)) {
                list.add(key);
            }
        }
    }

    /** Scales the sizes for the display. */
    public void scale(float factor) {
        textSize = (short) (textSize * factor);
        size = (int) (size * factor);
        fontSize = (int) (fontSize * factor);
        imageHeight = (int) (imageHeight * factor);
    }

    /** Moves where the style draws by dx, dy. */
    public void moveBy(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /** The colour of the normal state: its normal colour, or its colour. */
    public int getDefaultColor() {
        return normalColor != 0 ? normalColor : color;
    }

    /**
     * Draws the style into the rect for the state: the state's image when there is one, otherwise
     * its colour. A level other than 0 (a themed skin) prefers the active image.
     */
    public void draw(Canvas canvas, Paint paint, Rect rect, FacadeState state, byte level) {
        boolean pressed = state == FacadeState.PRESSED;
        ColorSource source;
        if (pressed) {
            source = first(pressedSource, pressedImage);
        } else {
            source = level != 0 ? first(activeSource, normalSource, normalImage, image, styleRef)
                    : first(normalSource, normalImage, image, styleRef);
        }
        Rect target = rect;
        if (offsetX != 0 || offsetY != 0) {
            target = new Rect(rect);
            target.offset(offsetX, offsetY);
        }
        if (drawData(canvas, paint, target, source == null ? null : source.getStyleData(), false)) {
            return;
        }
        int c = pressed && pressedColor != 0 ? pressedColor : getDefaultColor();
        if (c != 0) {
            int old = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            paint.setColor(c);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(target, paint);
            paint.setColor(old);
            paint.setStyle(oldStyle);
        }
        // The border colour edges the rect one pixel inside, so neighbouring keys stand apart.
        if (borderColor != 0) {
            int old = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldWidth = paint.getStrokeWidth();
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            canvas.drawRect(target.left + 0.5f, target.top + 0.5f, target.right - 0.5f, target.bottom - 0.5f, paint);
            paint.setColor(old);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldWidth);
        }
    }

    public void drawFacadeState(Canvas canvas, Paint paint, Rect rect, FacadeState state, byte level) {
        draw(canvas, paint, rect, state, level);
    }

    public void drawEntry(Canvas canvas, Paint paint, Rect rect, FacadeState state, byte level) {
        draw(canvas, paint, rect, state, level);
    }

    public void drawFacade(Canvas canvas, Paint paint, Rect rect, FacadeState state, byte level) {
        draw(canvas, paint, rect, state, level);
    }

    /**
     * Draws the style's icon in the rect: the active image in English mode when there is one,
     * else its image; centred at its own size (shrunk to fit) with center, else stretched.
     */
    public void drawIcon(Canvas canvas, Paint paint, Rect rect, boolean english, boolean center) {
        ColorSource source = english ? first(activeSource, imageSource, image, normalSource)
                : first(imageSource, image, normalSource);
        drawData(canvas, paint, rect, source == null ? null : source.getStyleData(), center);
    }

    private static boolean drawData(Canvas canvas, Paint paint, Rect rect, StyleData data, boolean center) {
        if (data == null) {
            return false;
        }
        if (data.ninePatch != null && !center) {
            data.ninePatch.draw(canvas, rect, paint);
            return true;
        }
        Bitmap bitmap = data.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (!center) {
            canvas.drawBitmap(bitmap, null, rect, paint);
            return true;
        }
        float scale = Math.min(1f, Math.min(rect.width() / (float) bitmap.getWidth(),
                rect.height() / (float) bitmap.getHeight()));
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        int left = rect.centerX() - w / 2;
        int top = rect.centerY() - h / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), paint);
        return true;
    }

    private static ColorSource first(ColorSource... sources) {
        for (ColorSource s : sources) {
            if (s != null && s.getType() != 0) {
                return s;
            }
        }
        return null;
    }

    private static ColorSource ref(String text) {
        int id = parseInt(text);
        return id == 0 ? null : new ColorSource(null, id);
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int parseColor(String text) {
        String t = text.trim();
        try {
            if (t.startsWith("#")) {
                long v = Long.parseLong(t.substring(1), 16);
                return t.length() <= 7 ? (int) (0xff000000L | v) : (int) v;
            }
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return (int) Long.parseLong(t.substring(2), 16);
            }
            return (int) Long.parseLong(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ColorEntry copy = (ColorEntry) super.clone();
        copy.bytes = bytes.clone();
        if (entries != null) {
            copy.entries = new ArrayList<int[]>(entries);
        }
        return copy;
    }
}
