/*
 * Shows cloud suggestions in a popup bar over the candidate area, with a search button on the
 * left, a strip of suggestions in the middle and a close or more button on the right. Batches
 * arrive through onEvent or postCandidates and are posted to SugHandler, which refreshes, shows or
 * dismisses the bar. showCandidates builds the views once through setupViews, then show places the
 * window at computeAnchorY's anchor and shifts the composer with applyOffset; dismiss tears
 * everything down and restoreOffset undoes the shift. CandStyle resolves colors, font size and
 * background from CandParam and the current keymap skin, with NinePatchBuilder drawing a fallback
 * background. The flags showing, hidden, pendingShow and keepHidden coordinate hiding and
 * resuming, and a broadcast receiver and a layout listener rebuild or reposition the bar when the
 * keyboard changes.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.Arrays;

/**
 * 云搜索结果窗口. <br>
 */
public class CloudSugPopup extends RelativeLayout implements EventSubscriber, PopupMenuView.MenuItemListener,
        CloudSugStrip.SugClickCallback, ViewPager.OnPageChangeListener {

    /**
     * Returns true when the skin manager reports its skin enabled and night mode is off; then the
     * button icons use the packaged bitmaps unchanged and NinePatchBuilder uses its fixed light
     * palette instead of skin-derived colors.
     */
    private static boolean isDefaultSkin() {
        return SkinManager.getInstance().isSkinEnabled() && !ImeSettings.nightMode;
    }

    private boolean isDismissPending() {
        return false;
    }

    private boolean isIconHidden() {
        return false;
    }

    /**
     * Walks imeService, its soft keyboard view and the current panel, returning null if any link
     * is missing; CandStyle.refresh then skips every skin-layer override and keeps the defaults it
     * has just built.
     */
    private final KeyMapSkin getNowKeymapLoader() {
        if (InputCoreManager.imeService != null
                && InputCoreManager.imeService.softKeyboardView != null
                && InputCoreManager.imeService.softKeyboardView.currentPanel != null) {
            return InputCoreManager.imeService.softKeyboardView.currentPanel
                    .getNowKeymapLoader();
        }
        return null;
    }
    private ImeService imeService;
    private InputController inputHost;
    /**
     * The suggestion batch currently held; set by showCandidates even while the bar is hidden, so
     * resumeShowing and the rebuild paths can re-show it, and cleared to null by dismiss.
     */
    protected CloudOutputService[] cloudOutputServices;
    /**
     * Style inputs supplied through setCandParam; CandStyle.refresh reads them only when this is
     * non-null.
     */
    private CandParam candParam;

    /**
     * The popup window holding this layout; isShowing follows its state, while the showing field
     * below tracks whether the popup logically holds content.
     */
    private AnchorPopupWindow mainWindow;
    /**
     * Separate window for the more-content view opened by showSugMore; null until that first runs,
     * and again after dismissSugMoreWindows closes it.
     */
    private AnchorPopupWindow sugMoreWindow;
    /**
     * Logical state: true from showCandidates until dismiss, even while hidden is set or the
     * window could not be attached.
     */
    private boolean showing;
    /**
     * Set by setInvisible and cleared by resumeShowing, dismiss, or a new batch arriving after
     * keepHidden; while true, showCandidates stores the data but builds and shows nothing.
     */
    private boolean hidden;

    /**
     * True when a batch arrived that has not been displayed yet; resumeShowing uses it to choose a
     * full showCandidates over a plain show.
     */
    private boolean pendingShow;

    private ImageView closeButton; // 关闭按钮
    protected CloudSugStrip candList;
    private Drawable closeIcon; // 关闭icon
    private Drawable moreIcon; // 更多icon

    protected CloudCardPopup cardPopup;
    /**
     * Window y for the bar in screen pixels, recomputed by computeAnchorY before each window
     * update; at zero, show applies no offset, and dismiss resets it to zero.
     */
    protected int anchorY;

    /**
     * Overtop state captured by the last computeAnchorY; isAnchorChanged compares it with the live
     * value to decide whether refreshIfChanged must re-show.
     */
    private boolean overtopVisible;
    private boolean registered;
    /**
     * Guards setupViews so the child views are built once per showing; removeViews clears it so a
     * later show rebuilds them with the current style and bar mode.
     */
    private boolean viewsAdded = false;

    private Handler mHandler;

    /**
     * Set from each batch by updateCloseIcon and reset to false by dismiss; the right button's
     * click handler branches on it.
     */
    private boolean toClose = true; // 关闭键是否显示为关闭（或更多）
    /**
     * Re-entrancy guard for the right button: the click handler clears it while running and sets
     * it again at the end, and setupViews sets it true.
     */
    private boolean clickEnabled;

    /**
     * Resolves the popup's style in layers through refresh: CandParam values first, then a
     * generated background and default icon colors, then any overrides from the current keymap's
     * status layer. As an inner class it reads the enclosing popup's candParam and bar height.
     */
    public class CandStyle extends CandStyleBase {
        protected PaddedNinePatch bgPadding; // 背景9图
        private int unselectedColor; // 关闭/更多图标颜色
        private int selectedBack; // 按钮常态背景色
        private int selectedTint; // 按钮按下状态背景色

        /**
         * Overrides the candidate text colors and the predicted-cell style from the status layer's
         * CSS entries; each value is replaced only when its lookup returns an entry, otherwise the
         * value from applyCandParam stays.
         */
        private void applyCandColors(StatusLayerType statusLayer) {
            if (statusLayer != null) {
                // 候选词常态色和高亮色
                ColorEntry base = KeyMapSkin.cssLoader.getStyle(statusLayer.textStyleId);
                if (base != null) {
                    candTextHL = base.colorHL;
                    candTextNM = base.colorNM;
                }
                // 云搜索预测词元胞样式
                base = KeyMapSkin.cssLoader.getStyle(statusLayer.spCellId);
                if (base != null) {
                    spCandCell = base;
                }
            }
        }

        /**
         * Fills layout and color fields from the widget's event binder; for modes above 1 whose
         * card style has level 1, the colors come from the card style instead.
         */
        private void applyCandParam(WidgetNode candInfo, StyleSet cardInfo, byte mode) {
            if (candInfo != null && candInfo.style != null
                    && candInfo.style.getEventBinder() != null) {
                // 字体颜色
                short fontStyleId = candInfo.style.getEventBinder().group;
                ColorEntry base = KeyMapSkin.cssLoader.getStyle(fontStyleId);
                if (base != null) {// 字号
                    // The font size is capped so the text plus padding on both sides fits the bar:
                    // with a style size of 48, a bar of 132 and candTextPadding 10, the result is
                    // min(48, 132 - 20) = 48.
                    fontSize = Math.min(base.size, getBarHeightWithoutBorder()
                            - (InputCoreManager.candTextPadding << 1));
                }
                // 首候选字前间距
                firstGap = candInfo.style.getEventBinder().pad;
                // 候选词前间距
                cellW = candInfo.style.getEventBinder().width;
                // 云搜索预测词元胞样式
                spCandCell = KeyMapSkin.cssLoader
                        .getStyle(candInfo.style.getEventBinder().altGroup);
            }
            // Card colors win only when mode is above 1 and the card style has level 1; the
            // first-candidate highlight text and background reuse the normal highlight values,
            // while the first-candidate normal text has its own entry.
            if (mode > 1 && cardInfo.hasLevel(1)) {
                candTextHL = cardInfo.textHL;
                candTextNM = cardInfo.textNM;
                candBackHL = cardInfo.backHL;

                candFirstTextHL = candTextHL;
                candFirstTextNM = cardInfo.firstTextNM;
                candFirstBackHL = candBackHL;
                // In night mode all six colors go through changeToNightMode; the first-candidate
                // copies are taken before the conversion, so each value is converted once.
                if (ImeSettings.nightMode) {
                    // 候选词常态色和高亮色
                    candTextHL = GraphicsLibrary.changeToNightMode(candTextHL);
                    candTextNM = GraphicsLibrary.changeToNightMode(candTextNM);
                    candBackHL = GraphicsLibrary.changeToNightMode(candBackHL);

                    candFirstTextHL = GraphicsLibrary.changeToNightMode(candFirstTextHL);
                    candFirstTextNM = GraphicsLibrary.changeToNightMode(candFirstTextNM);
                    candFirstBackHL = GraphicsLibrary.changeToNightMode(candFirstBackHL);
                }
            } else {
                if (candInfo != null && candInfo.style != null
                        && candInfo.style.getEventBinder() != null) {
                    short styleId = candInfo.style.getEventBinder().group;
                    ColorEntry base = KeyMapSkin.cssLoader.getStyle(styleId);
                    // A missing style zeroes both text colors, which as ARGB values are fully
                    // transparent.
                    if (base == null) {
                        candTextHL = 0;
                        candTextNM = 0;
                    } else {
                        candTextHL = base.colorHL;
                        candTextNM = base.colorNM;
                    }

                    short candBackHLId = candInfo.style.getEventBinder()._link;
                    base = KeyMapSkin.cssLoader.getStyle(candBackHLId);
                    if (base == null) {
                        candBackHL = 0;
                    } else {
                        candBackHL = base.colorHL;
                    }

                    short firstTextHLId = candInfo.style.getEventBinder()._mask;
                    base = KeyMapSkin.cssLoader.getStyle(firstTextHLId);
                    // Missing first-candidate styles fall back to the normal candidate colors
                    // resolved just above, so this block must run after them.
                    if (base == null) {
                        candFirstTextHL = candTextHL;
                        candFirstTextNM = candTextNM;
                    } else {
                        candFirstTextHL = base.colorHL;
                        candFirstTextNM = base.colorNM;
                    }
                    short firstBackHLId = candInfo.style.getEventBinder().frame;
                    base = KeyMapSkin.cssLoader.getStyle(firstBackHLId);
                    if (base == null) {
                        candFirstBackHL = candBackHL;
                    } else {
                        candFirstBackHL = base.colorHL;
                    }
                }
            }
        }

        /**
         * Sets the button colors from the status layer: one entry gives the pressed tint (its
         * highlight color) and the normal background (its normal color), another gives the icon
         * color; missing entries keep the initColors defaults.
         */
        private void highlightColor(StatusLayerType statusLayer) {
            if (statusLayer != null) {
                // 处理图标具体色值
                ColorEntry base = KeyMapSkin.cssLoader.getStyle(statusLayer.selectedTintId);
                if (base != null) {
                    selectedTint = base.colorHL;
                    selectedBack = base.colorNM;
                }
                base = KeyMapSkin.cssLoader.getStyle(statusLayer.unselectedId);
                if (base != null) {
                    unselectedColor = base.colorNM;
                }
            }
        }

        /**
         * 默认颜色：按下色取图标颜色的半透明值
         */
        private void initColors() {
            // The mask keeps the RGB bits and ANDs the alpha with 0x32, so 0xff333333 becomes
            // 0x32333333; a selectedBack of 0 is fully transparent.
            unselectedColor = ColorPicker.getUnSelectedColor();
            selectedBack = 0;
            selectedTint = (unselectedColor & 0x32ffffff);

        }

        /**
         * Replaces bgPadding only when the status layer's CSS entry resolves to style data
         * carrying a nine-patch, pairing it with the layer's padding array; otherwise the
         * background generated by buildPadding stays.
         */
        private void applyNinePatch(StatusLayerType statusLayer) {
            PaddedNinePatch ninePatch = null;
            if (statusLayer != null) {
                ColorEntry entry = KeyMapSkin.cssLoader.getStyle(statusLayer.cssId);
                if (entry != null) {
                    if (entry.styleRef != null) {
                        StyleData data = entry.styleRef.getStyleData();
                        if (data != null && data.ninePatch != null) {
                            ninePatch = new PaddedNinePatch(data.ninePatch, statusLayer.padding);
                        }
                    }
                }
            }
            if (ninePatch != null) {
                bgPadding = ninePatch;
            }
        }

        /**
         * The order matters: buildPadding reads the normal text color through getCandTextNM, so
         * applyCandParam must run first; initColors then resets the icon colors so highlightColor
         * can override them, and applyNinePatch can still replace the generated background.
         */
        protected void refresh() {
            if (candParam != null) {
                applyCandParam(candParam.candInfo, candParam.cardInfo, candParam.mode);
            }
            buildPadding();
            initColors();
            KeyMapSkin keymapLoader = getNowKeymapLoader();
            if (keymapLoader != null) {
                StatusLayerType statusLayer = keymapLoader.statusLayer;
                applyCandColors(statusLayer);
                applyNinePatch(statusLayer);
                highlightColor(statusLayer);
            }
        }

        /**
         * Rebuilds the generated nine-patch background on every refresh, replacing any skin
         * nine-patch from an earlier refresh until applyNinePatch sets it again.
         */
        private void buildPadding() {
            NinePatchBuilder ninePatchBuilder = new NinePatchBuilder();
            bgPadding = ninePatchBuilder.build();

        }

    }

    /**
     * Immutable bundle of style inputs; mode chooses between card colors and widget colors in
     * applyCandParam.
     */
    public static class CandParam {
        final WidgetNode candInfo;

        final StyleSet cardInfo;

        final byte mode;

        public CandParam(WidgetNode widgetNode, StyleSet styleSet, byte mode) {
            candInfo = widgetNode;
            cardInfo = styleSet;
            this.mode = mode;
        }
    }

    /**
     * Holds the resolved values passed to CloudSugStrip through setCandParam; the getters expose
     * them read-only.
     */
    public static class CandStyleBase {
        protected int firstGap; // 首候选字前间距
        protected int cellW; // 候选词前间距

        protected int fontSize; // 字号
        protected ColorEntry spCandCell; // 云搜索预测词元胞样式

        protected int candFirstTextHL; // 首候选字高亮色
        protected int candFirstTextNM; // 首候选字常态色
        protected int candFirstBackHL; // 首候选框高亮背景色

        protected int candBackHL; // 普通候选框响应状态背景色
        protected int candTextHL; // 候选词高亮色
        protected int candTextNM; // 候选词常态色

        /**
         * @return the candFirstTextNM
         */
        public int getCandFirstTextNM() {
            return candFirstTextNM;
        }

        /**
         * @return the candBackHL
         */
        public int getCandBackHL() {
            return candBackHL;
        }

        /**
         * @return the candFirstTextHL
         */
        public int getCandFirstTextHL() {
            return candFirstTextHL;
        }

        /**
         * @return the candFirstBackHL
         */
        public int getCandFirstBackHL() {
            return candFirstBackHL;
        }

        /**
         * @return the candTextNM
         */
        public int getCandTextNM() {
            return candTextNM;
        }

        /**
         * @return the candTextHL
         */
        public int getCandTextHL() {
            return candTextHL;
        }

        /**
         * @return the firstGap
         */
        public int getFirstGap() {
            return firstGap;
        }

        /**
         * @return the cellW
         */
        public int getCellW() {
            return cellW;
        }

        /**
         * @return the fontSize
         */
        public int getFontSize() {
            return fontSize;
        }

        /**
         * @return the spCandCell
         */
        public ColorEntry getSpCandCell() {
            return spCandCell;
        }

    }

    /**
     * 动态构建bgPadding的背景9图
     */
    class NinePatchBuilder {
        /**
         * The bitmap size and border widths come from initPadding: with 2 pixels on each side and
         * a 4-pixel center, the bitmap is 8 by 8.
         */
        int width;

        int height;

        int paddingLeft;

        int paddingTop;

        int paddingRight;

        int paddingBottom;

        /**
         * Fill color of the center; after initColors the four edge colors below all carry alpha
         * 204.
         */
        int backColor;

        int topColor;

        int bottomColor;

        int leftColor;

        int rightColor;

        /**
         * Set by drawNinePatch and read by build.
         */
        NinePatch ninePatch;

        /**
         * The order is required: drawNinePatch sizes and colors the bitmap from the fields the two
         * init methods fill. The padding array goes in left, top, right, bottom order, as
         * PaddedNinePatch expects.
         */
        public PaddedNinePatch build() {
            initColors();
            initPadding();
            drawNinePatch();
            return new PaddedNinePatch(ninePatch, new int[] {
                    paddingLeft, paddingTop, paddingRight, paddingBottom
            });
        }

        private void drawNinePatch() {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shared paint from PopupFactory; its color is overwritten before each rectangle.
            Paint paint = PopupFactory.getPaint();

            paint.setColor(backColor);
            // drawColor fills the whole bitmap before the border bands are painted over it.
            canvas.drawColor(backColor);

            paint.setColor(topColor);
            // The top and bottom bands span the full width, while the left and right bands cover
            // only the rows between them, so the corners take the top and bottom colors.
            canvas.drawRect(0, 0, width, paddingTop, paint);

            paint.setColor(bottomColor);
            canvas.drawRect(0, height - paddingBottom, width, height, paint);

            paint.setColor(leftColor);
            canvas.drawRect(0, paddingTop, paddingLeft, height - paddingBottom, paint);

            paint.setColor(rightColor);
            canvas.drawRect(width - paddingRight, paddingTop, width, height - paddingBottom, paint);

            int left = paddingLeft;
            int right = width - paddingRight;
            int top = paddingTop;
            int bottom = height - paddingBottom;
            // The stretchable area is the center between the borders: with the defaults, x from 2
            // to 6 and y from 2 to 6 of the 8 by 8 bitmap, so the borders keep their width when
            // the bar stretches.
            byte[] patchBuffer = Cache.buildChunk(left, right, top, bottom, width, height);
            ninePatch = new NinePatch(bitmap, patchBuffer, null);
        }

        private void initColors() {
            if (isDefaultSkin()) {
                backColor = 0xfff7f9fa;
                topColor = 0xffc7cacf;
                bottomColor = 0xffe1e4e7;
            } else {
                // Outside that skin state, the background follows the floating color and every
                // border follows the candidate normal text color already resolved in CandStyle.
                backColor = ColorPicker.getFloatColor();
                topColor = getCandTextNM();
                bottomColor = topColor;
            }

            // Left and right copy the top color before the alpha change, so in the fixed palette
            // they share the top color rather than the bottom one.
            leftColor = topColor;
            rightColor = topColor;

            // replaceAlpha changes only the alpha byte, so every border is drawn at alpha 204 of
            // 255 over the background.
            topColor = UiUtils.replaceAlpha(topColor, 204);
            bottomColor = UiUtils.replaceAlpha(bottomColor, 204);
            leftColor = UiUtils.replaceAlpha(leftColor, 204);
            rightColor = UiUtils.replaceAlpha(rightColor, 204);
        }

        private void initPadding() {
            paddingLeft = 2;
            paddingTop = 2;
            paddingRight = 2;
            paddingBottom = 2;
            width = paddingLeft + paddingRight + 4;
            height = paddingTop + paddingBottom + 4;
        }
    }

    /**
     * Pairs a nine-patch with the padding that the layout uses as insets around the buttons and
     * the strip.
     */
    public static class PaddedNinePatch {
        NinePatch ninePatch;

        int paddingLeft;

        int paddingTop;

        int paddingRight;

        int paddingBottom;

        /**
         * @param ninePatch
         * @param padding 左、上、右、下四个边距
         */
        public PaddedNinePatch(NinePatch ninePatch, int[] padding) {
            // The padding array must hold at least four values in left, top, right, bottom order;
            // a shorter array throws ArrayIndexOutOfBoundsException.
            this.ninePatch = ninePatch;
            paddingLeft = padding[0];
            paddingTop = padding[1];
            paddingRight = padding[2];
            paddingBottom = padding[3];
        }

    }

    /**
     * Runs the popup's posted and delayed messages on the handler's thread; when the popup
     * argument is null, every case is skipped.
     */
    static class SugHandler extends TypedWeakHandler<CloudSugPopup> {
        public SugHandler(CloudSugPopup sugPopup) {
            super(sugPopup);
        }

        @Override
        protected void onTypedMessage(Message message, CloudSugPopup v) {
            super.onTypedMessage(message, v);
            if (v != null) {
                switch (message.what) {
                    // Selects a strip item: arg1 is the index, and arg2 of 1 becomes a true second
                    // argument to selectSug, as sent by onPageSelected.
                    case 0: // 联合卡片选中
                        if (v.isShowing() && v.candList != null) {
                            v.candList.selectSug(message.arg1, message.arg2 == 1);
                        }
                        break;
                    case 1: // 更多菜单选中
                        if (v.sugMorePopup != null && v.sugMorePopup.isShowing()) {
                            v.sugMorePopup.setSelectedItem(message.arg1);
                        }
                        break;
                    // Latest batch from postCandidates: obj carries the array and arg1 the
                    // close-icon flag.
                    case MSG_EVENT_DATA:
                        CloudOutputService[] services = (CloudOutputService[]) message.obj;
                        boolean toClose = message.arg1 == 1;
                        if (v.hasCandidates(services)) {
                            // Arrays.equals compares element by element, so a new array holding
                            // the same services counts as unchanged, and only a possible anchor
                            // move is handled.
                            if (v.isShowing() && Arrays.equals(v.cloudOutputServices, services))
                            {
                                v.refreshIfChanged();
                            } else {
                                // Marks the batch as undisplayed before showCandidates; if the bar
                                // is hidden, showCandidates leaves the flag set and resumeShowing
                                // shows the batch later.
                                v.pendingShow = true;
                                // A hide made with keepHidden is lifted as soon as different data
                                // arrives, so the new batch becomes visible.
                                if (v.keepHidden) {
                                    v.keepHidden = false;
                                    v.hidden = false;
                                }
                                // The cloud log call is made only when the batch will be displayed
                                // now.
                                if (!v.hidden) {
                                    CloudDataManager.getInstance().setCloudLog(0, null, null);
                                }
                                v.showCandidates(services, toClose);
                            }
                        } else {
                            // An empty batch, or no room for the main candidates, closes the
                            // popup.
                            v.dismiss();
                        }
                        break;
                    // Debounced refresh from scheduleUpdate: clears the strip selection and
                    // refreshes the more controller if it is open.
                    case MSG_UPDATE_DELAY:
                        if (v.isShowing() && v.candList != null) {
                            v.candList.clearSelection();
                        }
                        if (v.sugMorePopup != null && v.sugMorePopup.isShowing()) {
                            v.sugMorePopup.refreshContent();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Message codes 0 and 1 are the selection messages sent by onPageSelected; these two follow
     * them, so dismiss can cancel each of the four kinds separately.
     */
    private static final int MSG_EVENT_DATA = 2;

    private static final int MSG_UPDATE_DELAY = 3;
    private CandStyle candStyle;

    /**
     * Layout-change listener created only when RomUtil.CM() returns true; it is held as Object,
     * cast when registered, and null otherwise.
     */
    private Object layoutListener;

    /**
     * Mini map mode captured when the views were built; isFullBarMode and isModeChanged compare
     * against it, so the geometry stays consistent until the next rebuild.
     */
    private int lastBarMode;

    /**
     * Local broadcast receiver, added in register and removed in unRegister.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED".equals(action)) {
                // The current services and close flag are captured before dismiss, because dismiss
                // clears cloudOutputServices and resets toClose; showCandidates then rebuilds the
                // bar at the new keyboard height.
                final boolean toClose = CloudSugPopup.this.toClose;
                final CloudOutputService[] outputServices = cloudOutputServices;
                dismiss();
                showCandidates(outputServices, toClose);
            } else if ("action_mini_map_mode_changed".equals(action)) {
                rebuildIfModeChanged();
            }
        }
    };

    /**
     * Pixel widths computed by setupCloseButton and setupSearchButton from 45 density-independent
     * units and scaled down for small fonts; setupCandList reserves them as margins.
     */
    private int rightButtonWidth;

    private int leftButtonWidth;

    private SugMoreController sugMorePopup;

    /**
     * Set by setInvisible(true); keeps the bar hidden until the handler receives a batch with
     * different data, which lifts it.
     */
    private boolean keepHidden;

    /**
     * The more-content view; showSugMore creates it lazily and dismissSugMoreWindows drops it.
     */
    private PopupMenuView sugMoreContent;

    private boolean useCustomSkin;

    /**
     * Creates the handler, the window and CandStyle through initWindows; the public constructor
     * calls setCandParam only after this, because refresh needs candStyle to exist.
     */
    private CloudSugPopup(ImeService imeService) {
        super(imeService);

        this.imeService = imeService;
        initWindows(this.imeService);
    }

    public CloudSugPopup(ImeService imeService, CandParam param) {
        this(imeService);
        setCandParam(param);
    }

    /**
     * Returns at once when not logically showing, so repeated calls do nothing. Queued messages of
     * all four kinds are removed so a stale selection or batch cannot act on the closed bar; a
     * later postCandidates can still reopen it.
     */
    public final void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(MSG_EVENT_DATA);
        mHandler.removeMessages(MSG_UPDATE_DELAY);

        // Unregistering first stops broadcasts, layout changes and measure events from reaching
        // the popup while it is torn down.
        unRegister();

        if (mainWindow != null && mainWindow.isShowing()) {
            mainWindow.dismiss();
        }
        if (sugMoreWindow != null && sugMoreWindow.isShowing()) {
            sugMoreWindow.dismiss();
        }
        removeViews();

        dismissSugMoreWindows();

        cloudOutputServices = null;
        anchorY = 0;
        toClose = false;
        hidden = false;
        keepHidden = false;

        // The card and more popups are closed and dropped; setupViews creates fresh ones on the
        // next showing.
        dismissCardPopup();
        cardPopup = null;

        dismissSugMorePopup();
        sugMorePopup = null;

        candList = null;
        // applyOffset is undone last, after the state above is reset, so the candidate view and
        // the bubble return to zero offset.
        restoreOffset();
    }

    /**
     * removeAllViews drops the buttons and the strip; clearing viewsAdded lets setupViews rebuild
     * them.
     */
    private void removeViews() {
        if (viewsAdded) {
            removeAllViews();
            viewsAdded = false;
        }
    }

    /**
     * 取消展示联合卡片详细信息. <br>
     */
    public final void dismissCardPopup() {
        if (cardPopup != null && cardPopup.isShowing()) {
            cardPopup.dismiss();
        }
    }

    /**
     * 取消展示更多菜单. <br>
     */
    public final void dismissSugMorePopup() {
        if (sugMorePopup != null && sugMorePopup.isShowing()) {
            sugMorePopup.dismiss();
        }
    }

    /**
     * Repositions the more controller only when it is open; computeAnchorY runs first so the
     * position uses the current candidate offset and overtop state.
     */
    public final void refreshAnchor() {
        if (sugMorePopup != null && sugMorePopup.isShowing()) {
            computeAnchorY();
            sugMorePopup.updatePosition(getAnchorY());
        }
    }

    private int getAnchorY() {
        return anchorY;
    }

    /**
     * Does nothing while the views exist. Otherwise it captures the mini map mode and skin flag,
     * refreshes the style, builds the layout and creates the card popup, whose unselect callback
     * schedules a debounced update. Registration with the broadcast, layout and event sources
     * comes last, and unRegister in dismiss undoes it.
     */
    private void setupViews(ImeService imeService) {
        if (viewsAdded) {
            return;
        }
        // Set before any geometry is computed, since the inset and width helpers read it through
        // isFullBarMode.
        lastBarMode = InputCoreManager.miniMapMode;
        useCustomSkin = SkinHelper.isCustomSkin();

        // Must run before setupLayout, which reads bgPadding and the icon colors.
        candStyle.refresh();
        setupLayout();
        setWillNotDraw(true);
        cardPopup = new CloudCardPopup(imeService);
        cardPopup.setOnPageChangeListener(this);
        cardPopup.setUnSelectCardListener(new CloudCardPopup.UnselectCardListener() {

            @Override
            public void onUnselect() {
                scheduleUpdate();
            }
        });
        sugMorePopup = new SugMoreController(imeService, this, getBarHeight());
        viewsAdded = true;
        clickEnabled = true;
        register();
    }

    /**
     * The buttons are added before the strip because setupCandList needs the right button width
     * that setupCloseButton computes; the left width from setupSearchButton is read from its
     * field.
     */
    private void setupLayout() {
        UiUtils.setBackgroundCompat(this, new NinePatchDrawable(getResources(),
                candStyle.bgPadding.ninePatch));
        setupSearchButton();
        setupCloseButton();
        int rightButtonWidth = isIconHidden() ? 0 : getRightButtonWidth();

        setupCandList(rightButtonWidth);
    }

    private int getRightButtonWidth() {
        return rightButtonWidth;
    }

    /**
     * The strip fills the width between the two buttons. With screen width 1080, padding 2,
     * full-bar mode, candLeft 40 and candRight 1040, the content width is 1080 - 42 - 42 = 996,
     * and two 135-pixel buttons leave a mask 726 pixels wide.
     */
    private void setupCandList(int rightButtonWidth) {
        final RelativeLayout.LayoutParams candParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight());
        candParams.leftMargin = getDividerLeft() + leftButtonWidth;
        candParams.rightMargin = getDividerRight() + rightButtonWidth;
        candParams.topMargin = getDividerTop();
        candParams.bottomMargin = getDividerBottom();
        Rect maskRect = new Rect();
        maskRect.set(0, 0, getContentWidth() - rightButtonWidth - leftButtonWidth,
                getContentHeight());
        candList = new CloudSugStrip(imeService, maskRect, leftButtonWidth);
        candList.setSugCallback(this);
        candList.setDismissListener(new CloudSugStrip.DismissListener() {});
        candList.setCandParam(candStyle);
        addView(candList, candParams);
    }

    private void setupCloseButton() {
        if (isIconHidden()) {
            return;
        }
        // Offset and width are in density-independent units; at density 3 they become 60 and 135
        // pixels.
        final int offset = 20;
        final int width = 45;
        float fontSize = InputCoreManager.getFontSize() / InputCoreManager.baseScale;
        int closeIconOffset = (int) (offset * InputCoreManager.density);
        rightButtonWidth = (int) (width * InputCoreManager.density);

        Bitmap closeBitmap;
        Bitmap moreBitmap;
        if (isDefaultSkin()) {
            closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sug_close);
            moreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sug_more);
        } else {
            // On other skins both icons are recolored with the status-layer icon color.
            closeBitmap = GraphicsLibrary.getBitmapByColor(
                    BitmapFactory.decodeResource(getResources(), R.drawable.sug_close),
                    candStyle.unselectedColor);
            moreBitmap = GraphicsLibrary.getBitmapByColor(
                    BitmapFactory.decodeResource(getResources(), R.drawable.sug_more),
                    candStyle.unselectedColor);
        }

        // Below a font scale of 0.95 the icons and sizes are scaled down. The compound assignments
        // narrow back to int: at scale 0.8 a 135-pixel width becomes 108 and the 60-pixel offset
        // becomes 48.
        if (fontSize < 0.95F) {
            Matrix matrix = new Matrix();
            matrix.postScale(fontSize, fontSize);
            closeBitmap = Bitmap.createBitmap(closeBitmap, 0, 0, closeBitmap.getWidth(),
                    closeBitmap.getHeight(), matrix, true);
            moreBitmap = Bitmap.createBitmap(moreBitmap, 0, 0, moreBitmap.getWidth(),
                    moreBitmap.getHeight(), matrix, true);
            closeIconOffset *= fontSize;
            rightButtonWidth *= fontSize;
        }
        closeIcon = new CardBackgroundDrawable(new BitmapDrawable(getResources(), closeBitmap));
        moreIcon = new CardBackgroundDrawable(new BitmapDrawable(getResources(), moreBitmap));

        // Container that fills the button slot and shows the pressed color; the icon sits inside
        // it, right-aligned and vertically centered.
        final RelativeLayout csc = new RelativeLayout(imeService);
        final RelativeLayout.LayoutParams cscParams = new RelativeLayout.LayoutParams(
                rightButtonWidth, getContentHeight());
        cscParams.rightMargin = getDividerRight();
        cscParams.topMargin = getDividerTop();
        cscParams.bottomMargin = getDividerBottom();
        cscParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        UiUtils.setBackgroundCompat(csc, createStateDrawable(candStyle.selectedBack,
                candStyle.selectedTint));
        addView(csc, cscParams);

        closeButton = new ImageView(imeService);
        closeButton.setImageDrawable(closeIcon);
        closeButton.setFocusable(false);
        final RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButtonParams.rightMargin = closeIconOffset;
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        csc.addView(closeButton, closeButtonParams);

        csc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                // When toClose is true, the click sets the shared sug flag and closes the bar.
                // Otherwise the more controller opens at the anchor with the overtop height and
                // the strip's current selection, and is created first if dismiss dropped it.
                if (toClose) {
                    SugCloudTask.sugEnabled = true;
                    dismiss();
                    StatisticsManager.getInstance().recordClick(264);
                } else {
                    int topHeight = getOvertopCandHeight();
                    int selection = -1;
                    if (candList != null) {
                        selection = candList.getSelectedSugIdx();
                    }
                    // In mini map mode the keyboard view is redrawn before the controller appears.
                    if (InputCoreManager.miniMapMode > 0
                            && imeService.softKeyboardView != null) {
                        imeService.softKeyboardView.postInvalidate();
                    }
                    if (sugMorePopup == null) {
                        sugMorePopup = new SugMoreController(imeService, CloudSugPopup.this,
                                getBarHeight());
                    }
                    sugMorePopup.show(getAnchorY(), topHeight, cloudOutputServices, selection);
                    StatisticsManager.getInstance().recordClick(260);
                }
                clickEnabled = true;
            }
        });
    }

    /**
     * Sized like the close button, with a 27-unit icon offset. If the sug controller returns a URL
     * for the current source and type, the icon loads from it with the local bitmap as
     * placeholder; otherwise the local bitmap is shown directly. A click opens the more content.
     */
    private void setupSearchButton() {
        int width = 45;
        final int offset = 27;
        int leftFixOff = (int) (offset * InputCoreManager.density);
        leftButtonWidth = (int) (width * InputCoreManager.density);
        float fontScale = InputCoreManager.getFontSize() / InputCoreManager.baseScale;

        Bitmap searchBitmap;
        if (isDefaultSkin()) {
            searchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_sug);
        } else {
            searchBitmap = GraphicsLibrary.getBitmapByColor(
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_sug),
                    candStyle.unselectedColor);
        }
        if (fontScale < 0.95F) {
            Matrix matrix = new Matrix();
            matrix.postScale(fontScale, fontScale);
            searchBitmap = Bitmap.createBitmap(searchBitmap, 0, 0, searchBitmap.getWidth(),
                    searchBitmap.getHeight(), matrix, true);
            leftFixOff *= fontScale;
            leftButtonWidth *= fontScale;
        }

        final RelativeLayout csc = new RelativeLayout(imeService);
        final RelativeLayout.LayoutParams cscParams = new RelativeLayout.LayoutParams(
                leftButtonWidth, getContentHeight());
        cscParams.leftMargin = getDividerLeft();
        cscParams.topMargin = getDividerTop();
        cscParams.bottomMargin = getDividerBottom();
        cscParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        UiUtils.setBackgroundCompat(csc, createStateDrawable(candStyle.selectedBack,
                candStyle.selectedTint));
        addView(csc, cscParams);

        ImageView searchIcon = new ImageView(imeService);
        final String defaultUrl = InputCoreManager.imeService.imeController.cloudController.getSugController()
                .getSuggestionBefore(SugAction.sourceId, SugAction.type);
        if (defaultUrl == null) {
            searchIcon.setImageBitmap(searchBitmap);
        } else {
            ImageOptions imageOptions = new ImageOptions.Builder().placeholder(
                    new BitmapDrawable(searchBitmap)).build();
            ImageLoader.with(imeService).load(defaultUrl).apply(imageOptions).into(searchIcon);
        }
        csc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSugMore();
                StatisticsManager.getInstance().recordClick(262);
            }
        });
        final RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
                leftButtonWidth, getContentHeight());
        searchParams.leftMargin = candStyle.bgPadding.paddingLeft + leftFixOff;
        searchParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        csc.addView(searchIcon, searchParams);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private int getDividerTop() {
        return candStyle.bgPadding.paddingTop;
    }

    private int getDividerBottom() {
        return candStyle.bgPadding.paddingBottom;
    }

    /**
     * In full-bar mode the bar spans the screen, so the left inset adds candLeft and the right
     * inset adds the gap from candRight to the screen edge; both modes then give the same content
     * width.
     */
    private int getDividerLeft() {
        return candStyle.bgPadding.paddingLeft + (isFullBarMode() ? InputCoreManager.candLeft : 0);
    }

    private int getDividerRight() {
        return candStyle.bgPadding.paddingRight
                + (isFullBarMode() ? (InputCoreManager.screenWidth - InputCoreManager.candRight) : 0);
    }

    /**
     * A bar of 136 with 2-pixel top and bottom padding leaves 132 for the content.
     */
    private int getContentHeight() {
        return getBarHeight() - getDividerTop() - getDividerBottom();
    }

    private int getContentWidth() {
        return getBarWidth() - getDividerLeft() - getDividerRight();
    }

    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    private StateListDrawable createStateDrawable(int defValColor, int preVal) {
        final StateListDrawable srcSelector = new StateListDrawable();
        ColorDrawable clothNormal = new ColorDrawable(defValColor);
        ColorDrawable clothPress = new ColorDrawable(preVal);

        srcSelector.addState(new int[] {
            android.R.attr.state_pressed
        }, clothPress);// 按下状态
        srcSelector.addState(new int[] {}, clothNormal);

        return srcSelector;
    }

    /**
     * Acts only when the composing buffer is in mode 2 and ready. It switches the mode to 0,
     * replaces the text with the composing text with the cursor at its end, and refreshes the
     * candidates when the IME flag allows; onSugClick calls it before opening the card popup.
     */
    protected void commitCloudText() {
        if (inputHost.getComposingBuffer().getMode() == 2
                && inputHost.getComposingBuffer().isReady()) {
            inputHost.getComposingBuffer().setMode((byte) 0);
            String text = inputHost.getComposingBuffer().getComposingText(true);
            inputHost.getComposingBuffer().replaceText(text, text.length());
            if (InputCoreManager.imeService.imeFlags.enabledFlag) {
                InputCoreManager.imeService.imeController.updateCandidateView();
            }
        }
    }

    /**
     * Shifts the composer by the given offset. A composer that is missing or not of type 0 first
     * gets state 0 initialised, with the candidate source set in card mode. The candidate view is
     * then refreshed under the IME flags, and in the matching IME state so is the bubble view,
     * which takes the overtop height only while the window is showing.
     */
    private void applyOffset(int offset) {
        if (inputHost.composer == null || inputHost.composer.getType() != 0) {
            if (SkinManager.getInstance().isCardMode()) {
                inputHost.setCandidateSource(InputCoreManager.imeService.candidateView.candidateList.candView);
            }
            inputHost.getOrCreateState((byte) 0).init();
        }
        if (inputHost.composer != null) {
            inputHost.composer.setOffset(0, offset);
        }
        if (InputCoreManager.imeService.imeFlags.enabledFlag && InputCoreManager.flagBoolArray[4]
                || inputHost.inputState.subState == 3) {
            inputHost.updateCandidateView();
        }
        if (InputCoreManager.imeService.softKeyboardView.bubbleView != null
                && InputCoreManager.imeService.imeState.type == 36) {
            if (isShowing()) {
                InputCoreManager.imeService.softKeyboardView.bubbleView.setOffset(getOvertopCandHeight());
            }
            InputCoreManager.imeService.softKeyboardView.bubbleView.refresh();
        }
    }

    /**
     * Reverses applyOffset for a type-0 composer: card mode re-initialises state 1, otherwise the
     * offset returns to zero, and the state listener is cleared. Empty composing text also resets
     * the segment. Called by dismiss and by setInvisible(false).
     */
    private void restoreOffset() {
        if (inputHost.composer != null && inputHost.composer.getType() == 0) {
            if (SkinManager.getInstance().isCardMode()) {
                inputHost.getOrCreateState((byte) 1).init();
            } else {
                inputHost.composer.setOffset(0, 0);
            }
            inputHost.setStateListener(null);
        }
        if (InputCoreManager.imeService.imeFlags.enabledFlag && InputCoreManager.flagBoolArray[4]) {
            inputHost.updateCandidateView();
            if (inputHost.composer != null
                    && TextUtils.isEmpty(inputHost.getComposingBuffer().getText())) {
                inputHost.composer.resetSegment();
            }
        }
        if (InputCoreManager.imeService.softKeyboardView.bubbleView != null
                && InputCoreManager.imeService.imeState.type == 36) {
            InputCoreManager.imeService.softKeyboardView.bubbleView.setOffset(0);
            InputCoreManager.imeService.softKeyboardView.bubbleView.refresh();
        }
    }

    /**
     * Suggestion events go to onCloudEvent; a measure event with height 3 closes the popup.
     */
    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof SuggestEvent) {
            SuggestEvent sugEvent = (SuggestEvent) event;
            onCloudEvent(sugEvent);
        }
        else if (event instanceof MeasureEvent) {
            if (3 == ((MeasureEvent) event).getHeight()) {
                dismiss();
            }
        }
    }

    /**
     * Batches are ignored while the search service is on, which leaves the popup as it is.
     */
    private void onCloudEvent(SuggestEvent sugEvent) {
        if (!imeService.isSearchServiceOn()) {
            postCandidates(sugEvent.getCloudOutputServices(), sugEvent.isToClose());
        }
    }

    /**
     * Rebuilds only a showing bar that holds data and whose mini map mode changed. The data is
     * captured before dismiss clears it; dismiss also removes the views, so setupViews rebuilds
     * them with the new mode before showCandidates.
     */
    private void rebuildIfModeChanged() {
        if (isShowing() && !ArrayUtils.isEmpty(cloudOutputServices)
                && isModeChanged()) {
            final CloudOutputService[] outputServices = cloudOutputServices;
            final boolean toClose = this.toClose;
            dismiss();
            setupViews(imeService);
            showCandidates(outputServices, toClose);
        }
    }

    /**
     * Treats every non-positive mode as one off state: last 0 and now 2 gives true, last 1 and now
     * 2 gives true, last 2 and now 0 gives true, and last -1 and now 0 gives false.
     */
    private boolean isModeChanged() {
        return lastBarMode <= 0 ? InputCoreManager.miniMapMode > 0
                : InputCoreManager.miniMapMode <= 0
                        ? lastBarMode > 0
                        : lastBarMode != InputCoreManager.miniMapMode;
    }

    /**
     * In full-bar mode the width is the screen width; otherwise it is the span from candLeft to
     * candRight, for example 1040 - 40 = 1000.
     */
    private int getBarWidth() {
        return isFullBarMode() ? InputCoreManager.screenWidth : InputCoreManager.candRight
                - InputCoreManager.candLeft;
    }

    private boolean isFullBarMode() {
        return lastBarMode > 0;
    }

    /**
     * The handler is created first because dismiss, postCandidates and scheduleUpdate use it. The
     * main window starts untouchable, with no animation, no background and clipping off, and show
     * makes it touchable. CandStyle is created here so that setCandParam can refresh it.
     */
    private void initWindows(ImeService imeService) {
        mHandler = new SugHandler(this);
        inputHost = imeService.imeController;
        setAnimation(null);
        this.mainWindow = new AnchorPopupWindow(this, 0, 0);
        mainWindow.setAnimationStyle(0);
        this.mainWindow.setTouchable(false);
        this.mainWindow.setBackgroundDrawable(null);
        this.mainWindow.setClippingEnabled(false);

        this.mainWindow.setAttachedInDecor(true);

        candStyle = new CandStyle();

        if (RomUtil.CM()) {
            layoutListener = new View.OnLayoutChangeListener() {

                /**
                 * Called when the layout bounds of a View changes due to layout processing.
                 *
                 * @param v The view whose state has changed.
                 * @param left The new value of the view's left property.
                 * @param top The new value of the view's top property.
                 * @param right The new value of the view's right property.
                 * @param bottom The new value of the view's bottom property.
                 * @param oldLeft The previous value of the view's left property.
                 * @param oldTop The previous value of the view's top property.
                 * @param oldRight The previous value of the view's right property.
                 * @param oldBottom The previous value of the view's bottom property.
                 */
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Re-runs showCandidates, which repositions the window after the keyboard
                    // view's layout changes.
                    if (isShowing() && !ArrayUtils.isEmpty(cloudOutputServices)) {
                        showCandidates(cloudOutputServices, toClose);
                    }
                }
            };
        }
    }

    /**
     * 判断是否有可展示的候选.
     *
     * @param outputServices 输出列表
     */
    private boolean hasCandidates(CloudOutputService[] outputServices) {
        // Requires both a non-empty array and a positive main candidate height; if either check
        // fails, the handler dismisses the popup.
        return !ArrayUtils.isEmpty(outputServices) && hasMainCand();
    }

    /**
     * Places the bar so its bottom meets the candidate view's bottom: with inputViewTop 1000,
     * candViewHeight 150, offset 0 and a bar of 136, anchorY is 1014. When overtop candidates
     * show, the bar moves down by the whole height minus the main height, for example 300 - 150
     * adds 150. The overtop state is cached for isAnchorChanged.
     */
    private void computeAnchorY() {
        this.anchorY = InputCoreManager.inputViewTop + InputCoreManager.candViewHeight
                - inputHost.getCandidateOffset() - getBarHeight();
        this.overtopVisible = hasOvertopOffset();
        if (this.overtopVisible) {
            anchorY += getWholeCandHeight() - getMainCandHeight();
        }
    }

    /**
     * In card mode only the main row counts; otherwise the whole candidate height is used.
     */
    private int getMainCandHeight() {
        return isMiniMapOn() ? InputCoreManager.mainCandHeight : getWholeCandHeight();
    }

    private int getWholeCandHeight() {
        return InputCoreManager.wholeCandHeight;
    }

    private boolean isMiniMapOn() {
        return SkinManager.getInstance().isCardMode();
    }

    private boolean hasOvertopOffset() {
        return isMiniMapOn() && inputHost.getCandidateManager().hasOvertop();
    }

    private int getBarHeight() {
        return getBarHeightWithoutBorder() + getDividerTop() + getDividerBottom();
    }

    public int getBarHeightWithoutBorder() {
        // Caps the bar at 44 density-independent units: at density 3 a 150-pixel candidate height
        // gives min(150, 132) = 132.
        int threshold = (int) (44 * InputCoreManager.density);
        return Math.min(isMiniMapOn() ? getMainCandHeight() : getWholeCandHeight(), threshold);
    }

    private boolean hasMainCand() {
        return getMainCandHeight() > 0;
    }

    /**
     * The flag makes repeated calls do nothing. The layout listener is attached only under the
     * same RomUtil check that created it, and only MeasureEvent is registered on the event bus
     * here, delivered on the main thread.
     */
    private void register() {
        if (!registered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED");
            intentFilter.addAction("action_mini_map_mode_changed");
            LocalBroadcastManager.getInstance(imeService.getApplicationContext()).registerReceiver(receiver, intentFilter);
            if (layoutListener != null && RomUtil.CM()) {
                imeService.softKeyboardView.addOnLayoutChangeListener(
                        (View.OnLayoutChangeListener) layoutListener);
            }

            EventBus.getInstance().register(this, MeasureEvent.class, false, 0,
                    ThreadMode.MainThread);
            registered = true;
        }
    }

    /**
     * Mirrors register: each source added there is removed here and the flag is cleared.
     */
    private void unRegister() {
        if (registered) {
            LocalBroadcastManager.getInstance(imeService.getApplicationContext()).unregisterReceiver(receiver);
            if (layoutListener != null && RomUtil.CM()) {
                imeService.softKeyboardView.removeOnLayoutChangeListener(
                        (View.OnLayoutChangeListener) layoutListener);
            }
            EventBus.getInstance().unregister(this, MeasureEvent.class);
            registered = false;
        }
    }

    /**
     * True only while the window is attached; unlike the showing field, it stays false when show
     * could not attach the window.
     */
    public final boolean isShowing() {
        return mainWindow != null && mainWindow.isShowing();
    }

    /**
     * 更新候选样式参数
     * 
     * @param param
     */
    public void setCandParam(CandParam param) {
        // A null param keeps the previous parameters. An existing strip gets the refreshed style
        // at once; otherwise setupCandList passes the style when it builds the strip.
        if (param != null) {
            this.candParam = param;
            candStyle.refresh();
            if (candList != null) {
                candList.setCandParam(candStyle);
            }
        }
    }

    /**
     * Collapses rapid calls: any undelivered batch is removed, so only the latest reaches the
     * handler. arg1 carries toClose as 1 or 0.
     */
    public void postCandidates(CloudOutputService[] candidates, boolean toClose) {
        mHandler.removeMessages(MSG_EVENT_DATA);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_EVENT_DATA, toClose ? 1 : 0, 0,
                candidates));
    }

    /**
     * Attaches the window over the candidate view only when that view has a window token and is
     * shown, then makes the window touchable and moves it to the computed anchor. The offset is
     * applied only when the anchor is non-zero and the window is really showing.
     */
    private void show() {
        setVisibility(View.VISIBLE);
        if (mainWindow != null) {
            if (!mainWindow.isShowing()) {
                if (inputHost != null) {
                    View candView = inputHost.getCurrentCandidateView();
                    if (candView != null && candView.getWindowToken() != null && candView.isShown()) {
                        mainWindow.showAtLocation(candView, 0, 0, 0);
                    }
                }
            }
            mainWindow.setTouchable(true);
            updateWindowPosition();
        }
        invalidate();
        if (anchorY != 0 && isShowing()) {
            applyOffset(anchorY);
        }
    }

    /**
     * Empty data is ignored without dismissing. Otherwise the data is stored before the hidden
     * check, so a hidden bar keeps it and pendingShow stays true for resumeShowing. When not
     * hidden, the views are built if needed, the icon and window are updated, the strip is filled
     * and the secondary popups close.
     */
    private void showCandidates(CloudOutputService[] candidates, boolean toClose) {
        if (hasCandidates(candidates)) {
            showing = true;
            this.cloudOutputServices = candidates;
            if (!hidden) {
                if (isDismissPending()) {
                    dismiss();

                    showing = true;
                    this.cloudOutputServices = candidates;
                }
                pendingShow = false;

                setupViews(imeService);

                updateCloseIcon(toClose);
                show();
                candList.setWords(candidates);
                candList.postInvalidate();
                dismissCardPopup();
                dismissSugMorePopup();
            }
        }
    }

    /**
     * Records the flag only when the close button exists, so the click handler and the rebuild
     * paths see the same mode that the icon shows.
     */
    private void updateCloseIcon(boolean toClose) {
        if (!isIconHidden() && closeButton != null) {
            this.toClose = toClose;
            if (toClose) {
                closeButton.setImageDrawable(closeIcon);
            } else {
                closeButton.setImageDrawable(moreIcon);
            }
        }
    }

    /**
     * In full-bar mode the window starts at x 0 with the screen width; otherwise it starts at
     * candLeft with the candidate area's width. The height is the bar height including padding.
     */
    private void updateWindowPosition()
    {
        if (mainWindow != null && inputHost != null && inputHost.getCurrentCandidateView() != null) {
            computeAnchorY();
            short x = isFullBarMode() ? 0 : InputCoreManager.candLeft;
            mainWindow.update(x, anchorY, getBarWidth(), getBarHeight());
        }
    }

    /**
     * Re-shows only when the overtop state differs from the one cached at the last anchor
     * computation; the same layout leads to no change.
     */
    public void refreshIfChanged() {
        if (isShowing() && !ArrayUtils.isEmpty(cloudOutputServices)) {
            if (isAnchorChanged()) {
                showCandidates(cloudOutputServices, toClose);
            }
        }
    }

    private boolean isAnchorChanged() {
        return overtopVisible != hasOvertopOffset();
    }

    public int getCandFirstTextNM() {
        return candStyle.getCandFirstTextNM();
    }

    public int getCandTextNM() {
        return candStyle.getCandTextNM();
    }

    public int getFontSize() {
        // Reads the strip built by setupCandList.
        return candList.getFontSize();
    }

    public SugMoreController getSugMoreView() {
        return sugMorePopup;
    }

    /**
     * Height of the part of the bar not covered by overtop candidates: with a bar of 136, a whole
     * height of 160 and a main height of 150, the overtop case gives 136 - 10 = 126; otherwise it
     * gives the full 136.
     */
    public int getOvertopCandHeight() {
        return hasOvertopOffset()
                ? getBarHeight() - (getWholeCandHeight() - getMainCandHeight())
                : getBarHeight();
    }

    /**
     * Ignored when already hidden or not attached. A true hint keeps the composer offset and sets
     * keepHidden, so only new data unhides the bar; a false hint restores the offset and leaves
     * resumeShowing to bring the bar back.
     */
    public void setInvisible(boolean hint) {
        if (hidden || !isShowing()) {
            return;
        }
        hideWindow();
        hidden = true;
        keepHidden = hint;
        if (!hint) {
            restoreOffset();
        }
    }

    /**
     * The window stays attached but stops taking touches, so input reaches the keyboard; update
     * applies the touchable change.
     */
    private void hideWindow() {
        setVisibility(View.INVISIBLE);
        if (mainWindow != null && mainWindow.isShowing() && mainWindow.isTouchable()) {
            mainWindow.setTouchable(false);
            mainWindow.update();
        }
    }

    /**
     * A batch that arrived while hidden needs the full showCandidates path; otherwise show
     * reapplies visibility, position and offset.
     */
    public final void resumeShowing() {
        if (hidden && isShowing()) {
            hidden = false;
            if (pendingShow) {
                showCandidates(cloudOutputServices, toClose);
            } else {
                show();
            }
        }
    }

    /**
     * Debounces to one update 50 ms after the last call; the card popup's unselect callback uses
     * it.
     */
    public void scheduleUpdate() {
        mHandler.removeMessages(MSG_UPDATE_DELAY);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DELAY, 50);
    }

    /**
     * For two-step services, the first click logs, commits the composing text, opens the card
     * popup at the position and selects it; a second click closes the bar and commits the word.
     * Other services close the bar before running their own click action.
     */
    @Override
    public void onSugClick(CloudOutputService service, int position, boolean firstClick) {
        if (service.isCard2Click()) {
            if (firstClick) {
                CloudDataManager.getInstance().setCloudLog(1, service.word,
                        service.getSugAction());
                if (cardPopup != null) {
                    commitCloudText();
                    cardPopup.showCards(cloudOutputServices, anchorY, position, true);
                }
                if (candList != null) {
                    candList.selectSug(position, false);
                }
            } else {
                dismiss();
                new WordCommitAction(service.word, service.type, false).tryLaunchIntent();
            }
        } else {
            dismiss();
            service.click();
        }
    }

    @Override
    public void onPageScrolled(int offsetIndex, float offset, int offsetPixels) {

    }

    /**
     * 卡片翻页时同步候选区和更多菜单的选中项
     */
    @Override
    public void onPageSelected(int index) {
        // Pending selection messages are replaced. With the more controller open, its item is
        // selected after 50 ms and the strip after 100 ms with arg2 0; otherwise only the strip is
        // selected, after 50 ms with arg2 1.
        if (candList != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            if (sugMorePopup != null && sugMorePopup.isShowing()) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1, index, 0), 50);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, index, 0), 100);
            }
            else
            {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, index, 1), 50);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * When the more controller is not open, the content goes into its own window at the anchor,
     * sized to the bar width and getViewHeight; if that window is already showing, the method
     * returns early. When the controller is open, the content is added into it once and made
     * visible.
     */
    public void showSugMore() {
        if (sugMorePopup == null || !sugMorePopup.isShowing()) {
            if (sugMoreContent == null) {
                sugMoreContent = PopupFactory.createView(imeService, this);
            }
            if (sugMoreWindow != null && sugMoreWindow.isShowing()) {
                return;
            }
            sugMoreContent.setVisibility(View.VISIBLE);
            sugMoreWindow = new AnchorPopupWindow(sugMoreContent, 0, 0);
            sugMoreWindow.setAnimationStyle(0);
            sugMoreWindow.setTouchable(false);
            sugMoreWindow.setClippingEnabled(false);

            sugMoreWindow.setAttachedInDecor(true);

            if (sugMoreWindow != null) {
                if (!sugMoreWindow.isShowing()) {
                    if (inputHost != null) {
                        View candView = inputHost.getCurrentCandidateView();
                        if (candView != null && candView.getWindowToken() != null
                                && candView.isShown()) {
                            sugMoreWindow.showAtLocation(candView, 0, 0, 0);
                        }
                    }
                }
                sugMoreWindow.setTouchable(true);
                if (sugMoreWindow != null && inputHost != null
                        && inputHost.getCurrentCandidateView() != null) {
                    computeAnchorY();
                    short x = isFullBarMode() ? 0 : InputCoreManager.candLeft;
                    sugMoreWindow.update(x, anchorY, getBarWidth(), getViewHeight());
                }
            }
        } else
        {
            if (sugMoreContent == null) {
                int height = getViewHeight();
                sugMoreContent = PopupFactory.createView(imeService, this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                sugMorePopup.addView(sugMoreContent, params);
                sugMoreContent.setVisibility(View.VISIBLE);
            } else {
                sugMoreContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMenuStateChanged(boolean state) {
        // A closed menu closes everything; an open menu drops only the more-content window.
        if (!state) {
            dismissAll();
        } else {
            dismissSugMoreWindows();
        }

    }

    /**
     * 隐藏更多内容视图并关闭其窗口
     */
    public void dismissSugMoreWindows() {

        // Dropping the reference makes showSugMore create a new content view next time.
        if (sugMoreContent != null) {
            sugMoreContent.setVisibility(View.GONE);
            sugMoreContent = null;
        }
        if (sugMoreWindow != null && sugMoreWindow.isShowing()) {
            sugMoreWindow.dismiss();
            sugMoreWindow = null;
        }
    }

    /**
     * Height from the anchor down to the keyboard top plus the whole candidate height, where the
     * top falls back to the last known top and then to 0. For example, a top of 1000, a whole
     * height of 300 and an anchor of 1014 give 286; in portrait with mini map mode on, the
     * navigation bar bottom is subtracted.
     */
    public int getViewHeight() {
        int softKeyboardHeight = (InputCoreManager.inputViewTop > 0 ? InputCoreManager.inputViewTop
                : (InputCoreManager.lastInputViewTop > 0 ? InputCoreManager.lastInputViewTop : 0));
        int height = softKeyboardHeight + InputCoreManager.wholeCandHeight - getAnchorY();
        if (InputCoreManager.isPortrait && InputCoreManager.miniMapMode > 0) {
            height -= NavigationBarHelper.getBottom();
        }
        return height;
    }

    /**
     * Dismisses the more controller whenever it exists, without checking isShowing, and then
     * closes the bar.
     */
    public void dismissAll() {
        if (sugMorePopup != null) {
            sugMorePopup.dismiss();
        }
        dismiss();
    }

    /** Drops the suggestions: the bar and its panel close. */
    public void clearCandidates() {
        dismissAll();
    }
}
