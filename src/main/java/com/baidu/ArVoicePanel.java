/*
 * Runs a compact voice input panel: a root frame holds a hidden waveform view beneath an inflated
 * layout with cancel, punctuation, voice, backspace and confirm keys. Touches on the voice icon go
 * to voiceController, and its callbacks (onStart, onVolume, onProcessing, onResult, onError,
 * onStop) switch the panel between the action keys and the waveform. Backspace auto-repeat and the
 * punctuation long-press are delayed runnables posted on rootLayout, and the punctuation and
 * cancel popups are dismissed whenever rootLayout is hidden or detached. Cancel and confirm clicks
 * are forwarded to the ActionListener set through setOnConfirmListener.
 */
package com.baidu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ar语音面板
 *
 */

public class ArVoicePanel extends CandidatePresenter implements View.OnClickListener, View.OnTouchListener {
    /**
     * Minimum upward travel, in pixels, for a release on the punctuation key to commit "！" instead
     * of "？".
     */
    private static final int swipeThreshold = DensityUtils.dpToPx(5.0f);
    /**
     * Extra pixel gap kept between the top of the punctuation key and the bottom of its popup.
     */
    private static final int popupOffset = DensityUtils.dpToPx(20.0f);
    /**
     * Keys hidden together while recording; the voice icon is not in this list because it must
     * stay touchable.
     */
    private List<View> actionViews;
    private long backspacePressTime;
    /**
     * Posted 500 ms after backspace goes down, then re-posts itself every 50 ms until removed.
     */
    private Runnable backspaceRepeater;
    private PopupWindow cancelPopup;
    private FrameLayout rootLayout;
    private Runnable punctuationLongPress;
    private PopupWindow punctuationPopup;
    /**
     * Y of the last ACTION_DOWN on the punctuation key, compared on ACTION_UP to detect an upward
     * swipe.
     */
    private float touchDownY;
    private ImageView voiceIcon;
    private ArVoicePanel.WaveformView waveView;
    private ActionListener listener;

    public interface ActionListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Creates its WaveDrawable lazily on the first onDraw, once the view has a size, so setLevel
     * and setState calls made before that first draw are dropped.
     */
    static class WaveformView extends View {
        private WaveDrawable waveDrawable;

        public WaveformView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wave rect spans 5%..95% of the width and 30%..70% of the height; for a 1000x200
            // view that is left 50, top 60, right 950, bottom 140.
            if (waveDrawable == null) {
                Rect rect = new Rect();
                int width = getWidth();
                int height = getHeight();
                rect.left = (int) (0.05f * width);
                rect.top = (int) (0.3f * height);
                rect.right = (int) (width * 0.95f);
                rect.bottom = (int) (height * 0.7f);
                waveDrawable = new WaveDrawable(getContext(), (byte) 1, this, rect, ImeEnv.baseScale, -12088065);
            }
            waveDrawable.onDraw(canvas);
        }

        public void setLevel(float level) {
            WaveDrawable waveDrawable = this.waveDrawable;
            if (waveDrawable == null) {
                return;
            }
            waveDrawable.setLevel(level);
        }

        public void setState(byte state) {
            WaveDrawable waveDrawable = this.waveDrawable;
            if (waveDrawable == null) {
                return;
            }
            waveDrawable.setState(state);
        }

        @Override
        protected void onDetachedFromWindow() {
            release();
            super.onDetachedFromWindow();
        }

        public void release() {
            WaveDrawable waveDrawable = this.waveDrawable;
            if (waveDrawable == null) {
                return;
            }
            waveDrawable.release();
        }
    }

    /**
     * Runs from the punctuationLongPress runnable after the key has been held 500 ms without
     * release or cancel.
     */
    private void onPunctuationLongPress() {
        showPunctuationPopup(this.rootLayout.findViewById(R.id.punctuation));
    }

    @Override
    public void onReset() {
    }

    @Override
    protected void onSuspend(boolean z) {
    }

    public ArVoicePanel(Context context) {
        super(new VoiceInputController());
        init(context);
    }

    private void init(Context context) {
        // Popups are anchored outside this frame, so they are closed here whenever the frame
        // becomes non-visible or leaves the window.
        rootLayout = new FrameLayout(context) {
            @Override
            protected void onVisibilityChanged(View view, int i) {
                if (i != 0) {
                    ArVoicePanel.this.dismissPopups();
                }
                super.onVisibilityChanged(view, i);
            }

            @Override
            protected void onDetachedFromWindow() {
                ArVoicePanel.this.dismissPopups();
                super.onDetachedFromWindow();
            }
        };
        // Added before inflating so the waveform sits beneath the inflated keys in drawing order.
        waveView = new ArVoicePanel.WaveformView(context);
        waveView.setVisibility(View.GONE);
        rootLayout.addView(waveView, -1, -1);
        actionViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.view_ar_tiny_voice, rootLayout, true);
        View cancelView = rootLayout.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        actionViews.add(cancelView);
        View punctuationView = rootLayout.findViewById(R.id.punctuation);
        punctuationView.setOnTouchListener(this);
        actionViews.add(punctuationView);
        punctuationLongPress = () -> onPunctuationLongPress();
        voiceController.setUi(this);
        voiceIcon = (ImageView) rootLayout.findViewById(R.id.voice);
        voiceIcon.setOnTouchListener(this);
        // Posted so the rect is read after layout, when the icon has its measured width and
        // height.
        voiceIcon.post(() -> updateVoiceRect());
        View backSpaceView = rootLayout.findViewById(R.id.back_space);
        backSpaceView.setOnTouchListener(this);
        actionViews.add(backSpaceView);
        View confirmView = rootLayout.findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
        actionViews.add(confirmView);
    }

    private void updateVoiceRect() {
        // The rect is in the icon's own coordinates, matching the view-local x and y that onTouch
        // passes to handleTouch.
        voiceController.setVoiceRect(new Rect(0, 0, voiceIcon.getWidth(), voiceIcon.getHeight()));
    }

    private void dismissPopups() {
        if (isPunctuationShowing()) {
            punctuationPopup.dismiss();
        }
        if (isCancelHintShowing()) {
            cancelPopup.dismiss();
        }
    }

    /**
     * VISIBLE shows the action keys. Any other value (INVISIBLE while recording) hides them but
     * keeps their space, and the voice icon switches to match.
     */
    private void setActionsVisible(int visibility) {
        for (View actionView : actionViews) {
            actionView.setVisibility(visibility);
        }
        voiceIcon.setImageResource(visibility == View.VISIBLE ? R.drawable.ic_ar_preview_bottom_edit_voice_normal
                : R.drawable.ic_ar_preview_bottom_edit_voice_done);
    }

    @Override
    public void setIsUsingOfflineVoice(boolean z) {
    }

    /**
     * Restores the idle look: keys back, waveform hidden and reset to state 0, and any open cancel
     * hint closed.
     */
    @Override
    public void onStop(boolean z) {
        setActionsVisible(View.VISIBLE);
        waveView.setVisibility(View.GONE);
        waveView.setState((byte) 0);
        if (isCancelHintShowing()) {
            cancelPopup.dismiss();
        }
    }

    /**
     * Recording hides the keys with INVISIBLE, so their space is kept and the voice icon does not
     * move.
     */
    @Override
    public void onStart() {
        setActionsVisible(View.INVISIBLE);
        waveView.setVisibility(View.VISIBLE);
        waveView.setState((byte) 1);
    }

    @Override
    public void onResume() {
        waveView.setState((byte) 1);
    }

    @Override
    public void onVolume(int volume) {
        waveView.setLevel(volume);
        // Once the controller reports it is no longer listening, a cancel hint left on screen is
        // closed on the next volume update.
        if (!voiceController.isListening() && isCancelHintShowing()) {
            cancelPopup.dismiss();
        }
    }

    @Override
    public void onProcessing(boolean processing) {
        waveView.setState((byte) 2);
    }

    @Override
    protected void onCancelHint() {
        showCancelHint();
    }

    /**
     * Does nothing if the hint is already up, so repeated cancel hints never stack popups.
     */
    private void showCancelHint() {
        if (isCancelHintShowing()) {
            return;
        }
        View hintView = LayoutInflater.from(ImeEnv.getApplication()).inflate(R.layout.keboard_hint_layout, null);
        ((TextView) hintView.findViewById(R.id.tview)).setText(R.string.aremotion_voice_cancle);
        cancelPopup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelPopup.setOutsideTouchable(true);
        cancelPopup.setBackgroundDrawable(new ColorDrawable());
        // Non-focusable so the popup does not take key input while the user is still holding the
        // voice key.
        cancelPopup.setFocusable(false);
        cancelPopup.setClippingEnabled(false);
        cancelPopup.setAnimationStyle(android.R.style.Animation_Toast);
        int[] location = new int[2];
        View view = AppContext.imeService.getKeymapViewManager().getView();
        view.getLocationInWindow(location);
        // The hint sits 50dp above the bottom of the keymap view's window.
        cancelPopup.showAtLocation(AppContext.imeService.getKeymapViewManager().getView(), Gravity.BOTTOM, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, view.getContext().getResources().getDisplayMetrics()));
    }

    private boolean isCancelHintShowing() {
        PopupWindow popupWindow = cancelPopup;
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onError(int code, String message) {
        // Both error and result paths return the panel to its key layout but leave waveView's
        // state untouched; only onStop resets it to 0.
        HintPopup.showHint(message, false);
        setActionsVisible(View.VISIBLE);
        waveView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(String text, String... candidates) {
        HintPopup.showHint(text, false);
        setActionsVisible(View.VISIBLE);
        waveView.setVisibility(View.GONE);
    }

    /**
     * Confirm and cancel are ignored while no listener has been set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.cancel) {
            if (id == R.id.confirm && listener != null) {
                listener.onConfirm();
            }
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Consumes every event on all three keys by returning true, so each key gets the whole gesture
     * including UP and CANCEL.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.voice) {
            // While voiceBusy is set, voice-key touches are dropped instead of reaching the
            // controller.
            if (!voiceBusy) {
                voiceController.handleTouch(motionEvent.getAction(), (int) motionEvent.getX(),
                        (int) motionEvent.getY());
            }
        } else if (view.getId() == R.id.back_space) {
            int action = motionEvent.getAction();
            // CANCEL stops a running repeat without sending a key.
            if (action != MotionEvent.ACTION_CANCEL) {
                // Holding for 800 ms sends action 36 at 500, 550, 600 ... 800 ms, and the UP sends
                // nothing extra because 800 >= 500; a 200 ms tap sends it once on UP.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        backspacePressTime = System.currentTimeMillis();
                        // A fresh runnable is created on every press and stored in the field, so
                        // repeatBackspace and the later removeCallbacks act on the same instance.
                        backspaceRepeater = () -> repeatBackspace();
                        rootLayout.postDelayed(backspaceRepeater, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - backspacePressTime < 500) {
                            AppContext.imeService.imeController.dispatchAction(36);
                        }
                        rootLayout.removeCallbacks(backspaceRepeater);
                        break;
                }
            } else {
                rootLayout.removeCallbacks(backspaceRepeater);
            }
        } else if (view.getId() == R.id.punctuation) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    rootLayout.removeCallbacks(punctuationLongPress);
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchDownY = motionEvent.getY();
                    rootLayout.postDelayed(punctuationLongPress, 500);
                    break;
                // A release after the popup has opened commits nothing, leaving the choice to the
                // popup.
                case MotionEvent.ACTION_UP:
                    rootLayout.removeCallbacks(punctuationLongPress);
                    if (punctuationPopup == null || !punctuationPopup.isShowing()) {
                        // At density 3 the threshold is 15 px; a press at y 100 released at y 80
                        // moved up 20 px, so "！" is committed, while a release at y 95 commits
                        // "？".
                        commitText(touchDownY - motionEvent.getY() < swipeThreshold ? "？" : "！");
                        break;
                    }
            }
        }
        return true;
    }

    private void repeatBackspace() {
        AppContext.imeService.imeController.dispatchAction(36);
        // Re-posts the same runnable, giving the 50 ms repeat after the first 500 ms delay.
        rootLayout.postDelayed(backspaceRepeater, 50);
    }

    public View getRootView() {
        return rootLayout;
    }

    public void setOnConfirmListener(ArVoicePanel.ActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Builds a horizontal strip with one equally weighted TextView per entry of
     * common_punctuation_list, each of which commits its text and closes the popup when tapped.
     */
    private void showPunctuationPopup(View view) {
        if (isPunctuationShowing()) {
            return;
        }
        Context context = rootLayout.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setBackgroundResource(R.drawable.bg_ar_voice_custom_punctuation);
        int padding = DensityUtils.dpToPx(11.0f);
        linearLayout.setPadding(padding, 0, padding, 0);
        String[] stringArray = context.getResources().getStringArray(R.array.common_punctuation_list);
        int itemHeight = DensityUtils.dpToPx(45.0f);
        int itemPadding = DensityUtils.dpToPx(3.0f);
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.font_ar_voice_custom_tag_pun);
        for (String punctuation : stringArray) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18.0f);
            textView.setTextColor(colorStateList);
            textView.setText(punctuation);
            textView.setPadding(itemPadding, 0, itemPadding, 0);
            textView.setOnClickListener(clicked -> onPunctuationPicked(punctuation, clicked));
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, itemHeight, 1.0f));
        }
        int popupWidth = DensityUtils.dpToPx(160.0f);
        punctuationPopup = new PopupWindow(linearLayout, popupWidth, itemHeight);
        punctuationPopup.setBackgroundDrawable(new ColorDrawable());
        punctuationPopup.setOutsideTouchable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centres the popup over the key and lifts it by its height plus popupOffset; at density 3
        // a 100 px key at x 300 gives x = 300 + 50 - 240 = 110, and y is the key's top minus 135
        // minus 60.
        punctuationPopup.showAtLocation(view, 0, location[0] + (view.getWidth() / 2) - (popupWidth / 2), location[1] - itemHeight - popupOffset);
    }

    private void onPunctuationPicked(String punctuation, View view) {
        commitText(punctuation);
        if (punctuationPopup != null && punctuationPopup.isShowing()) {
            punctuationPopup.dismiss();
        }
    }

    private boolean isPunctuationShowing() {
        PopupWindow popupWindow = punctuationPopup;
        return popupWindow != null && popupWindow.isShowing();
    }

    private void commitText(CharSequence charSequence) {
        // A new cursor position of 1 leaves the cursor just after the committed text.
        AppContext.imeService.getCurrentInputConnection().commitText(charSequence, 1);
    }
}
