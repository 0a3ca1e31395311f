/*
 * A panel that lists voice recognition modes with a radio button each, marks the current mode and
 * reports taps to an OnLanguageSelectedListener. init inflates voice_language_dialog into this
 * frame and builds a LanguageAdapter over the mode list from DictCleaner. It also attaches a
 * one-pixel divider decoration inset from both sides. Themed colors are applied when a black skin
 * is available, and a shadow overlay is shown in night mode. The adapter reads the current mode
 * index from DictCleaner on every bind. A "new" badge marks edited modes only while a stored
 * preference flag is false.
 */
package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.baidu.DeviceUtil;
import com.baidu.ImeLayoutHelper;
import com.baidu.DictCleaner;
import com.baidu.ImeSettings;
import com.baidu.PrefsHolder;
import com.baidu.ThemeColors;
import com.baidu.VoiceMode;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

import java.util.List;

public class LanguageChangedView extends FrameLayout {

    private RecyclerView languageList;
    private LanguageAdapter languageAdapter;

    public LanguageChangedView(Context context) {
        super(context);
        init();
    }

    public LanguageChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.voice_dialog_background_color);

        inflate(getContext(), R.layout.voice_language_dialog, this);
        // The adapter holds the list returned by getVoiceModes() at this moment; it does not fetch
        // the list again later.
        languageAdapter = new LanguageAdapter(DictCleaner.getInstance().getVoiceModes());

        languageList = (RecyclerView) findViewById(R.id.language_list);
        LanguageDividerDecoration decoration = new LanguageDividerDecoration(getContext(),
                new ColorDrawable(getResources().getColor(R.color.language_list_divider)));
        languageList.addItemDecoration(decoration);
        languageList.setAdapter(languageAdapter);

        ImeTextView languageTitle = (ImeTextView) findViewById(R.id.tv_language_choose_title);
        // Themed title and list backgrounds are applied only under a black skin; otherwise the
        // inflated layout's own resources stay.
        if (ThemeColors.isBlackSkinAvailable()) {
            languageTitle.setTextColor(ThemeColors.getThemedResource(111));
            languageTitle.setBackgroundResource(ThemeColors.getThemedResource(101));
            languageList.setBackgroundResource(ThemeColors.getThemedResource(102));
        }
        View shadowView = findViewById(R.id.shadow_view);
        // Night mode is read once here, so the shadow does not follow a later change to
        // ImeSettings.nightMode.
        if (ImeSettings.nightMode) {
            shadowView.setVisibility(VISIBLE);
        } else {
            shadowView.setVisibility(GONE);
        }
    }

    public void setOnItemClick(OnLanguageSelectedListener listener) {
        languageAdapter.setOnLanguageSelectedListener(listener);
    }

    public void smoothScrollToPosition(int position) {
        if (languageList != null) {
            languageList.smoothScrollToPosition(position);
        }
    }

    static class LanguageAdapter extends RecyclerView.Adapter {
        /**
         * Only assigned at its declaration, so every row binds as enabled and the listener's third
         * argument is true.
         */
        private boolean enabled = true;
        private boolean showNewBadge = false;
        private OnLanguageSelectedListener listener;
        private List<VoiceMode> languages;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LanguageViewHolder) holder, position);
        }

        public LanguageAdapter(List<VoiceMode> languages) {
            this.languages = languages;
            // The badge flag is the inverse of this stored preference. It is read once when the
            // adapter is built, so a later change to the preference takes effect only with a new
            // adapter.
            if (PrefsHolder.prefs.getBoolean(289, false)) {
                showNewBadge = false;
            } else {
                showNewBadge = true;
            }
        }

        public LanguageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            Context cxt = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(cxt);
            return new LanguageViewHolder(
                    inflater.inflate(R.layout.langage_list_item, parent, false));
        }

        /**
         * The check follows the index that DictCleaner reports at bind time. For example, if the
         * current mode index is 2, only row 2 is checked; after a mode change, a notify is needed
         * to move the check.
         */
        public void bindItem(LanguageViewHolder holder,  final int position) {
            holder.nameView.setText(languages.get(position).getName());

            if (position == DictCleaner.getInstance().getCurrentModeIndex()) {
                holder.setChecked(true);
            } else {
                holder.setChecked(false);
            }
            holder.setEnable(enabled);
            // The badge is reset first because holders are recycled. It then becomes visible only
            // when showNewBadge is true and the mode is edited.
            holder.newIcon.setVisibility(GONE);
            if (showNewBadge) {
                if (languages.get(position).isEdited()) {
                    holder.newIcon.setVisibility(VISIBLE);
                }
            }

            // The click handler captures the bind-time position; a rebound row gets a new handler.
            // Taps made before setOnItemClick is called are ignored.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLanguageSelected(position, languages.get(position).getName(), enabled);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        public void setOnLanguageSelectedListener(OnLanguageSelectedListener listener) {
            this.listener = listener;
        }
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {

        ImeTextView nameView;
        RadioButton radioButton;
        ImageView newIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            nameView = (ImeTextView) itemView.findViewById(R.id.language_name);
            radioButton = (RadioButton) itemView.findViewById(R.id.language_radio);
            newIcon = (ImageView) itemView.findViewById(R.id.language_new);
            // A black skin takes precedence over an active skin. When neither applies, the text
            // color and radio drawable defined in the layout are kept.
            if (ThemeColors.isBlackSkinAvailable()) {
                ColorStateList colorStateList = itemView.getResources().getColorStateList(ThemeColors.getLayoutResource(6));
                nameView.setTextColor(colorStateList);
                int buttonDrawable = ThemeColors.getLayoutResource(2);
                radioButton.setButtonDrawable(buttonDrawable);
            } else if (DeviceUtil.isSkinActive()) {
                ColorStateList colorStateList = itemView.getResources().getColorStateList(ImeLayoutHelper.getUnsetValue(22));
                nameView.setTextColor(colorStateList);
                int buttonDrawable = ImeLayoutHelper.getUnsetValue(6);
                radioButton.setButtonDrawable(buttonDrawable);
            }

        }

        /**
         * Marking the name view as selected lets a selected-state color list tint the current
         * mode's name.
         */
        public void setChecked(boolean checked) {
            radioButton.setChecked(checked);
            nameView.setSelected(checked);
        }

        /**
         * The radio and the name are enabled or disabled together, so both show the same enabled
         * state.
         */
        public void setEnable(boolean enable) {
            radioButton.setEnabled(enable);
            nameView.setEnabled(enable);
        }

    }

    static class LanguageDividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int sideMargin;

        public LanguageDividerDecoration(Context context, Drawable divider) {
            this.divider = divider;
            sideMargin = context.getResources().getDimensionPixelSize(R.dimen.language_list_divider_side_margin);
        }

        /**
         * Paints a line for each child currently attached to the list, the last one included. No
         * item offsets are set, so no extra space is reserved for the lines.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The line is inset by the list padding plus sideMargin on each side. For example,
            // width 1080, no padding and sideMargin 48 gives left 48 and right 1032.
            int left = parent.getPaddingLeft() + sideMargin;
            int right = parent.getWidth() - parent.getPaddingRight() - sideMargin;

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each line sits directly under the child's bottom edge plus its bottom margin and
                // is exactly one pixel tall.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + 1;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        }
    }

    /**
     * Receives the tapped row's bind-time position, the mode's name, and the adapter's enabled
     * flag as the third argument.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int position, String langName, boolean isChecked);
    }

}
