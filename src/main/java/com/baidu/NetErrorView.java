package com.baidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading / network-error area of the store lists. State 0 hides it, 1 shows a spinner while
 * loading, 2 shows the error text; a tap on the error calls the retry listener. The static
 * {@link #instance} keeps the home screen's current tab for the error views.
 */
public class NetErrorView extends FrameLayout {

    public static final byte STATE_HIDDEN = 0;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_ERROR = 2;

    /** The current tab of the home screen. */
    public static final class TabTracker {
        private int tabType = -1;

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

        public int getTabType() {
            return tabType;
        }

        public void release() {
            tabType = -1;
        }
    }

    /** Holds the tab tracker of the home screen. */
    public static final class Registry {
        private final TabTracker helper = new TabTracker();

        public TabTracker getHelper() {
            return helper;
        }
    }

    public static Registry instance = new Registry();

    private final ProgressBar loading;
    private final TextView errorText;
    private final byte type;
    private byte state = STATE_HIDDEN;
    private View.OnClickListener retryListener;

    public NetErrorView(Context context) {
        this(context, (byte) 0);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.type = 0;
        loading = new ProgressBar(context);
        errorText = new TextView(context);
        setup();
    }

    public NetErrorView(Context context, byte type) {
        super(context);
        this.type = type;
        loading = new ProgressBar(context);
        errorText = new TextView(context);
        setup();
    }

    private void setup() {
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorText.setText("网络不可用，点击重试");
        errorText.setGravity(Gravity.CENTER);
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    setState(STATE_LOADING);
                    retryListener.onClick(NetErrorView.this);
                }
            }
        });
        setState(STATE_HIDDEN);
    }

    /** Makes a fresh tab tracker for a new home screen. */
    public static void init() {
        instance = new Registry();
    }

    public byte getType() {
        return type;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
        loading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        errorText.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }
}
