/*
 * Captures a few camera frames as PNG files in a private cache directory, then uploads them with
 * one extra file through CloudApi and hands the response to a DecodeCallback. Each state change
 * runs as a task on one worker thread, in submission order. So init should be queued before frames
 * arrive, so that mode and start time are set. Frames queued before decodeFile are on disk before
 * the upload reads the list, and cancel, close and release act only after earlier queued work.
 */
package com.baidu;

import android.graphics.Bitmap;

import com.baidu.BitmapDecoder.DecodeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArFrameUploader implements BitmapDecoder
{
    /**
     * Passed to the upload call as its tag; empty when the no-argument constructor is used.
     */
    private String uploadTag;
    /**
     * PNG files written so far; only worker tasks add to or clear it, and its size drives the
     * frame caps.
     */
    private List<File> frames;
    private File uploadDir;
    private ExecutorService executor;
    private long startTime;
    private int mode;
    private long frameIntervalMs;
    private long frameDelayMs;
    
    public ArFrameUploader() {
        this("");
    }
    
    public ArFrameUploader(final String uploadTag) {
        this.frameIntervalMs = 500L;
        this.frameDelayMs = 1000L;
        this.uploadTag = uploadTag;
        this.frames = new ArrayList<File>();
        this.uploadDir = PathManager.getInstance().getPrivateExternalCacheFile("ar_upload");
        // The one thread ends once idle, so a released uploader keeps none; a late call starts it again.
        ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        worker.allowCoreThreadTimeOut(true);
        this.executor = worker;
    }
    
    @Override
    public void init(final int mode) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                ArFrameUploader.this.startTime = System.currentTimeMillis();
                ArFrameUploader.this.mode = mode;
            }
        });
    }
    
    @Override
    public void handleBitmap(final Bitmap bitmap) {
        // Checked here too so no bitmap copy is made once the cap is reached: at most five frames
        // in any mode, and mode 0 stops after two.
        if (this.frames.size() >= 5 || (this.frames.size() > 1 && this.mode == 0)) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The copy lets the caller reuse or recycle its own bitmap while the worker encodes later.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker, since several copies may be queued before any file
                // is added.
                if (ArFrameUploader.this.frames.size() >= 5 || (ArFrameUploader.this.frames.size() > 1 && ArFrameUploader.this.mode == 0)) {
                    return;
                }
                // In mode 1, frame n (from zero) needs 500 + n × 1000 ms since init, so frames 0,
                // 1 and 2 need 500, 1500 and 2500 ms; an early frame is dropped, not delayed.
                if (ArFrameUploader.this.mode == 1 && System.currentTimeMillis() - ArFrameUploader.this.startTime < ArFrameUploader.this.frameIntervalMs + ArFrameUploader.this.frames.size() * ArFrameUploader.this.frameDelayMs) {
                    return;
                }
                final File file = new File(ArFrameUploader.this.uploadDir, "frame" + System.currentTimeMillis() + SkinResources.extArray[4]);
                final FileOutputStream outputStream = BaseFileUtils.openOutputStream(file, false);
                try {
                    copy.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
                // Listed only after writing and closing, so a frame whose compress throws is never
                // uploaded.
                ArFrameUploader.this.frames.add(file);
            }
        });
    }
    
    @Override
    public void decodeFile(final File file, final DecodeCallback decodeCallback) {
        // Queued on the worker so the upload starts after every frame task submitted before it;
        // the request itself is subscribed on the ThreadPools executor.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                CloudApi.uploadImagesWithResult(ArFrameUploader.this.frames, file, ArFrameUploader.this.uploadTag)
                        .subscribeOn(ThreadPools.getPoolExecutor())
                        .subscribe(new Callback<ArUploadResponse>() {
                            @Override
                            public void onSuccess(final ArUploadResponse response) {
                                handleResponse(response);
                            }
                            
                            @Override
                            public void onFailure(final int errorNo, final String errorMsg) {
                                // With a null callback the result is dropped.
                                if (decodeCallback != null) {
                                    decodeCallback.onError(errorNo, errorMsg);
                                }
                            }
                            
                            public void handleResponse(final ArUploadResponse response) {
                                if (decodeCallback != null) {
                                    decodeCallback.onDecoded(response);
                                }
                            }
                        });
            }
        });
    }
    
    @Override
    public void cancel() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the files from disk as well as forgetting them; close only forgets them,
                // and release removes the whole directory.
                for (final File file : ArFrameUploader.this.frames) {
                    BaseFileUtils.delete(file);
                }
                ArFrameUploader.this.frames.clear();
            }
        });
    }
    
    @Override
    public void close() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Files stay on disk, and new frames can be captured again because the caps count
                // only listed files.
                ArFrameUploader.this.frames.clear();
            }
        });
    }
    
    @Override
    public void release() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the whole upload directory, including files that close left behind.
                BaseFileUtils.delete(ArFrameUploader.this.uploadDir);
            }
        });
    }
}
