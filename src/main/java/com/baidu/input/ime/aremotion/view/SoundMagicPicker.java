/*
 * Fills a horizontal row with one text item per voice effect from the voice manager found on the
 * keyboard's current emoji panel, colouring the selected effect; a tap reports the effect's id to
 * the listener and rebuilds the row.
 */
package com.baidu.input.ime.aremotion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ArItem;
import com.baidu.ArViewManager;
import com.baidu.InputCoreManager;
import com.baidu.KeyboardPanel;
import com.baidu.EmojiPanel;
import com.baidu.VoiceEffectManager;

import java.util.List;

/**
 * The row of voice effects for an AR recording: tapping one selects it; the picker is closed by
 * the caller (onDismiss) or cancelled (onCanceled).
 */
public class SoundMagicPicker extends HorizontalScrollView {
    /** Told what the user picks. */
    public interface SoundMagicPickerListener {
        void onCanceled();

        void onDismiss();

        void onSoundSelected(int id);
    }

    private final LinearLayout row;
    private SoundMagicPickerListener listener;

    public SoundMagicPicker(Context context) {
        this(context, null);
    }

    public SoundMagicPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setListener(SoundMagicPickerListener l) {
        listener = l;
    }

    /**
     * Walks service, soft keyboard view and current panel; any missing link, or a panel that is
     * not an EmojiPanel with a popup controller, gives null.
     */
    private static VoiceEffectManager voiceManager() {
        KeyboardPanel panel = InputCoreManager.imeService == null || InputCoreManager.imeService.softKeyboardView == null
                ? null : InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel && ((EmojiPanel) panel).getPopupController() != null) {
            ArViewManager m = ((EmojiPanel) panel).getPopupController().getPanelManager();
            return m == null ? null : m.getVoiceManager();
        }
        return null;
    }

    /** Shows the effects the voice changer offers, the selected one marked. */
    public void refresh() {
        // Cleared first so repeated calls never stack duplicates; with no manager or list the row
        // stays empty.
        row.removeAllViews();
        VoiceEffectManager vm = voiceManager();
        List<ArItem> items = vm == null ? null : vm.getSoundList();
        if (items == null) {
            return;
        }
        // 12 dp in pixels: density 2 gives 24.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (final ArItem item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item.getName());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            // The item whose id equals the manager's selected id gets the accent colour, all
            // others dark grey.
            tv.setTextColor(item.getId() == vm.getSelectedId() ? 0xFF2F86F6 : 0xFF333333);
            tv.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSoundSelected(item.getId());
                }
                // Rebuilds the row so the mark follows whatever selection the manager reports
                // after the listener ran.
                refresh();
            });
            row.addView(tv);
        }
    }
}
