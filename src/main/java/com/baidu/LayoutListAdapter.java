/*
 * Lists the layouts of one input type as a single-choice list. The row at selectedPosition is
 * highlighted with a checked radio button. A row tap stores that row's position as
 * selectedPosition and passes the row's layout to the LayoutSelectListener. The adapter redraws
 * nothing itself, so the highlight moves only when rows are bound again.
 */
package com.baidu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;
import java.util.List;

public class LayoutListAdapter extends RecyclerView.Adapter<LayoutListAdapter.LayoutHolder> {
    private List<InputLayout> layouts;
    private InputType inputType;
    /**
     * The row index to highlight. A value outside 0..count-1 leaves every row unselected.
     */
    private int selectedPosition;

    private LayoutProvider layoutProvider;
    private LayoutSelectListener selectListener;

    public interface LayoutSelectListener {
        void onLayoutSelected(InputLayout layout);
    }

    public void setSelectListener(LayoutSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public LayoutListAdapter(final LayoutProvider layoutProvider, InputType type, int selectedPosition) {
        this.layoutProvider = layoutProvider;
        this.inputType = type;
        this.selectedPosition = selectedPosition;
        // Copies the type's layouts at construction, so later changes to the type's own list do
        // not change the rows or their count.
        this.layouts = new ArrayList<>(inputType.getLayouts());
    }

    @Override
    public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.support_layout_item, parent, false);
        return new LayoutHolder(v);
    }

    @Override
    public void onBindViewHolder(LayoutHolder holder, int position) {
        InputLayout layout = getLayoutAt(position);
        if (layout == null) {
            return;
        }
        holder.bind(layout, position);
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    public InputLayout getLayoutAt(int position) {
        if (layouts != null) {
            return layouts.get(position);
        } else {
            return null;
        }
    }

    class LayoutHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        TextView nameText;
        RadioButton radioButton;
        View splitLine;

        InputLayout layout;
        /**
         * Stays -1 with a null layout until the first bind, so a tap before any bind would report
         * those values.
         */
        int position = -1;

        public LayoutHolder(View v) {
            super(v);
            layoutItem = (LinearLayout) v.findViewById(R.id.layout_item);
            nameText = (TextView) v.findViewById(R.id.tv_layout);
            radioButton = (RadioButton) v.findViewById(R.id.radio_layout);
            if (ThemeColors.isBlackSkinAvailable()) {
                radioButton.setButtonDrawable(ThemeColors.getLayoutResource(2));
            } else if (DeviceUtil.isPad()) {
                radioButton.setButtonDrawable(ImeLayoutHelper.getUnsetValue(6));
            }
            splitLine = v.findViewById(R.id.split_line);
            initListeners();
        }

        /**
         * The listener attached here replaces the one from initListeners. It captures this bind's
         * position and layout as finals.
         */
        public void bind(final InputLayout layout, final int position) {
            this.layout = layout;
            this.position = position;
            nameText.setText(layout.getDisplayName());

            if (selectedPosition == position) {
                if (ThemeColors.isBlackSkinAvailable()) {
                    nameText.setTextColor(ColorPicker.getDefaultSelectedColor());
                } else if (DeviceUtil.isPad()) {
                    nameText.setTextColor(ColorPicker.getDefaultSelectedColor());
                } else {
                    nameText.setTextColor(AppContext.getApplication().getResources()
                            .getColor(R.color.layout_name_selected_color));
                }
                radioButton.setChecked(true);
            } else {
                nameText.setTextColor(AppContext.getApplication().getResources()
                        .getColor(R.color.layout_name_normal_color));
                radioButton.setChecked(false);
            }

            // Only the last row hides its divider. INVISIBLE, unlike GONE, keeps the row's height
            // the same as the others.
            if (position == getItemCount() - 1) {
                splitLine.setVisibility(View.INVISIBLE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }
            layoutItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the field changes here, with no notify call, so existing rows keep
                    // their old highlight until they are rebound.
                    selectedPosition = position;
                    if (selectListener != null) {
                        selectListener.onLayoutSelected(layout);
                    }
                }
            });
        }

        private void initListeners() {
            layoutItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    if (selectListener != null) {
                        selectListener.onLayoutSelected(layout);
                    }
                }
            });
        }
    }

}
