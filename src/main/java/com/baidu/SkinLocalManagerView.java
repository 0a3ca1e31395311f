/*
 * Shows the locally installed skins in a grid under a header holding a skin count and a manage
 * button, and lets the user apply, create or delete skins. The manage button or a long press
 * enters edit mode, which shows a bottom popup with remove and select-all buttons. Selection is
 * kept in the adapter's `selected` array, indexed by grid position; positions below `noDeleteNum`
 * are never selected. Remove passes the selected themes to a `SkinDelDialog`, and
 * `removeSkin`/`removeDiySkin` do the deletion and fall back to another skin when needed. A local
 * broadcast receiver is registered in the constructor and unregistered in `release()`, so each
 * instance must be released.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.layout.widget.HeaderAndFooterGridView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input.theme.CustomSkinDialog;
import com.baidu.input.theme.SkinDelDialog;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class SkinLocalManagerView extends AbsSkinView<ThemeSkinAdapter> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Token of the last custom skin reported as edited by the broadcast; cleared by
     * `onSkinRemoved` when that skin is removed.
     */
    private String editedSkinToken;
    private boolean isEditing = false;
    private TextView managerButton;
    private PopupWindow managerPopup;
    /**
     * Count of leading grid positions that are excluded from selection and deletion: 3 when the
     * skin directory exists, otherwise 2. It is recomputed in `init` and `refreshAdapter`.
     */
    private int noDeleteNum = 2;
    private TextView removeButton;
    /**
     * Popup height of 56 dp in pixels, for example 168 px at density 3.0.
     */
    private final int popupHeight = (int) (InputCoreManager.density * 56.0f);
    private Dialog currentDialog = null;
    private TextView selectAllButton = null;
    private String removeTextFormat = null;
    private TextView skinCountText = null;
    /**
     * Grid position of the last item clicked outside edit mode.
     */
    private int clickedPosition = -1;
    private HeaderAndFooterGridView skinGridView = null;
    /**
     * Kept so each new entry into edit mode can remove the previous layout listener before adding
     * another, instead of stacking them on the grid's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener = null;
    /**
     * Can fire before `init` creates the adapter, so the token is always stored but is only passed
     * to the adapter as a filter key once the adapter exists. Empty tokens are ignored.
     */
    private BroadcastReceiver skinEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED".equals(intent.getAction())) {
                String stringExtra = intent.getStringExtra("skin_token");
                if (TextUtils.isEmpty(stringExtra)) {
                    return;
                }
                SkinLocalManagerView.this.editedSkinToken = stringExtra;
                if (SkinLocalManagerView.this.adapter != null) {
                    ((ThemeSkinAdapter) SkinLocalManagerView.this.adapter).setFilterKey(stringExtra);
                }
            }
        }
    };
    /**
     * Records the positions toggled by single taps and long presses; the select-all button changes
     * only `adapter.selected` and does not touch this list.
     */
    private LinkedList<Integer> selectedPositions = new LinkedList<>();

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * The receiver registered here stays registered until `release()` unregisters it.
     */
    public SkinLocalManagerView(Context context, int index) {
        super(context, index);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.skinEditReceiver, intentFilter);
    }

    @Override
    public void init() {
        // Must run before the adapter is built below, because the adapter is constructed with
        // `currentThemePath`, which this call reads.
        initData();
        this.noDeleteNum = getNoDeleteNum();
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.skin_local_manager, null);
        // The header gets `android.R.id.title` so the grid's layout rule further down can place
        // the grid below it.
        inflate.setId(android.R.id.title);
        inflate.setBackgroundColor(-1118482);
        // The header spans the full width and is 36 dp tall.
        addView(inflate, new RelativeLayout.LayoutParams(-1, (int) (InputCoreManager.density * 36.0f)));
        this.skinCountText = (TextView) findViewById(R.id.skin_local_manager_skincount);
        // The count is the number of themes minus one; for example, 5 themes are shown as 4.
        this.skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count), "" + (ThemeManager.getInstance().getThemes().size() - 1)));
        this.managerButton = (TextView) findViewById(R.id.skin_local_manager_managerbutton);
        this.managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles edit mode, and the statistic is counted only when entering.
                if (SkinLocalManagerView.this.isEditing) {
                    SkinLocalManagerView.this.exitEditMode();
                    return;
                }
                SkinLocalManagerView.this.enterEditMode();
                StatisticsManager.getInstance().addCount(416);
            }
        });
        this.skinGridView = new HeaderAndFooterGridView(getContext(), null);
        this.skinGridView.setVerticalScrollBarEnabled(false);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.extraview, this, false);
        LinearLayout footer = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.extraview, this, false);
        // Only the second inflated layout is attached, as a footer.
        this.skinGridView.addFooterView(footer);
        // 8 dp of horizontal padding on both sides of the grid.
        int i = (int) (InputCoreManager.density * 8.0f);
        this.skinGridView.setPadding(i, 0, i, 0);
        this.skinGridView.setBackgroundColor(-1118482);
        // This view implements both listener interfaces and is passed to the adapter for item
        // clicks and long presses.
        this.adapter = new ThemeSkinAdapter(getContext(), this, this, this.currentThemePath);
        // A transparent selector, so tapped items get no highlight.
        this.skinGridView.setSelector(new ColorDrawable(0));
        this.skinGridView.setAdapter(this.adapter);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 3 is `RelativeLayout.BELOW`, which places the grid under the header.
        layoutParams.addRule(3, android.R.id.title);
        setScrollListener(this.skinGridView);
        addView(this.skinGridView, layoutParams);
        // Needs the grid and adapter created above, because it sets the column count and item
        // sizes on them.
        update();
        // The remove label format has one integer slot, filled with the selected count each time
        // selection changes.
        this.removeTextFormat = getResources().getString(R.string.skin_local_manager_remove);
    }

    // Number of leading entries that cannot be selected for deletion
    private int getNoDeleteNum() {
        if (ThemeManager.getInstance().getSkinDirExists()) {
            return 3;
        }
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While editing, back only leaves edit mode and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.adapter.isEditable()) {
            exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Sets the edit flags, creates the popup once and reuses it later, then shows it just below
     * the grid's bottom edge in screen coordinates. A global layout listener moves the popup
     * whenever the grid lays out again.
     */
    private void enterEditMode() {
        this.isEditing = true;
        this.adapter.setEditable(true);
        this.managerButton.setText(R.string.skin_local_manager_cancel);
        this.managerButton.setTextColor(-16744196);
        if (this.managerPopup == null) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.skin_local_manager_remove, null);
            this.managerPopup = new PopupWindow(inflate, InputCoreManager.screenWidth, this.popupHeight);
            this.removeButton = (TextView) inflate.findViewById(R.id.manager_remove);
            this.removeButton.setOnClickListener(this);
            this.selectAllButton = (TextView) inflate.findViewById(R.id.manager_select_all);
            this.selectAllButton.setOnClickListener(this);
        }
        // Shared by the first placement and the listener: `iArr[1]` holds the grid's top on
        // screen. For example, a top of 300 and a height of 1200 put the popup at y = 1500.
        final int[] iArr = new int[2];
        HeaderAndFooterGridView headerAndFooterGridView = this.skinGridView;
        if (headerAndFooterGridView != null) {
            headerAndFooterGridView.getLocationOnScreen(iArr);
            if (this.popupLayoutListener != null) {
                this.skinGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this.popupLayoutListener);
            }
            this.popupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays registered after edit mode ends, but it does nothing
                    // while the popup is hidden.
                    if (SkinLocalManagerView.this.managerPopup == null || !SkinLocalManagerView.this.managerPopup.isShowing()) {
                        return;
                    }
                    if (SkinLocalManagerView.this.skinGridView != null) {
                        SkinLocalManagerView.this.skinGridView.getLocationOnScreen(iArr);
                    }
                    SkinLocalManagerView.this.managerPopup.update(0, iArr[1] + SkinLocalManagerView.this.skinGridView.getHeight(), InputCoreManager.screenWidth, SkinLocalManagerView.this.popupHeight);
                }
            };
            this.skinGridView.getViewTreeObserver().addOnGlobalLayoutListener(this.popupLayoutListener);
        }
        // Shows the count the adapter already holds, so the label is correct even if selections
        // remain from an earlier session.
        this.removeButton.setText(String.format(this.removeTextFormat, Integer.valueOf(this.adapter.getSelectedCount())));
        this.selectAllButton.setSelected(false);
        // Gravity 48 is `Gravity.TOP`, so the y offset is measured from the top of the screen.
        this.managerPopup.showAtLocation(this, 48, 0, iArr[1] + this.skinGridView.getHeight());
        // Redraws the items so they render in their editable state.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Reached from the manage button, the back key, `onHide` and `onPause`, so it runs even when
     * edit mode is not active. The popup is dismissed only if it is showing.
     */
    public void exitEditMode() {
        this.isEditing = false;
        this.adapter.setEditable(false);
        this.managerButton.setText(R.string.skin_local_manager_manager);
        this.managerButton.setTextColor(-16744196);
        // Invalidating, rather than only notifying a change, makes the grid rebuild every item
        // view in its non-editing state.
        this.adapter.notifyDataSetInvalidated();
        PopupWindow popupWindow = this.managerPopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.managerPopup.dismiss();
        }
        // Recounts the themes, because a deletion made during editing changes the total.
        this.skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count), "" + (ThemeManager.getInstance().getThemes().size() - 1)));
    }

    @Override
    public String getLabel() {
        return this.mContext.getString(R.string.ciku_local);
    }

    /**
     * Reads the current theme and ACG paths, with the default label as the fallback. Without
     * external storage it shows a toast and finishes the host activity, which must be an
     * `ImeAppMainActivity`. Otherwise it creates the `.bimm` directory if it is absent.
     */
    public void initData() {
        PreferenceStore preferenceStore = PrefsHolder.preferences;
        this.currentThemePath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(138), this.mContext.getString(R.string.label_def));
        this.currentAcgPath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(140), this.mContext.getString(R.string.label_def));
        if (!InputCoreManager.sdcardReady) {
            ToastUtil.show(this.mContext, this.mContext.getString(R.string.sdcard_removed), Toast.LENGTH_SHORT);
            ((ImeAppMainActivity) this.mContext).finish();
            return;
        }
        String privateExternalFilesPath = PathManager.getInstance().getPrivateExternalFilesPath("/.bimm/");
        File file = new File(privateExternalFilesPath);
        if (file.exists()) {
            return;
        }
        // `mkdir` creates only the last path segment, and its result is not checked.
        file.mkdir();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        // Reports the tab name for position (0, 0) each time the page resumes.
        String tabName = TabPositionResolver.getTabName(new Position(0, 0));
        StatManager.getInstance().reportString(50065, tabName);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Flag 2672 is persisted after the first show, so item animations are enabled only on the
        // first show and disabled on every later one.
        if (!InputCoreManager.coreSettings.getFlag(2672)) {
            this.adapter.setAnimationEnabled(true);
            InputCoreManager.coreSettings.setFlag(2672, true);
        } else {
            this.adapter.setAnimationEnabled(false);
        }
        refreshAdapter();
        if (InputCoreManager.coreSettings != null) {
            InputCoreManager.coreSettings.addCount((short) 584);
        }
        String tabName = TabPositionResolver.getTabName(new Position(0, 0));
        StatManager.getInstance().reportString(50065, tabName);
        this.skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count), "" + (ThemeManager.getInstance().getThemes().size() - 1)));
    }

    @Override
    public void onHide() {
        super.onHide();
        // Leaving the page always drops edit mode, so the popup cannot outlive the page.
        exitEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        exitEditMode();
    }

    @Override
    public void refreshAdapter() {
        if (this.themeManager.isThemesModified()) {
            this.themeManager.reloadThemes(new ThemeManager.ThemeLoadListener() {
                @Override
                public void onThemesReady() {
                    ((Activity) SkinLocalManagerView.this.mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceStore preferenceStore = PrefsHolder.preferences;
                            SkinLocalManagerView.this.currentThemePath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(138), SkinLocalManagerView.this.mContext.getString(R.string.label_def));
                            SkinLocalManagerView.this.currentAcgPath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(140), SkinLocalManagerView.this.mContext.getString(R.string.label_def));
                            SkinLocalManagerView.this.adapter.refreshCurrentPath();
                            SkinLocalManagerView.this.adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            PreferenceStore preferenceStore = PrefsHolder.preferences;
            this.currentThemePath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(138), this.mContext.getString(R.string.label_def));
            this.currentAcgPath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(140), this.mContext.getString(R.string.label_def));
            this.adapter.refreshCurrentPath();
            this.adapter.notifyDataSetChanged();
        }
        this.noDeleteNum = getNoDeleteNum();
    }

    /**
     * Applies the current column count to the grid, sizes the large items for that count,
     * refreshes the theme states and redraws.
     */
    public final void update() {
        int columnNum = getColumnNum();
        this.skinGridView.setNumColumns(columnNum);
        this.adapter.computeLargeItemSize(columnNum);
        this.adapter.updateThemeStates();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSkinRemoved(ThemeInfo themeInfo) {
        if (themeInfo != null && !TextUtils.isEmpty(this.editedSkinToken) && this.editedSkinToken.equals(themeInfo.token)) {
            this.editedSkinToken = null;
            return true;
        }
        return super.onSkinRemoved(themeInfo);
    }

    @Override
    public boolean onLongClick(View view) {
        if (!this.isEditing) {
            enterEditMode();
            ThemeListAdapter.ViewHolder viewHolder = (ThemeListAdapter.ViewHolder) view.getTag();
            ThemeInfo theme = this.adapter.getTheme(view.getId());
            if (theme != null && InputCoreManager.getBlackSkinName().equals(theme.token)) {
                return true;
            }
            if (view.getId() >= this.noDeleteNum) {
                if (viewHolder.flagView.isSelected()) {
                    viewHolder.flagView.setSelected(false);
                    viewHolder.previewImage.setVisibility(View.INVISIBLE);
                    this.adapter.selected[view.getId()] = false;
                    this.selectedPositions.remove(Integer.valueOf(view.getId()));
                } else {
                    viewHolder.flagView.setSelected(true);
                    viewHolder.previewImage.setVisibility(View.VISIBLE);
                    this.adapter.selected[view.getId()] = true;
                    this.selectedPositions.add(Integer.valueOf(view.getId()));
                }
                this.removeButton.setText(String.format(this.removeTextFormat, Integer.valueOf(this.adapter.getSelectedCount())));
                // Select-all appears checked only when every deletable position is selected; for
                // example, 10 entries with `noDeleteNum` 3 need 7 selections.
                if (this.adapter.getSelectedCount() == this.adapter.selected.length - this.noDeleteNum) {
                    this.selectAllButton.setSelected(true);
                } else {
                    this.selectAllButton.setSelected(false);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns false for a null theme or an empty token, so an unnamed theme never matches.
     */
    private boolean isSameToken(ThemeInfo themeInfo, String name) {
        return (themeInfo == null || TextUtils.isEmpty(themeInfo.token) || !themeInfo.token.equals(name)) ? false : true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manager_remove:
                ArrayList<ThemeInfo> arrayList = new ArrayList<>();
                // Collects the selected themes, starting at the first deletable position. When
                // none are selected it only shows a toast.
                int i = this.noDeleteNum;
                while (true) {
                    boolean[] selected = this.adapter.selected;
                    if (i < selected.length) {
                        if (selected[i]) {
                            arrayList.add(this.adapter.getTheme(i));
                        }
                        i++;
                    } else if (arrayList.size() > 0) {
                        // Stored so `canShowDialog` can refuse a second dialog while this one is
                        // showing.
                        this.currentDialog = new SkinDelDialog(getContext(), arrayList, this);
                        this.currentDialog.show();
                        return;
                    } else {
                        ToastUtil.show(getContext(), R.string.skin_local_manager_toast_selected_skins, Toast.LENGTH_SHORT);
                        return;
                    }
                }
            case R.id.manager_select_all:
                // Clearing unselects every deletable position. Selecting marks them all except the
                // black skin.
                String blackSkinName = InputCoreManager.getBlackSkinName();
                if (this.selectAllButton.isSelected()) {
                    this.selectAllButton.setSelected(false);
                    int position = this.noDeleteNum;
                    while (true) {
                        boolean[] selected = this.adapter.selected;
                        if (position >= selected.length) {
                            break;
                        }
                        selected[position] = false;
                        position++;
                    }
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.selectAllButton.setSelected(true);
                    int position = this.noDeleteNum;
                    while (true) {
                        boolean[] selected = this.adapter.selected;
                        if (position >= selected.length) {
                            break;
                        }
                        if (!isSameToken(this.adapter.getTheme(position), blackSkinName)) {
                            this.adapter.selected[position] = true;
                        }
                        position++;
                    }
                    this.adapter.notifyDataSetChanged();
                }
                // Refreshes the remove label after either branch, using the adapter's recalculated
                // count.
                this.removeButton.setText(String.format(this.removeTextFormat, Integer.valueOf(this.adapter.getSelectedCount())));
                return;
            default:
                // In edit mode a tap toggles the item just as a long press does, with the same
                // black-skin and `noDeleteNum` exclusions.
                if (this.isEditing) {
                    if (view.getId() < this.noDeleteNum || isSameToken(this.adapter.getTheme(view.getId()), InputCoreManager.getBlackSkinName())) {
                        return;
                    }
                    ThemeListAdapter.ViewHolder viewHolder = (ThemeListAdapter.ViewHolder) view.getTag();
                    if (viewHolder.flagView.isSelected()) {
                        viewHolder.flagView.setSelected(false);
                        viewHolder.previewImage.setVisibility(View.INVISIBLE);
                        this.adapter.selected[view.getId()] = false;
                        this.selectedPositions.remove(Integer.valueOf(view.getId()));
                    } else {
                        viewHolder.flagView.setSelected(true);
                        viewHolder.previewImage.setVisibility(View.VISIBLE);
                        this.adapter.selected[view.getId()] = true;
                        this.selectedPositions.add(Integer.valueOf(view.getId()));
                    }
                    this.removeButton.setText(String.format(this.removeTextFormat, Integer.valueOf(this.adapter.getSelectedCount())));
                    if (this.adapter.getSelectedCount() == this.adapter.selected.length - this.noDeleteNum) {
                        this.selectAllButton.setSelected(true);
                        return;
                    } else {
                        this.selectAllButton.setSelected(false);
                        return;
                    }
                }
                // Outside edit mode, position 1 opens custom skin creation and any other position
                // applies its theme.
                this.clickedPosition = view.getId();
                this.clickHandled = true;
                if (this.clickedPosition == 1) {
                    // State 0 allows the custom skin dialog. State 1 shows a refusal naming the
                    // current target, and any other state shows a refusal naming a fixed target
                    // string.
                    if (canShowDialog()) {
                        int skinCheckState = ItemUtil.getSkinCheckState();
                        if (skinCheckState == 0) {
                            this.currentDialog = new CustomSkinDialog(this.mContext);
                            this.currentDialog.show();
                        } else {
                            if (skinCheckState == 1) {
                                ItemUtil.showMessageDialog(getContext(), getResources().getString(R.string.intl_hint_not_allow_diy, ComponentRegistry.getInstance().getTargetName(ComponentRegistry.getInstance().getCurrentTarget())), false);
                            } else {
                                String targetName = getResources().getString(R.string.intl_hint_target_zycj);
                                ItemUtil.showMessageDialog(getContext(), getResources().getString(R.string.intl_hint_not_allow_diy, targetName), false);
                            }
                        }
                    }
                    // Counted on every tap of position 1, even when no dialog could be shown.
                    StatisticsManager.getInstance().addCount(242);
                    return;
                }
                ThemeInfo theme = this.adapter.getTheme(this.clickedPosition);
                if (theme != null) {
                    if (ThemeColors.isBlackSkinAvailable()) {
                        boolean isNightMode = ThemeColors.isNightMode();
                        String blackSkinName2 = InputCoreManager.getBlackSkinName();
                        // At a base scale of 3.0 or above, it refuses the default theme (null
                        // token) in night mode and the black skin in day mode, then returns
                        // without applying anything.
                        if (InputCoreManager.baseScale >= 3.0f && ((isNightMode && theme.token == null) || (!isNightMode && !TextUtils.isEmpty(blackSkinName2) && blackSkinName2.equals(theme.token)))) {
                            ToastUtil.show(InputCoreManager.getApplication(), InputCoreManager.getApplication().getResources().getString(R.string.unsupport_skin), Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // Themes with share type 2 get their URL built from a fixed URI prefix plus
                    // their token before being applied.
                    if (theme.shareType == 2) {
                        theme.url = ResourceStrings.uris[4] + theme.token;
                    }
                    applyTheme(theme);
                    return;
                }
                return;
        }
    }

    /**
     * Deletes the theme when external storage is ready. If the deleted theme was the current one,
     * it applies a fallback skin, so the keyboard is not left on a removed skin.
     */
    public final void removeSkin(ThemeInfo themeInfo) {
        EmojiInitializer.initStorageDirs(getContext());
        if (!InputCoreManager.sdcardReady) {
            ToastUtil.show(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
            return;
        }
        this.themeManager.deleteTheme(themeInfo, true);
        if (themeInfo.path.equals(this.currentThemePath)) {
            applyCurrentSkin();
        }
        this.adapter.notifyDataSetChanged();
    }

    public final void removeDiySkin(ThemeInfo themeInfo) {
        EmojiInitializer.initStorageDirs(getContext());
        if (!InputCoreManager.sdcardReady) {
            ToastUtil.show(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
            return;
        }
        PreferenceStore preferenceStore = PrefsHolder.preferences;
        // The path of the current DIY skin is the stored preference value plus ".bdt". When the
        // preference is absent, Java string concatenation produces the text "null.bdt".
        String currentSkinPath = preferenceStore.getString(PreferenceKeys.getInstance().getKey(145), null) + ".bdt";
        this.themeManager.deleteTheme(themeInfo, true);
        if (themeInfo.path.equals(currentSkinPath)) {
            applyCurrentSkin();
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * In trial mode it applies the ACG theme, or nothing when there is none. Otherwise it applies
     * the dark theme in night mode and the default theme in day mode.
     */
    private void applyCurrentSkin() {
        if (InputCoreManager.isTrialEnabled()) {
            ThemeInfo acgTheme = this.themeManager.getAcgTheme();
            if (acgTheme != null) {
                applySkin(acgTheme);
                return;
            }
            return;
        }
        applySkin(ThemeColors.isNightMode() ? this.themeManager.getDarkTheme() : this.themeManager.getDefaultTheme());
    }

    @Override
    public boolean canShowDialog() {
        Dialog dialog = this.currentDialog;
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        return super.canShowDialog();
    }

    @Override
    public void release() {
        super.release();
        LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(this.skinEditReceiver);
        if (this.adapter != null) {
            this.adapter.release();
        }
        Dialog dialog = this.currentDialog;
        if (dialog != null && dialog.isShowing()) {
            this.currentDialog.dismiss();
        }
        this.currentDialog = null;
        this.skinGridView = null;
        clean();
    }
}
