/*
 * Binds a list of corpus entries to rows, each holding an expandable text, a clickable text view
 * and a divider, with colors from the theme. Each row's expanded state lives in expandedStates,
 * keyed by position, and is passed to ExpandableTextView.setText, so recycled rows show the state
 * for their current position. The arrow drawables are decoded, scaled and tinted once, then shared
 * by every row. Clicks on the text go to the supplied listener. The row's entry is stored as the
 * text view's tag so the listener can tell which entry was clicked.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.input.lazy.ExpandableTextView;
import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;

public class LazyCateAdapter extends BaseAdapter {
    private ArrayList<CateItem.CorpusEntry> items;
    /**
     * Keyed by list position, so replacing items with a list in a different order keeps the old
     * per-position states.
     */
    private SparseBooleanArray expandedStates;
    private Drawable expandDrawable;
    private Drawable collapsedDrawable;
    private View.OnClickListener clickListener;
    private LazyCorpusColors theme;

    public LazyCateAdapter(View.OnClickListener listener, LazyCorpusColors theme) {
        expandedStates = new SparseBooleanArray();
        clickListener = listener;
        this.theme = theme;
    }

    public void setItems(ArrayList<CateItem.CorpusEntry> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; callers get the entry from the clicked
        // view's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // One-time setup runs only when a row is inflated; the per-position binding at the end
        // runs on every call.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(ImeEnv.getApplication());
            view = inflater.inflate(R.layout.lazy_list_item, parent, false);
            holder = new ViewHolder();
            holder.expandableText = (ExpandableTextView) view.findViewById(R.id.lazy_item);
            holder.textView = (TextView) view.findViewById(R.id.expandable_text);
            holder.divider = view.findViewById(R.id.divider);
            holder.divider.setBackgroundColor(theme.getPressBgSolid());
            view.setTag(holder);
            holder.textView.setTextColor(theme.getUnselectedColor());
            loadArrows(holder.expandableText);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CorpusMapPanel.MapDimens.getItemTextSize());
            holder.textView.setBackgroundDrawable(createTextBackground());
            holder.textView.setOnClickListener(clickListener);
            holder.expandableText.setSelfClickToExpand();
            View arrowLayout = view.findViewById(R.id.expand_collapse);
            // Aligns the arrow with the first text line by adding half the gap between the line
            // height (1.3 × text size) and the arrow height. Example: 40 px text and a 20 px arrow
            // add (52 − 20) / 2 = 16 px of top padding. This reads expandDrawable, so loadArrows
            // must run first.
            int paddingTopVal = (int) ((CorpusMapPanel.MapDimens.getItemTextSize() * 1.3F)
                    - expandDrawable.getIntrinsicHeight()) >> 1;
            arrowLayout.setPadding(arrowLayout.getPaddingLeft(),
                    arrowLayout.getPaddingTop() + paddingTopVal,
                    arrowLayout.getPaddingRight(), arrowLayout.getPaddingBottom());
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // items must be non-null here; getCount returns 0 while it is null, so the list asks for
        // no rows.
        holder.textView.setTag(items.get(position));
        holder.expandableText.setText(items.get(position).text, expandedStates, position);
        return view;
    }

    class ViewHolder {
        private ExpandableTextView expandableText;
        private TextView textView;
        private View divider;
    }

    /**
     * Each arrow is built only once. It is scaled by fontSize / baseScale and rounded, so a 48 px
     * bitmap at ratio 1.5 becomes 72 px. Unless the skin is unlocked, it is tinted with the
     * theme's unselected color at alpha 153 of 255 (60%).
     */
    private void loadArrows(ExpandableTextView expandableTextView) {
        if (expandDrawable == null) {
            Bitmap bmp = BitmapFactory.decodeResource(expandableTextView.getResources(),
                    R.drawable.lazy_arrow_to_normal);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                if (ImeEnv.baseScale != ImeEnv.getFontSize()) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int)(width * ImeEnv.getFontSize()
                            / ImeEnv.baseScale + 0.5F),
                            (int)(height * ImeEnv.getFontSize()
                                    / ImeEnv.baseScale + 0.5F), true);
                }
                if (!ThemeState.isSkinUnlocked()) {
                    int color = theme.getUnselectedColor();
                    bmp = GraphicsLibrary.getBitmapByColor(bmp,
                            Color.argb(153, Color.red(color), Color.green(color), Color.blue(color)));
                }
                expandDrawable = new BitmapDrawable(expandableTextView.getResources(), bmp);
            }
        }
        if (collapsedDrawable == null) {
            Bitmap bmp = BitmapFactory.decodeResource(expandableTextView.getResources(),
                    R.drawable.lazy_arrow_to_expand);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                if (ImeEnv.baseScale != ImeEnv.getFontSize()) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int)(width * ImeEnv.getFontSize()
                            / ImeEnv.baseScale + 0.5F),
                            (int)(height * ImeEnv.getFontSize()
                                    / ImeEnv.baseScale + 0.5F), true);
                }
                if (!ThemeState.isSkinUnlocked()) {
                    int color = theme.getUnselectedColor();
                    bmp = GraphicsLibrary.getBitmapByColor(bmp,
                            Color.argb(153, Color.red(color), Color.green(color), Color.blue(color)));
                }
                collapsedDrawable = new BitmapDrawable(expandableTextView.getResources(), bmp);
            }
        }
        expandableTextView.setExpandDrawable(expandDrawable);
        expandableTextView.setCollapsedDrawable(collapsedDrawable);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the catch-all empty set must be
     * added after the pressed state. Otherwise the transparent color would always win.
     */
    public StateListDrawable createTextBackground() {
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable black = new ColorDrawable(0x00000000);
        ColorDrawable pressed = new ColorDrawable(theme.getSelectedOrPressBg());
        selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
        selector.addState(new int[] { }, black);
        return selector;
    }

}
