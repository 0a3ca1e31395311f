/*
 * Builds one phrase-group list row from a PhraseGPInfo: a name, an optional summary and, unless
 * hidden, a right-hand accessory. The constructor copies the group fields and then calls
 * buildViews(), which reads the style flags once, so later changes to them do not rebuild the row.
 * Taps on the row and on the accessory both reach onClick(), which tells them apart by the sending
 * view and forwards the stored index to the listener. Long presses are reported only after
 * enableLongClick().
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input_heisha.R;

/**
 * 
 * 短语组列表条目
 * 
 */
public final class PhraseItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    // 紧凑样式：奇偶相间背景、深色文字、右侧为箭头
    private boolean compact;
    // 紧凑样式下是否显示箭头
    private boolean showArrow;
    // 是否隐藏条目右侧控件
    private boolean hideAccessory;
    // 是否已安装
    private boolean mInstalled;
    // 是否已开启，用于开关控件状态
    private boolean isOpen;
    // 对应列表中位置
    private short index;
    // 显示名称
    private String mName;
    // 摘要
    private String summary;

    // 右侧控件
    private View accessoryView;

    public PhraseItemListener listener;

    /**
     * 创建新条目
     * 
     * @param context
     * @param group
     */
    public PhraseItemView(Context context, PhraseGPInfo group) {
        super(context);
        this.mName = group.word;
        this.summary = group.summary;
        // The group index is narrowed to a short; it picks the odd or even background and is the
        // value the listener receives.
        this.index = (short) group.index;
        this.mInstalled = true;
        this.isOpen = group.is_open;
        buildViews();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Outside compact style, a translucent grey line is drawn along the top edge after the
        // children, separating rows.
        if (!compact) {
            Paint paint = new SystemFontTextPaint();
            paint.setColor(0x7f808080);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }
    }

    @Override
    public final void onClick(View view) {
        if (listener == null) {
            return;
        }
        // A click on the row itself is an item click; any other sender is the accessory.
        if (view == this) {
            listener.onItemClick(index);
        } else {
            listener.onItemAccessoryClick(index);
            // In compact style the open flag flips, and the accessory is cast to ToggleStateView
            // to show state 1 for open and 0 for closed.
            if (compact && mInstalled) {
                isOpen = !isOpen;
                // 右侧开关显示也需要改变
                ((ToggleStateView) accessoryView).setState(isOpen ? 1 : 0);
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (listener != null && view == this) {
            listener.onItemLongClick(index);
        }
        // Focus is cleared and true is returned for every long press, so the event is consumed
        // even without a listener.
        clearFocus();
        return true;
    }

    public final void enableLongClick() {
        setLongClickable(true);
        setOnLongClickListener(this);
    }

    /**
     * 按照预定句式构造条目各部分
     */
    private final void buildViews() {

        // 条目本身
        setBackgroundResource(android.R.drawable.list_selector_background);
        setOnClickListener(this);
        setFocusable(true);
        // 统一成自适应左右密接
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (66 * Global.density)));
        setGravity(Gravity.CENTER_VERTICAL);
        
        if (compact) {
        	// 奇偶相间
            if (index % 2 == 0) {
                setBackgroundResource(R.drawable.list_bkg_even);
            } else {
                setBackgroundResource(R.drawable.list_bkg_odd);
            }
        }
        setOrientation(HORIZONTAL);

        // 左侧字符条
        LinearLayout labelLayout = new LinearLayout(getContext());
        // Weight 1 lets the label column take the width left after the accessory column, which has
        // weight 0.
        labelLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT, 1));
        labelLayout.setPadding((int) (18 * Global.density), 0, 0, 4);
        labelLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelLayout.setOrientation(LinearLayout.VERTICAL);

        // 短语名称
        TextView name = new ImeTextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        name.setText(mName);
        // 深灰色字体
        if (compact) {
            name.setTextColor(0xff434343);
        }
        labelLayout.addView(name);

        // 摘要
        if (summary != null && !summary.equals("")) {
            TextView summaryView = new ImeTextView(getContext());
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            summaryView.setText(summary);
            if (compact) {
                summaryView.setTextColor(0xff9e9e9e);
            }
            labelLayout.addView(summaryView);
        }
        addView(labelLayout);

        // 右侧切换
        if (!hideAccessory) {
            LinearLayout buttonLayout = new LinearLayout(getContext());
            buttonLayout.setPadding((int) (18 * Global.density), 0, (int) (18 * Global.density), 0);
            buttonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT, 0));

            // Non-compact rows get a ToggleButton checked from isOpen; compact rows use an arrow
            // image when showArrow is set.
            if (compact) {
                if (showArrow) {
                    accessoryView = new ImageView(getContext());
                    ((ImageView) accessoryView).setImageResource(R.drawable.noti_item_arrow);
                }
            } else {
                accessoryView = new ToggleButton(getContext());
                ((ToggleButton) accessoryView).setChecked(isOpen);
                accessoryView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
            }
            // The row is also the accessory's click listener, which is how onClick() receives
            // accessory taps.
            accessoryView.setOnClickListener(this);
            buttonLayout.addView(accessoryView);
            addView(buttonLayout);
        }
    }
}
