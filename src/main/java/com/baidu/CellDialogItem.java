/*
 * Binds one store row to a recycled row view. bindView finds the row's first three TextViews and
 * its DownloadButton by walking the view tree, fills them with the item's texts and puts the same
 * click listener on the row and on the button. The found TextViews are cached in a CellViewHolder
 * kept as the view's tag, so the tree walk for them runs once per view, while the button is looked
 * up again on every bind. setState can be called before or after binding: the state is kept in the
 * field and pushed to the bound button when there is one, and bindView applies it again.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;

/**
 * A store row: title, sub title (word count), tag (description) and a download button. The state
 * is 0 not installed, 1 installed, 2 downloading; primaryView is the download button, secondaryView
 * the row itself.
 */
public class CellDialogItem extends CellItem {
    protected final Context context;
    protected final CharSequence title;
    protected final CharSequence subTitle;
    protected final CharSequence tag;
    protected boolean checked;
    protected int state;
    protected final boolean visible;
    protected final View.OnClickListener listener;
    protected final boolean dlBtnVisible;
    protected View primaryView;
    protected View secondaryView;

    public CellDialogItem(Context context, CharSequence title, CharSequence subTitle, CharSequence tag,
            boolean checked, int state, boolean visible, View.OnClickListener listener, int type,
            boolean dlBtnVisible) {
        super(type);
        this.context = context;
        this.title = title;
        this.subTitle = subTitle;
        this.tag = tag;
        this.checked = checked;
        this.state = state;
        this.visible = visible;
        this.listener = listener;
        this.dlBtnVisible = dlBtnVisible;
    }

    /**
     * Keeps the state for the next bind and, if a row is already bound, updates its button at
     * once.
     */
    public void setState(int state) {
        this.state = state;
        if (primaryView instanceof DownloadButton) {
            ((DownloadButton) primaryView).setState(state);
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void bindView(View outer, int index, int type) {
        // A view seen before carries its holder in the tag; a fresh view is searched once and then
        // tagged.
        CellViewHolder holder = (CellViewHolder) outer.getTag();
        if (holder == null) {
            holder = new CellViewHolder();
            // containerView stays null when the row root is not a RelativeLayout.
            holder.containerView = outer instanceof RelativeLayout ? (RelativeLayout) outer : null;
            holder.titleView = findText(outer, 0);
            holder.subtitleView = findText(outer, 1);
            holder.tagView = findText(outer, 2);
            outer.setTag(holder);
        }
        setText(holder.titleView, title);
        setText(holder.subtitleView, subTitle);
        setText(holder.tagView, tag);
        // Both views are remembered so setState can reach the button after binding.
        secondaryView = outer;
        outer.setOnClickListener(listener);
        primaryView = findButton(outer);
        if (primaryView != null) {
            primaryView.setVisibility(dlBtnVisible ? View.GONE : View.VISIBLE);
            primaryView.setOnClickListener(listener);
            if (primaryView instanceof DownloadButton) {
                ((DownloadButton) primaryView).setState(state);
            }
        }
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            // A null text hides the view, so a row with no tag collapses rather than showing an
            // empty line.
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** The n-th TextView of the row, in layout order. */
    private static TextView findText(View view, int n) {
        // The count is held in a one-element array so every recursive call shares and lowers the
        // same counter. Example: for n = 2 the first TextView met drops it to 1, the second drops
        // it to 0, and the third is returned.
        int[] left = {n};
        return findText(view, left);
    }

    private static TextView findText(View view, int[] left) {
        // TextViews are counted in depth-first order, each child group fully searched before its
        // next sibling.
        if (view instanceof TextView) {
            if (left[0] == 0) {
                return (TextView) view;
            }
            left[0]--;
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findButton(View view) {
        // Returns the first DownloadButton in depth-first order, or null when the row has none.
        if (view instanceof DownloadButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
