/*
 * Draws a skin's candidate keys on a canvas; subclasses decide the per-frame render state and add
 * hooks. Binding copies the parts of a KeyMapSkin into fields, hands this renderer to them as
 * host, and creates a DefaultCandidateRenderer helper. Each show initializes the helper, resets
 * display and link state, refreshes facades, initializes keys and links secondary items; each hide
 * resets the render state and releases the helper. Every frame resets one shared RenderState, lets
 * the subclass fill it in initState, then draws frame, helper, background, foreground, expanding
 * items, candidates from the highest index down to 1, and the overlay.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;

import com.baidu.util.ErrorAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 候选绘制基类
 * 通过不同的子类来实现不同的效果
 */
public abstract class CandidateRenderer extends VisibleComponent implements RenderContext {

    /**
     * 键盘渲染状态。每次渲染都会刷新到初始状态。
     * */
    public static class RenderState {

        /**
         * 聚焦的候选索引
         */
        private short focusIndex;

        /**
         * The hover index is matched against candidate indexes in isSpecialIndex in the same way
         * as focusIndex.
         */
        private short hoverIndex;

        /**
         * 当前渲染是否需要同步Pair对
         */
        private boolean syncPair;

        /**
         * 默认的键盘key索引表。
         */
        private byte[] keyIndexTable;

        /**
         * 渲染偏移量。
         */
        private int offsetX;

        /**
         * 当前绘制的画笔
         */
        private Paint paint;

        /**
         * The hot letters' colour (KeyboardPanel.sampledColor), set through setOffsetY and passed
         * with the key index to key-index drawing. It is reset to 0 every frame.
         */
        private int extraOffset;

        /**
         * Created lazily the first time no paint is set, then reused in later frames.
         */
        private Paint defaultPaint;
        /**
         * Not cleared by reset(), so a hidden state set once lasts across frames until changed.
         * While false, no index counts as special.
         */
        private boolean visible = true;

        /**
         * Clears every per-frame setting except visible and the default paint. Focus and hover go
         * to 0, which the draw loops never reach because they stop at index 1.
         */
        private void reset() {
            focusIndex = 0;
            hoverIndex = 0;
            syncPair = false;
            keyIndexTable = null;
            offsetX = 0;
            paint = null;
            extraOffset = 0;
        }

        public RenderState setFocusIndex(short focusIndex) {
            this.focusIndex = focusIndex;
            return this;
        }

        public RenderState setHoverIndex(short hoverIndex) {
            this.hoverIndex = hoverIndex;
            return this;
        }

        public RenderState setSyncPair(boolean syncPair) {
            this.syncPair = syncPair;
            return this;
        }

        public RenderState setKeyIndexTable(byte[] keyIndexTable) {
            this.keyIndexTable = keyIndexTable;
            return this;
        }

        public RenderState setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /**
         * Despite its name, this stores into extraOffset. That value is passed as the last
         * argument to key-index drawing.
         */
        public RenderState setOffsetY(int offsetY) {
            this.extraOffset = offsetY;
            return this;
        }

        public RenderState setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public RenderState setPaint(Paint paint) {
            this.paint = paint;
            return this;
        }

        /**
         * Maps 'a' to 'z' onto table entries 0 to 25 and the apostrophe onto entry 26. A null
         * table gives -1 for every key, other codes give -1, and an index past a short table gives
         * 0. For example, code 99 ('c') reads entry 2, and a two-entry table gives 0 for it.
         */
        private byte getKeyIndex(int data_key) {
            byte result = -1;
            if (keyIndexTable != null) {
                if (data_key == 39) { // '\''
                    result = keyIndexTable.length > 26 ? keyIndexTable[26] : 0;
                } else {
                    if (data_key < 97 || data_key > 122) { // 'a' ~ 'z'
                        return -1;
                    }

                    data_key -= 97;
                    result = keyIndexTable.length > data_key ? keyIndexTable[data_key] : 0;
                }
            }
            return result;
        }

        /**
         * The paint set by the subclass wins; otherwise the shared default paint is used.
         */
        private Paint getPaint() {
            if (paint != null) {
                return paint;
            } else {
                if (defaultPaint == null) {
                    defaultPaint = new Paint();
                }
                return defaultPaint;
            }
        }
    }

    /**
     * 皮肤数据类型
     */
    public byte skinType;

    /**
     * 皮肤数据版本
     */
    public int version;

    /**
     * startFrame sets the candidate count, and endFrame is the highest keys2 link index that
     * drawing and switching accept.
     */
    public AnimationGroup layoutInfo;

    /**
     * 候选字绘制信息
     */
    public CandidateItem[] candidates;

    /**
     * 链接用的Key
     */
    public CandidateItem[] keys2;

    public PaletteInfo paletteInfo;

    public ListConfig textInfo;

    protected IconInfo iconInfo;

    public WidgetNode colorInfo;

    public ShapeStyle styleInfo;

    public OffsetBox extraInfo;

    /**
     * 候选字总个数
     */
    protected short candidateCount;

    /**
     * 辅助绘制接口
     */
    protected FacadeDrawable renderHelper;

    /**
     * Scratch rectangle reused by every draw call, so it holds no state between calls.
     */
    protected Rect tempRect;
    /**
     * 默认渲染状态，渲染前先重置
     */
    private final RenderState state = new RenderState();

    /**
     * 绘制数据绑定。
     */
    @Override
    protected void onCreate(Object data) {
        // The created data must be a KeyMapSkin; any other type fails the cast.
        bindData((KeyMapSkin) data);
    }

    protected void bindData(KeyMapSkin data) {
        this.skinData = data;
        // A null skin records error 3841 with the stack trace but still creates the helper.
        // skinType then keeps its earlier value.
        if (this.skinData == null) {
            ErrorAnalyzer.addSkinRenderError(3841, Arrays.toString(Thread.currentThread().getStackTrace()));
        } else {
            skinType = skinData.getMapIndex();
            layoutInfo = skinData.panel;
            if (layoutInfo == null) {
                ErrorAnalyzer.addSkinRenderError(3842,
                        "input: " + skinData.keyDrawer + " cand: " + skinData.candidate);
            }
            version = skinData.version;
            textInfo = skinData.keyTitle;
            paletteInfo = skinData.keyDrawer;
            iconInfo = skinData.background;

            // Skin type 40 gets no color info and therefore no host attachment for it.
            if (skinType == 40) {
                colorInfo = null;
            } else {
                colorInfo = skinData.candidate;
            }
            candidates = skinData.keys;
            keys2 = skinData.keys2;
            styleInfo = skinData.layer;
            extraInfo = skinData.dataHolder;

            // With no layout, the count is 0 and the draw loops do nothing.
            if (layoutInfo == null) {
                candidateCount = 0;
            } else {
                candidateCount = layoutInfo.startFrame;
            }
            // Subclasses that return false from isBindable keep the skin parts unattached.
            if (isBindable()) {
                attachHost(this);
            }
        }
        renderHelper = new DefaultCandidateRenderer(skinType, this);
        tempRect = new Rect();

        // Each bind clears the ready flag.
        setReady(false);
    }

    @Override
    protected void onShow() {
        //每次show都重新申请
        renderHelper.init(skinData);
        // The helper is initialized on every show, even without a skin, to pair with release() in
        // onHide2.
        if (skinData != null) {
            skinData.resizeLayers();
        }
        // Display flags are set before facades are refreshed and before links are built in
        // initEvent.
        initCandidateStates();
        updateDisplayStates();
        prepareSkin();
        initEvent();
    }

    @Override
    protected void onHide2() {
        state.reset();
        renderHelper.release();
    }

    @Override
    protected void onDestroy() {
        // Detaching runs first because attachHost walks the very fields cleared below; clearing
        // them first would skip the detach.
        attachHost(null);
        layoutInfo = null;
        textInfo = null;
        colorInfo = null;
        paletteInfo = null;
        iconInfo = null;
        candidates = null;
    }

    private boolean ready;


    public boolean isReady() {
        return ready;
    }


    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isActive() {
        return isCreated() && isVisible();
    }

    @Override
    public boolean isComposing() {
        // Returns false when no skin is bound, when the service is missing, or when the service
        // has no controller.
        if (skinData != null) {
            InputController controller = InputCoreManager.imeService == null ? null
                    : InputCoreManager.imeService.imeController;
            return controller != null && controller.isComposing();
        }
        return false;
    }

    /**
     * Passing this binds the parts and passing null detaches them. Null entries are skipped.
     */
    private void attachHost(CandidateRenderer host) {
        if (this.layoutInfo != null) {
            this.layoutInfo.attachContext(host);
        }

        if (this.colorInfo != null) {
            this.colorInfo.attachContext(host);
        }

        if (candidates != null) {
            for (CandidateItem item : candidates) {
                if (item != null) {
                    item.bindHost(host);
                }
            }
        }

        if (keys2 != null) {
            for (CandidateItem item : keys2) {
                if (item != null) {
                    item.bindHost(host);
                }
            }
        }
    }


    private KeyMapSkin skinData;

    /**
     * 初始化候选字的enable状态。只有那些isLinked为true的，属于keys2的与其绑定，其它属于keys的enable状态为true.
     */
    private void initCandidateStates() {
        //默认所有的keys2不显示，做链接后显示
        if (keys2 != null && keys2.length > 0) {
            // Every keys2 item starts hidden with state 0. Only a linked candidate can show one
            // again.
            for (CandidateItem item : keys2) {
                if (item != null) {
                    item.setStateIndex(0);
                    item.setDisplayed(false);
                }
            }
        }
        if (candidates != null && candidates.length > 0) {
            for (CandidateItem item : candidates) {
                if (item != null) {
                    item.setDisplayed(true);
                    item.setStateIndex(0);
                    if (item.isLinked && keys2 != null) {
                        short liked = item.getLinkIndex();
                        // Link index 0 means no swap. For example, a linked candidate with link
                        // index 3 is hidden and keys2[3] is shown, if it exists.
                        if (liked != 0) {
                            item.setDisplayed(false);
                            if (liked < keys2.length && keys2[liked] != null) {
                                keys2[liked].setDisplayed(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化皮肤的按键
     */
    protected void prepareSkin() {
        if (skinData != null) {
            skinData.initKeys();
        }
    }

    /**
     * 刷新所有key的外观状态
     */
    private void updateDisplayStates() {
        // Nothing is refreshed until the CSS loader reports loaded. Type 40 needs the expression
        // facade and other types need the default facade; otherwise no item is refreshed.
        if (KeyMapSkin.cssLoader.loaded) {
            FacadeController.setLoaded(false);
            switch (skinType) {
                case 40:
                    if (FacadeController.getExpressionFacade() != null) {
                        updateStateFG(candidates);
                        updateStateFG(keys2);
                    }
                    break;
                default:
                    if (FacadeController.getDefaultFacade() != null) {
                        updateStateFG(candidates);
                        updateStateFG(keys2);
                    }

            }
        }
    }


    /**
     * 刷新key的外观状态
     */
    private void updateStateFG(CandidateItem[] keyItems) {
        if (keyItems != null && keyItems.length > 0) {
            for (CandidateItem item : keyItems) {
                if (item != null) {
                    item.refreshFacade();
                }
            }
        }
    }

    /**
     * 初始化数据和绘制事件
     *
     */
    private void initEvent() {
        // Nothing is linked while composing when the skin is shown.
        if (isComposing())
            return;

        if (candidates != null) {
            for (CandidateItem item : candidates) {
                if (item != null) {
                    //设置composing状态
                    item.setComposing(isComposing());
                    //设置链接
                    int[] linkTo = item.getLinkTargets();
                    if (linkTo != null) {
                        // Link targets at or past the end of keys2 are ignored.
                        for (int key : linkTo) {
                            if (keys2 != null && key < keys2.length) {
                                CandidateItem linkedItem = keys2[key];
                                if (linkedItem != null) {
                                    linkedItem.linkWith(item);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (keys2 != null) {
            for (CandidateItem item : keys2) {
                if (item != null) {
                    //设置composing状态
                    item.setComposing(isComposing());
                }
            }
        }

        // Works on a local copy of the field so the null check and the call see the same object.
        AnimationGroup layoutInfo = this.layoutInfo;
        if (layoutInfo != null) {
            layoutInfo.buildAnimators();
        }
    }

    /**
     * Final, so every frame starts from a reset state that only initState can change.
     */
    @Override
    protected final void onDraw(Canvas canvas, final Rect drawBounds) {
        state.reset();
        initState(state);
        drawCandidates(canvas, state.getPaint(), state.offsetX, drawBounds);
    }

    /**
     * 初始化绘制状态。
     * @param renderState 渲染状态
     */
    protected abstract void initState(RenderState renderState);

    /**
     * 绘制键盘候选图标。
     * @param canvas   画布
     * @param paint    画笔
     * @param xOffset  水平偏移量。
     */
    private void drawCandidates(Canvas canvas, Paint paint, int xOffset, final Rect drawBounds) {
        // Without layout info nothing is drawn, not even the hooks.
        if (layoutInfo == null)
            return;

        // Alignment and alpha are set each frame because the paint may be shared with other
        // drawing.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAlpha(255);
        onDrawFrame(canvas, paint, xOffset, drawBounds);
        // Only the helper is drawn shifted. The save and restore keep the shift from reaching the
        // hooks and candidates.
        if (xOffset != 0) {
            canvas.save();
            canvas.translate(xOffset, 0);
        }

        renderHelper.draw(canvas, paint);
        if (xOffset != 0) {
            canvas.restore();
        }

        onDrawBackground(canvas, paint, xOffset, drawBounds);
        onDrawForeground(canvas, paint, xOffset, drawBounds);

        boolean composing = isComposing();

        // Expanding items are drawn first and only when there is no offset, so the main loop can
        // paint over them.
        if (xOffset == 0) {
            drawSecondary(canvas, paint, composing);
        }

        // Requires candidates.length to be greater than candidateCount. Index 0 is never drawn.
        for (int i = candidateCount; i > 0; i--) {
            //数组是从1开始的
            CandidateItem item = candidates[i];
            CandidateItem linkItem = null;
            if (item != null && shouldDraw(i, item, xOffset)) {
                if (item.isLinkable()) {
                    short linked = item.getLinkIndex();
                    // Only link indexes from 1 to endFrame select a keys2 item. Any other value
                    // leaves linkItem null.
                    if (keys2 != null && linked > 0 && linked <= layoutInfo.endFrame) {
                        linkItem = keys2[linked];
                        if (linkItem != null) {
                            linkItem.linkWith(item);
                        }
                    }
                    // A change of link swaps which item is displayed, through switchCandidate.
                    int currentLinked = item.getCurrentLink();
                    if (linked != currentLinked) {
                        switchCandidate(item, linked);
                    }
                }
                // Focused or hovered items go to drawCandidate. Linkable items draw their linked
                // item, and the others draw by key index. Composing items are drawn through
                // KeyMapSkin instead of on their own.
                byte keyIndex = state.getKeyIndex(item.keyCode);
                if (state.syncPair) {
                    updatePairEnabled(item, linkItem);
                }
                onBeforeDraw(canvas, paint, xOffset, i, item, linkItem);

                if (isSpecialIndex(i)) {
                    if (linkItem != null) {
                        drawCandidate(linkItem, canvas, paint, composing);
                    } else {
                        drawCandidate(item, canvas, paint, composing);
                    }
                } else if (item.isLinkable()) {
                    if (composing) {
                        if (linkItem != null) {
                            // If the linked item cannot be drawn through KeyMapSkin, the item
                            // itself is drawn with index 4.
                            if (!KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, tempRect, false, linkItem, 0, 0)) {
                                KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, tempRect, false, item, 4, 0);
                            }
                        } else {
                            KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, tempRect, false, item, 0, 0);
                        }

                    } else {
                        if (linkItem != null) {
                            linkItem.prepareDraw();
                            linkItem.draw(canvas, paint, xOffset, tempRect, false);
                        } else {
                            item.prepareDraw();
                            item.draw(canvas, paint, xOffset, tempRect, false);
                        }
                    }
                } else if (keyIndex >= 0) {
                    if (composing) {
                        KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, tempRect, false, item, keyIndex, state.extraOffset);
                    } else {
                        item.drawWithKeyIndex(canvas, paint, tempRect, xOffset, keyIndex, state.extraOffset);
                        // An expanding letter key that is neither focused nor hovered is drawn a
                        // second time without key index, and only when there is no offset.
                        if ((xOffset == 0) && (i != state.focusIndex && i != state.hoverIndex) && !item.isLinkable() && item.isExpanding()) {
                            item.draw(canvas, paint, xOffset, tempRect, false);
                        }
                    }
                } else if (composing) {
                    KeyMapSkin.drawCandidateKey(canvas, paint, false, xOffset, tempRect, false, item, 0, 0);
                } else {
                    item.draw(canvas, paint, xOffset, tempRect, false);
                }
                onCandidateDrawn(canvas, paint, xOffset, i, item, linkItem);
            }
        }

        onDrawOverlay(canvas, paint, xOffset, drawBounds);
    }

    /**
     * Rules are tried in order: linkable, valid key index, focused or hovered, expanding with no
     * offset, then the subclass test.
     */
    private boolean shouldDraw(int candidateIndex, CandidateItem candidate, int originX) {
        boolean shouldDraw = false;
        if (candidate.isLinkable()) {
            shouldDraw = true;
        } else {
            //任何情况下都显示字母键，包括交互下。
            byte keyIndex = state.getKeyIndex(candidate.keyCode);
            if (keyIndex >= 0) {
                shouldDraw = true;
            } else {
                if (isSpecialIndex(candidateIndex)) {
                    //任何情况下触屏/hover的都显示
                    shouldDraw = true;
                } else {
                    if (originX == 0 && candidate.isExpanding()) {
                        shouldDraw = true;
                    } else {
                        if (shouldDrawCandidate(candidateIndex, candidate)) {
                            shouldDraw = true;
                        }
                    }
                }
            }
        }
        return shouldDraw;
    }

    /**
     * Default hides every candidate that no earlier rule in shouldDraw accepts; subclasses
     * override this to show more.
     */
    public boolean shouldDrawCandidate(int candidateIndex, CandidateItem item) {
        return false;
    }

    /**
     * 更新配对链接的状态。
     * @param candidate 候选字。
     * @param linked 配对的链接项。
     */
    private void updatePairEnabled(CandidateItem candidate, CandidateItem linked) {
        // Acts only when either item has key code 983047. The code on the linked item, or on the
        // candidate when there is no link, decides the outcome. For example, a candidate with
        // 983047 linked to an item with another code enables both.
        boolean pair1 = candidate.keyCode == 983047;
        boolean pair2 = linked != null && linked.keyCode == 983047;
        if (pair1 || pair2) {
            CandidateItem target = linked != null ? linked : candidate;
            if (target.keyCode  == 983047) {
                candidate.setEnabled(false);
                if (linked != null) {
                    linked.setEnabled(false);
                }
            } else {
                candidate.setEnabled(true);
                if (linked != null) {
                    linked.setEnabled(true);
                }
            }
        }
    }

    /**
     * 优先绘制需要展开的item
     * @param canvas  画布
     * @param paint   画笔
     * @param composing 是否处于composing状态
     */
    private void drawSecondary(Canvas canvas, Paint paint, boolean composing) {
        // Non-linkable items only. Focused or hovered items go through canExpand(true), and the
        // others through isExpanding().
        for (int i = candidateCount; i > 0; i--) {
            CandidateItem item = candidates[i];
            if (item != null && !item.isLinkable()) {
                if (isSpecialIndex(i)) {
                    if (item.canExpand(true)) {
                        drawLinked(item, canvas, paint, i, composing);
                    }
                } else if (item.isExpanding()) {
                    drawLinked(item, canvas, paint, i, composing);
                }
            }
        }
    }

    /**
     * Items with key codes 983093 or 983095 are never special, even when focused or hovered.
     */
    boolean isSpecialIndex(int index) {
        if (!state.visible) {
            return false;
        }
        boolean special = (index == state.focusIndex || index == state.hoverIndex);
        if (special) {
            CandidateItem item = getCandidate(index);
            if (item != null && (item.keyCode == 983093 || item.keyCode == 983095)) {
                special = false;
            }
        }
        return special;
    }

    /**
     * Returns null for a missing array or an index out of range, instead of throwing.
     */
    CandidateItem getCandidate(int index) {
        return (candidates != null && index >= 0 && index < candidates.length) ? candidates[index] : null;
    }

    /**
     * 在锚点区域内重绘与其配对的候选
     */
    private void drawLinked(CandidateItem anchor, Canvas canvas, Paint paint, int index, boolean composing) {
        // Skipped unless the helper is cacheable and a skin is bound.
        if (!renderHelper.isCacheable()) {
            return;
        }

        if (skinData == null) {
            return;
        }

        // Frame, panel and background are redrawn clipped to the anchor's bounds. Each paired
        // candidate is then drawn over them.
        canvas.save();
        canvas.clipRect(anchor.bounds);

        onDrawFrame(canvas, paint, 0, anchor.bounds);

        skinData.drawPanel(canvas, paint, 0, 0);

        onDrawBackground(canvas, paint, 0, anchor.bounds);

        ArrayList<Pair<Byte, Byte>> coupleInfo = skinData.conflictInfo == null ? null : skinData.conflictInfo.pairs;
        if (coupleInfo != null) {
            for (Pair<Byte, Byte> byteBytePair : coupleInfo) {
                // Each conflict pair whose first byte equals the anchor index draws its second
                // candidate, unless that candidate is expanding.
                if (byteBytePair.first == index) {
                    CandidateItem couple = candidates[byteBytePair.second];
                    if (couple != null && !couple.isExpanding()) {
                        tempRect.set(couple.bounds);
                        onBeforeDraw(canvas, paint, 0, index, anchor, null);
                        if (composing) {
                            KeyMapSkin.drawCandidateKey(canvas, paint, false, 0, tempRect, false, couple, 0, 0);
                        } else {
                            couple.draw(canvas, paint, 0, tempRect, false);
                        }
                        onCandidateDrawn(canvas, paint, 0, index, anchor, null);
                    }
                }
            }
        }
        canvas.restore();
    }

    /**
     * 在onCandidateDrawn之前调用。
     */
    public void onBeforeDraw(Canvas canvas, Paint paint, int xOffset, int keyIndex, CandidateItem linker, CandidateItem linked) {
    }

    /**
     * 在候选绘制之后调用。
     */
    public void onCandidateDrawn(Canvas canvas, Paint paint, int xOffset, int drawIndex, CandidateItem linker, CandidateItem linked) {

    }


    /**
     * 切换候选字对应的链接。
     * @param item 候选字item
     */
    private void switchCandidate(CandidateItem item, int linked) {
        // The item shown so far is refreshed and hidden: the item itself for link 0, or keys2
        // entry for 1 to endFrame. With link 0 the target is the item, so the last call leaves the
        // item hidden even though it was just marked displayed.
        CandidateItem target = null;
        int currentLinked = item.getCurrentLink();
        if (currentLinked == 0) {
            target = item;
            target.refreshFacade();
        } else if (currentLinked > 0 && currentLinked <= layoutInfo.endFrame) {
            target = keys2[currentLinked];
            if (target != null) {
                target.refreshFacade();
            }
        }
        item.setCurrentLink(linked);  //记录item的当前链接
        item.setDisplayed(true);
        if (target != null) {
            target.setDisplayed(false);
        }
    }

    /**
     * Composing items are drawn through KeyMapSkin with its third argument true. Other items draw
     * themselves with no offset.
     */
    protected void drawCandidate(CandidateItem item, Canvas canvas, Paint paint, boolean composing) {
        if (composing) {
            KeyMapSkin.drawCandidateKey(canvas, paint, true, 0, tempRect, false, item, 0, 0);
        } else {
            item.draw(canvas, paint, 0, tempRect, false);
        }
    }

    /**
     * 是否启用皮肤绑定。
     */
    public boolean isBindable() {
        // Default binds the skin parts to this renderer in bindData.
        return true;
    }

    /**
     * Hooks below do nothing by default. Each frame calls frame, background, foreground and
     * overlay in that order, and drawLinked calls frame and background inside the clip.
     */
    public void onDrawBackground(Canvas canvas, Paint paint, int xOffset, Rect drawBounds) {

    }

    public void onDrawForeground(Canvas canvas, Paint paint, int xOffset, Rect drawBounds){

    }

    public void onDrawOverlay(Canvas canvas, Paint paint, int xOffset, Rect drawBounds) {
    }

    public void onDrawFrame(Canvas canvas, Paint paint, int xOffset, Rect drawBounds) {
    }
}
