/*
 * Renders a Picture into a bitmap at display thread priority and hands the result to the
 * controller for one page index. If rendering takes more than 400 ms, the controller receives null
 * instead.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Process;

import com.baidu.browser.core.util.BdLog;

class PictureRenderTask 
implements Runnable {
   
    final WebViewPagerController controller;
    final Picture picture;
    /**
     * Used as the vertical translation of the canvas during rendering.
     */
    final int offsetY;
    final int index;
    
    PictureRenderTask(WebViewPagerController aController, Picture aPicture,
            int aOffsetY, int aIndex) {
        controller = aController;
        picture = aPicture;
        offsetY = aOffsetY;
        index = aIndex;
    }
    
    @Override
    public void run() {
        long begin = System.currentTimeMillis();
        // Raises the priority of whichever thread executes run, for the rest of that thread's
        // work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        Bitmap bm = PictureUtils.renderPicture(picture, 0, offsetY);
        // Duration covers only the rendering, because begin is taken before the priority change.
        long duration = System.currentTimeMillis() - begin;
        BdLog.d(WebViewPagerFeature.LOG_TAG, " picture consume = " + duration);
        if (duration > 400) {
            // rendering took too long: drop the bitmap
            bm.recycle();
            controller.updateSnapshot(null, index);
        } else {
            controller.updateSnapshot(bm, index);
        }
    }
    
}
