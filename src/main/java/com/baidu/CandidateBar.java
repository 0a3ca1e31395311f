package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.CoreString;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate bar above the keys: a row of candidate words that scrolls sideways, with its
 * cells (the skin's buttons at the bar's ends), selection, press, fling and bounce. Subclasses
 * (emoji categories, suggestions, arrows) lay out and draw their content and react to touches.
 *
 * Subclasses name the hooks differently; each hook calls the next name by default: bind ->
 * bindNode; layoutCandidates(height) -> layoutFrame, then layoutAll -> layoutCandidates() ->
 * measureCandidates; getKeyAction -> toDirection -> getHitType -> getCodeAt -> keyToDirection;
 * drawBar -> drawFacade -> drawAll2; touches: onTouchDown -> onPress, onTouchMove -> onDrag,
 * onTouchUp -> onClick.
 *
 * Scroll state is shared by all bars (one is shown at a time): candScrollOffset, flingDirection.
 */
public abstract class CandidateBar extends AbstractKeyCell {
    /** Where the words come from. */
    public interface CandidateSource {
        boolean isPanelOpen();

        boolean isExpanded();

        boolean isEnd(int index);

        CoreString getCandidate(int index);

        SuggestedWords getSuggestions();
    }

    /** Whether a suggestion waits for the bar: 1 one waits, 0 none. */
    public static final class SuggestState {
        private byte state;

        public byte getState() {
            return state;
        }

        public void setState(byte state) {
            this.state = state;
        }
    }

    /** A source with no words, used until one is attached. */
    public static final CandidateSource EMPTY_SOURCE = new CandidateSource() {
        @Override
        public boolean isPanelOpen() {
            return false;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        @Override
        public boolean isEnd(int index) {
            return true;
        }

        @Override
        public CoreString getCandidate(int index) {
            return null;
        }

        @Override
        public SuggestedWords getSuggestions() {
            return null;
        }
    };

    /** What a touch on the bar hit. */
    public enum HitTarget {
        NONE, CANDIDATE, CELL, RIGHT_PANEL
    }

    /** nextState values: nothing, scroll, select, commit. */
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_SCROLL = 1;
    public static final byte ACTION_SELECT = 2;
    public static final byte ACTION_COMMIT = 3;

    public static boolean pinyinMode;
    /** 0 still, 1 flinging to the left, 2 to the right. */
    public static int flingDirection;
    public static int candScrollOffset;
    private static boolean sliding;
    /** The input controller that owns the bars' popups. */
    public static InputController renderer;
    /** The order of the tone marks drawn in pinyin mode: 1 to 4 and the light tone 5. */
    public static byte[] toneOrder = {1, 2, 3, 4, 5};
    public static int sixDp = (int) (6 * ImeEnv.density);

    public CandidateSource candView = EMPTY_SOURCE;
    public WidgetNode layoutState;
    public SuggestState suggestState = new SuggestState();
    /** The strip of extra words shown beside the bar, when there is one. */
    public CandidateStrip minorCandidateView;
    public boolean focused;
    public int selectedIndex = -1;
    public int pressedIndex;
    public byte nextState;
    public byte focusState;
    public int candCount;
    public boolean atStartEdge;
    public boolean atEndEdge;
    public boolean firstItem;
    public boolean showIndex;
    public int normalColor;
    public int highlightColor;
    protected short candTextSize = (short) (18 * ImeEnv.density);
    protected int scrollLimit;
    protected int scrollState;
    protected boolean touchScrolled;
    protected boolean panelTouched;
    protected boolean pressed;
    protected boolean longPressed;
    protected boolean touchInContent;
    protected boolean touchOnCandidates;
    protected int hitIndex = -1;
    protected int lastTouchX;
    /** Times of the touch: [0] down, [1] last move. */
    protected long[] animTimes = new long[2];
    protected GradientBackground scrollerHelper;
    protected CandidateOverlay overlay;

    private final List<Rect> slots = new ArrayList<Rect>();
    private final List<CoreString> words = new ArrayList<CoreString>();
    private final boolean[] letters = new boolean[26];
    private final Rect facadeRect = new Rect();
    private final Rect scrollRect = new Rect();
    private int contentWidth;
    private int pinnedIndex = -1;
    private int bounce;
    private short minScrollOffset;
    /** The engine index of the first word shown. */
    private int firstIndex;
    /** The bar shows the Latin suggestions of its source instead of engine candidates. */
    private boolean latinMode;
    /** The bar's panel (cursor positioning, expression panel) is open. */
    private boolean expanded;
    /** Touches are taken only while enabled. */
    private boolean enabled = true;

    protected CandidateBar() {
        java.util.Arrays.fill(letters, true);
        // The bars draw their words and cells with a text paint (subclasses ellipsize with it).
        paint = new SystemFontTextPaint();
    }

    /** The smallest distance the words keep from the bar's left edge. */
    public void setMinOffset(short offset) {
        minScrollOffset = offset;
    }

    /** What lies under x, y: a word, a skin cell, the right panel, or nothing. */
    public HitTarget getHitTarget(int x, int y) {
        if (hasRightPanel && rightRect != null && rightRect.contains(x, y)) {
            return HitTarget.RIGHT_PANEL;
        }
        if (isCellAt(x, y)) {
            return HitTarget.CELL;
        }
        if (contentRect != null && contentRect.contains(x, y)) {
            return HitTarget.CANDIDATE;
        }
        return HitTarget.NONE;
    }

    public void setCandidateSource(CandidateSource source) {
        candView = source == null ? EMPTY_SOURCE : source;
    }

    // ---- shared scroll state

    public static void resetScroll() {
        candScrollOffset = 0;
        flingDirection = 0;
        sliding = false;
    }

    public static boolean isFlinging() {
        return flingDirection != 0;
    }

    public static boolean isSliding() {
        return sliding;
    }

    /** Ends a fling: the offset stays where it is and no longer moves. */
    public static void alignScrollOffset() {
        flingDirection = 0;
        sliding = false;
        if (candScrollOffset > 0) {
            candScrollOffset = 0;
        }
    }

    /** Whether the skin node has a candidate area to show. */
    public static boolean checkCandidate(WidgetNode node) {
        return node != null && node.isVisible();
    }

    /** The font-size level is kept in preferences (else in the core's options), as FontSizePanel keeps it. */
    public static boolean usePrefConfig(Object skin) {
        return InputCoreManager.isTrialEnabled();
    }

    /** The words' size: candTextSize moved by the user's font-size level, as SmartReplyBar applies it. */
    protected int wordTextSize() {
        return (usePrefConfig(layoutState) ? new PrefSwipeConfig() : new FlagSwipeConfig()).toFontSize(candTextSize);
    }

    /** Draws an emoji (or any text) centred in the rect, as large as fits. */
    public static void drawEmotionIcon(Canvas canvas, String text, Rect rect, Paint paint, boolean center) {
        drawText(canvas, text, rect, paint, center);
    }

    /** Draws the text in the rect, shrunk to fit its width, centred or left-aligned. */
    public static void drawText(Canvas canvas, String text, Rect rect, Paint paint, boolean center) {
        if (text == null || rect == null) {
            return;
        }
        float old = paint.getTextSize();
        float width = paint.measureText(text);
        if (width > rect.width() && width > 0) {
            paint.setTextSize(old * rect.width() / width);
            width = paint.measureText(text);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = center ? rect.exactCenterX() - width / 2 : rect.left;
        float y = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(align);
        paint.setTextSize(old);
    }

    /** Draws the text at scale times the rect's height. */
    protected void drawText(Canvas canvas, String text, Rect rect, float scale, Paint paint, boolean center) {
        float old = paint.getTextSize();
        paint.setTextSize(rect.height() * scale);
        drawText(canvas, text, rect, paint, center);
        paint.setTextSize(old);
    }

    // ---- set up and layout

    public void bind(WidgetNode node) {
        bindNode(node);
    }

    public void bindNode(WidgetNode node) {
        layoutState = node;
        if (node != null) {
            create(new AbstractKeyCell.InitParams(node, StyleConfig.current, KeyMapSkin.layerLevel, false));
            // The bar shows where the skin's candidate node places it.
            setVisible(true);
        }
    }

    /** Forgets selection, press and words. */
    public void init() {
        resetState(true);
        slots.clear();
        words.clear();
        candCount = 0;
    }

    public void resetState(boolean all) {
        resetSelection();
        pressed = false;
        longPressed = false;
        touchScrolled = false;
        nextState = ACTION_NONE;
        if (all) {
            focusState = 0;
            focused = false;
            pinnedIndex = -1;
            bounce = 0;
        }
    }

    public void resetFlags(boolean keepFocus, boolean keepPress) {
        if (!keepFocus) {
            focused = false;
            focusState = 0;
        }
        if (!keepPress) {
            pressed = false;
            pressedIndex = 0;
        }
        panelTouched = false;
        touchInContent = false;
        touchOnCandidates = false;
    }

    /** Lays the bar out for the height and its words; true when ready to draw. */
    public boolean layoutCandidates(int height) {
        boolean ready = layoutFrame(height);
        // The candidate view lays out only its own bar this way: its ends are the bar's span
        // that the reply bar and the three-word suggestions take.
        AppContext.candBarLeft = keyRect.left;
        AppContext.candBarRight = keyRect.right;
        layoutAll();
        return ready || candCount > 0;
    }

    public void refreshCandidates() {
        layoutAll();
    }

    /** Lays out the words; gives how many are shown. */
    public int layoutAll() {
        slots.clear();
        words.clear();
        candCount = 0;
        atStartEdge = false;
        contentWidth = contentRect != null && !contentRect.isEmpty() ? contentRect.width()
                : (keyRect != null ? keyRect.width() : 0);
        int last = layoutCandidates();
        return last + 1;
    }

    protected int layoutCandidates() {
        return measureCandidates();
    }

    /** The engine index of the first word the bar shows; the words are read from there on. */
    public void setFirstIndex(int index) {
        firstIndex = Math.max(0, index);
    }

    /** Shows the source's Latin suggestions (getSuggestions) instead of engine candidates. */
    public void setLatinMode(boolean latin) {
        if (latinMode != latin) {
            latinMode = latin;
            layoutAll();
        }
    }

    /** Opens or closes the bar's panel; closing drops the cursor overlay and the pressed cell. */
    public void setExpanded(boolean expanded, boolean animate) {
        this.expanded = expanded;
        if (!expanded) {
            closeOverlay();
            facadeRect.setEmpty();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            resetFlags(false, false);
        }
    }

    /** Lays out the source's words one after the other; gives the last one's index. */
    protected int measureCandidates() {
        int x = 0;
        if (latinMode) {
            SuggestedWords suggestions = candView.getSuggestions();
            int size = suggestions == null ? 0 : suggestions.size();
            for (int i = 0; i < size && x >= 0; i++) {
                SuggestedWords.SuggestedWordInfo info = suggestions.getInfo(i);
                if (info != null && info.getWord() != null) {
                    CoreString word = new CoreString();
                    word.value = info.getWord();
                    word.index = i;
                    x = layoutCandidate(i, x, word, 0, 0);
                }
            }
            atStartEdge = true;
            return getLastVisibleIndex();
        }
        for (int index = firstIndex; index < firstIndex + 64; index++) {
            if (candView.isEnd(index)) {
                atStartEdge = true;
                break;
            }
            x = layoutCandidate(index, x, candView.getCandidate(index), 0, 0);
            if (x < 0) {
                break;
            }
        }
        return getLastVisibleIndex();
    }

    /** Lays out one word at x; gives the x after it, or -1 when it does not fit any more. */
    protected int layoutCandidate(int start, int x, CoreString word, int extraWidth, int flags) {
        if (word == null) {
            return x;
        }
        String text = word.value;
        Paint p = paint != null ? paint : new Paint();
        float old = p.getTextSize();
        p.setTextSize(wordTextSize());
        int width = (int) p.measureText(text == null ? "" : text) + 2 * sixDp + extraWidth;
        p.setTextSize(old);
        if (contentWidth > 0 && x + width > contentWidth + Math.abs(candScrollOffset) + contentWidth) {
            return -1;
        }
        int top = keyRect != null ? keyRect.top : 0;
        int bottom = keyRect != null ? keyRect.bottom : candTextSize * 2;
        int left = (contentRect != null ? contentRect.left : 0) + minScrollOffset + x;
        slots.add(new Rect(left, top, left + width, bottom));
        words.add(word);
        candCount = slots.size();
        atEndEdge = false;
        return x + width;
    }

    protected int getLastVisibleIndex() {
        return candCount - 1;
    }

    public int getCandidateCount() {
        return candCount;
    }

    /** Whether all the words fit without scrolling. */
    public boolean canFitMessage() {
        if (slots.isEmpty()) {
            return true;
        }
        Rect last = slots.get(slots.size() - 1);
        int width = contentRect != null && !contentRect.isEmpty() ? contentRect.right : contentWidth;
        return last.right <= width;
    }

    protected int getContentWidth() {
        return contentWidth;
    }

    /** The area the words scroll in, or null with no words. */
    public Rect getScrollArea() {
        return candCount > 0 ? getScrollRect() : null;
    }

    public Rect getScrollRect() {
        if (contentRect != null && !contentRect.isEmpty()) {
            scrollRect.set(contentRect);
        } else if (keyRect != null) {
            scrollRect.set(keyRect);
        }
        return scrollRect;
    }

    // ---- cells and selection

    public boolean isCellAt(int x, int y) {
        if (cellRects == null) {
            return false;
        }
        for (Rect r : cellRects) {
            if (r != null && r.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    protected boolean hitCell(int x, int y) {
        hitIndex = -1;
        if (cellRects != null) {
            for (int i = 1; i < cellRects.length; i++) {
                if (cellRects[i] != null && cellRects[i].contains(x, y)) {
                    hitIndex = i;
                    pressedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    public int getHitSlot() {
        return hitIndex;
    }

    /** The icon of the skin cell (its code, else the low bits of its key code), or 0. */
    public int getCellIcon(int slot) {
        ItemRef cell = cellAt(slot);
        return cell == null ? 0 : cell.code != 0 ? cell.code : cell.keyCode & 0xffff;
    }

    /** The toolbar's cells stand in the bar while it shows no words (nor smart replies in their place). */
    @Override
    protected boolean isCellEnabled(ItemRef cell) {
        return super.isCellEnabled(cell) && slots.isEmpty() && replyWindow() == null;
    }

    /** A cell without art of its own shows its word. */
    @Override
    public void drawCell(Canvas canvas, Paint paint, Rect cellBounds, int idx, ItemRef cell, FacadeState state) {
        super.drawCell(canvas, paint, cellBounds, idx, cell, state);
        if (cell.facadeRef == null && cell.label != null) {
            int old = paint.getColor();
            paint.setColor(normalColor != 0 ? normalColor : textColor);
            drawText(canvas, cell.label, cellBounds, 0.4f, paint, true);
            paint.setColor(old);
        }
    }

    private ItemRef cellAt(int slot) {
        if (keyData == null || keyData.style == null || slot <= 0) {
            return null;
        }
        return keyData.style.getCell(slot);
    }

    public ItemRef getSelectedCellData() {
        return cellAt(pressedIndex > 0 ? pressedIndex : hitIndex);
    }

    public void setFacadeRectForSlot(int slot) {
        if (cellRects != null && slot > 0 && slot < cellRects.length && cellRects[slot] != null) {
            facadeRect.set(cellRects[slot]);
        } else {
            facadeRect.setEmpty();
        }
    }

    /** Whether the pressed cell is the skin's facade (theme) cell. */
    public boolean selectFacade() {
        return !facadeRect.isEmpty() && pressedIndex > 0;
    }

    /**
     * The bar shows over the keys where the skin's candidate node places it, unless it stands in
     * the candidates view above the keys (layout mode 2).
     */
    public boolean canShowFacade() {
        return keyData != null && keyRect != null && !keyRect.isEmpty()
                && SkinManager.getConfig().getLayoutMode() < 2;
    }

    protected void hitTest(int x) {
        findIndexAt(x);
    }

    protected void updateSelectedRect() {
        if (hitIndex > 0) {
            setFacadeRectForSlot(hitIndex);
        }
    }

    public void resetSelection() {
        selectedIndex = -1;
        pressedIndex = 0;
        hitIndex = -1;
        facadeRect.setEmpty();
    }

    /** Selects the word under x (scrolled); -1 when none. */
    protected void findIndexAt(int x) {
        selectedIndex = -1;
        int sx = x - candScrollOffset;
        for (int i = 0; i < slots.size(); i++) {
            Rect r = slots.get(i);
            if (sx >= r.left && sx < r.right) {
                selectedIndex = i;
                return;
            }
        }
    }

    public int getSlotIndex() {
        return selectedIndex;
    }

    /** Moves the selection by one word: direction 1 forward, anything else back. */
    public void selectIndex(byte direction) {
        if (candCount == 0) {
            selectedIndex = -1;
            return;
        }
        if (direction == 1) {
            selectedIndex = Math.min(candCount - 1, selectedIndex + 1);
        } else {
            selectedIndex = Math.max(0, selectedIndex - 1);
        }
        focused = true;
    }

    /** A word is touched: the candidate view starts its long-press timer (action 15, the word menu). */
    protected void selectCurrent() {
        if (selectedIndex >= 0 && selectedIndex < candCount) {
            nextState = 15;
        }
    }

    /** Keeps the word under the touch selected while the finger stays. */
    protected void selectPinned() {
        pinnedIndex = selectedIndex;
        pressed = true;
    }

    protected void releasePinned() {
        pinnedIndex = -1;
        pressed = false;
    }

    public boolean hasPendingText() {
        return selectedIndex >= 0 && selectedIndex < words.size() && words.get(selectedIndex) != null;
    }

    public CoreString getCellData(int index) {
        return index >= 0 && index < words.size() ? words.get(index) : null;
    }

    public boolean isLetterEnabled(int letter) {
        return letter < 0 || letter >= letters.length || letters[letter];
    }

    public void setLetterEnabled(int letter, boolean enabled) {
        if (letter >= 0 && letter < letters.length) {
            letters[letter] = enabled;
        }
    }

    // ---- scrolling

    /** The furthest the words may scroll to the left (a negative offset). */
    private int minOffset() {
        if (slots.isEmpty()) {
            return 0;
        }
        int width = getScrollRect().width();
        int end = slots.get(slots.size() - 1).right - (contentRect != null ? contentRect.left : 0);
        return Math.min(0, width - end);
    }

    /** Scrolls by dx; gives the new offset. */
    protected int applyOffset(int dx) {
        int offset = candScrollOffset + dx;
        int min = minOffset();
        atStartEdge = offset >= 0;
        atEndEdge = offset <= min;
        if (offset > 0) {
            offset = 0;
        } else if (offset < min) {
            offset = min;
        }
        if (dx != 0) {
            touchScrolled = true;
            sliding = true;
            flingDirection = dx < 0 ? 1 : 2;
        }
        return offset;
    }

    protected int scrollStatus(int dx) {
        return applyOffset(dx);
    }

    /** A drag by dx: scroll when it is far enough, else nothing. */
    protected byte handleDelta(int dx) {
        if (Math.abs(dx) < sixDp && !touchScrolled) {
            return ACTION_NONE;
        }
        releasePinned();
        selectedIndex = -1;
        return ACTION_SCROLL;
    }

    /** A touch at the bar's edge scrolls one word that way. */
    protected byte handleEdgeScroll(int x) {
        Rect area = getScrollRect();
        if (x < area.left + sixDp && !atStartEdge) {
            candScrollOffset = applyOffset(sixDp * 4);
            return ACTION_SCROLL;
        }
        if (x > area.right - sixDp && !atEndEdge) {
            candScrollOffset = applyOffset(-sixDp * 4);
            return ACTION_SCROLL;
        }
        return ACTION_NONE;
    }

    /** After a release beyond an end, the words spring back; gives SCROLL while they do. */
    protected byte computeBounce() {
        int min = minOffset();
        if (candScrollOffset > 0) {
            bounce = candScrollOffset;
        } else if (candScrollOffset < min) {
            bounce = candScrollOffset - min;
        } else {
            bounce = 0;
        }
        return bounce != 0 ? ACTION_SCROLL : ACTION_NONE;
    }

    /** One frame of the spring back or fling; true while something still moves. */
    public boolean advanceAnim() {
        if (bounce != 0) {
            int step = bounce / 2;
            candScrollOffset -= bounce - step;
            bounce = step;
            return bounce != 0;
        }
        if (flingDirection != 0 && !sliding) {
            flingDirection = 0;
        }
        return false;
    }

    public void trackTouchX(int x) {
        int dx = x - lastTouchX;
        lastTouchX = x;
        if (dx != 0) {
            candScrollOffset = applyOffset(dx);
        }
    }

    public CandidateOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(CandidateOverlay overlay) {
        this.overlay = overlay;
    }

    public void closeOverlay() {
        overlay = null;
    }

    /** What a touch at x, y does: select a skin cell, or nothing. */
    protected byte resolveKeyAt(int x, int y) {
        return hitCell(x, y) ? ACTION_SELECT : ACTION_NONE;
    }

    // ---- keys

    public byte getKeyAction(int keyCode) {
        return toDirection(keyCode);
    }

    public byte toDirection(int keyCode) {
        return getHitType(keyCode);
    }

    public byte getHitType(int keyCode) {
        return getCodeAt(keyCode);
    }

    public byte getCodeAt(int keyCode) {
        return keyToDirection(keyCode);
    }

    /** A key on the bar: left and right move the selection, enter commits it. */
    protected byte keyToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                selectIndex((byte) 0);
                return ACTION_SELECT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectIndex((byte) 1);
                return ACTION_SELECT;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return selectedIndex >= 0 ? ACTION_COMMIT : ACTION_NONE;
            default:
                return ACTION_NONE;
        }
    }

    // ---- touches

    /**
     * A touch while accessibility is on: handled as usual, then the callback hears what it hit
     * (a word and its index, a cell, or nothing) so it can be announced.
     */
    public boolean dispatchTouch(AccessibilityHelper.EventCallback callback, MotionEvent event,
            AccessibilityHelper.BooleanHolder handled) {
        boolean result = dispatchTouchEvent(event);
        if (callback != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            HitTarget target = getHitTarget(x, y);
            int pos = target == HitTarget.CELL ? hitIndex : selectedIndex;
            callback.onEvent(this, target, pos, handled);
        }
        return result;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // Replies shown over the bar take its touches.
        TouchDrawable reply = replyWindow();
        if (reply != null) {
            return reply.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                animTimes[0] = System.currentTimeMillis();
                boolean handled = onTouchDown(x, y);
                lastTouchX = x;
                return handled;
            }
            case MotionEvent.ACTION_MOVE: {
                int old = lastTouchX;
                lastTouchX = x;
                return onTouchMove(x, y, old);
            }
            case MotionEvent.ACTION_UP:
                sliding = false;
                return onTouchUp(x, y);
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                resetFlags(false, false);
                return false;
            default:
                return false;
        }
    }

    public boolean onTouchDown(int x, int y) {
        return onPress(x, y);
    }

    public boolean onTouchMove(int x, int y, int oldX) {
        return onDrag(x, y, oldX);
    }

    public boolean onTouchUp(int x, int y) {
        return onClick(x, y);
    }

    /** Press: selects the word under the finger, or the cell. */
    public boolean onPress(int x, int y) {
        scrollLimit = x;
        touchScrolled = false;
        resetSelection();
        pressed = true;
        touchInContent = contentRect != null && contentRect.contains(x, y) && !slots.isEmpty();
        if (touchInContent) {
            findIndexAt(x);
            if (selectedIndex >= 0) {
                selectPinned();
            }
            nextState = ACTION_NONE;
        } else if (hitCell(x, y)) {
            nextState = ACTION_SELECT;
        }
        return true;
    }

    /** Drag: scrolls the words. */
    public boolean onDrag(int x, int y, int oldX) {
        animTimes[1] = System.currentTimeMillis();
        nextState = handleDelta(x - scrollLimit);
        if (nextState == ACTION_SCROLL) {
            candScrollOffset = applyOffset(x - oldX);
        }
        return true;
    }

    /** Release: commits the word when it was not a scroll; springs back after one. */
    public boolean onClick(int x, int y) {
        releasePinned();
        if (touchScrolled) {
            nextState = computeBounce();
        } else if (touchInContent) {
            // The released word is committed by the candidate view (focus flag 1).
            findIndexAt(x);
            nextState = ACTION_NONE;
            if (selectedIndex >= 0) {
                focusState = FlagUtil.applyFlag(focusState, (byte) 1);
            }
        } else if (hitIndex > 0) {
            nextState = ACTION_SELECT;
        }
        pressed = false;
        return true;
    }

    // ---- drawing

    public void drawBar(Canvas canvas, Rect clip) {
        drawFacade(canvas, clip);
    }

    public void drawFacade(Canvas canvas, Rect clip) {
        drawAll2(canvas, clip);
    }

    public void drawAll2(Canvas canvas, Rect clip) {
        draw(canvas, clip);
    }

    @Override
    protected void onPrepareDraw(AbstractKeyCell.DrawState state) {
        state.setShowOverlay(true);
    }

    /** The words take the colours of the bar style's text group (a keymap's [CAN] record 6). */
    @Override
    protected void applyParams(AbstractKeyCell.InitParams params) {
        super.applyParams(params);
        ColorEntry words = keyData.style == null ? null
                : KeyMapSkin.cssLoader.getGroup(keyData.style.getEventBinder().group);
        if (words != null) {
            normalColor = words.normalColor;
            highlightColor = words.highlightColor;
            if (normalStrokeColor == 0) {
                // No facade of the style gave the Latin strip's colours: its words take the
                // group's, the chosen one and the auto-correct word the highlight.
                normalStrokeColor = normalColor;
                pressedStrokeColor = normalFillColor = pressedFillColor = highlightColor;
            }
        }
    }

    @Override
    public void drawForeground(Canvas canvas, Rect clip) {
        TouchDrawable reply = replyWindow();
        if (reply != null) {
            // The smart replies stand in place of the words.
            reply.draw(canvas);
            return;
        }
        drawContent(canvas);
        drawWords(canvas, getScrollRect());
    }

    /** The smart-reply bar while it shows its replies over this bar, else null. */
    private static TouchDrawable replyWindow() {
        SmartReplyManager replies = SmartReplyManager.getInstance();
        return replies.isReplyShowing() ? replies.getReplyWindow() : null;
    }

    @Override
    public void drawTop(Canvas canvas, Rect clip) {
        if (!isDrawEnabled()) {
            // A bar that turns its foreground pass off while it holds words (the Latin strip)
            // draws them here.
            int save = canvas.save();
            drawWords(canvas, getScrollRect());
            canvas.restoreToCount(save);
        }
        drawOverlay(canvas);
    }

    /** Draws what the bar shows besides its words: the pressed cell. */
    protected void drawContent(Canvas canvas) {
        if (hasRightPanel) {
            drawSelection(canvas);
        }
    }

    /** Draws the words inside keys, scrolled; a subclass draws its own word slots. */
    protected void drawWords(Canvas canvas, Rect keys) {
        if (paint == null || slots.isEmpty()) {
            return;
        }
        Rect area = keys;
        int save = canvas.save();
        canvas.clipRect(area);
        canvas.translate(candScrollOffset, 0);
        float old = paint.getTextSize();
        paint.setTextSize(wordTextSize());
        int oldColor = paint.getColor();
        for (int i = 0; i < slots.size(); i++) {
            CoreString word = words.get(i);
            paint.setColor(i == selectedIndex && highlightColor != 0 ? highlightColor
                    : (normalColor != 0 ? normalColor : textColor));
            drawText(canvas, word == null || word.value == null ? "" : word.value, slots.get(i), paint, true);
        }
        paint.setColor(oldColor);
        paint.setTextSize(old);
        canvas.restoreToCount(save);
    }

    /** Draws the pressed cell's highlight. */
    protected void drawSelection(Canvas canvas) {
        if (facadeRect.isEmpty() || paint == null) {
            return;
        }
        int old = paint.getColor();
        paint.setColor(highlightColor != 0 ? (highlightColor & 0x00ffffff) | 0x40000000 : 0x40000000);
        canvas.drawRect(facadeRect, paint);
        paint.setColor(old);
    }

    /** Draws the smart prediction cell's text. */
    protected void drawSmartPredictor(Canvas canvas, Paint paint) {
        if (cellRects != null && actionCellIndex > 0 && actionCellIndex < cellRects.length
                && cellRects[actionCellIndex] != null) {
            ItemRef cell = cellAt(actionCellIndex);
            if (cell != null && cell.label != null) {
                drawText(canvas, cell.label, cellRects[actionCellIndex], paint, true);
            }
        }
    }

    protected void drawOverlay(Canvas canvas) {
    }
}
