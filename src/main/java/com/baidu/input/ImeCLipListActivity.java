/*
 * Shows a clip list as a full-screen overlay on a colored background and closes it when the user
 * taps outside the list, presses the list's right control, presses Home or presses Back. onCreate
 * rejects launches without the expected key and builds a RelativeLayout that holds a
 * ClipExpandableListView, inset by four dimension margins. It then passes the launch intent to
 * handleIntent, which onNewIntent also uses. handleIntent sets fromFloat and
 * playAnimationOnResume. onResume reads playAnimationOnResume and, after 200 ms, either slides the
 * list in and enters edit mode when the animation ends, or enters edit mode directly. Back goes
 * through dispatchKeyEvent to finishWithSync, which asks ClipStore to restore the float only when
 * the list was opened from the float.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.ActivityLauncher;
import com.baidu.ClipStore;
import com.baidu.input.ime.front.ClipExpandableListView;
import com.baidu.input_heisha.R;

/**
 * onHomePressed closes the list before deferring to the base class, and shouldFinishWhenHome
 * answers true.
 */
public class ImeCLipListActivity extends ImeHomeFinishActivity {
    private ClipExpandableListView clipListView;
    private ClipStore clipManager;
    /**
     * Read from the entry_from_float extra; decides whether a Back close restores the float
     * through ClipStore.
     */
    private boolean fromFloat;
    /**
     * Built during construction with no looper argument, so it posts to the looper of the thread
     * that creates the activity; carries the 200 ms delays before the animation and edit mode.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by handleIntent and true when the extra or the intent is missing; playAnimation clears
     * it, so a later resume skips the slide-in until a new intent sets it again.
     */
    private boolean playAnimationOnResume = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only launches carrying the expected key are accepted
        if (getIntent().getIntExtra("key", 0) != 48424) {
            // Returning right after finish keeps a rejected launch from running any of the window
            // or view setup below.
            finish();
            return;
        }
        // requestWindowFeature must run before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setWindowAnimations(0);
        // Orientation is requested as 1 (portrait) on every API level except 26 and 27 (O and
        // O_MR1).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(1);
        }
        this.clipListView = new ClipExpandableListView(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The margins inset the list, so the background around it stays visible and taps there
        // reach the layout's own click listener.
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.front_list_left);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.front_list_right);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.front_list_top);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.front_list_bottom);
        relativeLayout.addView(this.clipListView, layoutParams);
        // A tap outside the list closes it and finishes with false, so the float is not restored
        // even when the list was opened from the float.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImeCLipListActivity.this.clipListView != null) {
                    ImeCLipListActivity.this.clipListView.close();
                }
                ImeCLipListActivity.this.finishWithSync(false);
            }
        });
        relativeLayout.setBackgroundColor(-1308622848);
        setContentView(relativeLayout);
        this.clipListView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left control hands off to ActivityLauncher with code 64 and no extra; this
                // activity stays open.
                ActivityLauncher.launchByCode(ImeCLipListActivity.this, (byte) 64, null);
            }
        });
        this.clipListView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImeCLipListActivity.this.clipListView != null) {
                    ImeCLipListActivity.this.clipListView.close();
                }
                ImeCLipListActivity.this.finishWithSync(false);
            }
        });
        // clipManager is only read in finishWithSync, and only when it is passed true.
        this.clipManager = ClipStore.getInstance(this);
        // Runs after clipListView exists, so the list receives the intent and is reset on the
        // first launch too.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden first so the list does not show in place before the slide-in starts 200 ms later.
        if (this.playAnimationOnResume) {
            this.clipListView.setVisibility(View.INVISIBLE);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImeCLipListActivity.this.playAnimation();
                }
            }, 200L);
            return;
        }
        // Without the animation, edit mode still starts after the same 200 ms delay.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeCLipListActivity.this.clipListView.go2Edit();
            }
        }, 200L);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ClipExpandableListView clipExpandableListView = this.clipListView;
        if (clipExpandableListView != null) {
            clipExpandableListView.onConfigureChaned(configuration);
        }
    }

    @Override
    public void onHomePressed() {
        ClipExpandableListView clipExpandableListView = this.clipListView;
        if (clipExpandableListView != null) {
            // The list is closed before the base class handles Home.
            clipExpandableListView.close();
        }
        super.onHomePressed();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    private void handleIntent(Intent intent) {
        // On the first call, from onCreate, the list already exists; the null check covers any
        // other caller.
        ClipExpandableListView clipExpandableListView = this.clipListView;
        if (clipExpandableListView != null) {
            clipExpandableListView.handleIntent(intent);
            this.clipListView.reset();
        }
        // A null intent falls back to the same values that missing extras give: not from the
        // float, and animate on resume.
        if (intent != null) {
            this.fromFloat = intent.getBooleanExtra("entry_from_float", false);
            this.playAnimationOnResume = intent.getBooleanExtra("entry_play_animation", true);
            return;
        }
        this.fromFloat = false;
        this.playAnimationOnResume = true;
    }

    private void playAnimation() {
        this.clipListView.setVisibility(View.INVISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.float_right_in);
        // The duration is replaced with the platform's config_longAnimTime, whatever the animation
        // resource declares.
        loadAnimation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is shown only when the slide-in ends, and edit mode follows 200 ms
                // later; from resume that is 200 ms, plus the animation, plus 200 ms.
                ImeCLipListActivity.this.clipListView.setVisibility(View.VISIBLE);
                ImeCLipListActivity.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImeCLipListActivity.this.clipListView.go2Edit();
                    }
                }, 200L);
            }
        });
        this.clipListView.startAnimation(loadAnimation);
        // Cleared as soon as the animation starts, so only one resume per intent animates.
        this.playAnimationOnResume = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_DOWN is inspected. Menu and Search downs are consumed, Back goes to the list
        // first, and every other key, as well as every key up, falls through to super.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                if (keyCode != KeyEvent.KEYCODE_MENU) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else if (!isFinishing()) {
                // The isFinishing check keeps a repeated Back down from reaching the list once
                // finishing has begun; if the list consumes Back, the activity stays open.
                if (this.clipListView.dispatchKeyEvent(keyEvent)) {
                    return true;
                }
                // Reached only when the list did not consume Back; the float is restored only when
                // the list was opened from it, and the key still goes on to
                // super.dispatchKeyEvent.
                finishWithSync(this.fromFloat);
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClipExpandableListView clipExpandableListView = this.clipListView;
        if (clipExpandableListView != null) {
            // The list gets onExit only after the base class has finished its own destroy
            // handling.
            clipExpandableListView.onExit();
        }
    }

    /**
     * Finishes first. When restoreFloat is true, ClipStore is then asked to restore the float. Only the Back
     * path passes fromFloat; every other close path passes false.
     */
    private void finishWithSync(boolean restoreFloat) {
        finish();
        if (restoreFloat) {
            this.clipManager.restoreFloat(true, true, true);
        }
    }
}
