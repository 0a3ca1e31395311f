/*
 * An activity with no title bar that finishes itself half a second after creation. It also
 * finishes when Home is pressed, because shouldFinishWhenHome returns true.
 */
package com.baidu.input.ime.voicerecognize;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.baidu.input.ImeHomeFinishActivity;

public class NetCheckActivity extends ImeHomeFinishActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int delay = 500; // 0.5 秒后执行退出事件
        new Handler().postDelayed(new Runnable() {@Override
        public void run() {
            finish();
        }
        }, delay);

    }


    @Override
    public boolean shouldFinishWhenHome() {
        return true;
    }
}
