/*
 * A full-screen popup that builds a touch-feedback screen with an exit button, up and down scroll
 * arrows and an error layer. Touches and scroll clicks go out through a FeedbackListener.
 * ExitEvent is subscribed at construction and StateResultEvent only once onPrepare has built the
 * views; onRelease unsubscribes both and releases the feedback view. State 0 dismisses the popup
 * and state 1 shows the error layer. An ExitEvent marks the session as changed, and that flag
 * reaches the listener through onDismiss the next time isSwipeEnabled is called.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.searchservice.acs.TouchFeedBackView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class SettingsFeedbackView extends ArrowPopupBase implements EventSubscriber {
    private Context mContext;
    private TouchFeedBackView feedView;
    private View errLayer;
    private Animation errLayerOutAnim;
    private FeedbackListener listener;
    /**
     * Starts false and is set only by an ExitEvent. It is reported once, through onDismiss.
     */
    private boolean hasChanged;

    /**
     * Each callback is invoked only while a listener is set; once isSwipeEnabled clears it, no
     * more callbacks are delivered.
     */
    public interface FeedbackListener {
        void onDismiss(boolean changed);

        void onFeedbackTouch(int x, int y);

        void onScrollDown();

        void onScrollUp();
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public SettingsFeedbackView(ImePopupContainer popupContainer) {
        super(popupContainer);
        this.mContext = popupContainer.getContext();
        this.paused = true;
        this.hasChanged = false;
        // ExitEvent is delivered on the posting thread, so hasChanged may be written off the main
        // thread; StateResultEvent is registered separately in onPrepare.
        EventDispatcher.getInstance().register(this, ExitEvent.class, false, 0, ThreadMode.PostThread);
    }

    @Override
    public boolean isSwipeEnabled() {
        // Querying this has a side effect: the listener gets onDismiss with the current flag and
        // is then dropped, so a repeated query never reports twice. Swipe itself always stays
        // disabled.
        if (this.listener != null) {
            this.listener.onDismiss(this.hasChanged);
            this.listener = null;
        }
        return false;
    }

    @Override
    protected int measureBodyHeight(int availHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onPrepare() {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.acs_pick_words, null);
        // -1 is MATCH_PARENT in both directions; the top margin keeps the content below
        // popupTopMargin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.setMargins(0, InputCoreManager.popupTopMargin, 0, 0);
        content.findViewById(R.id.acs_exit).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The exit fires on either a primary or a secondary pointer lifting. The handler
                // returns false, so the touch is not consumed.
                if (view.getId() == R.id.acs_exit && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                    StatisticsManager.getInstance().recordClick(518);
                    SettingsFeedbackView.this.popup.dismiss();
                }
                return false;
            }
        });
        // Both branches apply the same selected color; any other skin keeps the inflated
        // background.
        if (ThemeColors.isBlackSkinAvailable()) {
            ((RelativeLayout) content.findViewById(R.id.titleContainer)).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isPadLayout()) {
            ((RelativeLayout) content.findViewById(R.id.titleContainer)).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        }
        RelativeLayout contentLayer = (RelativeLayout) content.findViewById(R.id.content);
        this.feedView = (TouchFeedBackView) contentLayer.findViewById(R.id.touchFeedView);
        this.feedView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a lift on the feedback view itself is reported, using raw screen
                // coordinates rather than view-relative ones. The event is never consumed, even
                // when there is no listener.
                if (v.getId() != R.id.touchFeedView || event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (SettingsFeedbackView.this.listener == null) {
                    return false;
                }
                SettingsFeedbackView.this.listener.onFeedbackTouch(x, y);
                return false;
            }
        });
        View scrollNav = inflater.inflate(R.layout.acs_scroll_nav, null);
        ((ImageView) scrollNav.findViewById(R.id.scrollUp)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SettingsFeedbackView.this.listener != null) {
                    SettingsFeedbackView.this.listener.onScrollUp();
                }
            }
        });
        ((ImageView) scrollNav.findViewById(R.id.scrollDown)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SettingsFeedbackView.this.listener != null) {
                    SettingsFeedbackView.this.listener.onScrollDown();
                }
            }
        });
        // The navigation strip is sized in density-independent units and truncated to pixels; for
        // example, density 2.0 gives 94 by 182 pixels.
        int scrollNavWidth = (int) (InputCoreManager.density * 47.0f);
        int scrollNavHeight = (int) (InputCoreManager.density * 91.0f);
        RelativeLayout.LayoutParams scrollNavLp = new RelativeLayout.LayoutParams(scrollNavWidth, scrollNavHeight);
        // RelativeLayout rule 11 is ALIGN_PARENT_RIGHT and rule 15 is CENTER_VERTICAL, which pins
        // the arrows to the right edge, centered vertically.
        scrollNavLp.addRule(11);
        scrollNavLp.addRule(15);
        contentLayer.addView(scrollNav, scrollNavLp);
        this.errLayer = content.findViewById(R.id.err_layer);
        this.errLayerOutAnim = AnimationUtils.loadAnimation(this.mContext, R.anim.acs_err_layer_out);
        // Hiding animates the layer out and sets GONE only when the animation ends, so the layer
        // stays laid out while it fades.
        this.errLayerOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                SettingsFeedbackView.this.errLayer.setVisibility(View.GONE);
            }
        });
        // A tap anywhere on the layer, or on its close button, starts the same hide animation.
        this.errLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsFeedbackView.this.hideErrLayer();
            }
        });
        ((Button) this.errLayer.findViewById(R.id.acs_err_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsFeedbackView.this.hideErrLayer();
            }
        });
        this.popup.addView(content, lp);
        // Registered only after errLayer exists, because a state-1 event calls showErrLayer, which
        // dereferences it.
        EventDispatcher.getInstance().register(this, StateResultEvent.class, false, 0, ThreadMode.MainThread);
        StatisticsManager.getInstance().recordClick(430);
    }

    @Override
    protected void onCreateViews() {
    }

    /**
     * Always refuses dismissal here; closing goes through the exit button or a state-0 event
     * calling popup.dismiss directly.
     */
    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected int getViewWidth() {
        // Spans the whole screen width rather than the keyboard width.
        return InputCoreManager.screenWidth;
    }

    @Override
    protected void onRelease() {
        // The feedback view is nulled after release, so a second onRelease skips it.
        EventDispatcher.getInstance().unregister(this, StateResultEvent.class);
        EventDispatcher.getInstance().unregister(this, ExitEvent.class);
        if (this.feedView != null) {
            this.feedView.release();
            this.feedView = null;
        }
    }

    @Override
    public int getBottomGap() {
        // Returns the negated view height; a view 700 high yields -700.
        return -getViewHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof StateResultEvent) {
            // State 0 dismisses only if the popup is still showing, state 1 shows the error layer,
            // and every other state is ignored.
            switch (((StateResultEvent) event).getState()) {
                case 0:
                    if (this.popup != null && this.popup.isShowing()) {
                        this.popup.dismiss();
                        return;
                    }
                    return;
                case 1:
                    showErrLayer();
                    return;
                default:
                    return;
            }
        } else if (event instanceof ExitEvent) {
            this.hasChanged = true;
        }
    }

    private void showErrLayer() {
        // The layer appears instantly, with no animation, unlike hideErrLayer.
        this.errLayer.setVisibility(View.VISIBLE);
    }

    private void hideErrLayer() {
        this.errLayer.startAnimation(this.errLayerOutAnim);
    }
}
