/*
 * Collects the tagged fields of one animation or text element read from a binary skin description
 * and turns them into a runnable item. parseTag receives each numeric key with its raw bytes and
 * fills the fields. Some keys depend on earlier ones: count must arrive before the keyframe and
 * mode keys, and the shape kind before the start and end range keys. isValid then checks that the
 * fields needed for the chosen type are present. build picks a builder by type: a ShapeBuilder for
 * types 0 and 1, a path item for type 2, and an image animation from the zone settings for type 3.
 */
package com.baidu;

import android.graphics.Color;

public class TextSpec extends BaseElement {
    public String text;
    /**
     * Selects the builder in build and the checks in isValid. It stays -1 until a tag sets it, and
     * any value outside 0 to 3 makes both of them fail.
     */
    public int type = -1;
    /**
     * Number of keyframe values. Tags 112 and 113 require it to be at least 1.
     */
    public int count = 0;
    public byte mode = 0;
    /**
     * Shape kind, passed to ShapeBuilder.create. It also chooses how the start and end range tags
     * are parsed: 7 marks keyframes and 8 marks text. While it is -1, the range tags invalidate
     * the element.
     */
    public byte kind = -1;
    private int offset;
    private int speed = 1;
    private byte easing = 0;
    private byte align = 0;
    private int[] separators;
    private RandomRange[] startRange;
    private RandomRange[] endRange;
    private RandomRange[] minValues;
    private RandomRange[] maxValues;
    private int[] anchors;
    private int[] anchorsAlt;
    private int delay;
    /**
     * Once false, it stays false, because no code path sets it back to true; isValid then returns
     * false at once.
     */
    public boolean valid = true;
    public int[] keyframes;
    /**
     * Zone settings, filled by keys 169 to 185 and used only by type 3.
     */
    private ZoneConfig config = new ZoneConfig();
    private boolean loop = true;

    @Override
    public void readField(int key, byte[] source, int length) {
        // Uses the shared KeyMapSkin.cssDoc as the context. Only key 185 needs it, to build its
        // color children.
        parseTag(KeyMapSkin.cssDoc, key, source, length);
    }

    public void parseTag(SkinContext drawer, int key, byte[] source, int length) {
        switch (key) {
            case 4:
                this.type = 0;
                this.kind = (byte) bytesToInt(source, length);
                break;
            case 111:
                this.count = bytesToInt(source, length);
                break;
            case 112:
                // Keyframes can only be read once key 111 has supplied a positive count, so a
                // keyframe tag that arrives before the count marks the whole element invalid.
                if (this.count < 1) {
                    this.valid = false;
                    return;
                }
                // Reading keyframes forces kind 7 and type 1, replacing anything an earlier key 4
                // set.
                this.keyframes = bytesToInts(source, length, this.count);
                this.kind = 7;
                this.type = 1;
                return;
            case 113:
                if (this.count < 1) {
                    this.valid = false;
                    return;
                } else {
                    this.mode = (byte) bytesToInt(source, length);
                    return;
                }
            case 114:
                this.offset = bytesToInt(source, length);
                break;
            case 115:
                this.speed = bytesToInt(source, length);
                break;
            case 116:
                this.easing = (byte) bytesToInt(source, length);
                break;
            case 117:
                // A comma means a pair of separators, otherwise a single alignment value
                for (int i = 0; i < length; i++) {
                    if (source[i] == ',') {
                        this.separators = bytesToInts(source, length, 2);
                        break;
                    }
                }
                // Separators and align exclude each other, and align is read only when no comma
                // was found. For example, "4,8" gives separators {4, 8}, while "3" gives align 3.
                if (this.separators == null) {
                    this.align = (byte) bytesToInt(source, length);
                }
                return;
            case 118:
                // How the start range is parsed depends on kind, so key 4 must come first. Kind 0
                // takes one absolute value and kinds 3 and 4 take two absolute values. Kinds 1, 2
                // and 5 take one, two and three signed bounds. Kind 6 reads a color, kinds 7 and 8
                // ignore the range, and any other kind invalidates the element.
                switch (this.kind) {
                    case 0:
                        this.startRange = new RandomRange[]{parseAbsBound(source, 0, length)};
                        return;
                    case 1:
                        this.startRange = parseBoundArray(source, length, 1);
                        return;
                    case 2:
                        this.startRange = parseBoundArray(source, length, 2);
                        return;
                    case 3:
                        this.startRange = parseAbsBoundArray(source, length, 2);
                        return;
                    case 4:
                        this.startRange = parseAbsBoundArray(source, length, 2);
                        return;
                    case 5:
                        this.startRange = parseBoundArray(source, length, 3);
                        return;
                    case 6:
                        // A color gives four single-value ranges, in red, green, blue, alpha
                        // order.
                        int color = parseColor(source, length);
                        int r = Color.red(color);
                        int g = Color.green(color);
                        int b = Color.blue(color);
                        int a = Color.alpha(color);
                        this.startRange = new RandomRange[]{new RandomRange(r), new RandomRange(g), new RandomRange(b), new RandomRange(a)};
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    default:
                        this.valid = false;
                        return;
                }
            case 119:
                // Mirrors key 118 for the end range, with the same rules per kind.
                switch (this.kind) {
                    case 0:
                        this.endRange = new RandomRange[]{parseAbsBound(source, 0, length)};
                        return;
                    case 1:
                        this.endRange = parseBoundArray(source, length, 1);
                        return;
                    case 2:
                        this.endRange = parseBoundArray(source, length, 2);
                        return;
                    case 3:
                        this.endRange = parseAbsBoundArray(source, length, 2);
                        return;
                    case 4:
                        this.endRange = parseAbsBoundArray(source, length, 2);
                        return;
                    case 5:
                        this.endRange = parseBoundArray(source, length, 3);
                        return;
                    case 6:
                        int color = parseColor(source, length);
                        int r = Color.red(color);
                        int g = Color.green(color);
                        int b = Color.blue(color);
                        int a = Color.alpha(color);
                        this.endRange = new RandomRange[]{new RandomRange(r), new RandomRange(g), new RandomRange(b), new RandomRange(a)};
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    default:
                        this.valid = false;
                        return;
                }
            case 120:
                // Min and max value pairs. When both are present, build prefers them over the
                // start and end ranges.
                this.minValues = parseBoundArray(source, length, 2);
                break;
            case 121:
                this.maxValues = parseBoundArray(source, length, 2);
                break;
            case 122:
                // Anchor indexes. The alternate set from key 123 wins in build when both sets are
                // present.
                this.anchors = parseIndexArray(source, length, 2);
                break;
            case 123:
                this.anchorsAlt = parseIndexArray(source, length, 2);
                break;
            case 124:
                try {
                    // Text makes this a type 2 element of kind 8. A decoding failure invalidates
                    // the element instead.
                    this.text = new String(source, 0, length, "UTF-8");
                    this.kind = 8;
                    this.type = 2;
                    return;
                } catch (Exception e) {
                    this.valid = false;
                    return;
                }
            case 152:
                this.delay = bytesToInt(source, length);
                break;
            case 167:
                // Any non-zero value enables looping, which is on by default.
                this.loop = bytesToInt(source, length) != 0;
                break;
            case 168:
                this.type = bytesToInt(source, length);
                break;
            case 169:
                this.config.mMode = bytesToInt(source, length);
                break;
            case 170:
                this.config.mAnchor = bytesToInts(source, length, 2);
                break;
            case 171:
                this.config.mRect = parseValues(source, length, 4);
                break;
            case 172:
                this.config.mGroup = bytesToInt(source, length);
                break;
            case 173:
                this.config.mStyle = bytesToInt(source, length);
                break;
            case 174:
                this.config.mFlag = bytesToInt(source, length);
                break;
            case 175:
                this.config.mOffsetDp = parseValues(source, length, 2);
                break;
            case 176:
                this.config.mOffset = parseValues(source, length, 2);
                break;
            case 177:
                this.config.mSizeDp = parseValues(source, length, 2);
                break;
            case 178:
                this.config.mPadding = parseValues(source, length, 2);
                break;
            case 179:
                this.config.mMargin = parseValues(source, length, 2);
                break;
            case 180:
                this.config.mAnchorOffset = parseValues(source, length, 2);
                break;
            case 181:
                this.config.mScale = parseValues(source, length, 2);
                break;
            case 182:
                this.config.mSkew = parseValues(source, length, 2);
                break;
            case 183:
                this.config.mSizeCodes = bytesToInts(source, length, 2);
                break;
            case 184:
                this.config.mSizeIndices = parseIndexArray(source, length, 2);
                break;
            case 185:
                ZoneConfig zoneConfig = this.config;
                // Always reads ten codes and builds exactly ten color children from them, each
                // bound to the given context.
                int[] codes = bytesToInts(source, length, 10);
                this.config.mChildren = new ColorSource[10];
                for (int iv = 0; iv < this.config.mChildren.length; iv++) {
                    this.config.mChildren[iv] = new ColorSource(drawer, codes[iv]);
                }
                break;
            default:
                break;
        }
    }

    // Parses either a plain (optionally negative) integer or a "rand(min,max)" expression
    private RandomRange parseBound(byte[] source, int offset, int end) {
        int index = offset;
        // Skips leading spaces (byte 32). An empty or all-space span gives RandomRange.ZERO.
        while (index < end && source[index] == 32) {
            index++;
        }
        if (end - index == 0) {
            return RandomRange.ZERO;
        }
        char[] kws = new char[]{'r', 'a', 'n', 'd', '('};
        // kwIndex counts how much of "rand(" has matched so far. A byte advances it only when it
        // equals the next expected keyword character.
        int fallbackIndex = 0;
        int kwIndex = 0;
        for (int i = index; i < end; i++) {
            boolean matched = false;
            int j = 0;
            while (true) {
                if (j >= kws.length) {
                    break;
                }
                if (source[i] != kws[j] || kwIndex != j) {
                    j++;
                } else {
                    kwIndex++;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                // After the full keyword, the span must end with ')' once trailing spaces are
                // trimmed. The bytes between the parentheses are shifted to the start of source,
                // overwriting it, and then parsed as two integers. For example, "rand(3,9)" gives
                // a range from 3 to 9.
                if (kwIndex == kws.length) {
                    int valueEnd = end - 1;
                    while (valueEnd > index && source[valueEnd] == 32) {
                        valueEnd--;
                    }
                    if (valueEnd != index) {
                        if (source[valueEnd] != ')') {
                            return RandomRange.ZERO;
                        }
                        int from = i + 1;
                        while (from <= valueEnd - 1) {
                            source[from - (i + 1)] = source[from];
                            from++;
                        }
                        int[] parts = parseIndexArray(source, valueEnd - i - 1, 2);
                        return new RandomRange(parts[0], parts[1]);
                    }
                    return RandomRange.ZERO;
                }
            } else if (kwIndex == 0) {
                boolean minus = false;
                if (source[index] == '-') {
                    index++;
                    minus = true;
                }
                int digitCount = end - index;
                while (fallbackIndex < digitCount) {
                    source[fallbackIndex] = source[fallbackIndex + index];
                    fallbackIndex++;
                }
                int val = bytesToInt(source, digitCount);
                if (minus) {
                    val *= -1;
                }
                return new RandomRange(val);
            } else {
                return RandomRange.ZERO;
            }
        }
        return RandomRange.ZERO;
    }

    /**
     * Same as parseBound, except that negative min and max values are made positive, so "-5"
     * becomes 5.
     */
    private RandomRange parseAbsBound(byte[] source, int offset, int lim) {
        RandomRange v = parseBound(source, offset, lim);
        int minV = v.getMinValue();
        int maxV = v.getMaxValue();
        if (minV < 0) {
            minV *= -1;
        }
        if (maxV < 0) {
            maxV *= -1;
        }
        v.set(minV, maxV);
        return v;
    }

    // Splits on commas outside parentheses; missing entries are filled with ZERO
    private RandomRange[] parseBoundArray(byte[] source, int len, int maxLen) {
        int count = 0;
        boolean quoted = false;
        int offset = 0;
        RandomRange[] bounds = new RandomRange[maxLen];
        for (int i = 0; i < len; i++) {
            // A second '(' before the first one closes stops the scan. Nothing after it is parsed,
            // and the unclosed span is left out.
            if (source[i] == '(') {
                if (quoted) {
                    break;
                }
                quoted = true;
            } else if (source[i] == ')') {
                quoted = false;
            } else if (source[i] == ',' && !quoted && count < maxLen) {
                bounds[count] = parseBound(source, offset, i);
                offset = i + 1;
                count++;
            }
        }
        // The text after the last comma becomes the final entry, unless it is empty or inside an
        // unclosed parenthesis.
        if (offset < len && !quoted && count < maxLen) {
            bounds[count] = parseBound(source, offset, len);
            count++;
        }
        if (count <= maxLen - 1) {
            while (count < maxLen) {
                bounds[count] = RandomRange.ZERO;
                count++;
            }
        }
        return bounds;
    }

    /**
     * Each bound is made non-negative in place, as in parseAbsBound. Padded ZERO entries stay
     * zero.
     */
    private RandomRange[] parseAbsBoundArray(byte[] source, int len, int maxLen) {
        RandomRange[] bounds = parseBoundArray(source, len, maxLen);
        for (RandomRange v : bounds) {
            int minV = v.getMinValue();
            int maxV = v.getMaxValue();
            if (minV < 0) {
                minV *= -1;
            }
            if (maxV < 0) {
                maxV *= -1;
            }
            v.set(minV, maxV);
        }
        return bounds;
    }

    /**
     * Every false result also clears valid, so later calls fail without rechecking.
     */
    public boolean isValid() {
        if (!this.valid) {
            return false;
        }
        switch (this.type) {
            case 0:
            case 1:
                // Keyframe shapes need the keyframe array. Other shapes need either a start and
                // end pair or a min and max pair, and otherwise fall through to the text check
                // below.
                if (this.kind == 7) {
                    if (this.keyframes == null) {
                        this.valid = false;
                        return false;
                    }
                    return true;
                } else if ((this.startRange != null && this.endRange != null) || (this.minValues != null && this.maxValues != null)) {
                    return true;
                } else {
                    break;
                }
            case 2:
                break;
            case 3:
                // Type 3 depends only on the zone settings validating themselves.
                if (this.config != null && this.config.isValid()) {
                    return true;
                }
                this.valid = false;
                return false;
            default:
                this.valid = false;
                return false;
        }
        // Reached by type 2 and by shapes that lack a range pair; either one is accepted only if
        // text was set.
        if (this.text != null) {
            return true;
        }
        this.valid = false;
        return false;
    }

    public ActionItem build() {
        ActionItem item;
        switch (this.type) {
            case 0:
            case 1:
                // Every setting is copied to the builder before ranges and anchors. The builder's
                // own isValid decides the result, and a failing shape yields null.
                ShapeBuilder shape = ShapeBuilder.create(this.kind);
                shape.setLoop(this.loop);
                shape.setOffset(this.offset);
                shape.setSpeed(this.speed);
                shape.setEasing(this.easing);
                shape.setDelay(this.delay);
                shape.setAlign(this.align);
                if (this.separators != null) {
                    shape.setSeparators(this.separators);
                }
                if (this.minValues != null && this.maxValues != null) {
                    shape.setValueMode((byte) 1);
                    shape.setStart(this.minValues);
                    shape.setEnd(this.maxValues);
                } else if (this.startRange != null && this.endRange != null) {
                    shape.setValueMode((byte) 0);
                    shape.setStart(this.startRange);
                    shape.setEnd(this.endRange);
                }
                // This runs after the range step, so when anchors are present, its value mode
                // replaces the one set for the ranges. The alternate anchors give mode 1 and the
                // plain ones give mode 0.
                if (this.anchorsAlt != null) {
                    shape.setValueMode((byte) 1);
                    shape.setAnchors(this.anchorsAlt);
                } else if (this.anchors != null) {
                    shape.setValueMode((byte) 0);
                    shape.setAnchors(this.anchors);
                }
                if (!shape.isValid()) {
                    return null;
                }
                item = shape;
                break;
            case 2:
                if (this.text == null) {
                    return null;
                }
                // The text is read as a path. When no item results, null is returned and loop is
                // not applied.
                item = PathParam.createFromPath(this.text);
                if (item != null) {
                    item.setLoop(this.loop);
                    break;
                }
                break;
            case 3:
                if (this.config == null) {
                    return null;
                }
                // isValid is not consulted here; the zone settings go to the image animation as
                // they are.
                item = ImageAnimation.fromHandle(this.config);
                break;
            default:
                return null;
        }
        return item;
    }

    public int getSpeed() {
        return this.speed;
    }

    public byte getEasing() {
        return this.easing;
    }

    public int getDelay() {
        return this.delay;
    }

    public boolean isLoop() {
        return this.loop;
    }

    /**
     * Prepends head only when text is set. For example, head "skin/" with text "a.png" gives
     * "skin/a.png"; null text stays null.
     */
    public void addPrefix(String head) {
        if (this.text != null) {
            this.text = head + this.text;
        }
    }
}
