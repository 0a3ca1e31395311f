/*
 * Builds and manages a keyboard panel that either shows an AR material picker with a camera area
 * or, when the camera path cannot be used, a text hint or permission screen. The constructor lays
 * out `rootLayout` inside `containerLayout` and picks a display mode from orientation, settings
 * and camera checks. It keeps the tabs and material list disabled until the background material
 * sync finishes. The tab listener switches the shared `RecyclerView` between a horizontal category
 * strip and a four-column local emoji grid, and `panelState` records which one is active. In night
 * mode `updateLayout` sizes and reattaches a shadow view over the content, and `release` sets
 * `destroyed` so callbacks that were already posted to the main thread do nothing.
 */
package com.baidu;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.lang.reflect.Field;
import java.util.List;

public class ArMaterialPanel implements BusEventListener, ViewProvider {
    private final int panelHeight;
    private final int panelWidth;
    private Context mContext;
    private EmotionTabLayout categoryTabs;
    private ArMaterialAdapter materialAdapter;
    private RecyclerView materialRecycler;
    private FrameLayout contentFrame;
    private ArViewManager panelManager;
    /**
     * Holds 1 when a category strip is active, 2 while the panel is skipped by category selection
     * and teardown, and 3 after the collect tab was chosen; 1 is the starting value.
     */
    private byte panelState;
    private ImeTextView hintText;
    /**
     * Holds 0 when the picker is shown, 1 to 3 for the text hints and 4 for the permission layout,
     * as set by detectDisplayMode.
     */
    private int displayMode;
    private View shadowView;
    private RelativeLayout containerLayout;
    private LinearLayout rootLayout;
    private ARMaterialManager materialManager;
    private FrameLayout errorHint;
    private EmojiPanelAdapter emojiGridAdapter;
    private final int gridSpanCount = 4;
    private ArConfig arData;
    /**
     * Truncated to int, so a font size of 1.5 gives 85.005 and a row height of 85 pixels.
     */
    private final int rowHeight = (int) (AppContext.getFontSize() * 56.67);
    private int selectedCategoryId = 0;
    private Disposable disposable = null;
    private PanelLayoutHandler layoutHandler;

    /**
     * Checked by every posted main-thread callback, so work queued before release becomes a no-op
     * afterwards.
     */
    private boolean destroyed;

    public ArMaterialPanel(Context context) {
        this.mContext = context;
        this.panelManager = new ArViewManager();
        materialManager = ARMaterialManager.create();
        panelState = 1;
        displayMode = 0;
        // With the mini map enabled, the navigation bar height is taken off, matching the bottom
        // margin given to the container and the shadow.
        panelHeight =
                AppContext.isMiniMapEnabled() ? (int) AppContext.cachedShortR -
                        NavigationBar.getBottom() :
                        (int) AppContext.cachedShortR;
        // Together with the left margin shortCt and the right margin cachedShortS minus shortCu,
        // this width fills cachedShortS; for example 1080, 40 and 1040 give a width of 1000 and
        // margins of 40 on each side.
        panelWidth = (AppContext.shortCu - AppContext.shortCt);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Must run after rootLayout exists and before the next two lines, because it calls
        // initViews, which creates categoryTabs and materialRecycler.
        onDisplayModeChanged(mContext, false);
        // Both views ignore input until the sync callback enables them again; the list's
        // dispatchTouchEvent swallows every touch while it is not clickable.
        categoryTabs.setClickable(false);
        materialRecycler.setClickable(false);
        // The returned Disposable is kept so release can stop the sync callback from running
        // later.
        disposable = ARMaterialManager.syncMaterials(this::refreshMaterials);
        containerLayout = new RelativeLayout(mContext);
        containerLayout.setBackgroundColor(ColorPicker.getPanelAvrColor());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same bottom margin is used again for the shadow in updateLayout, so the two views
        // stay aligned above the navigation bar.
        int MarginBottom = AppContext.isMiniMapEnabled() ? NavigationBar.getBottom() : 0;
        params.setMargins(AppContext.shortCt, 0, AppContext.cachedShortS - AppContext.shortCu,
                MarginBottom);
        containerLayout.addView(rootLayout, params);
        // 增加阴影效果
        shadowView = new ShadowView(mContext);
        // Subscribes only to CandidatesRenderedEvent, which onEvent uses to recolor the hint;
        // release removes the subscription.
        EventBus.getDefault().register(this, CandidatesRenderedEvent.class, false, 0, ThreadMode.PostThread);
        destroyed = false;
        layoutHandler = this;
    }

    /**
     * Runs as the sync callback and ignores the flag; it reloads the manager's data and then moves
     * to the main thread to unlock the UI.
     */
    private void refreshMaterials(Boolean force) {
        materialManager.reload();
        ThreadPools.getMainExecutor().execute(this::enableInputIfNotDestroyed);
    }

    /**
     * Skips the work after release, when the panel's views may already be detached.
     */
    private void enableInputIfNotDestroyed() {
        if (!isDestroyed()) {
            categoryTabs.setClickable(true);
            materialRecycler.setClickable(true);
            categoryTabs.refresh();
        }
    }

    /**
     * 根据屏幕方向切换界面
     *
     * @param portroutChanged 是否转屏
     */
    public void onDisplayModeChanged(final Context context, final boolean portroutChanged) {
        // Rebuilds the children of rootLayout from scratch each time, while reusing contentFrame
        // so panels held by panelManager can stay inside it.
        rootLayout.removeAllViews();
        if (contentFrame == null) {
            contentFrame = new FrameLayout(mContext);
        }

        // When true, the earlier displayMode is kept and the camera and permission checks are not
        // run again.
        if (!portroutChanged) {
            displayMode = 0;
            detectDisplayMode();
        }
        // In the hint modes the frame takes the full panelHeight; in picker mode it wraps its
        // content so measureHeight can find the real height.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        displayMode > 0 ? panelHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(contentFrame, layoutParams);
        if (ThemeColors.isBlackSkinAvailable()) {
            rootLayout.setBackgroundColor(ThemeColors.getThemedResource(107));
        }
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                displayMode != 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                        ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Either child may be missing: createPanelView returns null unless panelState is 2 and
        // arData is set.
        final View panelView =
                displayMode != 0 ? createHintView(context) : createPanelView(context);
        if (panelView != null) {
            contentFrame.addView(panelView, layoutParams2);
        }
        // 恢复前后台
        if (1 == panelState) {
            // In state 1 the sound panel is dropped from the frame; in state 2 the AR view is
            // dropped instead.
            contentFrame.removeView(panelManager.getSoundPanel());
        } else if (2 == panelState) {
            contentFrame.removeView(panelManager.getArView());
        }

        // Views are created only once, so later calls reuse the same adapters, tabs and list
        // across mode changes.
        if (categoryTabs == null) {
            initViews(context);
        }
        // The list, error hint and tabs are added only in picker mode with state 1; otherwise
        // rootLayout holds just contentFrame.
        if (1 == panelState && displayMode == 0) {
            initTabLayout(context);
        }
    }

    /**
     * Returns a view only in state 2 with AR data present; every other case yields null, and the
     * caller then adds nothing.
     */
    private View createPanelView(final Context context) {
        View panelView = null;
        if (2 == panelState && arData != null) {
            panelView = createArView(context);
        }
        return panelView;
    }

    /**
     * The sound panel is set up with the panel's width and height, so it matches the area computed
     * in the constructor.
     */
    private ArPreviewView createArView(final Context context) {
        panelManager.initSoundPanel(context, arData, panelWidth, panelHeight);
        return panelManager.getSoundPanel();
    }

    private void initViews(final Context context) {
        // Returning true while not clickable consumes the touch, so neither the list nor its items
        // react until sync has finished.
        materialRecycler = new RecyclerView(context) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (!isClickable()) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        materialRecycler.setHasFixedSize(true);
        // In AR experience mode, the stored material id (default -1) is preselected, and the key
        // is then reset to -1 so the preselection is used only once.
        materialAdapter = new ArMaterialAdapter(materialRecycler, materialManager);
        if (AppContext.imeService.isARExperience()) {
            int selectedId =
                    PrefsHolder.prefs.getInt("pref_key_ar_experience_material_id", -1);
            materialAdapter.setSelectedId(selectedId);
            PrefsHolder.prefs.putInt("pref_key_ar_experience_material_id", -1).apply();
        }
        emojiGridAdapter = new EmojiPanelAdapter(context);
        categoryTabs = new EmotionTabLayout(context, materialManager);
    }

    private void initTabLayout(final Context context) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(materialRecycler, layoutParams);
        //add a error hint
        LayoutInflater.from(context).inflate(R.layout.error_hint_ar_emoji, rootLayout, true);
        // The layout is inflated with attachToRoot set, so the hint lands between the list and the
        // tabs in rootLayout, and it is looked up there.
        errorHint = (FrameLayout) rootLayout.findViewById(R.id.err_hint);
        // Sized like the emoji grid in the collect tab, camera height plus one row, so swapping
        // the two keeps the panel height stable.
        errorHint.getLayoutParams().height = getCameraHeight() + rowHeight;

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(categoryTabs, layoutParams);
        // Both layout managers are created once and reused each time the tabs switch the shared
        // list between the strip and the grid.
        final LinearLayoutManager listLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridSpanCount);
        categoryTabs.setOnTabSwitchListener(new OnTabSwitchListener() {
            @Override
            public void onHomeTabSelected() {
                AppContext.imeService.imeController.handleKey(128);
            }

            @Override
            public void onCollectTabSelected() {
                // State 3 is set before updateLayout so the shadow is sized with the grid rule,
                // the camera height plus the content height.
                setPanelState((byte) 3);
                updateLayout(false);
                materialRecycler.setPadding((int) (AppContext.getFontSize() * 4), (int) (AppContext.getFontSize() * 2),
                        (int) (AppContext.getFontSize() * 4), (int) (AppContext.getFontSize() * 2));
                // The grid takes the camera area plus one row, since the camera panel is hidden on
                // the next line.
                materialRecycler.getLayoutParams().height = getCameraHeight() + rowHeight;
                panelManager.hide(contentFrame);
                materialAdapter.setSelectListener(panelManager.getArView());
                materialRecycler.setLayoutManager(gridLayoutManager);
                materialRecycler.setAdapter(emojiGridAdapter);
                materialRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Previews are stopped as soon as a drag or fling starts, and the
                        // scrolling flag is cleared only when scrolling goes idle.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                                newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            emojiGridAdapter.stopPreview();
                            emojiGridAdapter.setScrolling(true);
                        } else {
                            emojiGridAdapter.setScrolling(false);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
                // Loading finishes on an unspecified thread, so the result is handed to postResult
                // to reach the main looper.
                EmojiManager.getInstance(context)
                        .loadLocalEmojis(list -> postResult(list));
            }

            private void postResult(final List list) {
                // Posting to the main looper lets the views be touched safely, and the isDestroyed
                // check drops results that arrive after release.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            applyResult(list);
                        }
                    }
                });
            }

            private void applyResult(List list) {
                // An empty result hides the grid and shows the error hint in its place; in both
                // cases the keymap is then resized to the new content.
                if (list.isEmpty()) {
                    errorHint.setVisibility(View.VISIBLE);
                    materialRecycler.setVisibility(View.GONE);
                } else {
                    materialRecycler.setVisibility(View.VISIBLE);
                    emojiGridAdapter.setItems(list);
                    emojiGridAdapter.notifyDataSetChanged();
                    errorHint.setVisibility(View.GONE);
                }
                updateKeymapHeight();
            }

            @Override
            public void onCategorySelected(int pos) {
                // Category taps are ignored in state 2.
                if (panelState == 2) {
                    return;
                }
                List<ARMaterialCategroyList.ARMaterialCategroy> category =
                        materialManager.getCategoryList();
                // Out-of-range positions are ignored; a valid one returns to state 1, shows the
                // camera panel and puts the horizontal strip back in the shared list.
                if (pos >= 0 && pos < category.size()) {
                    setPanelState((byte) 1);
                    errorHint.setVisibility(View.GONE);
                    materialRecycler.setVisibility(View.VISIBLE);
                    panelManager.show(contentFrame);
                    materialAdapter.setSelectListener(panelManager.getArView());
                    materialRecycler.setPadding(0, 0, 0, 0);
                    materialRecycler.setLayoutManager(listLayoutManager);
                    materialRecycler.setAdapter(materialAdapter);
                    // The id, not the position, is kept and loaded, and it is exposed through
                    // getSelectedCategoryId.
                    selectedCategoryId = category.get(pos).getId();
                    materialAdapter.loadCategory(selectedCategoryId);
                    // The strip takes one row, unlike the grid, which also takes the camera
                    // height.
                    materialRecycler.getLayoutParams().height = rowHeight;
                    updateKeymapHeight();
                    StatManager.getInstance()
                            .recordStat(50204, selectedCategoryId);
                }
            }
        });
    }

    @Override
    public View getView() {
        return containerLayout != null ? containerLayout : null;
    }

    @Override
    public int computeHeight(int maxAvailableWidth, int maxAvailableHeight, Rect outViewport) {
        // Hint and permission modes fill all the height on offer, because their frame was given
        // the full panelHeight.
        if (displayMode > 0) {
            return maxAvailableHeight;
        }
        // A measured height of 0, as after release when rootLayout is null, falls back to the
        // maximum available height.
        int height = measureHeight();
        return height > 0 ? height : maxAvailableHeight;
    }

    private int measureHeight() {
        // Width is capped at cachedShortS and height is left open, so the result is the natural
        // height of the stacked children.
        int width = View.MeasureSpec.makeMeasureSpec(AppContext.cachedShortS,
                View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (rootLayout != null) {
            rootLayout.measure(width, height);
            // Returns 0 both when rootLayout is gone and when it measures empty, and callers treat
            // 0 as no measurement.
            if (rootLayout.getMeasuredHeight() > 0) {
                return rootLayout.getMeasuredHeight();
            }
        }
        return 0;
    }

    /**
     * Resizes the keymap to the measured panel height and keeps the shadow in sync.
     */
    public void updateKeymapHeight() {
        // measureHeight runs first, so getMeasuredWidth reads the width from that same measure
        // pass.
        int height = measureHeight();
        AppContext.imeService.getKeymapViewManager().updateSize(rootLayout.getMeasuredWidth(), height);
        if (shadowView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                shadowView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Only the shadow height is changed here, to the measured panel height; the keymap size is
     * left as it is.
     */
    public void updateShadowHeight() {
        if (shadowView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = measureHeight();
                shadowView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onDestory() {
        // In state 2, teardown is skipped while the input view is still shown; otherwise the panel
        // is released.
        if (2 == panelState &&
                AppContext.imeService.isInputViewShown()) {
            return;
        }
        release();
    }

    public void release() {
        // Set first, so callbacks that are already queued see the flag even if the rest of
        // teardown is still running.
        destroyed = true;
        if (1 == panelState) {
            ARMakeView arView = panelManager.getArView();
            if (arView != null) {
                arView.cancelRecordingIfActive();
            }
        }
        // Children that implement PanelLayoutHandler get their own teardown before the layout is
        // emptied.
        int count = rootLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof PanelLayoutHandler) {
                ((PanelLayoutHandler) view).onDestory();
            }
        }
        panelManager.removeViews(contentFrame);
        rootLayout.removeAllViews();
        // After this, measureHeight returns 0 and getView still returns the container, so callers
        // must not rebuild the panel from this instance.
        rootLayout = null;
        // Disposing stops the material sync callback; cancelPending then stops work still queued
        // in the manager.
        if (disposable != null) {
            disposable.dispose();
        }
        if (materialManager != null) {
            materialManager.cancelPending();
        }
        EventBus.getDefault().unsubscribe(this, CandidatesRenderedEvent.class);
    }

    @Override
    public void onCreate() {
        // Mirrors release by forwarding creation to PanelLayoutHandler children, and then
        // reattaches the shadow through updateLayout(true).
        int count = rootLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof PanelLayoutHandler) {
                ((PanelLayoutHandler) view).onCreate();
            }
        }
        updateLayout(true);
    }

    @Override
    public void onPrepareShow() {
        // Lets panelManager resume the AR view each time the panel is about to be shown.
        if (panelManager != null) {
            panelManager.resumeArView();
        }
    }

    public RecyclerView getMaterialRecycler() {
        return materialRecycler;
    }

    public EmotionTabLayout getCategoryTabs() {
        return categoryTabs;
    }

    /**
     * Modes 1 to 3 show a text hint and mode 4 returns the permission layout instead. Colors
     * follow the current emoji panel when one is active, and onEvent repeats the same rule on
     * CandidatesRenderedEvent.
     */
    private View createHintView(final Context context) {
        hintText = new ImeTextView(context);
        hintText.setTextSize(15);
        if (displayMode == 1) {
            hintText.setText(R.string.aremotion_land_hint);
        } else if (displayMode == 2) {
            hintText.setText(R.string.aremotion_float_mode_hint);
        } else if (displayMode == 3) {
            hintText.setText(R.string.aremotion_single_mode_hint);
        } else if (displayMode == 4) {
            // This early return skips the color setup below, because the permission layout applies
            // its own colors.
            return createPermissionView();
        }
        KeyboardPanel panel = AppContext.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel) {
            hintText.setBackgroundColor(((EmojiPanel) panel).backColor);
            hintText.setTextColor(((EmojiPanel) panel).unselectedColor);
        } else {
            hintText.setBackgroundColor(Color.WHITE);
            hintText.setTextColor(
                    AppContext.getColor(R.color.color_emoji_cand_text_normal));
        }
        hintText.setGravity(Gravity.CENTER);
        return hintText;
    }

    /**
     * The text and background take the emoji panel colors only when that panel is active;
     * otherwise the inflated defaults stay.
     */
    private View createPermissionView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.no_permission_error, null, false);
        final ImeTextView msg = (ImeTextView) layout.findViewById(R.id.no_permission_hint);
        KeyboardPanel panel = AppContext.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel) {
            msg.setTextColor(((EmojiPanel) panel).unselectedColor);
            layout.setBackgroundColor(((EmojiPanel) panel).backColor);
        }
        ImeTextView btn = (ImeTextView) layout.findViewById(R.id.open_permission_btn);
        if (ThemeColors.isBlackSkinAvailable()) {
            btn.setBackgroundResource(ThemeColors.getLayoutResource(30));
        }
        // The button passes the tap to panelManager, which takes the action.
        btn.setOnClickListener(this::onOpenPermissionClick);
        return layout;
    }

    private void onOpenPermissionClick(View v) {
        panelManager.dispatchAction();
    }

    private int getCameraHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.ar_armake_camera_height);
    }

    /**
     * Both heights come from the last measure pass, so the sum is 0 until the tabs and the list
     * have been measured.
     */
    private int getContentHeight() {
        return getCategoryTabs().getMeasuredHeight() + getMaterialRecycler().getMeasuredHeight();
    }

    public ArMaterialAdapter getMaterialAdapter() {
        return materialAdapter;
    }

    public void setArData(ArConfig arData) {
        this.arData = arData;
    }

    public void setPanelState(byte panelState) {
        this.panelState = panelState;
    }

    public ArViewManager getPanelManager() {
        return panelManager;
    }

    public ARMaterialManager getMaterialManager() {
        return materialManager;
    }

    /**
     * Checks run in order and the first match wins: landscape gives 1, the layout flag gives 2,
     * setting 70 gives 3, and missing permissions or a camera that fails to open give 4.
     */
    private boolean detectDisplayMode() {
        displayMode = 0;
        if (!AppContext.isPortrait) {
            displayMode = 1;
        } else if (AppContext.isLayoutFlagOn()) {
            displayMode = 2;
        } else if (AppContext.coreSettings.isFeatureEnabled(70)) {
            displayMode = 3;
        } else if (!panelManager.hasPermissions()) {
            displayMode = 4;
        } else if (!canOpenCamera()) {
            displayMode = 4;
        }

        // The special ROM camera check below runs only when every earlier check passed.
        if (displayMode != 0) {
            return true;
        }

        // On one specific ROM and model, a camera that opens normally can still report no
        // permission through hasCameraPermission, which then forces mode 4.
        if (RomUtil.isSpecialRom() && RomUtil.isSpecialModel()) {
            if (!hasCameraPermission()) {
                displayMode = 4;
            }
        }
        return displayMode != 0;
    }

    /**
     * Opens the camera and reads its private mHasPermission field by reflection; any failure,
     * including a missing field or a failed open, falls through to true.
     */
    private static boolean hasCameraPermission() {
        Camera cam = null;
        try {
            cam = Camera.open();
            Field field = cam.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            return (boolean) field.get(cam);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The camera is always released in finally, even after the value has been read and
            // returned.
            try {
                if (cam != null) {
                    cam.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns false if opening the camera, reading its parameters or writing them back throws; the
     * camera is released whenever it was opened.
     */
    public static boolean canOpenCamera() {
        boolean result = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            result = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return result;
    }

    /**
     * Does nothing unless night mode is on, so the shadow exists only then; attachChanged also
     * removes and re-adds the shadow with fresh parameters.
     */
    public void updateLayout(boolean attachChanged) {
        if (getView() == null || !ImeSettings.nightMode) {
            return;
        }
        // Existing shadow parameters are adjusted on a plain relayout, or on an attach change only
        // while the shadow is still shown.
        if (!attachChanged || ViewUtils.isViewShown(shadowView)) {
            if (1 == panelState) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
                int contentHeight = getContentHeight();
                layoutParams.height = contentHeight;
                int MarginBottom = AppContext.isMiniMapEnabled() ? NavigationBar.getBottom() : 0;
                // In hint modes the shadow sits at the bottom of the panel, for example 800 minus
                // a content height of 300 gives a top margin of 500; in picker mode it starts just
                // below the camera area.
                int marginTop = displayMode > 0 ? panelHeight - contentHeight : getCameraHeight();
                layoutParams.setMargins(AppContext.shortCt, marginTop,
                        AppContext.cachedShortS - AppContext.shortCu, MarginBottom);
                shadowView.setLayoutParams(layoutParams);
            } else if (2 == panelState || 3 == panelState) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
                // States 2 and 3 cover the full panel height in hint modes, or the camera area
                // plus the content height in picker mode, starting from the top.
                layoutParams.height =
                        displayMode > 0 ? panelHeight : getCameraHeight() + getContentHeight();
                int MarginBottom = AppContext.isMiniMapEnabled() ? NavigationBar.getBottom() : 0;
                layoutParams.setMargins(AppContext.shortCt, 0,
                        AppContext.cachedShortS - AppContext.shortCu, MarginBottom);
                shadowView.setLayoutParams(layoutParams);
            }
        }
        // Without an attach change the adjusted parameters are enough, and the shadow is not
        // reattached.
        if (!attachChanged) {
            return;
        }
        // The shadow is removed first so that adding it again cannot throw for an existing parent,
        // and it is then placed with the same margins as rootLayout.
        containerLayout.removeView(shadowView);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        displayMode > 0 ?
                                panelHeight :
                                getCameraHeight() + getContentHeight());
        layoutParams.alignWithParent = true;
        int MarginBottom = AppContext.isMiniMapEnabled() ? NavigationBar.getBottom() : 0;
        layoutParams.setMargins(AppContext.shortCt, 0,
                AppContext.cachedShortS - AppContext.shortCu, MarginBottom);
        containerLayout.addView(shadowView, layoutParams);
    }

    public int getSelectedCategoryId() {
        return selectedCategoryId;
    }

    @Override
    public void onEvent(BusEvent event) {
        // Recolors only when a hint view has been created, using the same emoji panel rule as
        // createHintView, so the hint follows theme changes in the candidate bar.
        if (event instanceof CandidatesRenderedEvent && hintText != null) {
            KeyboardPanel panel = AppContext.imeService.softKeyboardView.currentPanel;
            if (panel instanceof EmojiPanel) {
                hintText.setBackgroundColor(((EmojiPanel) panel).backColor);
                hintText.setTextColor(((EmojiPanel) panel).unselectedColor);
            } else {
                hintText.setBackgroundColor(Color.WHITE);
                hintText.setTextColor(
                        AppContext.getColor(R.color.color_emoji_cand_text_normal));
            }
            hintText.invalidate();
        }
    }

    /**
     * Only state 1 has an active AR view; any recording is cancelled before the view's own cancel
     * runs.
     */
    public void onCancel() {
        if (1 == panelState) {
            ARMakeView arView = panelManager.getArView();
            if (arView != null) {
                arView.cancelRecordingIfActive();
                arView.onCancel();
            }
        }
    }

    /**
     * True if either the sound panel or the AR view is currently shown; missing views count as not
     * shown.
     */
    public boolean isPanelVisible() {
        ArPreviewView arPreview = panelManager.getSoundPanel();
        if (arPreview != null && ViewUtils.isViewShown(arPreview)) {
            return true;
        }
        ARMakeView arView = panelManager.getArView();
        return arView != null && ViewUtils.isViewShown(arView);
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
