/*
 * Builds and shows a dim dialog that guides the user to switch the game keyboard on or off, from a
 * layout inflated once in the constructor. A GameGuidePresenter is given this object as its
 * GuideView; show stores the anchor and calls render, and setSize creates the InputAlertDialog,
 * attaches it to the anchor's window and sets the inflated layout as its content. The dialog is
 * kept in the shared AppContext.themeDialog, so showing this one dismisses any other theme dialog.
 * A hide-broadcast receiver is registered while the dialog is up and unregistered on dismiss or
 * hide.
 */
package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

public class GameGuideDialog implements GuideView {
    private GameGuidePresenter presenter;
    private RelativeLayout guideLayout;
    private ImeTextView titleView;
    private ImageView contentImage;
    private ImeTextView summaryView;
    private ImageView closeButton;
    private ImeTextView confirmButton;
    private View anchorView;

    public GameGuideDialog() {
        presenter = new GameGuidePresenter(new GameGuideContent(), this);
        guideLayout = (RelativeLayout) LayoutInflater.from(AppContext.getApplication())
                .inflate(R.layout.gamekeyboard_guide_layout, null, false);

        closeButton = (ImageView) guideLayout.findViewById(R.id.close_hint);
        confirmButton = (ImeTextView) guideLayout.findViewById(R.id.aces_confirm);
        // Button styling depends on the current open state and is applied once here, before the
        // click listener exists.
        updateButtons();

        titleView = (ImeTextView) guideLayout.findViewById(R.id.hint_title);

        contentImage = (ImageView) guideLayout.findViewById(R.id.content_image);
        contentImage.setImageResource(R.drawable.game_keyboard_guide_content_img);

        summaryView = (ImeTextView) guideLayout.findViewById(R.id.hint_summary);

        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_hint:
                        hide();
                        break;
                    case R.id.aces_confirm:
                        // Flips the open state; setKeyboardOpen also persists it and refreshes the
                        // menu bar on its own.
                        GameKeyboardManager.getInstance().setKeyboardOpen(
                                !GameKeyboardManager.getInstance().getKeyboardOpen());

                        // Finds the menu position of the close function and falls back to the open
                        // function when the close one is absent (index below 0).
                        int index = ConfigManager.getInstance().indexOfFunction(
                                MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE));
                        if (index < 0) {
                            index = ConfigManager.getInstance().indexOfFunction(
                                    MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN));
                        }
                        // The bar is rebuilt and redrawn only when that index is below the header
                        // index and the service, the bar view and its model all exist.
                        if (index < MenuBarManager.getHeaderIndex()
                                && AppContext.imeService != null
                                && AppContext.imeService.menuBarView != null
                                && AppContext.imeService.menuBarView.modeSelModel != null) {
                            ConfigManager.getInstance().normalizeFunctions();
                            AppContext.imeService.menuBarView.modeSelModel.refreshMenu(PrefsHolder.prefs.getInt(218, 0), true);
                            AppContext.imeService.menuBarView.postInvalidate();
                        }
                        hide();
                        break;
                }
            }
        };
        closeButton.setOnClickListener(btnListener);
        confirmButton.setOnClickListener(btnListener);
    }

    public void updateButtons() {
        // With the keyboard open, the button offers closing, with a fixed close background and
        // colour; with it closed, the button offers opening in white text. When a black skin is
        // available, theme layout resources replace the close icon and, in the closed case, the
        // button background.
        if (GameKeyboardManager.getInstance().getKeyboardOpen()) {
            confirmButton.setBackgroundResource(R.drawable.game_keyboard_guide_btn_close);
            confirmButton.setText(R.string.gamekeyboard_guide_btn_close);
            confirmButton.setTextColor(AppContext.getApplication().getResources().getColor(
                    R.color.color_gamekeyboard_guide_btn_front_bg));
            if (ThemeColors.isBlackSkinAvailable()) {
                closeButton.setImageResource(ThemeColors.getLayoutResource(20));
            }
        } else {
            if (ThemeColors.isBlackSkinAvailable()) {
                confirmButton.setBackgroundResource(ThemeColors.getLayoutResource(15));
                closeButton.setImageResource(ThemeColors.getLayoutResource(20));
            } else {
                confirmButton.setBackgroundResource(R.drawable.game_keyboard_guide_btn_open);
            }
            confirmButton.setText(R.string.gamekeyboard_guide_btn_open);
            confirmButton.setTextColor(Color.WHITE);
        }
    }

    public void show(View anchor) {
        // AppContext.themeDialog holds one dialog at a time, so any previous one is closed first.
        if (AppContext.themeDialog != null && AppContext.themeDialog.isShowing()) {
            AppContext.themeDialog.dismiss();
        }

        // setSize and hide both read anchorView, so it must be stored before the presenter
        // renders.
        anchorView = anchor;
        presenter.render();
    }

    @Override
    public void setSize(int width, int height) {
        InputAlertDialog mInputAlertDialog = new InputAlertDialog(anchorView.getContext(), R.style.dimDialog);
        // Touches outside do not cancel the dialog; it closes through its buttons, a hide
        // broadcast or a dismissal elsewhere.
        mInputAlertDialog.setCanceledOnTouchOutside(false);
        mInputAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppInitHelper.unregisterHideReceiver(anchorView.getContext(), hideReceiver);
            }
        });
        AppContext.themeDialog = mInputAlertDialog;
        Window window = AppContext.themeDialog.getWindow();
        WindowManager.LayoutParams lay = window.getAttributes();
        // The anchor's window token, together with the attached-dialog type, ties the dialog to
        // the window that holds the anchor view.
        lay.token = anchorView.getWindowToken();
        lay.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        DialogHelper.showDialog(AppContext.themeDialog);
        window.setAttributes(lay);
        if (AppContext.isPortrait) {
            window.setLayout(width, height);
        } else {
            // TODO 暂时和竖屏一样
            window.setLayout(width, height);
        }
        window.setContentView(guideLayout);

        // A hide broadcast that arrives while the dialog is up closes it; the onDismiss listener
        // and hide undo this registration.
        AppInitHelper.registerHideReceiver(anchorView.getContext(), hideReceiver);
    }

    @Override
    public void setTitleWithHighlights(String title, String[] highlightWords, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        // Each word colours only its first occurrence in the title, as found by indexOf, and words
        // not in the title are skipped. For example, the title "Open game keyboard" with "game"
        // gets a span from 5 to 9.
        if (highlightWords != null && highlightWords.length > 0) {
            for (int i = 0; i < highlightWords.length; i++) {
                String highlight = highlightWords[i];
                int index = title.indexOf(highlight);
                if (index >= 0) {
                    // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the end of a
                    // span takes its colour.
                    style.setSpan(new ForegroundColorSpan(color), index, index + highlight.length(),
                            34);
                }
            }
            titleView.setText(style);
        }
    }

    @Override
    public void setSummary(String summary) {
        summaryView.setText(summary);
    }

    private void hide() {
        // Dismissing also fires the onDismiss listener set in setSize.
        if (AppContext.themeDialog != null && AppContext.themeDialog.isShowing()) {
            AppContext.themeDialog.dismiss();
        }
        // 移除隐藏面板的receiver
        if (hideReceiver != null) {
            AppInitHelper.unregisterHideReceiver(anchorView.getContext(), hideReceiver);
        }
    }

    private BroadcastReceiver hideReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other intents delivered to this receiver are ignored.
            if (AppInitHelper.isHideIntent(intent)) {
                hide();
            }
        }
    };
}
