/*
 * Shows a popup that lists the selectable input types in two titled sections and lets the user
 * switch to one or open the full settings screen. The constructor runs setupViews, which first
 * flattens inputTypes into items through buildItems, then inflates the layout, applies the dark
 * skin, sizes the list from items and attaches an ItemAdapter over that same list. A tap on an
 * unchecked row applies that type and closes the popup through finish. On first run, one specific
 * type and the settings row each launch a consent activity first and act only from its onAgree
 * callback. The many empty overrides leave drawing and touch handling to the inflated views.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class InputTypeSelectView extends ArrowPopupBase {
    /**
     * Negated keyboard origin set by onLayout and returned through getPaddingTop and getBottomGap
     * respectively.
     */
    private int offsetX;
    private int offsetY;
    private RecyclerView recyclerView;
    /**
     * Row text for a whole input type is just its name.
     */
    private final MapFunction<InputType, String> nameFormatter = new MapFunction<InputType, String>() {
        @Override
        public String apply(InputType inputType) {
            return inputType.getName();
        }
    };
    /**
     * Row text for one layout is the bare type name when the type has exactly one layout;
     * otherwise the layout name follows in parentheses. For example, a type with two layouts gives
     * "Name (Layout)".
     */
    private final MapFunction<InputLayout, String> labelFormatter = new MapFunction<InputLayout, String>() {
        @Override
        public String apply(InputLayout inputLayout) {
            if (1 == inputLayout.getInputType().getLayouts().size()) {
                return inputLayout.getInputType().getName();
            } else {
                return inputLayout.getInputType().getName() + " (" + inputLayout.getDisplayName() + ")";
            }
        }
    };


    /**
     * Adapts the flat items list, where type 0 is a section title and type 1 a selectable row; it
     * holds the same list instance that buildItems filled.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> items;

        private ItemAdapter(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        private ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 0 is inflated as a selectable row.
            if (viewType == 0) {
                return new TitleHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_input_type_select_title, parent, false));
            } else {
                return new InputTypeHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_input_type_select_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Check state, text colour and divider are set on both branches because holders are
            // recycled between positions and would otherwise keep the previous row's values.
            switch (holder.getItemViewType()) {
                case 0:
                    TitleHolder titleHolder = (TitleHolder) holder;
                    titleHolder.titleView.setText(getItem(position).content);
                    if (ThemeColors.isBlackSkinAvailable()) {
                        titleHolder.titleLayout.setBackgroundResource(ThemeColors.getThemedResource(103));
                    }
                    break;
                case 1:
                    InputTypeHolder itemHolder = (InputTypeHolder) holder;
                    SelectableItem inputType = getItem(position).inputType;
                    // Stored on the holder so its click listener acts on whichever item was bound
                    // last.
                    itemHolder.inputType = inputType;
                    itemHolder.label.setText(getItemText(inputType));
                    if (inputType.isSelected()) {
                        itemHolder.radioButton.setChecked(true);
                        if (ThemeColors.isBlackSkinAvailable()) {
                            // Dark skin and custom skin both use the picker's selected colour;
                            // only the default skin reads the colour resource.
                            itemHolder.label.setTextColor(ColorPicker.getDefaultSelectedColor());
                        } else if (DeviceUtil.isCustomSkin()) {
                            itemHolder.label.setTextColor(ColorPicker.getDefaultSelectedColor());
                        }else {
                            itemHolder.label.setTextColor(getContext().getResources().getColor(R.color.layout_name_selected_color));

                        }
                    } else {
                        itemHolder.radioButton.setChecked(false);
                        itemHolder.label.setTextColor(getContext().getResources().getColor(R.color.layout_name_normal_color));
                    }
                    // isLast is set only on the final row of each section, so no divider is drawn
                    // between a section's last row and the next title or the end of the list.
                    if (getItem(position).isLast) {
                        itemHolder.divider.setVisibility(View.GONE);
                    } else {
                        itemHolder.divider.setVisibility(View.VISIBLE);
                    }
                    if (ThemeColors.isBlackSkinAvailable()) {
                        itemHolder.itemLayout.setBackgroundResource(ThemeColors.getThemedResource(104));
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Row holder whose click listener is installed once in the constructor and reads the inputType
     * field, so it always sees the current binding.
     */
    class InputTypeHolder extends RecyclerView.ViewHolder {
        TextView label;
        RadioButton radioButton;
        SelectableItem inputType;
        private RelativeLayout itemLayout;
        View divider;

        private InputTypeHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_layout);
            radioButton = itemView.findViewById(R.id.radio_layout);
            itemLayout = itemView.findViewById(R.id.layout_item);
            if (ThemeColors.isBlackSkinAvailable()) {
                radioButton.setButtonDrawable(ThemeColors.getLayoutResource(2));
            }else if (DeviceUtil.isCustomSkin()){
                radioButton.setButtonDrawable(ImeLayoutHelper.getUnsetValue(6));
            }
            divider = itemView.findViewById(R.id.bottom_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // inputType stays null until the holder is first bound.
                    if (inputType == null) {
                        return;
                    }

                    // Tapping the already selected type only closes the popup.
                    if (radioButton.isChecked()) {
                        finish();
                    } else {
                        // Resolved before the branch so the deferred consent callback can reuse
                        // it.
                        final int selectedColor;
                        if (ThemeColors.isBlackSkinAvailable()) {
                            selectedColor = ColorPicker.getDefaultSelectedColor();
                        } else {
                            selectedColor = getContext().getResources().getColor(R.color.layout_name_selected_color);
                        }
                        // On first run this one type is not applied directly. A consent activity
                        // is launched, and the listener applies the type only on agreement;
                        // onCancel leaves the old selection and keeps the popup open.
                        if (InputCoreManager.isFirstRun() && inputType.getType() == 33947648) {
                            ActivityLauncher.launchByCode(imeService, (byte) 37, "36");
                            // The listener is a static field, so this replaces any listener set
                            // earlier, including the one from the settings row.
                            ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                                @Override
                                public void onAgree(byte source) {
                                    radioButton.setChecked(true);
                                    label.setTextColor(selectedColor);
                                    inputType.apply();
                                    finish();
                                }

                                @Override
                                public void onCancel(byte source) {
                                }
                            };
                        } else {
                            radioButton.setChecked(true);
                            label.setTextColor(selectedColor);
                            inputType.apply();
                            finish();
                        }
                    }
                }
            });
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private RelativeLayout titleLayout;
        private TextView titleView;

        private TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_layout);
            titleLayout = itemView.findViewById(R.id.layout_item);
        }
    }


    /**
     * One entry of the flattened list: type 0 carries a title in content, type 1 carries
     * inputType, and isLast marks a section's final row.
     */
    class ListItem {
        private int type;
        private String content;
        private SelectableItem inputType;
        private boolean isLast;

        ListItem(int type, String content, SelectableItem inputType) {
            this.type = type;
            this.content = content;
            this.inputType = inputType;
        }
    }

    /**
     * Serves as both the row-count threshold and the visible-row cap in computeListHeight.
     */
    private final int maxVisibleRows = InputCoreManager.isLargeScreen ? 6 : 4;
    /**
     * Input types are fetched once per popup, with the large-screen flag passed through to the
     * registry.
     */
    private final DictionaryListProvider inputTypeGroup = new DictionaryListProvider(ComponentRegistry.getInstance().getInputTypes(
            InputCoreManager.isLargeScreen));
    private final List<DictionaryItem> inputTypes = inputTypeGroup.getDictionaryItems();
    private final List<ListItem> items = new ArrayList<>();

    public InputTypeSelectView(ImePopupContainer popup) {
        super(popup);
        setupViews();
    }

    private Context getContext() {
        return popup.getContext();
    }

    /**
     * Builds items before inflating, since computeListHeight and the adapter both read it;
     * removeAllViews first clears any content already in the shared popup container.
     */
    private void setupViews() {
        popup.removeAllViews();
        buildItems();
        View group = View.inflate(popup.getContext(), R.layout.layout_input_type_select, popup);
        View shadeView = group.findViewById(R.id.shadow_view);
        // In night mode a shade view is shown over the panel.
        if (ImeSettings.nightMode) {
            shadeView.setVisibility(View.VISIBLE);
        } else {
            shadeView.setVisibility(View.GONE);
        }
        final RelativeLayout titleLayout = group.findViewById(R.id.title_layout);
        final RelativeLayout itemLayout = group.findViewById(R.id.layout_item);
        final TextView dialogTitle = group.findViewById(R.id.layout_select_dialog_title);
        if (ThemeColors.isBlackSkinAvailable()) {
            titleLayout.setBackgroundResource(ThemeColors.getThemedResource(101));
            dialogTitle.setTextColor(ThemeColors.getThemedResource(111));
            itemLayout.setBackgroundResource(ThemeColors.getThemedResource(102));
        }
        // Both the close icon and the outer container dismiss the popup.
        group.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        group.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The settings row goes through the same first-run consent step as the gated input type
        // and opens settings only from onAgree.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputCoreManager.isFirstRun()) {
                    ActivityLauncher.launchByCode(imeService, (byte) 37, "36");
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onAgree(byte source) {
                            openSettingsActivity();
                        }

                        @Override
                        public void onCancel(byte source) {
                        }
                    };
                } else {
                    openSettingsActivity();
                }
            }
        });
        recyclerView = group.findViewById(R.id.recycler_view);
        RelativeLayout recyclerContainer = group.findViewById(R.id.recycler_container);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        ViewGroup.LayoutParams lp = recyclerContainer.getLayoutParams();
        // The fixed height goes on the container around the list, so rows beyond it scroll within
        // it.
        lp.height = computeListHeight();
        recyclerContainer.setLayoutParams(lp);
        recyclerView.setAdapter(new ItemAdapter(items));
    }

    /**
     * Clears any existing task of the settings activity and starts it in a new task, which a
     * context outside an activity requires. It then closes the popup and hides the keyboard,
     * telling the clip store that the keyboard was hidden.
     */
    private void openSettingsActivity() {
        Intent intent = new Intent(getContext(), LanguageAndInputTypeSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_uid", 48424);
        ActivityLauncher.startIntentSafely(getContext(), intent, (byte) 34);
        finish();
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.hideSoft(true);
            ClipStore.getInstance(InputCoreManager.imeService).onImeHidden();
        }
    }


    /**
     * Splits inputTypes by the top byte of their type code into two sections, keeping input order
     * inside each, and places a title before each non-empty section. For example, codes
     * 0x01000002, 0x02000000 and 0x01000003 give: first title, 0x02000000 (last), second title,
     * 0x01000002, 0x01000003 (last).
     */
    private void buildItems() {
        List<ListItem> cnItems = new ArrayList<>();
        List<ListItem> intlItems = new ArrayList<>();
        for (SelectableItem inputType : inputTypes) {
            // A high byte of 0x01 marks an international input type
            if ((inputType.getType() & 0xFF000000) == 0x01000000) {
                intlItems.add(new ListItem(1, null, inputType));
            } else {
                cnItems.add(new ListItem(1, null, inputType));
            }
        }
        // An empty section gets no title, so with no input types items stays empty.
        if (cnItems.size() > 0) {
            items.add(new ListItem(0, getContext().getString(R.string.input_type_cn), null));
            cnItems.get(cnItems.size() - 1).isLast = true;
            items.addAll(cnItems);
        }
        if (intlItems.size() > 0) {
            items.add(new ListItem(0, getContext().getString(R.string.input_type_intl), null));
            intlItems.get(intlItems.size() - 1).isLast = true;
            items.addAll(intlItems);
        }
    }

    /**
     * Up to maxVisibleRows input types, the list gets its full height of 17dp per title plus 48dp
     * per row; beyond that it is capped at maxVisibleRows rows plus one title, less one pixel.
     * With 3 types in one section, that is 17+3*48 = 161dp; with 9 types and 4 rows allowed, it is
     * 4*48+17 = 209dp minus 1px. size() counts input types only, not titles.
     */
    private int computeListHeight() {
        int listHeight;
        if (size() <= maxVisibleRows) {
            listHeight = 0;
            for (ListItem item : items) {
                if (item.type == 0) {
                    listHeight += PixelUtil.toPixelFromDIP(17.0F);
                } else {
                    listHeight += PixelUtil.toPixelFromDIP(48.0F);
                }
            }
        } else {
            listHeight = (int) (maxVisibleRows * PixelUtil.toPixelFromDIP(48.0F) + PixelUtil.toPixelFromDIP(17.0F) - 1);
        }
        return listHeight;
    }

    /**
     * Dismisses through the global popup container rather than this view and does nothing if none
     * is set.
     */
    private void finish() {
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {
    }

    /**
     * Stores the keyboard's on-screen location, negated, for getPaddingTop and getBottomGap.
     */
    @Override
    protected void onLayout() {
        int[] loc = new int[2];
        {
            InputCoreManager.getKeyboardLocation(loc);
            offsetX = -loc[0];
            offsetY = -loc[1];
        }
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onPointerMove(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {

    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    /**
     * The popup takes the cached width and height held by InputCoreManager.
     */
    @Override
    protected int getViewWidth() {
        return InputCoreManager.getCachedWidth();
    }

    @Override
    protected int getViewHeight() {
        return InputCoreManager.getCachedHeight();
    }

    @Override
    public int getPaddingTop() {
        return offsetX;
    }

    @Override
    public int getBottomGap() {
        return offsetY;
    }

    /**
     * Counts input types only and returns 0 when the list is empty.
     */
    private int size() {
        return ArrayUtils.isEmpty(inputTypes) ? 0 : inputTypes.size();
    }

    /**
     * Picks the formatter by the wrapped item's class; null items, any other class and any
     * exception from a formatter all yield an empty label.
     */
    private String getItemText(SelectableItem item) {
        if (item == null) {
            return  "";
        }
        try {
            if (item.getItem() instanceof InputType) {
                return nameFormatter.apply((InputType) item.getItem());
            } else if (item.getItem() instanceof InputLayout) {
                return labelFormatter.apply((InputLayout) item.getItem());
            } else {
                return "";
            }
        } catch (Exception ignore) {
            return "";
        }
    }

    @Override
    protected void refreshPopup() {
        onLayout();
        popup.update();
    }
}
