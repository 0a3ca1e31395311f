/*
 * Blocks execute until a runnable posted to the cloud controller's executor has run, or until
 * CountdownTask's five-second cap expires. With no IME service it releases at once, so execute
 * returns without waiting.
 */
package com.baidu;

import android.content.Context;

public class ViewReadyTask extends CountdownTask {

    public ViewReadyTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        if (AppContext.imeService != null) {
            AppContext.imeService.imeController.cloudController.getExecutor().post(new Runnable() {
                @Override
                public void run() {
                    releaseWait(); // 执行到这里才释放锁
                }
            });
        } else {
            releaseWait(); // 如果 imeService 为 null，立即释放
        }
    }

    @Override
    protected int getStepCount() {
        return 1;
    }
}
