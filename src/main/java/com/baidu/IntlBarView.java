/*
 * Shows a keyboard popup that holds either one hint bubble over a pressed key or a horizontal row
 * of selectable characters, and tracks which character a finger is over. A caller runs init() to
 * load the skin data, then one of setHintStr, setIntlBarChars, showChoices or setChars, which lay
 * the content out in view-local coordinates. It then calls showAt, which places the view in a
 * popup window and shifts those coordinates to match. During a drag, selectAtX moves the
 * selection, and getChosenStr or getChosenMoreKey read it back. The layout lives in shared fields
 * (charRect, hintRect, keyRects and the popup geometry) that draw() reads, and an optional
 * HintRenderer can take over drawing and call back into the default painters.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;
import com.baidu.util.PixelUtil;

public final class IntlBarView extends View implements Runnable {
    /**
     * Popup window width in pixels, read by showAt and updatePopupWindow; setHintStr sets it from
     * the text or skin width, but the row setters compute a local of the same name that leaves
     * this field unchanged.
     */
    public int popupWidth;
    public int popupHeight;
    /**
     * Horizontal position of the content; setHintStr sets it from hintX and the two show paths
     * shift it by the window offset.
     */
    public int popupX;

    /**
     * Text of the hint bubble; setChars and getHalfWidthLabel also compare labels against it, and
     * hidePopup(true) or the renderer's clearHintCallback reset it to null.
     */
    private String hintStr;

    /**
     * Keyboard whose sorted keys back the row built by setIntlBarChars; getChosenMoreKey indexes
     * into it.
     */
    private KeyboardExt keyboard;

    /**
     * Bounds of the character row: computeCharLayout sets top and bottom, and each row setter sets
     * left and right.
     */
    private Rect charRect;

    /**
     * Bounds of the primary hint bubble inside the combined hint area, built fresh by
     * computeHintLayout with left at 0.
     */
    private Rect hintRect;

    /**
     * Horizontal band that selectAtX maps to key indices; an x at or past either edge selects the
     * first or last key and re-anchors the band.
     */
    private Rect scrollBounds;

    /**
     * Bottom of the combined row and more-keys area; every row setter copies it into popupY.
     */
    private int moreKeysBottom;

    /**
     * Total height of the combined row and more-keys area (a height, not a coordinate); every row
     * setter copies it into popupHeight.
     */
    private int moreKeysTop;

    /**
     * Bottom edge of the content; showAt subtracts popupHeight from it to get the window's top.
     */
    private int popupY;

    /**
     * Top of the more-keys background that drawCharsContent paints; computeCharLayout sets it only
     * when a more-keys item has height.
     */
    private int charTextY;

    private int hintWidth;

    /**
     * Height of the merged primary and secondary hint area, measured from its top to the lower
     * origin; setHintStr uses it as popupHeight.
     */
    private int hintTop;

    private int hintBottom;

    private int hintX;

    /**
     * Horizontal offset of the secondary hint relative to the primary; computeHintLayout updates
     * it only when a secondary hint exists.
     */
    private int hintOffsetX;

    /**
     * Top of the secondary hint inside the merged hint area.
     */
    private int hintOffsetY;

    /**
     * Zero means the hint style did not resolve; drawHintText then draws nothing, and setHintStr
     * skips the width calculation.
     */
    private int hintTextSize;

    private int hintTextColor;

    /**
     * Left, top, right and bottom padding of the hint bubble: indices 0 and 2 widen the popup, and
     * 1 and 3 shrink the text area.
     */
    private int[] hintPadding;

    /**
     * Nominal width of one key; setIntlBarChars may narrow it during layout but restores it before
     * returning, while setChars leaves any narrowed value until computeCharLayout runs again.
     */
    private int keyWidth;

    private int keyHeight;

    /**
     * Width of two spaces at the key text size, used as the gap between showChoices entries;
     * selectAtX adds half of it as hit slack on each side.
     */
    private int spaceWidth;

    /**
     * Index of the highlighted key; -1 means none, and getChosenStr returns null for it.
     */
    private int selectedIndex;

    private int keyCount;

    private Rect[] keyRects;

    private String[] keyLabels;

    /**
     * Scratch rectangle shared by the drawing code and updatePopupWindow; each user overwrites it
     * before reading it.
     */
    private Rect tempRect = new Rect();

    /**
     * Per-key marker characters copied in setChars; getDbcLabel turns '1' and '2' into width
     * labels.
     */
    private char[] keyChars;

    /**
     * Fill color of the rounded background, used only while nightMode is set.
     */
    private int backgroundColor;

    /**
     * True for showChoices and setChars, where selectAtX hit-tests each key rectangle; false for
     * setIntlBarChars, where the band is split into equal slices.
     */
    private boolean isListMode;

    /**
     * Skin data captured by init(); the layout and draw code read its renderContext item indices.
     */
    private IconInfo keyboardData;

    /**
     * Raw default sizes and colors, replaced by the skin style or by the fixed values in
     * computeCharLayout.
     */
    private int keyTextSize = 23;

    private int normalKeyColor = -1578258;

    private int selectedKeyColor = -14517505;

    /**
     * True when the skin defines a primary hint item, which makes selectHintKey keep the hints
     * chosen in init().
     */
    private boolean hasHintConfig;

    private ItemRef primaryHint = null;

    private ItemRef secondaryHint = null;

    /**
     * Set by init() only when the current panel is composing and the default style has the tested
     * flag; it swaps skin drawables for a plain rounded rectangle and the style's text color, and
     * it drops the renderer.
     */
    private boolean nightMode;

    /**
     * True while the popup shows a row of characters, false while it shows a
     * single hint.
     */
    private boolean showingChars;

    /**
     * Read by run(); init() clears it so that the next run() dismisses without clearing the text
     * and then sets it back.
     */
    boolean forceCloseAfterDelay = true;

    /**
     * Chosen in resetPopup from the input controller; showAt uses it to pick showPopupWindow or
     * updatePopupWindow.
     */
    private boolean useAltPopup;

    /**
     * Ratio of the squeezed key width to the nominal width from the last setIntlBarChars;
     * drawCharsContent scales the text by it. For example, 100 / 108 gives about 0.93.
     */
    private float keyScale = 1f;

    /**
     * Optional skin renderer that may draw the content itself and adjust the window; null in
     * nightMode.
     */
    HintRenderer skinRenderer;

    private FadePaint textPaint = new FadePaint();

    /**
     * Nine-patch background drawn across the top strip while in the tiny voice float state.
     */
    private NinePatch keyBackground;

    /**
     * Small paint for the half-width or full-width mark drawn at a key's top-right corner.
     */
    private Paint hintPaint;

    /**
     * Width of the full-width mark string at the mark size; each marked key is widened by this
     * amount.
     */
    private float charGap;

    /**
     * Left, top, right and bottom padding of the character row; in the game float state
     * computeCharLayout replaces it with a copy whose left and right are 35.
     */
    private int[] charPadding;

    /**
     * Whether the width marks are taken from keyChars instead of the labels.
     */
    private boolean useIndexChars = false;
    private IKeyboardInputController inputController;
    private KeymapView keymapPanel;
    private PanelPopup popupWindow;

    /**
     * Sets up the centered anti-aliased text paint, decodes the hint nine-patch and measures the
     * mark width once. The input controller and the keymap touchable view must already be
     * registered with ServiceLocator, because both are fetched here.
     */
    public IntlBarView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontManager.getInstance().getTypeface());
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getApplication().getResources(), R.drawable.game_keyboard_hint);
        keyBackground = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
                null);
        //支持中、英符号(全角、半角)的显示
        hintPaint = new Paint();
        hintPaint.setTextSize(10.0F * AppContext.getFontSize());
        hintPaint.setAntiAlias(true);
        charGap = hintPaint.measureText(AppContext.getApplication().getString(
                R.string.sbc_case));
        this.inputController = ServiceLocator.get(IInputCore.class)
                .getInputController();
        this.keymapPanel = ServiceLocator.get(IPanel.class)
                .getKeymapViewManager().getTouchableView();

    }

    /**
     * Overrides draw rather than onDraw, so no View background or child drawing runs; an empty row
     * draws nothing at all, while the hint path always calls drawHint.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (showingChars) {
            if (keyCount > 0) {
                drawChars(canvas);
            }
            return;
        } else {
            drawHint(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A touch outside the window clears the hint text and markers, then hides the popup.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hidePopup(true);
        }

        // Returns false so touches are never consumed by this view.
        return false;
    }

    /**
     * Both branches reach dismissWith(true, ...), because dismiss always forces, so the renderer
     * is dismissed either way. The flag only decides whether hintStr and keyChars survive: the
     * first run after init() keeps them, and later runs clear them.
     */
    @Override
    public final void run() {
        if (!forceCloseAfterDelay) {
            forceCloseAfterDelay = true;
            dismiss(false);
        } else {
            dismiss(true);
        }
    }

    /**
     * 重置处理符号表窗口
     */
    private void resetPopup() {
        // When the keymap panel can update the existing window for the current mode, that window
        // is kept; otherwise any showing window is closed and a new one is built around this view.
        useAltPopup = inputController.isAltPopupEnabled();
        if (keymapPanel.updatePopup(popupWindow, useAltPopup)) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The view must leave its old parent before a new window can host it, since an Android
        // view can have only one parent.
        detachFromParent();
        if (useAltPopup) {
            popupWindow = new KeymapPopup(this, ServiceLocator.get(
                    IPanel.class).getKeymapViewManager());
        } else {
            popupWindow = new OverlayWindow(createPopupWindow(this));
        }
    }

    private void detachFromParent() {
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * Wraps this view in an overlay window with no animation, no background drawable and touch
     * disabled.
     */
    private AnchorPopupWindow createPopupWindow(View anchor) {
        AnchorPopupWindow popup = new AnchorPopupWindow(anchor);
        popup.setOverlayMode(true);
        popup.setAnimationStyle(0);// 不要动画
        popup.setBackgroundDrawable(null);
        popup.setTouchable(false);
        return popup;
    }

    public void init() {
        // Picks up a typeface change made since construction; setTypeface is called only when the
        // typeface differs.
        Typeface tf = FontUtils.getCurrentTypeface();
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
        }

        keyboardData = AppContext.iconInfo;
        hasHintConfig = false;
        ItemRef hintItem = null;
        // The primary hint item decides hasHintConfig; both hint items are fetched from the fixed
        // indices in the render context.
        if (keyboardData != null && keyboardData.renderContext != null) {
            hintItem = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.primaryHintIndex);
        }
        if (hintItem != null) {
            this.hasHintConfig = true;
            primaryHint = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.primaryHintIndex);
            secondaryHint = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.secondaryHintIndex);
        }

        nightMode = false;
        // Every link in the chain is null-checked because nightMode reads the composing state of
        // the current panel.
        if (AppContext.imeService != null
                && AppContext.imeService.softKeyboardView != null
                && AppContext.imeService.softKeyboardView.currentPanel != null
                && KeyMapSkin.defaultStyle != null) {
            nightMode = AppContext.imeService.softKeyboardView.currentPanel.isComposing()
                    && KeyMapSkin.defaultStyle.hasFlag(3145760);
        }

        if (nightMode) {
            backgroundColor = KeyMapSkin.defaultStyle.backgroundColor;
            // The style background is converted again when the global night setting is on.
            if (ImeSettings.nightMode) {
                backgroundColor = GraphicsLibrary
                        .changeToNightMode(backgroundColor);
            }
        }

        forceCloseAfterDelay = false;

        // A renderer is created only outside nightMode and only with a render context; if
        // keyboardData is null, any earlier renderer stays in place.
        if (!nightMode) {
            if (keyboardData != null && keyboardData.renderContext != null) {
                skinRenderer = HintRenderer.create(keyboardData.renderContext,
                        createCallback(), textPaint);
            }
        } else {
            skinRenderer = null;
        }
        isListMode = false;
    }

    /**
     * Runs only when the skin has no fixed hint items. It then picks the hint pair for touched-key
     * indices 0–4 from primaryIndices and secondaryIndices, and any other index leaves both hints
     * null. It needs a non-null keyboardData.renderContext, and secondaryIndices must be as long
     * as primaryIndices.
     */
    private final void selectHintKey() {
        if (hasHintConfig) {
            return;
        }
        secondaryHint = null;
        primaryHint = null;

        switch (KeyboardPanel.touchKeyState.index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (keyboardData.renderContext.primaryIndices != null) {
                    primaryHint = keyboardData.renderContext
                            .getItem(keyboardData.renderContext.primaryIndices[KeyboardPanel.touchKeyState.index]);
                    secondaryHint = keyboardData.renderContext
                            .getItem(keyboardData.renderContext.secondaryIndices[KeyboardPanel.touchKeyState.index]);
                    if (primaryHint != null) {
                        computeHintLayout();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Merges the primary and secondary hint boxes into one area whose top is the higher of the two
     * tops. For example, a primary at origin y 100 with height 40 (top 60) and a secondary at y 50
     * with height 30 (top 20) give minTop 20. The area height is then 80 (hintTop), the bottom
     * 100, hintRect spans 40 to 80, and hintOffsetY is 0.
     */
    private void computeHintLayout() {
        ColorEntry textColorDrawable = (primaryHint.styleRef == null ? null
                : primaryHint.styleRef.resolve());
        if (textColorDrawable == null) {
            // A zero size suppresses hint text; the previous hintTextColor is kept.
            hintTextSize = 0;
        } else {
            hintTextSize = textColorDrawable.textSize;
            hintTextColor = textColorDrawable.color;
        }
        hintRect = new Rect();
        hintPadding = primaryHint.padding;
        hintRect.right = (int) primaryHint.size[0];
        int first = (int) primaryHint.size[1];
        hintWidth = (int) primaryHint.size[0];
        hintX = primaryHint.origin[0];
        final int hintY = primaryHint.origin[1];
        final int firstTop = hintY - first;

        int second = 0;
        int secondY;
        int secondTop;
        if (secondaryHint != null) {
            hintOffsetX = secondaryHint.origin[0] - hintX;
            second = (int) secondaryHint.size[1];
            secondY = secondaryHint.origin[1];
            secondTop = secondY - second;
        } else {
            // With no secondary hint, its top and origin collapse onto the primary origin, so the
            // primary alone decides the area.
            secondY = hintY;
            secondTop = secondY;
        }
        int minTop;
        if (secondTop < firstTop) {
            minTop = secondTop;
        } else {
            minTop = firstTop;
        }
        // The lower origin becomes the area bottom, and its distance from minTop becomes the area
        // height.
        if (secondY > hintY) {
            hintTop = secondY - minTop;
            hintBottom = secondY;
        } else {
            hintTop = hintY - minTop;
            hintBottom = hintY;
        }
        hintRect.top = firstTop - minTop;
        hintRect.bottom = hintRect.top + first;
        if (second > 0) {
            hintOffsetY = secondTop - minTop;
        }
    }

    /**
     * Merges the character-row item and the more-keys item the same way as computeHintLayout, and
     * sets text style, key size and padding. For example, a row at y 200 with height 120 (top 80)
     * and more-keys at y 90 with height 60 (top 30) give minTop 30. That yields moreKeysTop 170,
     * moreKeysBottom 200, charRect 50 to 170 and charTextY 0. Without a row item, nothing changes.
     */
    private void computeCharLayout() {
        ItemRef renderItem = null;
        if ((keyboardData != null) && (keyboardData.renderContext != null)) {
            renderItem = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.charsIndex);
        }
        if (renderItem != null) {
            // In the tiny voice float state the style is ignored in favor of a fixed 23 dip size
            // and the default colors.
            if (AppContext.imeService.getCurentState() == AppContext.imeService
                    .getTinyVoiceFloatCandState()) {
                keyTextSize = DensityUtils.dip2px(AppContext.getApplication(), 23.0F);
                normalKeyColor = -1578258;
                selectedKeyColor = -14517505;
            } else {
                ColorEntry temp = (renderItem.styleRef == null ? null
                        : renderItem.styleRef.resolve());
                if (temp == null) {
                    keyTextSize = 0;
                } else {
                    keyTextSize = temp.textSize;
                    normalKeyColor = temp.color;
                    selectedKeyColor = temp.highlightColor;
                }
            }
            // Compact mode, unless the layout flag is on, fits twelve keys across the display
            // instead of ten; for example, 1080 px gives 90 px rather than 108 px.
            if (isCompactMode() && (!AppContext.isLayoutFlagOn())) {
                keyWidth = AppContext.displayWidth / 12;
            } else {
                keyWidth = AppContext.displayWidth / 10;
            }
            charPadding = renderItem.padding;
            //针对含悬浮球的游戏半屏有些微差别
            if (AppContext.imeService != null
                    && AppContext.imeService.getCurentState() == AppContext.imeService
                    .getGameFloatCandState()) {
                charPadding = new int[4];
                charPadding[0] = 35;
                charPadding[1] = renderItem.padding[1];
                charPadding[2] = 35;
                charPadding[3] = renderItem.padding[3];
            }
            charRect = new Rect();
            int first = (int) renderItem.size[1];
            if (AppContext.imeService != null
                    && AppContext.imeService.getCurentState() == AppContext.imeService
                    .getTinyVoiceFloatCandState()) {
                // In the tiny voice state the row height is 108/248 of the display height; for
                // example, 2480 px gives 1080 px.
                first = AppContext.displayHeight * 108 / 248;
            }
            // The key height is the row height minus the top and bottom padding.
            keyHeight = first - charPadding[1] - charPadding[3];
            final int cipherY = renderItem.origin[1];
            final int firstTop = cipherY - first;

            final ItemRef moreKeys = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.moreKeysIndex);
            int second;
            int moreKeysY;
            int secondTop;
            if (moreKeys != null) {
                second = (int) moreKeys.size[1];
                moreKeysY = moreKeys.origin[1];
                secondTop = moreKeysY - second;
            } else {
                moreKeysY = cipherY;
                secondTop = moreKeysY;
                second = 0;
            }
            //top取两者中较小的
            int minTop;
            if (secondTop < firstTop) {
                minTop = secondTop;
            } else {
                minTop = firstTop;
            }
            if (moreKeysY > cipherY) {
                moreKeysTop = moreKeysY - minTop;
                moreKeysBottom = moreKeysY;
            } else {
                moreKeysTop = cipherY - minTop;
                moreKeysBottom = cipherY;
            }
            charRect.top = firstTop - minTop;
            charRect.bottom = charRect.top + first;
            // The tiny voice row is pinned to the top of the window with the same fixed height.
            if (AppContext.imeService.getCurentState() == AppContext.imeService
                    .getTinyVoiceFloatCandState()) {
                charRect.top = 0;
                charRect.bottom = AppContext.displayHeight * 108 / 248;
            }
            if (second > 0) {
                charTextY = secondTop - minTop;
                // With the setting enabled, the more-keys background is moved to just above the
                // row bottom, by 3, 6 or 7 px depending on screen density.
                if (ConfigHolder.getSettings().isEnabled()) {
                    int addY = 3;
                    if (AppContext.density > 1.5) {
                        addY = 7;
                    } else if (AppContext.density > 1.0f) {
                        addY = 6;
                    }
                    charTextY = charRect.bottom - addY;
                }
            }
        }
    }

    public final void setHintStr(String str) {
        // The window is reset first so that a change of popup mode takes effect before layout; the
        // hint state is cleared here, but the hint fields themselves are filled later.
        resetPopup();
        showingChars = false;
        if (keyboardData != null) {
            selectHintKey();
        }
        if (str != null) {
            // Needed even after selectHintKey, which returns early when the skin provides fixed
            // hints and so computes no layout in that case.
            if (primaryHint != null) {
                computeHintLayout();
            }
            hintStr = str;
            if (hintTextSize > 0) {
                textPaint.setTextSize(hintTextSize);
                //取出气泡文字的宽度
                int textWidth = (int) textPaint.measureText(hintStr);
                // For example, a 60 px skin bubble with 8 px side padding and 70 px of text needs
                // 86 px, so the popup grows to 86 px; text of 40 px (56 px padded) keeps 60 px.
                int paddedWidth = hintPadding[0] + textWidth + hintPadding[2];
                //如果气泡的宽度小于文字宽度，则根据文字计算气泡宽度，否则以气泡本身的宽度为准
                if (paddedWidth > hintWidth) {
                    popupWidth = textWidth + hintPadding[0] + hintPadding[2];
                } else {
                    popupWidth = hintWidth;
                }
            }
            popupHeight = hintTop;
            if (popupWindow.isShowing()) {
                popupWindow.update(0, 0);
            }
        }
        // Runs even for a null string, so popupX and popupY always follow the latest hint layout.
        popupX = hintX;
        popupY = hintBottom;
    }

    public final void setIntlBarChars(KeyboardExt aKeyboard) {
        // An empty or missing key list only switches to hint mode; the window is not reset.
        if ((aKeyboard == null) || (aKeyboard.mSortedKeys == null)
                || (aKeyboard.mSortedKeys.size() == 0)) {
            showingChars = false;
            return;
        }
        resetPopup();
        computeCharLayout();
        showingChars = true;
        isListMode = false;
        keyboard = aKeyboard;
        keyCount = keyboard.mSortedKeys.size();
        String[] labels = new String[keyCount];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = keyboard.mSortedKeys.get(i).mLabel;
        }
        // 布局后的键宽, 结束时恢复
        int keySize = keyWidth;
        // For example, 5 keys of 108 px plus 20 px padding on each side give 580 px. If that
        // exceeds the screen, every key is narrowed to share the screen width minus the padding,
        // and the layout flag can narrow it further to the layout area.
        int popupWidth = (keyCount * keyWidth) + charPadding[0]
                + charPadding[2];
        int alignment = 0;
        if (popupWidth > AppContext.screenWidth) {
            keyWidth = (AppContext.screenWidth - charPadding[0] - charPadding[2])
                    / keyCount;
            popupWidth = AppContext.screenWidth;
        }
        if (AppContext.isLayoutFlagOn()) {
            if (popupWidth > AppContext.layoutRight - AppContext.layoutLeft) {
                keyWidth = (AppContext.layoutRight - AppContext.layoutLeft
                        - charPadding[0] - charPadding[2])
                        / keyCount;
                popupWidth = AppContext.layoutRight - AppContext.layoutLeft;
            }
        }

        popupY = moreKeysBottom;
        popupHeight = moreKeysTop;
        int center = AppContext.cachedRect.centerX();
        int half = popupWidth >> 1;
        int left = 0;
        keyLabels = new String[keyCount];

        // Centers the row on the touched key and clamps it to the display. For example, a center
        // of 1000 and a half-width of 290 overflow a 1080 px display, so the row starts at 500,
        // and alignment 1 selects the last key.
        left = center - half;
        if (left < 0) {
            left = 0;
            alignment = -1;
        } else if (center + half > AppContext.displayWidth) {
            left = AppContext.displayWidth - popupWidth;
            alignment = 1;
        }

        charRect.left = left;
        charRect.right = left + popupWidth;

        final int centerX = AppContext.cachedRect.centerX();

        keyRects = new Rect[keyCount];
        int x = charRect.left + charPadding[0];
        int y = charPadding[1];
        int x2 = x + keyWidth;
        int y2 = y + keyHeight;
        // Keys are laid out edge to edge from the left padding, all at the same top and height.
        for (int i = 0; i < keyCount; i++) {
            keyRects[i] = new Rect(x, y, x2, y2);
            x += keyWidth;
            x2 += keyWidth;
        }
        selectedIndex = -1;
        switch (alignment) {
            case -1:
                selectedIndex = 0;
                break;
            case 1:
                selectedIndex = keyCount - 1;
                break;
            default:
                // Subtraction binds before the shift, so this is (keyCount - 1) / 2: index 2 for 5
                // keys and index 1 for 4 keys.
                selectedIndex = keyCount - 1 >> 1;
                break;
        }
        updateScrollBounds(AppContext.cachedRect.centerX());
        // In compact mode the alignment choice stands; otherwise the key under the touch center is
        // selected.
        if (!isCompactMode()) {
            selectAtX(centerX);
        }
        for (int i = 0; i < keyCount; i++) {
            keyLabels[i] = labels[i];
        }
        // Records how much the keys were squeezed before the nominal width is restored for the
        // next layout; the rectangles keep the squeezed width.
        keyScale = keyWidth * 1.0F / keySize;
        keyWidth = keySize;
    }

    public final KeyExt getChosenMoreKey() {
        // Returns null when no keyboard has been set or the index is past the sorted keys.
        if ((keyboard != null) && (selectedIndex < keyboard.mSortedKeys.size())) {
            return keyboard.mSortedKeys.get(selectedIndex);
        }
        return null;
    }

    public final void showChoices(String[] choices, int cursor) {// cursor 起始1
        // Reset happens before the empty check, so even an empty call replaces the window. This
        // method does not call computeCharLayout, so charPadding, keyHeight and charRect come from
        // an earlier row layout.
        resetPopup();
        if ((choices == null) || (choices.length == 0)) {
            showingChars = false;
            return;
        }
        showingChars = true;

        keyCount = choices.length;

        isListMode = true;
        int popupWidth = charPadding[0] + charPadding[2];
        textPaint.setTextSize(keyTextSize);
        // Entries are measured at the key text size, and a two-space width separates neighbors.
        spaceWidth = (int) textPaint.measureText("  "); // 两个空格

        // For example, widths 20, 10 and 20 with an 8 px gap give 66 px plus padding.
        for (int i = 0; i < choices.length; i++) {// 求totalWidth
            popupWidth += (int) textPaint.measureText(choices[i]);
            if (i < (choices.length - 1)) {
                popupWidth += spaceWidth;
            }
        }
        popupY = moreKeysBottom;
        popupHeight = moreKeysTop;
        // cursor counts from 1 and must lie in 1..length, because choices[cursor - 1] is measured
        // next.
        selectedIndex = cursor - 1;// 从1到n
        keyLabels = choices.clone();
        int center = AppContext.cachedRect.centerX();
        // Shifts the row left so that the selected entry's center lands on the touch center. For
        // example, with cursor 2 the shift is half its width plus the first entry's width and one
        // gap, then the left padding. The result is clamped at 0, and the right edge at the
        // display width.
        int half = (int) textPaint.measureText(choices[selectedIndex]) >> 1;
        // 中心对选中的字
        charRect.left = center - half;
        for (int i = 0; i < selectedIndex; i++) {
            charRect.left -= textPaint.measureText(choices[i]) + spaceWidth;
        }
        charRect.left -= charPadding[0];
        if (charRect.left < 0) {
            charRect.left = 0;
        }
        charRect.right = charRect.left + popupWidth;
        if (charRect.right > AppContext.displayWidth) {
            charRect.right = AppContext.displayWidth;
        }

        keyRects = new Rect[keyCount];
        keyRects[0] = new Rect();
        keyRects[0].left = charRect.left + charPadding[0];
        keyRects[0].right = keyRects[0].left
                + (int) textPaint.measureText(keyLabels[0]);
        keyRects[0].top = charPadding[1];
        keyRects[0].bottom = keyRects[0].top + keyHeight;
        // Each entry starts one gap after the previous one ends; widths come from the measured
        // text, not from keyWidth.
        for (int i = 1; i < choices.length; i++) {
            keyRects[i] = new Rect();
            keyRects[i].left = keyRects[i - 1].right + spaceWidth;
            keyRects[i].right = keyRects[i].left
                    + (int) textPaint.measureText(keyLabels[i]);
            keyRects[i].top = charPadding[1];
            keyRects[i].bottom = keyRects[i].top + keyHeight;
        }
        // In list mode the bounds come from the row edges, so the x argument is not used.
        updateScrollBounds(0);
        if (cursor <= 0 && cursor > choices.length) {
            selectAtX(AppContext.cachedRect.centerX());
        }
    }

    public final void setChars(char[] chars, char[] keyChars, int selectKey,
                               boolean compact) {// selectKey 起始1
        // Re-lays out the row from scratch, so keyWidth and padding start from the skin values
        // even after an earlier squeeze.
        resetPopup();
        if (chars == null) {
            showingChars = false;
            return;
        }

        computeCharLayout();

        showingChars = true;
        isListMode = true;
        // In compact mode chars is a packed array: slots 0–4, 5–9 and 10–14 are read as three
        // groups of up to five entries, and slots 15–18 supply the counts and offsets used to
        // place them.
        if (compact) {
            keyCount = chars[15] + chars[17];
        } else {
            keyCount = chars.length;
        }

        // Counts the keys that will carry a width mark and need charGap of extra room, taken from
        // positive marker chars or from labels that have a half-width or full-width mark.
        int distKeyCount = 0;
        if (useIndexChars) {
            if (keyChars != null) {
                for (char c : keyChars) {
                    if (c > 0) {
                        distKeyCount++;
                    }
                }
            }
        } else {
            for (int i = 0; i < chars.length; i++) {
                if ((chars[i] != 0)
                        && (getHalfWidthLabel(String.valueOf(chars[i])) != null)) {
                    distKeyCount++;
                }
            }
        }
        int popupWidth = (int) ((keyCount * keyWidth) + charGap
                * distKeyCount);

        // The tiny voice state spans the whole display and divides it evenly across the keys,
        // inside the nine-patch padding.
        if (AppContext.imeService.getCurentState() == AppContext.imeService
                .getTinyVoiceFloatCandState()) {
            popupWidth = AppContext.displayWidth;
            keyWidth = (popupWidth - FloatCandUtil.getNinePatchPadding().left - FloatCandUtil
                    .getNinePatchPadding().right)
                    / keyCount;
        } else {
            popupWidth = popupWidth + charPadding[0] + charPadding[2];
        }
        if (distKeyCount > 0) {
            popupWidth = (int) (popupWidth + PixelUtil.toDIPFromPixel(10.0F));
        }

        // On overflow the keys are narrowed so that padding, marks and keys fit the display; the
        // keyCount check avoids dividing by zero when the packed counts sum to zero.
        if (popupWidth > AppContext.displayWidth) {
            if (keyCount != 0) {
                keyWidth = (int) (AppContext.displayWidth
                        - (charPadding[0] + charPadding[2])
                        - (distKeyCount * (charGap)))
                        / keyCount;
            }
            popupWidth = AppContext.displayWidth;
        }
        popupY = moreKeysBottom;
        popupHeight = moreKeysTop;
        int center = AppContext.cachedRect.centerX();
        int half = popupWidth >> 1;
        keyLabels = new String[keyCount];

        if (keyChars != null) {
            this.keyChars = new char[keyCount];
        }
        int left;
        int alignment;
        // compact 模式下各组字符的写入位置
        int firstPos = 0;
        int lastPos = 0;
        int letterPos = 0;
        int shiftedPos = 0;
        // A 1-based selectKey anchors the row so the selected slot starts at the touch center. For
        // example, center 540, key width 108, selectKey 3 and padding 20 give left 304, which is
        // then clamped to the display.
        if ((selectKey > 0) && (selectKey <= chars.length)) {
            left = center - keyWidth * (selectKey - 1) - charPadding[0];
            alignment = 2;
            if (left < 0) {
                left = 0;
            } else if (left + popupWidth > AppContext.displayWidth) {
                left = AppContext.displayWidth - popupWidth;
            }
        } else {
            // Without a valid selectKey the row is centered and clamped. In compact mode each
            // alignment branch sets the start index from which each packed group is written into
            // keyLabels.
            left = center - half;
            if (left < 0) {
                left = 0;
                alignment = -1;
                if (compact) {
                    lastPos = chars[16];
                    shiftedPos = chars[18] + chars[16];
                    letterPos = chars[17] + shiftedPos;
                }
            } else if (center + half > AppContext.displayWidth) {
                left = AppContext.displayWidth - popupWidth;
                alignment = 1;
                if (compact) {
                    lastPos = chars[17] + chars[17];
                    firstPos = chars[18] + lastPos;
                    letterPos = chars[17];
                }
            } else {
                alignment = 0;
                if (compact) {
                    lastPos = chars[16] + chars[17];
                    letterPos = chars[18] + lastPos;
                    firstPos = chars[17];
                }
            }
        }

        charRect.left = left;
        charRect.right = charRect.left + popupWidth;

        int centerX = AppContext.cachedRect.centerX();

        selectedIndex = -1;
        boolean selectByCenter;
        // In compact mode the packed counts choose the selection: the start of the first group,
        // the middle key, or the start of the last group; only the middle case follows the touch
        // center.
        if (compact) {
            if (chars[16] > '\0') {
                // Reads firstPos before the write loop advances it, so this is the first group's
                // start index.
                selectedIndex = firstPos;
                selectByCenter = false;
            } else if (chars[18] <= '\0') {
                selectedIndex = keyCount - 1 >> 1;
                selectByCenter = true;
            } else {
                selectedIndex = lastPos;
                selectByCenter = false;
            }
        } else {
            switch (alignment) {
                case 2:
                    selectedIndex = selectKey - 1;
                    selectByCenter = false;
                    break;
                case -1:
                    selectedIndex = 0;
                    selectByCenter = true;
                    break;
                case 1:
                    selectedIndex = keyCount - 1;
                    selectByCenter = true;
                    break;
                default:
                    selectedIndex = keyCount - 1 >> 1;
                    selectByCenter = true;
                    break;
            }
        }
        // Writes each non-zero entry at its group's running index, which advances only on a write.
        // A letter produces two labels: itself, and the letter minus 32, which is the uppercase
        // form for an ASCII lowercase letter.
        if (compact) {
            for (int i = 0; i < 5; i++) {
                if (chars[i] != '\0') {
                    keyLabels[firstPos++] = String.valueOf(chars[i]);
                }

                int letter = chars[i + 5];
                if (letter != 0) {
                    keyLabels[letterPos++] = String.valueOf((char) letter);
                    keyLabels[shiftedPos++] = String
                            .valueOf((char) (letter - 32));
                }

                if (chars[i + 10] != '\0') {
                    keyLabels[lastPos++] = String.valueOf(chars[i + 10]);
                }
            }
        } else {
            // Non-compact mode copies chars one to one and copies marker chars only where both
            // arrays have an entry.
            for (int i = 0; i < keyCount; i++) {
                char c = chars[i];
                keyLabels[i] = String.valueOf(c);
                if ((keyChars != null) && (i < keyChars.length)) {
                    this.keyChars[i] = keyChars[i];// 填充index
                }
            }
        }

        keyRects = new Rect[keyCount];
        int x = charRect.left + charPadding[0];
        int y = charPadding[1];
        int x2 = x + keyWidth;
        int y2 = y + keyHeight;
        // 上一个键的结果在无法判断时沿用
        boolean hasCorrectChar = false;
        for (int i = 0; i < keyCount; i++) {
            keyRects[i] = new Rect(x, y, x2, y2);
            // In compact mode a single-character label equal to the hint text takes the selection,
            // and center selection is turned off.
            if (isCompactMode()) {
                // 半全角符号
                if (keyLabels[i].length() == 1) {
                    if (hintStr != null && keyLabels[i].equals(hintStr)) {
                        selectedIndex = i;
                    }
                }
                // When i runs past the marker array, hasCorrectChar keeps the previous key's
                // value; outside compact mode it stays false.
                if (useIndexChars) {
                    if ((this.keyChars != null) && (i < this.keyChars.length)) {
                        hasCorrectChar = (this.keyChars[i] > '\0');
                    }
                } else {
                    hasCorrectChar = (getHalfWidthLabel(keyLabels[i]) != null);
                }
                selectByCenter = false;
            }

            // 带半全角标记的键需要加宽
            if (hasCorrectChar) {
                keyRects[i].right = (int) (keyRects[i].right + charGap);
                x = (int) (x + (keyWidth + charGap));
                x2 = (int) (x2 + (keyWidth + charGap));
            } else {
                x += keyWidth;
                x2 += keyWidth;
            }
        }
        updateScrollBounds(AppContext.cachedRect.centerX());
        if (selectByCenter) {
            selectAtX(centerX);
        }
    }

    /**
     * Returns the chosen character, or null if nothing is chosen.
     */
    public final String getChosenStr() {
        // Slots a compact layout never wrote hold null, so this can return null even for an index
        // in range.
        if ((selectedIndex >= 0) && (selectedIndex < keyCount)) {
            return keyLabels[selectedIndex];
        } else {
            return null;
        }
    }

    public final void showAt(View anchor, int x, int anchorY) {
        // Gives up when the anchor is not attached to a window or not visible on screen.
        try {
            if ((anchor == null) || (anchor.getWindowToken() == null)
                    || (!anchor.isShown())) {
                return;
            }

            // popupY is the content bottom and popupHeight its height, so this is the top. For
            // example, anchor 500, offset 0, bottom 200 and height 170 give 530.
            int y = anchorY + (AppContext.popupOffsetY + popupY - popupHeight);

            // 窗口可能从当前屏幕外出现
            if (popupWidth + x <= AppContext.screenWidth) {

                if (x < 0) {
                    x = 0;
                }
            } else {
                x = AppContext.screenWidth - popupWidth;
            }

            if (AppContext.imeService.getCurentState() == AppContext.imeService
                    .getTinyVoiceFloatCandState()) {
                y = 0;
            }

            if (useAltPopup) {
                showPopupWindow(anchor, x, y);
            } else {
                updatePopupWindow(anchor, x, y);
            }
        } catch (Exception e) {
            hidePopup(true);
        }
    }

    /**
     * Shows one window the width of the display and the height of the screen, raised by the
     * keyboard's top offset, then moves all content by the anchor offset inside it. The offsets
     * add to the rectangles, so every call must follow a layout call that rebuilt them.
     */
    private void showPopupWindow(View anchor, int x, int y) {
        final int width = AppContext.displayWidth;
        final int height = AppContext.screenHeight;
        final int keyboardTop = -AppContext.getKeyboardTopY();
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, 0, 0, keyboardTop);
        }
        popupWindow.update(0, keyboardTop, width, height);
        popupX = popupX + x;
        popupY = popupY + (y - keyboardTop);
        if (showingChars) {
            charRect.offset(x, y - keyboardTop);
            if (keyRects != null) {
                for (int i = 0, len = keyRects.length; i < len; i++) {
                    if (keyRects[i] != null) {
                        keyRects[i].offset(x, y - keyboardTop);
                    }
                }
            }
            charTextY = charTextY + (y - keyboardTop);
        } else {
            hintRect.offset(x, y - keyboardTop);
            hintOffsetX = hintOffsetX + x;
            hintOffsetY = hintOffsetY + (y - keyboardTop);
        }
        // Lets the renderer re-measure its frame against the moved content.
        if (skinRenderer != null) {
            skinRenderer.onLayoutChanged(showingChars ? charRect : hintRect,
                    showingChars);
        }
        invalidate();
    }

    /**
     * Sizes the window to the content at (x, y). When a renderer enlarges or moves tempRect,
     * popupX and popupY absorb the shift so the content keeps its place on screen; for example,
     * moving the left edge from 100 to 90 adds 10 to popupX.
     */
    private void updatePopupWindow(View anchor, int x, int y) {
        tempRect.set(x, y, x + popupWidth, y + popupHeight);
        final Rect charsRect = showingChars ? charRect : hintRect;
        if (skinRenderer != null) {
            skinRenderer.updateLayout(tempRect, charsRect, showingChars);
            popupWidth = tempRect.width();
            popupHeight = tempRect.height();
            popupX = popupX + x - tempRect.left;
            popupY = popupY + y - tempRect.top;
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, 0, tempRect.left, tempRect.top);
        }
        popupWindow.update(tempRect.left, tempRect.top, popupWidth, popupHeight);
        postInvalidate(0, 0, popupWidth, popupHeight);
    }

    /**
     * Dismiss the previously drawn modifiers if any.
     */
    private final void hidePopup(boolean clearCharacter) {
        // Clearing happens before the window check, so the text and markers are dropped even when
        // no window is showing. Failures during dismissal are ignored.
        try {
            if (clearCharacter) {
                hintStr = null;
                keyChars = null;
            }
            if ((popupWindow != null) && (popupWindow.isShowing())) {
                popupWindow.update(0, 0);
                popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Left of the band selects index 0 and right of it the last index, and both re-anchor the band
     * at x. In list mode the first rectangle within half a gap of x wins, and index 0 is used when
     * none matches. Otherwise the band is cut into equal slices: for bounds 100–640 and 5 keys,
     * each slice is 108 px, so x 350 gives (350 − 100) / 108 = 2.
     */
    public final void selectAtX(int x) {
        int newIndex = 0;

        if (x <= scrollBounds.left) {
            updateScrollBounds(x);

        } else if (x >= scrollBounds.right) {
            newIndex = keyCount - 1;

            updateScrollBounds(x);
        } else if (isListMode) {// 查出当前所在的key
            if (keyRects != null) {
                int space = spaceWidth >> 1;
                for (int i = 0; i < keyRects.length; i++) {
                    if ((x >= keyRects[i].left - space)
                            && (x <= keyRects[i].right + space)) {
                        newIndex = i;

                        break;
                    }
                }
            }
        } else {
            newIndex = (x - scrollBounds.left) / (scrollBounds.width() / keyCount);
        }

        // A redraw is posted only when the selection actually changes.
        if (newIndex == selectedIndex) {
            return;
        }

        selectedIndex = newIndex;
        postInvalidate();
    }

    private final void drawHint(Canvas canvas) {
        // When the renderer reports that it drew the hint, the default painting is skipped.
        if (skinRenderer != null && skinRenderer.onDrawHint(canvas)) {
            return;
        }
        drawHintText(canvas, textPaint, hintRect);
    }

    /**
     * Draws the primary bubble, then the secondary bubble, then the text; nothing is drawn without
     * both text and a non-zero size. The renderer may pass an area other than hintRect.
     */
    private final void drawHintText(Canvas canvas, Paint paint, Rect area) {
        if ((hintStr != null) && (hintTextSize != 0)) {
            if (primaryHint != null) {
                final ColorEntry csd = primaryHint.drawableRef == null ? null
                        : primaryHint.drawableRef.resolve();
                if (csd != null) {
                    tempRect.set(area);

                    if (nightMode) {
                        drawHintBackground(canvas, paint, tempRect);
                    } else {
                        csd.draw(canvas, paint, tempRect, FacadeState.NORMAL,
                                (byte) 0);
                    }
                }
            }

            if ((secondaryHint != null) && !nightMode) {
                final ColorEntry csd = secondaryHint.drawableRef == null ? null
                        : secondaryHint.drawableRef.resolve();
                if (csd != null) {
                    // Centers the secondary bubble horizontally within the current tempRect,
                    // shifted by hintOffsetX, at hintOffsetY.
                    tempRect.left = hintOffsetX + (tempRect.width() >> 1)
                            - ((int) secondaryHint.size[0] >> 1);
                    tempRect.right = tempRect.left + (int) secondaryHint.size[0];
                    tempRect.top = hintOffsetY;
                    tempRect.bottom = tempRect.top + (int) secondaryHint.size[1];

                    csd.draw(canvas, paint, tempRect, FacadeState.NORMAL,
                            (byte) 0);
                }
            }

            int textSize = hintTextSize;
            if (DictionaryUtils.isTibetan(ComponentRegistry.getInstance()
                    .getCurrentSubtype())) {
                // The Tibetan subtype draws hint text at 60 % size.
                textSize = (int) (textSize * 0.6);
            }
            paint.setTextSize(textSize);
            // tempRect holds whichever rectangle was drawn last above, so the text is centered on
            // the secondary bubble when one was drawn; padding trims it vertically.
            tempRect.top += hintPadding[1];
            tempRect.bottom -= hintPadding[3];
            if (nightMode) {
                paint.setColor(KeyMapSkin.defaultStyle.textColor);
            } else {
                paint.setColor(hintTextColor);
            }

            // Approximates the baseline as the vertical center plus half the text size, minus the
            // global pixel offset; for example, center 40 and size 30 give 55 minus the offset.
            int y = tempRect.centerY() + (textSize >> 1)
                    - AppContext.pixelOffset;

            int offsetX = 0;
            // Single characters get a horizontal adjustment from FontManager based on size and
            // glyph.
            if (hintStr.length() == 1) {
                offsetX = FontManager.getCharWidth(textSize, hintStr.charAt(0));
            }
            canvas.drawText(hintStr, tempRect.centerX() + offsetX, y, paint);
        }
    }

    private final void drawHintBackground(Canvas canvas, Paint paint, Rect area) {
        // Fills, then strokes, a rounded rectangle with a corner radius of half paddingDp; the
        // style is restored to FILL afterward because the paint is shared with the text drawing.
        int radius = AppContext.paddingDp >> 1;
        RectF r = new RectF(area);

        // draw background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(r, radius, radius, paint);

        // draw border
        paint.setColor(KeyMapSkin.defaultStyle.dividerColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(r, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
    }

    private final void drawChars(Canvas canvas) {
        // The renderer may draw the whole row itself; otherwise the default painter uses charRect.
        if (skinRenderer != null && skinRenderer.onDrawChars(canvas)) {
            return;
        }
        drawCharsContent(canvas, textPaint, charRect);
    }

    private final void drawCharsContent(Canvas canvas, Paint paint, Rect area) {
        // A single empty or null label aborts the whole row, not just that key.
        if ((keyTextSize == 0) || ArrayUtils.isEmpty(keyLabels)) {
            return;
        }
        for (int i = 0; i < keyLabels.length; i++) {
            if (TextUtils.isEmpty(keyLabels[i])) {
                return;
            }
        }
        ItemRef renderItem = keyboardData.renderContext
                .getItem(keyboardData.renderContext.charsIndex);

        // The tiny voice state paints the nine-patch across the top strip instead of the skin
        // drawable.
        if (AppContext.imeService.getCurentState() == AppContext.imeService
                .getTinyVoiceFloatCandState()) {
            tempRect.set(0, 0, AppContext.displayWidth, AppContext.displayHeight
                    * 108 / 248);
            keyBackground.draw(canvas, tempRect);
        } else {
            if (renderItem != null) {
                final ColorEntry csd = renderItem.drawableRef == null ? null
                        : renderItem.drawableRef.resolve();
                if (csd != null) {
                    tempRect.set(area);
                    if (nightMode) {
                        drawHintBackground(canvas, paint, tempRect);
                    } else {
                        csd.draw(canvas, paint, tempRect, FacadeState.NORMAL,
                                (byte) 0);
                    }
                }
            }
        }

        float scaleX = 1, scaleY = 1;
        int transX = 0, transY = 0;

        // When the renderer passes another area, everything is scaled about charRect's center and
        // moved to the area's center. For example, a 600×170 row drawn into 300×85 scales by 0.5
        // on each axis.
        if ((area != charRect)) {
            scaleX = (float) area.width() / charRect.width();
            scaleY = (float) area.height() / charRect.height();

            int centerX = area.centerX();
            int centerY = area.centerY();

            transX = centerX - charRect.centerX();
            transY = centerY - charRect.centerY();
        }

        if (!nightMode) {
            ItemRef moreKeysRender = keyboardData.renderContext
                    .getItem(keyboardData.renderContext.moreKeysIndex);
            if (moreKeysRender != null) {
                final ColorEntry csd = moreKeysRender.drawableRef == null ? null
                        : moreKeysRender.drawableRef.resolve();
                if (csd != null) {
                    // The more-keys background is centered on the touched key, starting at
                    // charTextY.
                    tempRect.left = AppContext.cachedRect.centerX()
                            - ((int) moreKeysRender.size[0] >> 1);
                    tempRect.right = tempRect.left + (int) moreKeysRender.size[0];
                    tempRect.top = charTextY;
                    tempRect.bottom = tempRect.top + (int) moreKeysRender.size[1];
                    tempRect.offset(transX, transY);
                    csd.draw(canvas, paint, tempRect, FacadeState.NORMAL,
                            (byte) 0);// 画morekeys区域背景
                }

            }
        }

        // The smaller axis scale sets the text size, which is then reduced to 60 % for Tibetan or
        // 80 % in the game float state, or scaled by keyScale otherwise.
        int textSize = scaleX < scaleY ? (int) (keyTextSize * scaleX)
                : (int) (keyTextSize * scaleY);
        if (DictionaryUtils.isTibetan(ComponentRegistry.getInstance()
                .getCurrentSubtype())) {
            textSize = (int) (textSize * 0.6);
        } else if (AppContext.imeService != null
                && AppContext.imeService.getCurentState() == AppContext.imeService
                .getGameFloatCandState()) {
            textSize = (int) (textSize * 0.80);
        } else {
            textSize = (int) (textSize * keyScale);
        }
        paint.setTextSize(textSize);
        // A single baseline from the first key's rectangle serves every key, since all keys share
        // the same top and height.
        int y = keyRects[0].centerY() + (textSize >> 1);
        if (AppContext.imeService != null
                && AppContext.imeService.getCurentState() != AppContext.imeService
                .getTinyVoiceFloatCandState()) {
            y -= AppContext.pixelOffset;
        }
        // The per-key background comes from the icon style entry; the selected key is drawn
        // PRESSED, and nothing is drawn in nightMode or in the tiny voice state.
        final ColorEntry csd = KeyMapSkin.cssLoader
                .getColorEntry(keyboardData.renderContext.iconIndex);
        for (int i = 0; i < keyCount; i++) {
            if ((csd != null) && (!nightMode)) {
                tempRect.set(keyRects[i]);
                // Outside compact mode each key background is inset by the pixel offset on both
                // sides, leaving a gap between neighbors.
                if (!isCompactMode()) {
                    tempRect.left += AppContext.pixelOffset;
                    tempRect.right -= AppContext.pixelOffset;
                }
                if ((area != charRect)) {
                    // 以charRect中心缩放到area
                    tempRect.offset(charRect.centerX() * -1,
                            charRect.centerY() * -1);
                    tempRect.left *= scaleX;
                    tempRect.right *= scaleX;
                    tempRect.top *= scaleY;
                    tempRect.bottom *= scaleY;

                    tempRect.offset(charRect.centerX() + transX,
                            charRect.centerY() + transY);
                }

                if (AppContext.imeService.getCurentState() != AppContext.imeService
                        .getTinyVoiceFloatCandState()) {
                    final FacadeState state = (i == selectedIndex) ? FacadeState.PRESSED
                            : FacadeState.NORMAL;

                    csd.draw(canvas, paint, tempRect, state, (byte) 0);
                }
            }
            int color = 0;
            if (nightMode) {
                color = KeyMapSkin.defaultStyle.textColor;
                if (i != selectedIndex) {
                    // Masking the alpha byte with 0x88 dims unselected keys; an opaque color
                    // becomes alpha 0x88, about 53 %.
                    color &= 0x88ffffff;
                }
            } else {
                color = i == selectedIndex ? selectedKeyColor : normalKeyColor;
            }
            paint.setColor(color);
            if (keyLabels[i] == null) {
                continue;
            }

            int offsetX = 0;
            if (keyLabels[i].length() == 1) {
                offsetX = FontManager.getCharWidth(textSize,
                        keyLabels[i].charAt(0));
            }
            // Scales the key center (plus any glyph adjustment) about charRect's center, then
            // moves it to the target area.
            int x = (int) ((keyRects[i].centerX() + offsetX - charRect
                    .centerX())
                    * scaleX + charRect.centerX()) + transX;

            String label = null;
            if (useIndexChars) {
                label = getDbcLabel(i);
            } else {
                label = getHalfWidthLabel(keyLabels[i]);
            }

            // Draws the width mark at 102/255 alpha (about 40 %) at the key's top-right; the
            // ascent is negative, so yy sits above the key text baseline.
            if ((label != null) && (paint.getTextSize() > 0)) {
                Paint.FontMetrics metrics = paint.getFontMetrics();
                hintPaint.setColor(color);
                hintPaint.setAlpha(102);
                hintPaint.setTextSize(10.0F * AppContext.getFontSize());
                float xx = keyRects[i].right - charGap;
                float yy = y + transY + metrics.ascent
                        + (AppContext.pixelOffset * 3);
                canvas.drawText(label, xx, yy, hintPaint);
            }
            // Raised by getAddValue in the game float state.
            canvas.drawText(keyLabels[i], x, y + transY - getAddValue(), paint);
        }
    }

    /**
     * 游戏悬浮状态下标签文字的上移量
     */
    private int getAddValue() {
        if (AppContext.imeService != null
                && AppContext.imeService.getCurentState() == AppContext.imeService
                .getGameFloatCandState()) {
            return AppContext.pixelOffset * 2;
        }
        return 0;
    }

    private String getDbcLabel(int index) {
        String ret = null;
        if ((keyChars != null) && (keyChars.length > 0)
                && (index < keyChars.length)) {
            // Marker character '1' maps to the half-width label and '2' to the full-width one;
            // anything else, or an index past the array, gives null.
            int ch = keyChars[index] - '0';
            if (ch == 1) {
                ret = AppContext.getApplication().getString(R.string.dbc_case);
            } else if (ch == 2) {
                ret = AppContext.getApplication().getString(R.string.sbc_case);
            }
        }
        return ret;
    }

    /**
     * 半全角标记: 按字节长度区分全角与半角字符
     */
    private String getHalfWidthLabel(String str) {
        String ret = null;
        // A mark is produced only in compact mode, for a single-character label, while a hint is
        // showing.
        if (isCompactMode()) {
            if ((str.length() == 1) && (hintStr != null)) {
                // 数字符号
                if ((hintStr.charAt(0) >= '0') && (hintStr.charAt(0) <= '9')) {
                    return ret;
                }
                // No mark when the hint and the label encode to the same number of bytes, so they
                // are the same width class.
                if (hintStr.getBytes().length == str.getBytes().length) {
                    return ret;
                }
                // In UTF-8, Android's default charset, a 3-byte character such as a full-width
                // comma gets the full-width label and a 1-byte ASCII character the half-width
                // label; for example, a full-width hint with an ASCII "," label gives the
                // half-width label.
                if (str.getBytes().length == (str.length() * 3)) {
                    ret = AppContext.getApplication()
                            .getString(R.string.sbc_case);
                } else if (str.getBytes().length == str.length()) {
                    ret = AppContext.getApplication()
                            .getString(R.string.dbc_case);
                }
            }
        }
        return ret;
    }

    /**
     * True only when the service's flag object exists and is enabled.
     */
    private boolean isCompactMode() {
        return (AppContext.imeService.imeFlags != null)
                && AppContext.imeService.imeFlags.isEnabled();
    }

    /**
     * Requires at least one key rectangle. In list mode the band runs between the padded row
     * edges. Otherwise it is anchored so the selected key's center sits at x: with x 540, index 2
     * and key width 108, left is 540 − 216 − 54 = 270 and right is 810. Either way, left may not
     * fall below the smaller of the first key's left and an eighth of the screen, and right may
     * not exceed the larger of the last key's right and seven eighths of the screen.
     */
    private final void updateScrollBounds(int x) {
        if (scrollBounds == null) {
            scrollBounds = new Rect();
        }

        if (isListMode) {
            scrollBounds.left = charRect.left + charPadding[0];
            scrollBounds.right = charRect.right - charPadding[2];
            int left = keyRects[0].left < (AppContext.screenWidth >> 3) ? keyRects[0].left
                    : (AppContext.screenWidth >> 3);
            if (scrollBounds.left < left) {
                scrollBounds.left = left;
            }
            int right = keyRects[keyCount - 1].right > (AppContext.screenWidth - (AppContext.screenWidth >> 3)) ? keyRects[keyCount - 1].right
                    : (AppContext.screenWidth - (AppContext.screenWidth >> 3));
            if (scrollBounds.right > right) {
                scrollBounds.right = right;
            }
        } else {
            scrollBounds.left = x - selectedIndex * keyWidth - (keyWidth >> 1);

            scrollBounds.right = scrollBounds.left + keyCount * keyWidth;
            int left = keyRects[0].left < (AppContext.screenWidth >> 3) ? keyRects[0].left
                    : (AppContext.screenWidth >> 3);
            if (scrollBounds.left < left) {
                scrollBounds.left = left;
            }
            int right = keyRects[keyCount - 1].right > (AppContext.screenWidth - (AppContext.screenWidth >> 3)) ? keyRects[keyCount - 1].right
                    : (AppContext.screenWidth - (AppContext.screenWidth >> 3));
            if (scrollBounds.right > right) {
                scrollBounds.right = right;
            }
        }
        // Only the left, right and width of the band are read by selectAtX; the fixed height is
        // not used for hit testing.
        scrollBounds.top = 0;
        scrollBounds.bottom = 20;

    }

    public void dismiss(boolean clear) {
        dismissWith(true, clear);
    }

    /**
     * A forced dismissal stops the renderer and hides the window. A soft dismissal hands control
     * back to a renderer, which keeps the window open, and hides the window only when there is no
     * renderer.
     */
    public void dismissWith(boolean force, boolean clear) {
        if (force) {
            if (skinRenderer != null) {
                skinRenderer.dismissRenderer();
            }
            hidePopup(clear);
        } else {
            if (skinRenderer != null) {
                skinRenderer.resumeRenderer();
            } else {
                hidePopup(clear);
            }
        }
    }

    public void handleKey(byte key) {
        if (skinRenderer == null) {
            return;
        }
        // Tells the renderer whether more than one candidate exists to switch between.
        boolean canChaned = AppContext.candidateCount > 1;
        skinRenderer.handleKey(key, showingChars, canChaned);
    }

    public void setForceCloseAfterDelay(boolean forceCloseAfterDelay) {
        this.forceCloseAfterDelay = forceCloseAfterDelay;
    }

    /**
     * Bridges the renderer back to the default painters so that it can draw the standard content
     * into its own area. Renderer dismissal hides the window and clears state, while clearing the
     * hint only drops the text.
     */
    private final HintRenderer.Callback createCallback() {
        return new HintRenderer.Callback() {

            @Override
            public void drawHintCallback(Canvas canvas, Paint paint, Rect area) {
                drawHintText(canvas, paint, area);
            }

            @Override
            public void drawCharsCallback(Canvas canvas, Paint paint, Rect area) {
                drawCharsContent(canvas, paint, area);
            }

            @Override
            public void onDismissCallback() {
                hidePopup(true);
            }

            @Override
            public void clearHintCallback() {
                hintStr = null;
            }
        };
    }
}
