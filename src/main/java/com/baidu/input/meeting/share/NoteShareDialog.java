/*
 * Shows a bottom popup for sharing a note, which first offers text, image or quick copy and then a
 * row of share targets. show stores the ShareData in shareInfo, which both click listeners later
 * read. The popup and its views are built on the first show and reused after that. Tapping a
 * target sets shareInfo.shareType and hands the data to a lazily created ShareRouter, whose
 * completion callback closes the popup. Quick copy puts the title and description on the clipboard
 * and closes the popup.
 */
package com.baidu.input.meeting.share;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.ClipboardUtils;
import com.baidu.ShareApi;
import com.baidu.ShareRouter;
import com.baidu.ShareTargetFactory;
import com.baidu.StatisticsManager;
import com.baidu.ToastUtil;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.Paragraph;
import com.baidu.input_heisha.R;

import java.util.List;

public class NoteShareDialog extends RelativeLayout{

    /**
     * Label and colour for the extra target view that populateShareList always appends after the
     * factory's own targets.
     */
    private final String emailLabel = "邮箱";
    private final String emailColor = "#5DAAFF";
    private PopupWindow popupWindow;
    private View shareBar;
    private ImeTextView titleView;
    private View optionList;
    private View cancelButton;
    /**
     * Created on the first target tap and reused for every later tap on this instance.
     */
    private ShareRouter shareHelper;

    /**
     * Replaced by every show call and read by both click listeners; each target tap overwrites its
     * shareType.
     */
    private ShareRouter.ShareData shareInfo;

    public NoteShareDialog(Context context) {
        super(context);
    }


    public NoteShareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteShareDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(View parent, ShareRouter.ShareData shareDataInfo) {
        // Assigned first so the listeners attached in an earlier call read this call's data.
        shareInfo = shareDataInfo;
        // A window that is already showing is closed before it is shown again at the bottom.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismiss();
        }
        // Built only once per instance, so populateShareList runs once and later calls do not add
        // the share targets again.
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View parentView = inflater.inflate(
                R.layout.layout_note_share_dialog, null);
            shareBar = parentView.findViewById(R.id.ll_share_bar);
            titleView = (ImeTextView) parentView.findViewById(R.id.tv_share_title);
            optionList = parentView.findViewById(R.id.ll_option_list);
            bindOptionClicks(optionList);
            cancelButton = parentView.findViewById(R.id.share_bar_cancel);
            popupWindow = new PopupWindow(parentView);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            populateShareList();
        }
        // Each show starts on the option list with the share bar hidden, whatever panel the last
        // session ended on.
        shareBar.setVisibility(View.GONE);
        optionList.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /** Shares a note: its title and its text (as buildShareText made it). */
    public void show(View parent, String title, String text) {
        // Only title and description are filled; shareType keeps its default until a target is
        // tapped.
        ShareRouter.ShareData data = new ShareRouter.ShareData();
        data.title = title;
        data.description = text;
        show(parent, data);
    }

    /**
     * The note as text: one block per paragraph, "speaker:" then its content; the note id closes
     * it so a shared note can be found again.
     */
    public String buildShareText(List<Paragraph> paragraphs, String noteId) {
        StringBuilder sb = new StringBuilder();
        // A null list yields just the id tag, or an empty string if there is no id either.
        if (paragraphs != null) {
            for (Paragraph paragraph : paragraphs) {
                // Paragraphs that are null or have empty content are dropped, and the speaker line
                // is written only when a speaker is set.
                if (paragraph == null || TextUtils.isEmpty(paragraph.getContent())) {
                    continue;
                }
                if (!TextUtils.isEmpty(paragraph.getSpeaker())) {
                    sb.append(paragraph.getSpeaker()).append(":\n");
                }
                sb.append(paragraph.getContent()).append("\n\n");
            }
        }
        if (!TextUtils.isEmpty(noteId)) {
            sb.append("#").append(noteId);
        }
        // For speaker "A" with content "hi" and no id, the builder holds "A:\nhi\n\n", and trim
        // returns "A:\nhi".
        return sb.toString().trim();
    }

    private void bindOptionClicks(View optionList) {
        // All three options share one listener, which switches on the view id.
        optionList.findViewById(R.id.tv_text).setOnClickListener(optionClickListener);
        optionList.findViewById(R.id.tv_image).setOnClickListener(optionClickListener);
        optionList.findViewById(R.id.tv_quick).setOnClickListener(optionClickListener);
    }

    private View.OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_text:
                    // The text and image branches only change the title and switch panels; neither
                    // stores anything in shareInfo, so the same data is shared either way.
                    shareBar.setVisibility(View.VISIBLE);
                    titleView.setText(getContext().getString(R.string.share_text_to));
                    optionList.setVisibility(View.GONE);
                    StatisticsManager.getInstance().recordClick(728);
                    break;
                case R.id.tv_image:
                    titleView.setText(getContext().getString(R.string.share_picture_to));
                    shareBar.setVisibility(View.VISIBLE);
                    optionList.setVisibility(View.GONE);
                    break;
                case R.id.tv_quick:
                    // Without data the tap is ignored and the popup stays open.
                    if (shareInfo == null) {
                        return;
                    }
                    copyText(shareInfo.title, shareInfo.description);
                    ToastUtil.show(getContext(),
                        getContext().getString(R.string.float_quickinput_copy_content_suceesd),
                        0);
                    StatisticsManager.getInstance().recordClick(724);
                    dismiss();
                    break;
                default:
            }
        }
    };

    private void populateShareList() {
        List<View> views = ShareTargetFactory.createShareTargetViews(getContext());
        LinearLayout container = (LinearLayout) shareBar.findViewById(R.id.share_list);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The factory's views are added first with shared weight-1 params, and each is given the
        // target listener; a null or empty list still leaves the email target.
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                view.setOnClickListener(shareClickListener);
                container.addView(view, params);
            }
        }
        View email = ShareTargetFactory.createTargetView(getContext(),
            emailLabel, R.drawable.skin_detail_share_email,
            emailColor);
        email.setOnClickListener(shareClickListener);
        container.addView(email, params);
    }

    private OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before any show has set data do nothing.
            if (shareInfo == null) {
                return;
            }
            // Map the id of the tapped share target view to a share type.
            int shareType;
            // For example, a view with id 2 sets shareType to 5, and an id outside 0 to 4 falls to
            // 6.
            switch (v.getId()) {
                case 0:
                    shareType = 1;
                    break;
                case 1:
                    shareType = 2;
                    break;
                case 2:
                    shareType = 5;
                    break;
                case 3:
                    shareType = 3;
                    break;
                case 4:
                    shareType = 4;
                    break;
                default:
                    shareType = 6;
            }
            // Made lazily; its listener closes the popup directly once the share completes and
            // ignores the start event.
            if (shareHelper == null) {
                shareHelper = new ShareRouter(getContext(), new ShareApi.ShareListener() {
                    @Override
                    public void onShareStart() {
                    }

                    @Override
                    public void onShareComplete(String[] powRes) {
                        popupWindow.dismiss();
                    }
                });
            }
            // The cast to byte keeps every value from 1 to 6 unchanged; the type is written into
            // the shared data just before it is handed to the router.
            shareInfo.shareType = (byte) shareType;
            shareHelper.setShareData(shareInfo);
            shareHelper.share();
        }
    };

    /**
     * Does nothing if the window has not been built yet or is not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void copyText(String title, String description) {
        // The title and description are joined by one newline into the text that goes to the
        // clipboard.
        String text = title + "\n" + description;
        ClipboardUtils.copyToClipboard(getContext(), text);
    }
}
