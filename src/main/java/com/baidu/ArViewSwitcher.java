/*
 * Chooses which AR view fills the keyboard panel from an integer type code, and passes download
 * callbacks on to the loading view it created last. switchView is the entry point: codes 1 and 2
 * build a loading view, keep it in arView and hand it the current presenter, so bindPresenter has
 * to run before those switches for the view to get one. The other callbacks, except
 * showProgressDialog, use arView directly and so rely on an earlier switch to 1 or 2. The loading
 * popup is built lazily, once, and then reused.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.baidu.input_heisha.R;

public class ArViewSwitcher implements ArContract.View2 {
    private final Context context;
    private final Rect bounds;

    private ArContract.Presenter presenter = null;
    private LoadingPopup loadingDialog = null;
    private ArModuleLoadingView arView = null;

    public ArViewSwitcher(Context context, Rect bounds) {
        this.context = context;
        this.bounds = bounds;
    }

    /**
     * Switch to the view of the given type.
     * 3: hint view, 1: download view, 2: update view, 0: loaded.
     *
     * @param type The view type
     */
    @Override
    public void switchView(int type) {
        ArBaseView view = null;

        if (type == 3) {
            view = new AremotionHintView(context);
        } else if ((type == 2) || (type == 1)) {
            view = createView(type);
            arView = (ArModuleLoadingView) view;
            // The presenter is handed over at creation, so a later bindPresenter call does not
            // reach a view that is already built.
            arView.bindPresenter(presenter);
        }else if (type == 0){
            // Code 0 keeps the current panel and returns early. The popup is shown only when the
            // current panel is an EmojiPanel; otherwise nothing happens.
            EmojiPanel emojiPanel;
            KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
            if(panel instanceof EmojiPanel){
                emojiPanel = (EmojiPanel)panel;
                emojiPanel.showPopup();
            }
            return;
        }

        // Clearing first leaves the new view as the only one shown, sized to the keyboard width
        // and panel height within bounds.
        InputCoreManager.imeService.getKeymapViewManager().clearViews();
        InputCoreManager.imeService.getKeymapViewManager().showView(
                view,
                InputCoreManager.keyboardWidth,
                InputCoreManager.panelHeight, bounds);

        if (InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.refreshLayout();
        }
    }

    @Override
    public void showDownloadStart() {
        arView.showDownloadStart();
    }

    private ArModuleLoadingView createView(int type) {
        ArModuleLoadingView view = new ArModuleLoadingView(context);

        if (type == 1) {
            view.setTextHints(R.string.ar_emoji_text0, R.string.ar_emoji_text1, R.string.ar_download_module);
        } else if (type == 2) {
            view.setTextHints(R.string.ar_emoji_update_text0, R.string.ar_emoji_update_text1, R.string.ar_update_module);
        }

        return view;
    }

    @Override
    public void updateProgress(float progress) {
        arView.updateProgress(progress);
    }

    @Override
    public void showDownloadCanceled() {
        arView.showDownloadCanceled();
    }

    @Override
    public void showDownloadFailed() {
        arView.showDownloadFailed();
    }

    @Override
    public void showOEMFlowAlertDialog() {
        arView.showOEMFlowAlertDialog();
    }

    @Override
    public void showProgressDialog(boolean show) {
        // Hiding never creates the popup; it only dismisses one that already exists.
        if (show) {
            ensureDialog();
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        if (arView != null) {
            arView.showProgressDialog(show);
        }
    }

    private void ensureDialog() {
        if (loadingDialog == null) {
            // The popup is anchored to the loading view when there is one, otherwise to the keymap
            // container. Once built, it keeps that anchor even if arView changes later.
            View root = arView;
            if (root == null) {
                root = InputCoreManager.imeService.getKeymapViewManager().getContainerView();
            }
            loadingDialog = new LoadingPopup(root);
        }
    }

    @Override
    public void exitAR() {
        arView.exitAR();
    }

    @Override
    public void bindPresenter(ArContract.Presenter presenter) {
        this.presenter = presenter;
    }

}
