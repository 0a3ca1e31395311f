/*
 * Drop-down menu under a note's title bar with add-member, PC sync, change-nickname and share
 * rows. Each click reports action 0 to 3 to the listener and then closes the popup. bindData picks
 * which rows show from a MeetingDetail, trims the outer padding of the first and last visible
 * rows, and records how many rows are visible. showAt tints the share icon and drops the popup
 * below the title view.
 */
package com.baidu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class NoteTitleBarPopup implements View.OnClickListener {

    private PopupWindow popupWindow;

    private OnPopupItemClickListener listener;

    private View addMemberView;
    private View pcSyncView;
    private View changeNickNameView;
    private View shareView;

    private LinearLayout rootLayout;

    private Context mContext;

    private int visibleItemCount;

    private int yOffset;

    public NoteTitleBarPopup(Context context) {
        this.mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_note_title_bar_popup, null);
        // The popup wraps its content in both directions and is created focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        rootLayout = (LinearLayout) contentView.findViewById(R.id.root);
        addMemberView = contentView.findViewById(R.id.add_member);
        pcSyncView = contentView.findViewById(R.id.pc_sync);
        changeNickNameView = contentView.findViewById(R.id.change_nick_name);
        shareView = contentView.findViewById(R.id.share);
        addMemberView.setOnClickListener(this);
        pcSyncView.setOnClickListener(this);
        changeNickNameView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // The 20 dp lift is converted to pixels once here and negated in showAt, so the popup
        // overlaps the bottom of the title view.
        yOffset = EmojiInitializer.dip2px(mContext, 20f);
    }

    private void tintShareIcon(View shareView) {
        ImageView shareImg = (ImageView) shareView.findViewById(R.id.share_img);
        // The icon is tinted again on every showAt call, using the two colors passed to
        // CardStyler.tintDrawable.
        Drawable drawable = CardStyler.tintDrawable(mContext, R.drawable.ic_note_share, 0xFF282828, 0XFF7F7F7F);
        shareImg.setImageDrawable(drawable);
    }

    public void showAt(View title, int xOff) {
        tintShareIcon(shareView);
        popupWindow.showAsDropDown(title, xOff, -yOffset);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    public void bindData(MeetingDetail detail) {
        // Only role 1 changes visibility here: status 3 or 4 shows add-member, any other status
        // hides it, and status 5 shows share. For other roles every row keeps the visibility it
        // already had.
        if (detail.getRole() == 1) {
            if (detail.getStatus() == 3
                    || detail.getStatus() == 4) {
                addMemberView.setVisibility(View.VISIBLE);
                TextView hint = (TextView) addMemberView.findViewById(R.id.add_member_hint);
                hint.setText(detail.isVoicePrintMode() ? mContext.getString(R.string.add_member) : mContext.getString(R.string.add_new_member));
            } else {
                addMemberView.setVisibility(View.GONE);
            }

            if (detail.getStatus() == 5) {
                shareView.setVisibility(View.VISIBLE);
            }
        }


        // Visibility is read back from the layout, so the count covers both layout defaults and
        // the changes above. With three rows visible, row 0 loses its top padding and row 2 its
        // bottom padding; a single visible row loses both.
        int count = rootLayout.getChildCount();
        List<View> visible = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View v = rootLayout.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                visible.add(v);
            }
        }
        visibleItemCount = visible.size();
        for (int i = 0; i < visibleItemCount; i++) {
            View v = visible.get(i);
            if (i == 0) {
                v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
            }
            if (i == visibleItemCount - 1) {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), 0);
            }
        }

    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing and the popup stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.add_member:
                listener.onNoteTitleBarPopupClick(0);
                dismiss();
                break;
            case R.id.pc_sync:
                listener.onNoteTitleBarPopupClick(1);
                dismiss();
                break;
            case R.id.change_nick_name:
                listener.onNoteTitleBarPopupClick(2);
                dismiss();
                break;
            case R.id.share:
                listener.onNoteTitleBarPopupClick(3);
                dismiss();
                break;
        }
    }

    public void setListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 0 for add member, 1 for PC sync, 2 for change nickname and 3 for share.
     */
    public interface OnPopupItemClickListener {
        void onNoteTitleBarPopupClick(int action);
    }
}
