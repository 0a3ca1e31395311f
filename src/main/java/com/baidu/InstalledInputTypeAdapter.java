/*
 * Shows every installed input type as a checkable row and tracks which ones are enabled in two
 * sets. Enabled types whose language SubtypeTreeBuilder.isChinese accepts go in pinnedTypes; the
 * other enabled types go in otherTypes. A row's checkbox is ticked exactly when its type is in
 * either set. layoutMap holds the layout chosen for each type, and layoutMap drives the layout
 * label on each row. Row taps change the sets first and then ask the ActionListener, which can
 * veto the change. Update taps start a download through the listener. setInstalledInputTypes drops
 * set entries whose type is no longer in the list and makes sure the pinyin and English types stay
 * pinned.
 */
package com.baidu;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ime.international.view.AbsInputTypeDownloadCompactButton;
import com.baidu.input.ime.international.view.FakeInputTypeDownloadButton;
import com.baidu.input.ime.international.view.RealInputTypeDownloadButton;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The row list, the two enabled sets and layoutMap are separate collections. Keeping them
 * consistent depends on which mutators are called; for example, addInputType changes only a set,
 * and insertInputType changes only the list and layoutMap.
 */
public class InstalledInputTypeAdapter extends RecyclerView.Adapter<InstalledInputTypeAdapter.InputTypeHolder> {
    private List<InputType> installedInputTypes;
    private Set<InputType> pinnedTypes;
    private Set<InputType> otherTypes;

    private Map<InputType, InputLayout> layoutMap;
    /**
     * Optional captions keyed by type. A missing or empty entry hides the alias view.
     */
    private Map<InputType, String> subtitles;
    /**
     * Only the presence of a key is read, which shows the update label. The Integer values are
     * never used here.
     */
    private Map<InputType, Integer> updateCounts;
    private InputType pinyinType;
    private InputType englishType;

    private LayoutProvider layoutProvider;
    private ActionListener actionListener;
    /**
     * Caller-owned list, appended to with an AddCommand whenever ensureDefaultInputTypes
     * force-pins a default type.
     */
    private List<Command> layoutItemList;

    public interface ActionListener {
        boolean onCheckChanging(InputType inputType, boolean enabled);

        void onLayoutClicked(InputType inputType, String curLayout);

        void onDownloadRequested(InputType inputType, AbsInputTypeDownloadCompactButton downloadButton);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public InstalledInputTypeAdapter(final List<InputType> installedInputTypes, final LayoutProvider layoutProvider,
                                     Map<InputType, String> subtitles, List<Command> layoutItemList) {
        this.installedInputTypes = installedInputTypes;
        this.layoutProvider = layoutProvider;
        this.subtitles = subtitles;
        this.layoutItemList = layoutItemList;
        initData();
    }

    /**
     * The sets and map are always created, even when the list or provider is null. This lets later
     * calls such as addInputType and bind use them without null checks. In that null case they
     * simply stay empty.
     */
    private void initData() {
        pinnedTypes = new HashSet<>();
        otherTypes = new HashSet<>();
        layoutMap = new HashMap<>();
        if (installedInputTypes == null || layoutProvider == null) {
            return;
        }

        for (InputType inputType : installedInputTypes) {
            // Only types the provider reports as available start out enabled. Unavailable types
            // still get a row, shown unchecked.
            if (layoutProvider.isAvailable(inputType)) {
                if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
                    pinnedTypes.add(inputType);
                } else {
                    otherTypes.add(inputType);
                }
            }
            // A layout is recorded for every installed type, available or not, so bind can show a
            // label even for unchecked rows.
            layoutMap.put(inputType, layoutProvider.getLayout(inputType));
        }
    }

    @Override
    public InputTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.installed_inputtype_item,
                                                                          parent, false);
        return new InputTypeHolder(v);
    }

    @Override
    public void onBindViewHolder(InputTypeHolder holder, int position) {
        final InputType inputType = getInputTypeAt(position);
        if (inputType == null) {
            return;
        }
        holder.bind(inputType);
    }

    @Override
    public int getItemCount() {
        // The row count follows the installed list, not the enabled sets. So a type that sits only
        // in a set, as after addInputType, gets no row of its own.
        return installedInputTypes == null ? 0 : installedInputTypes.size();
    }

    public InputType getInputTypeAt(int position) {
        if (installedInputTypes != null) {
            return installedInputTypes.get(position);
        } else {
            return null;
        }
    }

    /**
     * Enables a type without adding a row for it. Only the checkbox state of an existing matching
     * row changes after the refresh.
     */
    public void addInputType(InputType inputType) {
        if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
            pinnedTypes.add(inputType);
        } else {
            otherTypes.add(inputType);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy. The row click listeners and ensureDefaultInputTypes keep
     * changing it, so callers see later edits.
     */
    public synchronized Set<InputType> getPinnedInputTypes() {
        return pinnedTypes;
    }

    public synchronized Set<InputType> getOtherInputTypes() {
        return otherTypes;
    }

    public void setUpdateCounts(Map<InputType, Integer> updateCounts) {
        this.updateCounts = updateCounts;
    }

    public void setInstalledInputTypes(List<InputType> installedInputTypes) {
        this.installedInputTypes = installedInputTypes;
        ensureDefaultInputTypes();
        notifyDataSetChanged();
    }

    /**
     * Runs on every new installed list. Iteration uses cacheList copies because removing from a
     * HashSet while iterating it directly would throw ConcurrentModificationException.
     */
    private void ensureDefaultInputTypes() {
        // 确保默认加载的输入类型存在
        List<InputType> cacheList = new ArrayList<>(pinnedTypes);
        for (InputType inputType : cacheList) {
            if (!installedInputTypes.contains(inputType)) {
                pinnedTypes.remove(inputType);
                layoutMap.remove(inputType);
            }
        }
        // The defaults are looked up again on each call from the registry. Both lookups are looked
        // up before the switch, which needs both.
        pinyinType = ComponentRegistry.getInstance().getInputType("拼音");
        englishType = ComponentRegistry.getInstance().getInputType("英文");
        // Only pinned types still installed are counted. With none, both defaults are added. With
        // one pinned type equal to pinyinType, englishType is added. With one other type X,
        // pinyinType is added and the result is {X, pinyinType}, never englishType. With two or
        // more, nothing changes.
        switch (pinnedTypes.size()) {
            case 0:
                pinnedTypes.add(pinyinType);
                layoutMap.put(pinyinType, layoutProvider.getLayout(pinyinType));
                pinnedTypes.add(englishType);
                layoutMap.put(englishType, layoutProvider.getLayout(englishType));
                layoutItemList.add(new AddCommand(layoutProvider, pinyinType));
                layoutItemList.add(new AddCommand(layoutProvider, englishType));
                break;
            case 1:
                if (pinnedTypes.contains(pinyinType)) {
                    pinnedTypes.add(englishType);
                    layoutMap.put(englishType, layoutProvider.getLayout(englishType));
                    layoutItemList.add(new AddCommand(layoutProvider, englishType));
                } else {
                    pinnedTypes.add(pinyinType);
                    layoutMap.put(pinyinType, layoutProvider.getLayout(pinyinType));
                    layoutItemList.add(new AddCommand(layoutProvider, pinyinType));
                }
                break;
            default:
                break;
        }
        // otherTypes is pruned the same way but never gets defaults added.
        cacheList.clear();
        // 清除otherTypes中缓存不存在在
        cacheList.addAll(otherTypes);
        for (InputType inputType : cacheList) {
            if (!installedInputTypes.contains(inputType)) {
                otherTypes.remove(inputType);
                layoutMap.remove(inputType);
            }
        }
    }

    /**
     * A negative position appends to the end; any other position must lie within 0..size or
     * List.add throws. The new type gets a layout entry but is not enabled.
     */
    public void insertInputType(int position, InputType inputType) {
        if (position >= 0) {
            installedInputTypes.add(position, inputType);
        } else {
            installedInputTypes.add(inputType);
        }
        layoutMap.put(inputType, layoutProvider.getLayout(inputType));
        notifyDataSetChanged();
    }

    /**
     * Changes only what is shown on the next rebind, because no refresh is triggered here.
     */
    public void setLayout(InputType inputType, InputLayout layout) {
        layoutMap.put(inputType, layout);
    }

    /**
     * Holds one row. Its listeners are attached once in the constructor and read the inputType
     * field, so they always act on whichever type the holder is currently bound to.
     */
    class InputTypeHolder extends RecyclerView.ViewHolder {
        LinearLayout checkItem;
        CheckBox checkBox;
        TextView nameText;
        LinearLayout touchArea;
        TextView layoutText;
        TextView aliasText;
        TextView updateText;
        RealInputTypeDownloadButton realDownloadButton;
        FakeInputTypeDownloadButton fakeDownloadButton;
        /**
         * Null until the first bind. Both click listeners return early in that case.
         */
        InputType inputType;

        public InputTypeHolder(View v) {
            super(v);

            checkItem = (LinearLayout) v.findViewById(R.id.input_type_cb_item);
            checkBox = (CheckBox) v.findViewById(R.id.input_type_cb);
            nameText = (TextView) v.findViewById(R.id.installed_input_type_name);
            touchArea = (LinearLayout) v.findViewById(R.id.layout_touch_area);
            layoutText = (TextView) v.findViewById(R.id.layout_tv);
            aliasText = (TextView) v.findViewById(R.id.input_type_alias);
            updateText = (TextView) v.findViewById(R.id.update_tv);
            realDownloadButton = (RealInputTypeDownloadButton) v.findViewById(R.id.real_input_type_down_load_btn);
            fakeDownloadButton = (FakeInputTypeDownloadButton) v.findViewById(R.id.fake_input_type_down_load_btn);
            // The black skin takes priority over the pad styling. On other devices the inflated
            // layout's own colors and drawables stay in place.
            if (ThemeColors.isBlackSkinAvailable()) {
                layoutText.setTextColor(ColorPicker.getDefaultSelectedColor());
                updateText.setTextColor(ColorPicker.getDefaultSelectedColor());
                checkBox.setButtonDrawable(ThemeColors.getLayoutResource(3));
            } else if (DeviceUtil.isPad()) {
                layoutText.setTextColor(ColorPicker.getDefaultSelectedColor());
                updateText.setTextColor(ColorPicker.getDefaultSelectedColor());
                checkBox.setButtonDrawable(ImeLayoutHelper.getUnsetValue(12));
            }
            initListeners();
        }

        /**
         * Fills one row from the shared sets and maps. It is called on every rebind, including
         * after notifyDataSetChanged.
         */
        public void bind(final InputType inputType) {
            // The identity check resets both download buttons only when a recycled holder switches
            // to a different type. That way one type's download progress is not shown on another
            // row, while rebinding the same type keeps its progress.
            if (this.inputType != inputType) {
                realDownloadButton.setState(0);
                realDownloadButton.setVisibility(View.GONE);
                fakeDownloadButton.setState(0);
                fakeDownloadButton.setVisibility(View.GONE);
            }
            this.inputType = inputType;
            nameText.setText(inputType.getName());
            if (pinnedTypes.contains(inputType) || otherTypes.contains(inputType)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // Map.get may return null here. TextUtils.isEmpty treats null and the empty string
            // alike, so both hide the alias.
            String subtitle = subtitles == null ? "" : subtitles.get(inputType);
            if (TextUtils.isEmpty(subtitle)) {
                aliasText.setVisibility(View.GONE);
            } else {
                aliasText.setText(subtitle);
                aliasText.setVisibility(View.VISIBLE);
            }

            if (updateCounts != null && updateCounts.keySet().contains(inputType)) {
                updateText.setVisibility(View.VISIBLE);
            } else {
                updateText.setVisibility(View.GONE);
            }
            // The layout label and its click target appear only when a layout is recorded and the
            // type offers more than one layout. Otherwise the label is cleared and the touch area
            // stops reacting.
            if (inputType.isEmpty() || layoutMap.get(inputType) == null) {
                layoutText.setText(null);
                touchArea.setOnClickListener(null);
            } else {
                final InputLayout layout = layoutMap.get(inputType);
                if (layout != null && inputType.getLayouts().size() > 1) {
                    String title = AppContext.getApplication().getResources().getString(R.string.layout_name_title);
                    // For these four locale keys, every layout name is listed, not just the
                    // current one. For example, layouts A and B build "A/B/", and the trailing
                    // slash is cut to give "A/B".
                    if (inputType.getLocale().equals("拼音") || inputType.getLocale().equals("英文") ||
                            inputType.getLocale().equals("手写") || inputType.getLocale().equals("五笔")) {
                        String mLayoutName = "";
                        for (InputLayout curLayout : inputType.getLayouts()) {
                            mLayoutName += curLayout.getDisplayName() + "/";
                        }
                        if (mLayoutName == null || mLayoutName.length() <= 1) {
                            layoutText.setText(String.format(title, mLayoutName));
                        } else {
                            layoutText.setText(String.format(title, mLayoutName.substring(0,
                                    mLayoutName.length() - 1)));
                        }
                    } else {
                        layoutText.setText(String.format(title, layout.getDisplayName()));
                    }

                    if (actionListener != null) {
                        touchArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports the layout that was current at bind time, captured as
                                // final. A later setLayout takes effect only after the row is
                                // bound again.
                                actionListener.onLayoutClicked(inputType, layout.getName());
                            }
                        });
                    }
                } else {
                    layoutText.setText(null);
                    touchArea.setOnClickListener(null);
                }
            }
        }

        private void initListeners() {

            updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputType == null) {
                        return;
                    }
                    // The network state is refreshed before it is read, so a connection that
                    // changed since the last check is taken into account.
                    NetworkHelper.refreshNetwork(AppContext.getApplication());
                    NetworkHelper.updateNetworkState(AppContext.getApplication());
                    // 无网络
                    if (AppContext.networkType <= 0) {
                        ToastUtil.show(AppContext.getApplication(), AppContext.getApplication().getResources()
                                       .getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Handwriting types use the fake button and all other types use the real one.
                    // A request starts only when the chosen button is in state 0, the state bind
                    // resets it to. Setting state 2 before the callback means repeated taps cannot
                    // start the same download twice.
                    if (DictionaryUtils.isHandwriting(inputType)) {
                        if (actionListener != null && fakeDownloadButton.getState() == 0) {
                            fakeDownloadButton.setVisibility(View.VISIBLE);
                            fakeDownloadButton.setState(2);
                            actionListener.onDownloadRequested(inputType, fakeDownloadButton);
                        }
                    } else {
                        if (actionListener != null && realDownloadButton.getState() == 0) {
                            realDownloadButton.setVisibility(View.VISIBLE);
                            realDownloadButton.setState(2);
                            actionListener.onDownloadRequested(inputType, realDownloadButton);
                        }
                    }
                }
            });
            // Making the checkbox and name unclickable lets checkItem receive every tap. Its
            // handler is then the only place the checked state changes.
            checkBox.setClickable(false);
            nameText.setClickable(false);
            checkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputType == null) {
                        return;
                    }
                    // The sets are updated before the listener is asked. If onCheckChanging
                    // returns false, the checkbox is left unchanged and the set change is
                    // reversed. As a result, a vetoed tap leaves both the view and the sets as
                    // they were.
                    boolean enabled = !checkBox.isChecked();
                    if (enabled) {
                        if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
                            pinnedTypes.add(inputType);
                        } else {
                            otherTypes.add(inputType);
                        }
                    } else {
                        if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
                            pinnedTypes.remove(inputType);
                        } else {
                            otherTypes.remove(inputType);
                        }
                    }
                    if (actionListener != null) {
                        boolean result = actionListener.onCheckChanging(inputType, enabled);
                        if (result) {
                            checkBox.setChecked(enabled);
                        } else {
                            checkBox.setChecked(enabled ? false : true);
                            if (enabled) {
                                if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
                                    pinnedTypes.remove(inputType);
                                } else {
                                    otherTypes.remove(inputType);
                                }
                            } else {
                                if (SubtypeTreeBuilder.isChinese(inputType.getLanguage())) {
                                    pinnedTypes.add(inputType);
                                } else {
                                    otherTypes.add(inputType);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
