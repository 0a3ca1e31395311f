package com.baidu;

import android.util.SparseIntArray;

import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.List;

public class KeyMapKeyboard extends KeyboardPanel {
    private SparseIntArray keyIndexMap = new SparseIntArray();

    public KeyMapKeyboard(byte type) {
        super(type);
    }

    @Override
    protected final void resetCandidates() {
        super.resetCandidates();
        if (isLetterLayout()) {
            if (InputCoreManager.pendingKeyReset) {
                InputCoreManager.pendingKeyReset = false;
                clearHotLetters();
                setKeysDirty(true);
            }
            if (this.letterHints == null) {
                this.mapLoaded = true;
                this.letterHints = new byte[27];
                this.sampledColor = 0;
                captureKeyColor((byte) 3);
                if (this.sampledColor == 0) {
                    this.sampledColor = -1712246;
                } else if (((((this.sampledColor >> 16) & 0xff) << 1) + ((this.sampledColor >> 8) & 0xff) * 5 + (this.sampledColor & 0xff)) >> 3 < 170) {
                    // Weighted brightness of the sampled colour is too dark
                    this.sampledColor = -1712246;
                } else if (SkinHelper.isHighlightSkin() && SkinManager.getKeyContext().usesSelectedColor()) {
                    this.sampledColor = ColorPicker.getDefaultSelectedColor();
                } else if (ThemeHelper.isHighlightTheme() && SkinManager.getKeyContext().usesSelectedColor()) {
                    this.sampledColor = ColorPicker.getDefaultSelectedColor();
                } else {
                    this.sampledColor = -12817489;
                }
                if (ImeSettings.nightMode) {
                    this.sampledColor = GraphicsLibrary.changeToNightMode(this.sampledColor);
                }
            }
            if (this.mapLoaded) {
                applyLoadedMap();
            }
        }
        updateInputMethod();
        sendLetterKeys();
        syncKeyMap();
        sendKeyLayout();
    }

    /** A letter layout holds at least the 26 letter keys (the keys the hot-letter hints cover). */
    private boolean isLetterLayout() {
        return this.candidates != null && this.candidates.length >= 26;
    }

    /** Asks the soft view to redraw the keys on its next pass. */
    private void setKeysDirty(boolean dirty) {
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.setNeedRefresh(dirty);
        }
    }

    /** Fills the hot-letter hints from the engine once the hint map is set up. */
    private void applyLoadedMap() {
        refreshHotLetters();
        this.mapLoaded = false;
    }

    private final void updateInputMethod() {
        if (!TouchAreaCorrector.getInstance().canCorrectTouchArea()) {
            return;
        }
        if (TouchAreaCorrector.getInstance().isTouchAreaEnabled()) {
            return;
        }
        if (TouchAreaCorrector.getInstance().correctTouchAreas(this.candidates, this.candidateCount)) {
            TouchAreaCorrector.getInstance().setTouchAreaEnabled(true);
        }
    }

    private final void sendLetterKeys() {
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                if (this.keyboardType == 16) {
                    loadDefaultKeyMap();
                    return;
                }
                for (byte b = 1; b <= LayoutConfig.keyCount; b = (byte) (b + 1)) {
                    if (!(this.candidates[b] == null || !this.candidates[b].active || (this.candidates[b].keyCode < 97 || this.candidates[b].keyCode > 122) && (this.candidates[b].keyCode < 65 || this.candidates[b].keyCode > 90))) {
                        int keyCode = this.candidates[b].keyCode;
                        if (this.candidates[b].keyCode >= 65 && this.candidates[b].keyCode <= 90) {
                            keyCode += 32;
                        }
                        bindKeyMap(keyCode, b);
                    }
                }
                if (InputCoreManager.flagBoolArray[53]) {
                    InputCoreManager.inputCore.PlSetKeyMapAutofix();
                }
            }
        }
    }

    private final void syncKeyMap() {
        byte mapKeyCodeToIndex;
        this.keyIndexMap.clear();
        if (InputCoreManager.layoutMode == 33) {
            if (InputCoreManager.inputCore != null) {
                synchronized (InputCoreManager.inputCore) {
                    int[] touchBounds = new int[4];
                    int[] keyBounds = new int[4];
                    int maxBottom = 0;
                    for (int i = 0; i <= this.candidateCount; i++) {
                        if (!(this.candidates == null || this.candidateCount <= 0 || i >= this.candidates.length || this.candidates[i] == null || (mapKeyCodeToIndex = mapKeyCodeToIndex(this.candidates[i].keyCode)) < 0)) {
                            if (maxBottom < this.candidates[i].keyRect.bottom) {
                                maxBottom = this.candidates[i].keyRect.bottom;
                            }
                            touchBounds[0] = this.candidates[i].touchRect.left;
                            touchBounds[1] = this.candidates[i].touchRect.top;
                            touchBounds[2] = this.candidates[i].touchRect.right;
                            touchBounds[3] = this.candidates[i].touchRect.bottom;
                            keyBounds[0] = this.candidates[i].keyRect.left;
                            keyBounds[1] = this.candidates[i].keyRect.top;
                            keyBounds[2] = this.candidates[i].keyRect.right;
                            keyBounds[3] = this.candidates[i].keyRect.bottom;
                            InputCoreManager.inputCore.PlKpAddKey(mapKeyCodeToIndex, touchBounds, keyBounds);
                            this.keyIndexMap.put(mapKeyCodeToIndex, i);
                        }
                    }
                    touchBounds[0] = InputCoreManager.keyboardLeft;
                    touchBounds[1] = 0;
                    touchBounds[2] = InputCoreManager.keyboardRight;
                    touchBounds[3] = maxBottom;
                    InputCoreManager.inputCore.PlKpSetRect(touchBounds);
                }
            }
            if (InputCoreManager.isPortrait && !InputCoreManager.isMiniMapEnabled() && !FloatCandUtil.isCompact()) {
                TouchAreaCorrector.getInstance().enableDynamicRects();
            }
        }
    }

    public static final void loadDefaultKeyMap() {
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlSetKeyMap(49, '\u0001');
                InputCoreManager.inputCore.PlSetKeyMap(113, '\u0002');
                InputCoreManager.inputCore.PlSetKeyMap(97, '\u0003');
                InputCoreManager.inputCore.PlSetKeyMap(122, '\u0004');
                InputCoreManager.inputCore.PlSetKeyMap(50, '\u0005');
                InputCoreManager.inputCore.PlSetKeyMap(119, '\u0006');
                InputCoreManager.inputCore.PlSetKeyMap(115, '\u0007');
                InputCoreManager.inputCore.PlSetKeyMap(120, '\b');
                InputCoreManager.inputCore.PlSetKeyMap(51, '\'');
                InputCoreManager.inputCore.PlSetKeyMap(101, '\t');
                InputCoreManager.inputCore.PlSetKeyMap(100, '\n');
                InputCoreManager.inputCore.PlSetKeyMap(99, '\u000b');
                InputCoreManager.inputCore.PlSetKeyMap(52, '(');
                InputCoreManager.inputCore.PlSetKeyMap(114, '\f');
                InputCoreManager.inputCore.PlSetKeyMap(102, '\r');
                InputCoreManager.inputCore.PlSetKeyMap(118, '\u000e');
                InputCoreManager.inputCore.PlSetKeyMap(53, '\u000f');
                InputCoreManager.inputCore.PlSetKeyMap(116, '\u0010');
                InputCoreManager.inputCore.PlSetKeyMap(103, '\u0011');
                InputCoreManager.inputCore.PlSetKeyMap(98, '\u0012');
                InputCoreManager.inputCore.PlSetKeyMap(54, '&');
                InputCoreManager.inputCore.PlSetKeyMap(121, '\u0013');
                InputCoreManager.inputCore.PlSetKeyMap(104, '\u0014');
                InputCoreManager.inputCore.PlSetKeyMap(110, '\u0015');
                InputCoreManager.inputCore.PlSetKeyMap(55, ')');
                InputCoreManager.inputCore.PlSetKeyMap(117, '#');
                InputCoreManager.inputCore.PlSetKeyMap(106, '$');
                InputCoreManager.inputCore.PlSetKeyMap(109, '%');
                InputCoreManager.inputCore.PlSetKeyMap(56, '\u0016');
                InputCoreManager.inputCore.PlSetKeyMap(105, '\u0017');
                InputCoreManager.inputCore.PlSetKeyMap(107, '\u0018');
                InputCoreManager.inputCore.PlSetKeyMap(44, '\u0019');
                InputCoreManager.inputCore.PlSetKeyMap(57, '\u001a');
                InputCoreManager.inputCore.PlSetKeyMap(111, '\u001b');
                InputCoreManager.inputCore.PlSetKeyMap(108, '\u001c');
                InputCoreManager.inputCore.PlSetKeyMap(46, '\u001d');
                InputCoreManager.inputCore.PlSetKeyMap(48, '\u001e');
                InputCoreManager.inputCore.PlSetKeyMap(112, '\u001f');
                InputCoreManager.inputCore.PlSetKeyMap(59, ' ');
                InputCoreManager.inputCore.PlSetKeyMap(47, '!');
                InputCoreManager.inputCore.PlSetKeyMap(45, '"');
            }
        }
    }

    private final void sendKeyLayout() {
        if (InputCoreManager.keyLayoutDirty) {
            InputCoreManager.keyLayoutDirty = false;
            if (SkinManager.getKeyContext().hasLayoutFlag() || ImeSettings.reportKeyLayout) {
                List<Short> layoutValues = new ArrayList<>();
                int maxBottom = 0;
                int minTop = 0;
                for (int i = 0; i < this.candidateCount; i++) {
                    if (!(this.candidates == null || this.candidateCount <= 0 || this.candidates[i] == null)) {
                        if (i == 0 || minTop > this.candidates[i].keyRect.top) {
                            minTop = this.candidates[i].keyRect.top;
                        }
                        if (maxBottom < this.candidates[i].keyRect.bottom) {
                            maxBottom = this.candidates[i].keyRect.bottom;
                        }
                        int codeType = this.candidates[i].keyCode & 0xff0000;
                        int code = this.candidates[i].keyCode & 65535;
                        if (codeType == 983040) {
                            layoutValues.add(Short.valueOf((short) (code + 128)));
                        } else {
                            layoutValues.add(Short.valueOf((short) code));
                        }
                        layoutValues.add(Short.valueOf((short) this.candidates[i].keyRect.left));
                        layoutValues.add(Short.valueOf((short) this.candidates[i].keyRect.top));
                        layoutValues.add(Short.valueOf((short) this.candidates[i].keyRect.right));
                        layoutValues.add(Short.valueOf((short) this.candidates[i].keyRect.bottom));
                    }
                }
                short[] layoutData = new short[(layoutValues.size() + 4)];
                layoutData[0] = (short) InputCoreManager.keyboardLeft;
                layoutData[1] = 0;
                layoutData[2] = (short) InputCoreManager.keyboardRight;
                layoutData[3] = (short) (maxBottom - minTop);
                for (int i = 0; i < layoutValues.size(); i++) {
                    layoutData[i + 4] = layoutValues.get(i);
                }
                layoutValues.clear();
                PluginRegistry.get(InputStatLogger.class).writeShorts((byte) 34, (byte) 15, layoutData);
            }
        }
    }

    @Override
    protected final boolean isAlphaNumeric(char c) {
        return super.isAlphaNumeric(c) || c == '\'';
    }

    @Override
    public void onHide() {
        super.onHide();
        TouchAreaCorrector.getInstance().disableDynamicRects();
    }

    @Override
    protected int findKeyAt(int x, int y) {
        int touchedKey = 0;
        if (TouchAreaCorrector.getInstance().isDynamicRectsActive()) {
            synchronized (TouchAreaCorrector.getInstance().getLock()) {
                touchedKey = InputCoreManager.inputCore.PlGetTouchedKey(x, y);
            }
        }
        if (touchedKey == 0) {
            return super.findKeyAt(x, y);
        }
        int keyIndex = this.keyIndexMap.get(touchedKey, 0);
        if (keyIndex == 0) {
            return super.findKeyAt(x, y);
        }
        return keyIndex;
    }

    private byte mapKeyCodeToIndex(int keyCode) {
        if (keyCode >= 97 && keyCode <= 122) {
            return (byte) ((keyCode - 97) + 1);
        }
        if (keyCode >= 65 && keyCode <= 90) {
            return (byte) ((keyCode - 65) + 1);
        }
        switch (keyCode) {
            case 12290:
                return 33;
            case 65292:
                return 31;
            case 983041:
                return 34;
            case 983046:
                return 29;
            case 983051:
                return 27;
            case 983056:
                return 30;
            case 983076:
                return 28;
            case 983078:
                return 32;
            case 983079:
                return 35;
            default:
                return -1;
        }
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }
}
