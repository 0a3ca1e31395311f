package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Where the AR scene is drawn. The AR engine is native code that is not here, so the view stays
 * empty; touches still go to the external listener.
 */
public class AREmotionView extends FrameLayout {
    /** Gets every touch on the scene first; true consumes it. */
    public interface ExternalTouchListener {
        boolean onTouch(View v, MotionEvent e);
    }

    private ExternalTouchListener externalTouchListener;

    public AREmotionView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    public void setExternalTouchListener(ExternalTouchListener l) {
        externalTouchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (externalTouchListener != null && externalTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
