/*
 * Shows a fixed-size popup that holds a GameCorpusLayout for editing one corpus entry, placed
 * relative to the keyboard view. Constructing the object already shows it, because the constructor
 * runs initEditModeView, which ends by calling show(). While it is shown, the popup registers
 * itself in GameCorpusState; dismiss clears that registration and asks EditorUtil to update. The
 * layout reports completion through onComplete, which dismisses the popup.
 */
package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.util.PixelUtil;

public class GameCorpusPopup implements GameCorpusLayout.OnCompleteListener {

    private AnchorPopupWindow popup;
    private final GameCorpusLayout corpusLayout;

    private Context mContext;

    public GameCorpusPopup(Context mContext) {
        this.mContext = mContext;
        corpusLayout = new GameCorpusLayout(this.mContext);
        // The listener is set before the popup is built and shown, so a completion from the layout
        // always reaches this object.
        corpusLayout.setListener(this);

        initEditModeView();
        GameCorpusState.setCorpusPopup(this);
    }

    private void initEditModeView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        corpusLayout.setLayoutParams(params);
        // The popup is taller in the tiny-voice state, 140dp instead of 100dp, and its width is
        // fixed at 210dp.
        int height = GameCorpusController.isTinyVoiceState() ? (int) PixelUtil.toPixelFromDIP(140.0F) : (int) PixelUtil.toPixelFromDIP(100.0F);
        corpusLayout.start(1);
        popup = new AnchorPopupWindow(corpusLayout, (int) PixelUtil.toPixelFromDIP(210.0F),
                height);
        popup.setAnimationStyle(0);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(null);
        popup.setClippingEnabled(false);
        show();
    }

    public void show() {
        GameCorpusState.setCorpusPopup(this);
        // Calling show while the popup is already visible does nothing.
        if (popup != null && !popup.isShowing()) {
            int[] location = new int[2];
            // Offsets are taken relative to the keyboard's on-screen location: at density 3 the x
            // offset is 186px (62dp) minus the keyboard's x.
            AppContext.getKeyboardLocation(location);

            // In the other layout mode the popup is anchored to the soft keyboard view and shifted
            // down by floatOffsetY.
            if (!AppContext.isLayoutFlagOn()) {
                popup.showAtLocation(AppContext.imeService.getKeymapViewManager().getKeymapView(), Gravity.NO_GRAVITY,
                        getOffsetX() - location[0],
                        getOffsetY() - location[1]);
            } else {
                popup.showAtLocation(
                        AppContext.imeService.softKeyboardView.getView()
                        , Gravity.NO_GRAVITY, getOffsetX() - location[0],
                        getOffsetY() - location[1] + AppContext.floatOffsetY);
            }

        }
    }

    /** Shows the popup editing text of the corpus. */
    public void show(GameCorpusBean corpusBean, String text) {
        // The data is set before show(), so an already visible popup just receives the new entry.
        setEditData(corpusBean, text);
        show();
    }

    private int getOffsetX() {
        return (int) PixelUtil.toPixelFromDIP(62.0F);
    }

    private int getOffsetY() {
        return (int) PixelUtil.toPixelFromDIP(5.0F);
    }

    public void setEditData(GameCorpusBean corpusBean, String inputText) {
        if (corpusLayout != null) {
            corpusLayout.setEditData(corpusBean, inputText);
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        // The registration is cleared even when the popup was not showing.
        GameCorpusState.setCorpusPopup(null);

        EditorUtil.getInstance(AppContext.getApplication()).update(true);
    }

    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    public void hideCursor() {
        if (corpusLayout != null) {
            corpusLayout.hideCursor();
        }
    }
}
