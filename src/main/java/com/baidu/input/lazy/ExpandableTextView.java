/*
 * Shows a TextView that switches between a collapsed form, capped at collapsedMaxLines with an end
 * ellipsis, and a fully expanded form, using an ImageView icon as the toggle. Styled attributes
 * are read in the constructor. After inflation the two children are found by id, and the icon is
 * created if it is absent. Click handling is then attached, and the starting state, icon
 * visibility and RelativeLayout rules are applied. A click flips the state, reapplies the line
 * limits and drawable, records the state per position in an optional caller map and notifies a
 * listener, while onLayout rechecks icon visibility whenever needsRelayout is set.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.StyleableResources;
import com.baidu.input_heisha.R;

public class ExpandableTextView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by the constructors, by onAttachedToWindow and by setText when a layout pass is pending;
     * onLayout consumes it once to recheck icon visibility after the text has a Layout.
     */
    private boolean needsRelayout;
    protected TextView contentView;
    protected ImageView expandCollapseView;

    private int collapsedMaxLines = 1;
    private boolean expanded;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    /**
     * 0 places the icon left of the text, 1 above it, 2 right of it and 3 (the default) below it;
     * other values add no layout rules.
     */
    private int iconPosition = 3;
    /**
     * 0 keeps the icon visible; 1 makes it INVISIBLE, keeping its space, when there is nothing to
     * toggle; any other value makes it GONE.
     */
    private int iconVisibilityMode = 1;

    private OnExpandStateChangeListener expandStateListener;

    /**
     * Caller-owned map from list position to expanded state, so a reused view restores each
     * position's own state; it stays null until the three-argument setText is called.
     */
    private SparseBooleanArray expandStates;
    private int position;

    private boolean defaultExpanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        needsRelayout = true;
        readAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        needsRelayout = true;
        readAttributes(attrs);
    }

    /**
     * The numeric indexes are positions in the styleable array, so reordering its entries silently
     * remaps these fields; the TypedArray must be recycled after the reads.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableResources.Styleables.ExpandableTextView);
        collapsedMaxLines = typedArray.getInt(5, 1);
        expandDrawable = typedArray.getDrawable(4);
        collapseDrawable = typedArray.getDrawable(0);
        iconPosition = typedArray.getInt(2, 3);
        defaultExpanded = typedArray.getBoolean(1, false);
        iconVisibilityMode = typedArray.getInt(3, 1);
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the icon is hidden, including whole-view clicks enabled by
        // setSelfClickToExpand, so text that already fits cannot be toggled.
        if (expandCollapseView.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean wasExpanded = expanded;
        expanded = !wasExpanded;
        updateContent();
        // For example, a click at position 4 that expands the text stores 4 → true, and a later
        // setText for position 4 restores the expanded state.
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }

        if (null != expandStateListener) {
            expandStateListener.onExpandStateChanged(contentView, expanded);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    public void setExpandDrawable(Drawable expandDrawable) {
        // A null drawable is ignored, so the drawable from the attributes stays in use.
        if (expandDrawable != null) {
            this.expandDrawable = expandDrawable;
        }
    }

    public void setCollapsedDrawable(Drawable collapseDrawable) {
        if (collapseDrawable != null) {
            this.collapseDrawable = collapseDrawable;
        }
    }

    public void setText(CharSequence text) {
        contentView.setText(text);
        // Any current toggle state is discarded and reset to defaultExpanded for the new text.
        expanded = defaultExpanded;
        updateContent();

        // While a layout is pending, the new text has no final Layout yet, so icon visibility is
        // deferred to onLayout.
        if (isLayoutRequested()) {
            needsRelayout = true;
        }
    }

    public void setText(CharSequence text,boolean isExpand) {
        expandCollapseView.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        contentView.setText(text);
        expanded = isExpand;
        updateContent();

        if (isLayoutRequested()) {
            needsRelayout = true;
        }
    }

    public void setText(CharSequence text, SparseBooleanArray expandState, int position) {
        expandStates = expandState;
        this.position = position;
        // Positions that were never toggled fall back to defaultExpanded.
        boolean isExpand = expandState.get(position, defaultExpanded);
        setText(text,isExpand);
    }

    public CharSequence getText() {
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    /**
     * Expects an inflated child TextView with the id expandable_text; initState runs last because
     * it touches both views.
     */
    private void initViews() {
        contentView = (TextView) findViewById(R.id.expandable_text);
        expandCollapseView = (ImageView) findViewById(R.id.expand_collapse);
        if(expandCollapseView == null) {
            expandCollapseView = new ImageView(getContext());
            expandCollapseView.setId(R.id.expand_collapse);
            addView(expandCollapseView);
        }
        expandCollapseView.setOnClickListener(this);
        initState();
    }

    public void setContentView(TextView view) {
        setContentView(view, null);
    }

    /**
     * Adds the views in code instead of inflating them and gives both the fixed ids, so the
     * id-based rules in applyLayoutRules can resolve; a null icon is replaced with a fresh
     * ImageView.
     */
    public void setContentView(TextView view, ImageView iconView) {
        if (view == null) {
            return;
        }

        iconView = iconView == null ? new ImageView(getContext()) : iconView;

        contentView = view;
        contentView.setId(R.id.expandable_text);
        addView(contentView);
        expandCollapseView = iconView;
        expandCollapseView.setId(R.id.expand_collapse);
        expandCollapseView.setOnClickListener(this);
        addView(expandCollapseView);
    }

    private void initState() {
        expanded = defaultExpanded;
        updateContent();
        updateIconVisibility();
        applyLayoutRules();
    }

    private void applyLayoutRules() {
        RelativeLayout.LayoutParams contentViewLayout = (LayoutParams) contentView.getLayoutParams();
        RelativeLayout.LayoutParams expandCollapseViewLayout = (LayoutParams) expandCollapseView.getLayoutParams();
        // Each case clears the opposite alignment with 0, so a rule already present on the icon
        // cannot pull it to both edges at once.
        switch (iconPosition) {
            case 0:
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                contentViewLayout.addRule(RelativeLayout.RIGHT_OF, R.id.expand_collapse);
                break;
            case 1:
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                contentViewLayout.addRule(RelativeLayout.BELOW, R.id.expand_collapse);
                break;
            case 2:
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                expandCollapseViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                contentViewLayout.addRule(RelativeLayout.LEFT_OF, R.id.expand_collapse);
                break;
            case 3:
                contentViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                contentViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                expandCollapseViewLayout.addRule(RelativeLayout.BELOW, R.id.expandable_text);
                break;
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (needsRelayout) {
            needsRelayout = false;

            updateIconVisibility();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        needsRelayout = true;
    }

    private void updateContent() {
        // The collapsed form enables single-line mode only when the cap is 1, while expanding
        // always turns single-line mode off and lifts the cap to Integer.MAX_VALUE.
        expandCollapseView.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        if (expanded) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setSingleLine(false);
        } else {
            contentView.setMaxLines(collapsedMaxLines);
            if (collapsedMaxLines == 1) {
                contentView.setSingleLine(true);
            }
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void updateIconVisibility() {
        int newVisibility = View.VISIBLE;

        // mode 0 always shows the icon; otherwise it is hidden (mode 1) or gone when there is nothing to toggle
        if (iconVisibilityMode != 0) {
            // Expanded text can be toggled only if it has more lines than the collapsed cap, for
            // example 5 lines against a cap of 3; collapsed text only if its last visible line was
            // ellipsized.
            boolean togglable = expanded
                    ? hasMoreLines(contentView, collapsedMaxLines)
                    : hasEllipsis(contentView);
            if (!togglable) {
                newVisibility = iconVisibilityMode == 1 ? View.INVISIBLE : View.GONE;
            }
        }

        // Visibility is set only when it changes, to avoid a needless invalidation on every layout
        // pass.
        if (expandCollapseView.getVisibility() != newVisibility) {
            expandCollapseView.setVisibility(newVisibility);
        }
    }

    private boolean hasEllipsis(TextView textView) {
        if (textView == null) {
            return false;
        }
        Layout layout = textView.getLayout();

        // The Layout is null before the first measure, which counts as not ellipsized.
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                return true;
            }
        }

        return false;
    }

    private boolean hasMoreLines(TextView textView, int maxLines) {
        Layout layout = textView.getLayout();
        // A missing Layout counts as 0 lines, so this returns false for any non-negative maxLines.
        int lines = layout == null ? 0 : layout.getLineCount();

        return lines > maxLines;
    }

    /**
     * Lets a click anywhere on the view toggle it as well, still subject to the icon-visibility
     * check in onClick.
     */
    public void setSelfClickToExpand() {
        this.setOnClickListener(this);
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
