package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;

/**
 * One key of a keyboard layout: where it is, the codes and texts it gives, how it is drawn (its
 * facade style and icons), and the candidate keys linked to it. Keys are read from the layout
 * file through parseEntry (numbers little-endian, texts UTF-8) or from a key table through load
 * (decimal text); the field numbers are the F_ constants.
 */
public class CandidateItem implements BlockElement {
    public static final int F_BOUNDS = 1;
    public static final int F_CODE = 2;
    public static final int F_KEY_CODE = 3;
    public static final int F_KEY_TYPE = 4;
    public static final int F_MAIN_CODE = 5;
    public static final int F_LOWER_CODE = 6;
    public static final int F_UPPER_CODE = 7;
    public static final int F_OPTION_CODE = 8;
    public static final int F_OPTION_CODE2 = 9;
    public static final int F_SWIPE_CODES = 10;
    public static final int F_OUTPUT_CODE = 11;
    public static final int F_CHAR_CODE = 12;
    public static final int F_ACTION_CODE = 13;
    public static final int F_FACADE = 14;
    public static final int F_ICON = 15;
    public static final int F_ICON_STYLE = 16;
    public static final int F_LABEL = 17;
    public static final int F_TEXT = 18;
    public static final int F_ALT_TEXT = 19;
    public static final int F_POPUP_TEXT = 20;
    public static final int F_POPUP_ALT_TEXT = 21;
    public static final int F_POPUP_WORDS = 22;
    public static final int F_POPUP_TYPE = 23;
    public static final int F_FLAGS = 24;
    public static final int F_LINK = 25;
    public static final int F_EXTRA_INDEX = 26;
    public static final int F_COLOR_KEY = 27;
    public static final int F_KEY_INDEX = 28;
    public static final int F_PAIR_CHARS = 29;
    public static final int F_COMMIT = 30;
    /** Key table fields (load): the hardware key and the characters it gives. */
    public static final int F_BASE_CHAR = 40;
    public static final int F_SHIFT_CHAR = 41;
    public static final int F_CTRL_CHAR = 42;
    public static final int F_ALT_CHAR = 43;
    public static final int F_ALT_SHIFT_CHAR = 44;
    public static final int F_ENABLED = 45;

    /** flags bits. */
    public static final int FLAG_HIDDEN = 1;
    public static final int FLAG_HIGHLIGHTED = 2;
    public static final int FLAG_EXTENDED = 4;
    public static final int FLAG_CUSTOM_ICON = 8;
    public static final int FLAG_EXPANDABLE = 16;
    public static final int FLAG_LINKABLE = 32;

    /** The style number of a key colour (see SkinLayout.getColorEntry). */
    public static class ColorKey {
        public short key;

        public ColorKey(short key) {
            this.key = key;
        }

        public short getKey() {
            return key;
        }
    }

    public final Rect bounds = new Rect();
    public final Rect hitRect = new Rect();
    public final Rect hitBox = new Rect();
    public final Rect touchRect = new Rect();
    public final Rect touchBounds = new Rect();
    public final Rect drawBounds = new Rect();
    public final Rect keyRect = new Rect();

    public int code;
    public int keyCode;
    public int keyType;
    public int mainCode;
    public int lowerCode;
    public int upperCode;
    public int optionCode;
    public int optionCode2;
    /** The codes of the swipes: up, down, left, right. */
    public int codeA;
    public int codeB;
    public int codeC;
    public int codeD;
    public int outputCode;
    public int charCode;
    public int actionCode;
    public int keyIndex;
    public int keyId;
    public int baseChar;
    public int shiftChar;
    public int ctrlChar;
    public int altChar;
    public int altShiftChar;
    public int popupType;
    public int popupOption;
    public int commitFlag;
    public int cursor;
    public int flags;
    /** The character of the hardware key with Alt, as a key event gives it. */
    public int unicodeAlt;

    public String text;
    public String altText;
    public String popupText;
    public String popupAltText;
    public String popupChars;
    public String shiftedPopupChars;
    public String textBefore;
    public String textAfter;
    public String commitData;
    public String[] popupData;
    public String[] popupWords;
    public String[] labels = new String[4];
    /** The key's characters: main, lower, upper, options, swipes, and at 16-18 its pair. */
    public char[] chars = new char[19];

    public boolean active = true;
    public boolean enabled = true;
    public boolean shifted;
    public boolean isHighlighted;
    public boolean hasExtra;
    public boolean isLinked;
    public boolean needsLink;
    /** A keyboard shown on a long press of this key. */
    public Object extKeyboard;

    public ColorSource facade;
    public ColorSource[] icons = new ColorSource[2];
    public int[] iconStyles = new int[2];
    public ColorKey[] colorKeys;

    private short extraIndex;
    private short linkIndex;
    private int[] linkTargets;
    private int currentLink = -1;
    private CandidateItem linkedItem;
    private CandidateRenderer host;
    private byte state;
    private int stateIndex;
    private boolean displayed = true;
    private boolean composing;
    private boolean expanding;
    private int normalColor;
    private int pressedColor;
    private int activeColor;
    private int colorMode;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Reads a field of the layout file: numbers little-endian, texts UTF-8. */
    public void parseEntry(SkinContext context, int id, byte[] src, int size) {
        switch (id) {
            case F_BOUNDS: {
                int[] v = ints(src, size, 4);
                bounds.set(v[0], v[1], v[2], v[3]);
                break;
            }
            case F_SWIPE_CODES: {
                int[] v = ints(src, size, 4);
                codeA = v[0];
                codeB = v[1];
                codeC = v[2];
                codeD = v[3];
                break;
            }
            case F_FACADE:
                facade = new ColorSource(context, num(src, size));
                break;
            case F_ICON:
                icons[icons[0] == null ? 0 : 1] = new ColorSource(context, num(src, size));
                break;
            case F_LINK: {
                linkTargets = parts(src, size);
                int count = linkTargets.length;
                isLinked = count > 0;
                needsLink = isLinked;
                break;
            }
            case F_COLOR_KEY: {
                int[] v = parts(src, size);
                colorKeys = new ColorKey[v.length];
                for (int i = 0; i < v.length; i++) {
                    colorKeys[i] = new ColorKey((short) v[i]);
                }
                break;
            }
            case F_PAIR_CHARS: {
                int[] v = ints(src, size, 3);
                chars[16] = (char) v[0];
                chars[17] = (char) v[1];
                chars[18] = (char) v[2];
                break;
            }
            case F_LABEL:
            case F_TEXT:
            case F_ALT_TEXT:
            case F_POPUP_TEXT:
            case F_POPUP_ALT_TEXT:
            case F_POPUP_WORDS:
            case F_COMMIT:
                setText(id, new String(src, 0, Math.min(size, src.length), java.nio.charset.StandardCharsets.UTF_8));
                break;
            default:
                setNumber(id, num(src, size));
                break;
        }
    }

    /** Reads a field of a key table, written as decimal text. */
    public void load(int id, byte[] src, int size) {
        String value = new String(src, 0, Math.min(size, src.length), java.nio.charset.StandardCharsets.UTF_8).trim();
        switch (id) {
            case F_LABEL:
            case F_TEXT:
            case F_ALT_TEXT:
            case F_POPUP_TEXT:
            case F_POPUP_ALT_TEXT:
            case F_POPUP_WORDS:
            case F_COMMIT:
                setText(id, value);
                break;
            default:
                setNumber(id, ColorEntry.parseInt(value));
                break;
        }
    }

    private void setText(int id, String value) {
        switch (id) {
            case F_LABEL:
                for (int i = 0; i < labels.length; i++) {
                    if (labels[i] == null) {
                        labels[i] = value;
                        break;
                    }
                }
                break;
            case F_TEXT: text = value; break;
            case F_ALT_TEXT: altText = value; break;
            case F_POPUP_TEXT: popupText = value; popupChars = value; break;
            case F_POPUP_ALT_TEXT: popupAltText = value; shiftedPopupChars = value; break;
            case F_POPUP_WORDS: popupWords = value.split("\\|"); popupData = popupWords; break;
            case F_COMMIT: commitData = value; break;
            default: break;
        }
    }

    private void setNumber(int id, int v) {
        switch (id) {
            // The key's code (what a press sends) is read as code and as keyCode alike.
            case F_CODE:
            case F_KEY_CODE: code = v; keyCode = v; break;
            case F_KEY_TYPE: keyType = v; break;
            case F_MAIN_CODE: mainCode = v; chars[0] = (char) v; break;
            case F_LOWER_CODE: lowerCode = v; chars[1] = (char) v; break;
            case F_UPPER_CODE: upperCode = v; chars[2] = (char) v; break;
            case F_OPTION_CODE: optionCode = v; chars[3] = (char) v; break;
            case F_OPTION_CODE2: optionCode2 = v; chars[4] = (char) v; break;
            case F_OUTPUT_CODE: outputCode = v; break;
            case F_CHAR_CODE: charCode = v; break;
            case F_ACTION_CODE: actionCode = v; break;
            case F_ICON_STYLE: iconStyles[0] = v; break;
            case F_POPUP_TYPE: popupType = v; break;
            case F_FLAGS:
                flags = v;
                isHighlighted = (v & FLAG_HIGHLIGHTED) != 0;
                hasExtra = (v & FLAG_EXTENDED) != 0;
                break;
            case F_EXTRA_INDEX: extraIndex = (short) v; hasExtra = v > 0; break;
            case F_KEY_INDEX: keyIndex = v; break;
            case F_BASE_CHAR: baseChar = v; break;
            case F_SHIFT_CHAR: shiftChar = v; break;
            case F_CTRL_CHAR: ctrlChar = v; break;
            case F_ALT_CHAR: altChar = v; break;
            case F_ALT_SHIFT_CHAR: altShiftChar = v; break;
            case F_ENABLED: enabled = v != 0; break;
            default: break;
        }
    }

    // The loader hands each value as its text: decimal numbers, comma-separated.
    private static int[] parts(byte[] src, int size) {
        String text = new String(src, 0, Math.max(0, Math.min(size, src.length)), java.nio.charset.StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] items = text.split(",");
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = ColorEntry.parseInt(items[i]);
        }
        return values;
    }

    private static int num(byte[] src, int size) {
        int[] v = parts(src, size);
        return v.length > 0 ? v[0] : 0;
    }

    private static int[] ints(byte[] src, int size, int count) {
        int[] v = parts(src, size);
        int[] values = new int[count];
        System.arraycopy(v, 0, values, 0, Math.min(count, v.length));
        return values;
    }

    /** Sets up the derived rects from the bounds. */
    public void init() {
        hitRect.set(bounds);
        hitBox.set(bounds);
        touchRect.set(bounds);
        touchBounds.set(bounds);
        drawBounds.set(bounds);
        keyRect.set(bounds);
        state = 0;
    }

    public void scale(float scaleX, float scaleY, float scaleText) {
        bounds.set((int) (bounds.left * scaleX), (int) (bounds.top * scaleY),
                (int) (bounds.right * scaleX), (int) (bounds.bottom * scaleY));
        init();
    }

    public void offset(int dx, int dy) {
        bounds.offset(dx, dy);
        init();
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public int getKeyType() {
        return keyType;
    }

    /** The code of the action: 0 the key's code, 1-4 its swipes up, down, left, right. */
    public int getCode(byte action) {
        switch (action) {
            case 1: return codeA != 0 ? codeA : code;
            case 2: return codeB != 0 ? codeB : code;
            case 3: return codeC != 0 ? codeC : code;
            case 4: return codeD != 0 ? codeD : code;
            default: return code;
        }
    }

    /** The alternative code: upper case for type 2, else the option code. */
    public int getAltCode(byte type) {
        if (type == 2) {
            return upperCode != 0 ? upperCode : code;
        }
        return optionCode != 0 ? optionCode : code;
    }

    /** The key's characters; shifted ones give the upper-case letters. */
    public char[] getChars(boolean shifted) {
        char[] copy = chars.clone();
        if (shifted && upperCode != 0) {
            copy[0] = (char) upperCode;
        }
        return copy;
    }

    public char[] getFlags(boolean shifted) {
        return getChars(shifted);
    }

    /** The characters of the key's popup, shifted or not. */
    public char[] getVariants(boolean shifted) {
        String s = shifted && popupAltText != null ? popupAltText : popupText;
        return s == null ? null : s.toCharArray();
    }

    public String getLabel(int which) {
        if (which >= 0 && which < labels.length && labels[which] != null) {
            return labels[which];
        }
        return labels[0];
    }

    public boolean hasText() {
        return text != null;
    }

    public boolean hasCommitData() {
        return commitData != null;
    }

    public boolean hasPopupWords() {
        return popupWords != null && popupWords.length > 0;
    }

    public boolean hasPopupData() {
        return popupData != null && popupData.length > 0;
    }

    public boolean hasCustomIcon(boolean pressed) {
        return (flags & FLAG_CUSTOM_ICON) != 0 || (icons[pressed ? 1 : 0] != null);
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0 || !active;
    }

    public boolean isExtended() {
        return (flags & FLAG_EXTENDED) != 0 || extraIndex > 0;
    }

    public short getExtraIndex() {
        return extraIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 0 normal, 1 pressed, 2 disabled. */
    public void setState(byte state) {
        this.state = state;
    }

    public void applyState(byte state) {
        setState(state);
        isHighlighted = state == 1;
    }

    public FacadeState getFacadeState() {
        switch (state) {
            case 1: return FacadeState.PRESSED;
            case 2: return FacadeState.DISABLED;
            default: return enabled ? FacadeState.NORMAL : FacadeState.DISABLED;
        }
    }

    public void setColors(int normal, int pressed, int activeColor, int mode) {
        this.normalColor = normal;
        this.pressedColor = pressed;
        this.activeColor = activeColor;
        this.colorMode = mode;
    }

    public void setStateIndex(int index) {
        stateIndex = index;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }

    public void bindHost(CandidateRenderer host) {
        this.host = host;
    }

    /** Reads the facade style again (after a skin change). */
    public void refreshFacade() {
        if (facade != null) {
            ColorEntry style = facade.resolve();
            if (style != null) {
                normalColor = style.getDefaultColor();
                pressedColor = style.pressedColor;
            }
        }
    }

    public void prepareDraw() {
        if (drawBounds.isEmpty()) {
            drawBounds.set(bounds);
        }
    }

    public boolean isExpanding() {
        return expanding;
    }

    /** Whether the key may grow over its neighbours; with start it then starts growing. */
    public boolean canExpand(boolean start) {
        boolean can = (flags & FLAG_EXPANDABLE) != 0;
        if (can && start) {
            expanding = true;
        }
        return can;
    }

    // Links: a candidate key may stand for one of several keys (linkTargets).

    public boolean isLinkable() {
        return (flags & FLAG_LINKABLE) != 0 || (linkTargets != null && linkTargets.length > 0);
    }

    public short getLinkIndex() {
        return linkIndex;
    }

    public short getLinkedIndex() {
        return linkIndex;
    }

    public int[] getLinkTargets() {
        return linkTargets;
    }

    public boolean hasLinkedItem() {
        return linkedItem != null;
    }

    public CandidateItem getLinkedItem() {
        return linkedItem;
    }

    /** Links this key to the anchor key it shows. */
    public void linkWith(CandidateItem anchor) {
        linkedItem = anchor;
        isLinked = anchor != null;
        if (anchor != null) {
            linkIndex = (short) anchor.keyIndex;
        }
    }

    /** Takes over the link of another key. */
    public void linkFrom(CandidateItem other) {
        if (other != null) {
            linkedItem = other.linkedItem;
            linkIndex = other.linkIndex;
            linkTargets = other.linkTargets;
            isLinked = other.isLinked;
            needsLink = false;
        }
    }

    public int getCurrentLink() {
        return currentLink;
    }

    public void setCurrentLink(int link) {
        currentLink = link;
    }

    /** Takes the codes and texts of another key. */
    public void copyFrom(CandidateItem o) {
        if (o == null) {
            return;
        }
        bounds.set(o.bounds);
        init();
        code = o.code;
        keyCode = o.keyCode;
        keyType = o.keyType;
        mainCode = o.mainCode;
        lowerCode = o.lowerCode;
        upperCode = o.upperCode;
        optionCode = o.optionCode;
        optionCode2 = o.optionCode2;
        codeA = o.codeA;
        codeB = o.codeB;
        codeC = o.codeC;
        codeD = o.codeD;
        outputCode = o.outputCode;
        charCode = o.charCode;
        actionCode = o.actionCode;
        popupType = o.popupType;
        flags = o.flags;
        text = o.text;
        altText = o.altText;
        popupText = o.popupText;
        popupAltText = o.popupAltText;
        popupChars = o.popupChars;
        shiftedPopupChars = o.shiftedPopupChars;
        textBefore = o.textBefore;
        textAfter = o.textAfter;
        commitData = o.commitData;
        commitFlag = o.commitFlag;
        cursor = o.cursor;
        popupWords = o.popupWords;
        popupData = o.popupData;
        labels = o.labels.clone();
        chars = o.chars.clone();
        facade = o.facade;
        icons = o.icons.clone();
        iconStyles = o.iconStyles.clone();
        colorKeys = o.colorKeys;
        linkedItem = o.linkedItem;
        linkIndex = o.linkIndex;
        linkTargets = o.linkTargets;
        isLinked = o.isLinked;
    }

    public void release() {
        host = null;
        linkedItem = null;
        extKeyboard = null;
    }

    // Drawing

    /** Draws the key's facade in its state, shifted by xOffset, into the rect it also reports. */
    public void draw(Canvas canvas, Paint paint, int xOffset, Rect out, boolean pressed) {
        if (drawFace(canvas, paint, xOffset, out, pressed)) {
            drawText(canvas, paint, out, pressed);
        }
    }

    /** Draws the key's face without its label: captureKeyColor samples the key's colour from it. */
    public void drawItem(Canvas canvas, Paint paint, int xOffset, Rect out, boolean ready) {
        drawFace(canvas, paint, xOffset, out, state == 1 && ready);
    }

    /** The facade of a displayed key in its state, shifted by xOffset into out; false when hidden. */
    private boolean drawFace(Canvas canvas, Paint paint, int xOffset, Rect out, boolean pressed) {
        if (!displayed) {
            return false;
        }
        out.set(bounds);
        out.offset(xOffset, 0);
        drawFacade(canvas, paint, out, pressed ? FacadeState.PRESSED : getFacadeState(), (byte) 0);
        return true;
    }

    /**
     * Draws the key's gesture hint (its second label) small in the colour: at the top right of
     * the key for the default skin type (0), at the top centre for the others.
     */
    public void drawItem(Canvas canvas, Paint paint, int color, boolean hint, byte skinType) {
        if (!hint || !displayed || labels.length < 2 || labels[1] == null || labels[1].isEmpty()) {
            return;
        }
        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setColor(color);
        paint.setTextSize(Math.max(1, bounds.height() / 4f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = bounds.top - fm.ascent + bounds.height() / 16f;
        if (skinType == 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(labels[1], bounds.right - bounds.width() / 10f, y, paint);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(labels[1], bounds.exactCenterX(), y, paint);
        }
        paint.setTextAlign(oldAlign);
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
    }

    /**
     * Draws a letter key of the hot-letter pass as the keyboard's style draws it: keyIndex is the
     * letter's hint (3 in the hot colour the renderer hands on with it), color that colour.
     */
    public void drawWithKeyIndex(Canvas canvas, Paint paint, Rect out, int xOffset, int keyIndex, int color) {
        KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, out, false, this, keyIndex, color);
    }

    /** Draws the key for the keyboard: its facade at the layer level, into the rect it reports. */
    public void draw(byte layerLevel, Canvas canvas, Paint paint, FacadeState state, int xOffset, Rect out,
                     boolean symbolic) {
        if (isHidden()) {
            return;
        }
        out.set(bounds);
        out.offset(xOffset, 0);
        drawFacade(canvas, paint, out, state, layerLevel);
        drawText(canvas, paint, out, state == FacadeState.PRESSED);
    }

    /** Draws the label in the colour (or the key's own colour when 0). */
    public void drawLabel(StyleSet style, Canvas canvas, Paint paint, int color, boolean pressed, byte mapIndex,
                          boolean flowerKey) {
        int c = color != 0 ? color : (pressed && pressedColor != 0 ? pressedColor : normalColor);
        String label = getLabel(pressed ? 1 : 0);
        if (label == null || label.isEmpty()) {
            return;
        }
        int old = paint.getColor();
        paint.setColor(c != 0 ? c : 0xff000000);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        paint.setTextAlign(align);
        paint.setColor(old);
    }

    /** Places the icon in the rect: centred, at most the rect's size, by the icon's style size. */
    public void layoutIcon(Rect rect, FacadeState state, ColorEntry icon, int style) {
        int size = icon == null ? 0 : icon.size;
        if (size <= 0) {
            return;
        }
        int w = Math.min(size, rect.width());
        int h = Math.min(size, rect.height());
        int cx = rect.centerX();
        int cy = rect.centerY();
        rect.set(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
    }

    private void drawFacade(Canvas canvas, Paint paint, Rect rect, FacadeState state, byte level) {
        ColorEntry style = facade == null ? null : facade.resolve();
        if (style != null) {
            style.draw(canvas, paint, rect, state, level);
            return;
        }
        int color = state == FacadeState.PRESSED && pressedColor != 0 ? pressedColor : activeColor;
        if (color != 0) {
            int old = paint.getColor();
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            paint.setColor(old);
        }
    }

    private void drawText(Canvas canvas, Paint paint, Rect rect, boolean pressed) {
        String label = text != null ? text : getLabel(0);
        if (label == null || label.isEmpty()) {
            // Without a text of its own the key shows its codes as the skin draws them (its main
            // code's character, a function key's label state), in its style's text colour.
            ColorEntry style = facade == null ? null : facade.resolve();
            if (style != null && style.textColor != 0) {
                int color = paint.getColor();
                float size = paint.getTextSize();
                Paint.Align align = paint.getTextAlign();
                paint.setColor(style.textColor);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                KeyMapSkin.drawKeyLabel(canvas, paint, new Rect(rect), this, null);
                paint.setTextAlign(align);
                paint.setTextSize(size);
                paint.setColor(color);
            }
            return;
        }
        labelPaint.setColor(pressed && pressedColor != 0 ? pressedColor : (normalColor != 0 ? normalColor : 0xff000000));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(Math.max(1, rect.height() / 2f));
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        canvas.drawText(label, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, labelPaint);
    }
}
