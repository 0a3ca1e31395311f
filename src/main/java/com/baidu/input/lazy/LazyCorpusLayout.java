/*
 * Plays a key-click sound when a down event lands on this layout and the layout or one of its
 * children handles it. Other actions, and down events that nobody handles, pass through silently.
 * The sound player comes from SoundPlayerFactory at touch time, and updateMode(1) is applied just
 * before playing.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.SoundFeedback;
import com.baidu.SoundPlayerFactory;

public class LazyCorpusLayout  extends RelativeLayout {

	public LazyCorpusLayout(Context context) {
		super(context);
	}

	public LazyCorpusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyCorpusLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	  @Override
	    public boolean dispatchTouchEvent(MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            boolean handled = super.dispatchTouchEvent(event);
	            if (handled) {
	            	SoundPlayerFactory.getCurrentPlayer().updateMode(1);
	                SoundFeedback player = SoundPlayerFactory.getCurrentPlayer();
	                player.playKeySound(getContext(), player.resolveSoundId());
	            }
	            return handled;
	        }
	        return super.dispatchTouchEvent(event);
	    }
}
