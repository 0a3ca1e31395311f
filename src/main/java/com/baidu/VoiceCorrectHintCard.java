/*
 * Shows a short-lived correction hint card: showHint sets the text, shrinks the card and starts a
 * timer that removes it later. Removal goes through remove, which starts an out animation once and
 * detaches the view when it ends, while dismiss detaches at once without animation. The fields
 * shown, removing and hideTimer are shared by these paths and reset whenever the view leaves
 * mContainer.
 */
package com.baidu;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.input_heisha.R;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceCorrectHintCard extends BaseCard {

    /**
     * Height reported to layout; showHint animates it down and requests a new layout on each
     * frame.
     */
    private int cardHeight = super.getRequiredHeight();
    private boolean shown;
    private Timer hideTimer;
    /**
     * Set while the out animation runs, so repeated remove calls start it only once.
     */
    private boolean removing;

    public VoiceCorrectHintCard(Rect dockRect, ViewGroup viewGroup) {
        super(viewGroup.getContext(), dockRect, viewGroup);
        cardType = 128;
        addBackground();
        initLayout();
    }

    @Override
    protected void initLayout() {
        inflate(getContext(), R.layout.voice_correct_hint, this);
    }

    @Override
    protected void release() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    @Override
    protected int getRequiredHeight() {
        return cardHeight;
    }

    public void dismiss() {
        // Acts only while attached to mContainer; it detaches at once and resets the flags and the
        // timer.
        if (mContainer == getParent()) {
            mContainer.removeView(this);
            shown = false;
            removing = false;
            release();
        }
    }

    @Override
    public void remove() {
        // Posted to the main looper because the hide timer calls this from its own thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContainer == getParent()) {
                    if (!removing) {
                        playOutAnimation();
                        removing = true;
                    }
                } else {
                    // Not attached, so there is nothing to animate and only the timer is
                    // cancelled.
                    release();
                }
            }
        });
    }

    public final void playOutAnimation() {
        AnimationSet outAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.base_voice_card_out);
        outAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                release();
                // The view is detached in a later message rather than inside the animation
                // callback, and only if it is still attached to mContainer.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == getParent()) {
                            mContainer.removeView(VoiceCorrectHintCard.this);
                            shown = false;
                            removing = false;
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(outAnimationSet);
    }

    public void showHint(CharSequence hintContent) {
        // An empty hint removes the card instead.
        if (TextUtils.isEmpty(hintContent)) {
            remove();
        } else {
            ((TextView) findViewById(R.id.tv_correct_hint_content))
                    .setText(hintContent);
            findViewById(R.id.tv_correct_hint_title).setVisibility(View.GONE);

            // shrinks the card to 70% of its height
            ValueAnimator animator = ValueAnimator.ofInt(cardHeight, (int)(cardHeight*0.7f));
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the value so getRequiredHeight returns it, and
                    // requestLayout applies it; over 500 ms a 200-pixel card goes down to 140.
                    cardHeight = (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();

            // The hint removes itself after 3000 ms; an earlier hint's timer is cancelled first.
            release();
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    remove();
                }
            }, 3000);
        }
    }

    /**
     * Replaces the text only; the timer and the height are left as they are.
     */
    public void updateContent(CharSequence result) {
        ((TextView) findViewById(R.id.tv_correct_hint_content))
                .setText(result);
    }

    /**
     * True from show until dismiss or the end of the out animation detaches the view.
     */
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void show() {
        shown = true;
        super.show();
    }
}
