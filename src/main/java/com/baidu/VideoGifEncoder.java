/*
 * Encodes bitmaps into a temporary MP4 through MediaCodecEncoder, then runs ffmpeg commands
 * through FfmpegJni to mux audio, overlay a watermark, extract a thumbnail and build a
 * palette-based GIF. Every task goes to the executor from ThreadPools.getSingleExecutorE() wrapped
 * in SafeRunnable, which runs only while the running flag is set and reports 0 on success or -1 on
 * failure. start() must come first: it sets running and creates the encoder, addFrame()
 * initialises it on the first frame, and finish() ends the stream, muxes audio into
 * config.outputPath and then calls close(). close() and cancel() clear running and delete the
 * cache files named with this instance's timestamp, so later tasks report -1 until start() is
 * called again.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.input.FfmpegJni;
import com.baidu.input.ime.aremotion.mediacodec.MediaCodecEncoder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 逐帧编码视频，并用 ffmpeg 处理音频合成、水印、缩略图和 Gif
 */
@TargetApi(18)
public class VideoGifEncoder implements VideoEncoder {

    private final String TAG = getClass().getName();
    private final File cacheDir;
    /**
     * Prefix of every temp file of this instance; clean() deletes entries in cacheDir whose names
     * start with it.
     */
    private final String timestamp;
    private final String videoName;
    private MediaCodecEncoder encoder;//视频编码器
    private VideoEncoder.Config config;
    /**
     * A value of 0 makes the next queued frame create the video file and initialise the encoder
     * first.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Static, so encoder access in every instance locks on the same object.
     */
    private static final Object LOCK = new Object();
    private AtomicBoolean running = new AtomicBoolean(false);
    private final String paletteName;
    /**
     * Its name does not start with timestamp, so clean() leaves it in place.
     */
    private File middleFile;

    VideoGifEncoder(File cacheDir) {
        this.cacheDir = cacheDir;
        timestamp = String.valueOf(System.currentTimeMillis());
        videoName = timestamp + "_video.mp4";
        paletteName = timestamp + "_palette.png";
    }

    @Override
    public void start(VideoEncoder.Config config) {
        // With a null config, running is set but no encoder exists; finish() then throws on
        // config.voicePath, and SafeRunnable reports -1.
        this.config = config;
        running.set(true);
        frameCount.set(0);
        if (config != null) {
            synchronized (LOCK) {
                // The encoder writes to the temp MP4 in cacheDir that finish() later hands to
                // muxAudio().
                encoder = new MediaCodecEncoder(config.width, config.height, 2000000, config.frameRate, 10,
                        cacheFile(videoName).getPath());
            }
        }
    }

    @Override
    public void addFrame(Bitmap bitmap) {
        // The bitmap is read later on the executor thread, so the caller must leave it unchanged
        // until the task runs.
        post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the executor thread, so frames queued before the first one is
                // encoded still see the counter in order.
                if (frameCount.get() == 0) {//第一次add
                    BaseFileUtils.createFile(cacheFile(videoName));
                    resetState();
                    synchronized (LOCK) {
                        if (encoder != null) {
                            encoder.init();
                        }
                    }
                }
                synchronized (LOCK) {
                    if (encoder != null) {
                        encoder.encodeFrame(bitmap);
                    }
                }
                frameCount.addAndGet(1);
            }
        });
    }

    public void post(Runnable runnable) {
        executeTask(runnable, null);
    }

    public void executeTask(Runnable runnable, CompletionCallback callback) {
        // Also checked in SafeRunnable, so a task queued before cancel() still reports -1 when it
        // comes to run.
        if (!running.get()) {
            if (callback != null) {
                callback.onCompletion(-1);
            }
            return;
        }
        ExecutorService executor = getExecutor();
        executor.execute(new SafeRunnable(runnable, callback));
    }

    private ExecutorService getExecutor() {
        return ThreadPools.getSingleExecutorE();
    }

    private File cacheFile(String name) {
        return new File(cacheDir, name);
    }

    @Override
    public void finish(CompletionCallback callback) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The encoder is stopped and released first so the temp MP4 is finished before
                // ffmpeg reads it.
                stopEncoder();
                makeVideo();
            }

            private void stopEncoder() {
                synchronized (LOCK) {
                    if (encoder != null) {
                        encoder.signalEndOfInputStream();
                        encoder.release();
                        encoder = null;
                    }
                }
            }

            private void makeVideo() {
                logDebug("makeVideo ");
                resetState();
                String videoPath = cacheFile(videoName).getPath();
                muxAudio(videoPath, config.voicePath, config.outputPath);  //mix audio and video
                logDebug("mixVideoAndAudio frmaes : " + String.valueOf(frameCount));
                // close() clears running and deletes the temp video after the mux; the callback
                // still gets 0 because SafeRunnable checked running before the task began.
                close();
            }
        }, callback);
    }

    /**
     * 合并音频和视频
     */
    private void muxAudio(String videoPath, String voicePath, String middleOutput) {
        boolean hasAudio = false;
        if (voicePath != null) {
            File file = new File(voicePath);
            // Audio is added only if the file exists and is longer than 44 bytes; otherwise the
            // video is copied alone to the output.
            if (file.exists() && file.length() > 44) {
                hasAudio = true;
            }
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-i");
        command.add(videoPath);
        if (hasAudio) {
            command.add("-i");
            command.add(voicePath);
        }
        // The video stream is copied, not re-encoded; -strict experimental is passed only when an
        // audio input is present.
        command.add("-vcodec");
        command.add("copy");
        if (hasAudio) {
            command.add("-strict");
            command.add("experimental");
        }
        command.add("-y");
        command.add(middleOutput);
        String[] cmdStrings = command.toArray(new String[0]);
        FfmpegJni.run(cmdStrings);
    }

    @Override
    public void cancel() {
        clean();
    }

    private void resetState() {
    }

    private void close() {
        clean();
    }

    private void clean() {
        running.set(false);
        synchronized (LOCK) {
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Exception e) {
                    AppLog.i(e);
                } finally {
                    encoder = null;
                }
            }
        }
        // Deletion recurses through cacheDir, removing each file or directory whose name starts
        // with timestamp; the results are ignored.
        if (cacheDir != null) {
            deleteMatching(cacheDir, new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(timestamp);
                }
            });
        }
        frameCount.set(0);
    }

    /**
     * Returns true for a missing file, the delete result for a matching one and false for a
     * non-matching one, so deleteChildren returns false whenever any child is left.
     */
    private boolean deleteMatching(File file, FilenameFilter filter) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            deleteChildren(file, filter);
        }
        if (filter.accept(file, file.getName())) {
            return file.delete();
        }

        return false;
    }

    private boolean deleteChildren(File file, FilenameFilter filter) {
        if (!file.exists()) {
            return false;
        }

        if (!file.isDirectory()) {
            return false;
        }

        File[] children = file.listFiles();
        // A null listing is counted as success, so the directory is then deleted only if its own
        // name matches.
        if (children == null) {
            return true;
        } else {
            boolean allSuccess = true;
            for (int i = 0; i < children.length; i++) {
                if (!deleteMatching(children[i], filter)) {
                    allSuccess = false;
                }
            }
            return allSuccess;
        }
    }

    @Override
    public void addWatermark(final File watermarkPath, final File mp4Path, final File outputPath, final boolean mixAudio, final File audioPath, final boolean mixDown, final CompletionCallback callback) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The exception is caught by SafeRunnable, which reports -1 to the callback.
                if (!mp4Path.exists()) {
                    throw new IllegalStateException("source video not found");
                } else {
                    // The command writes to the middle file, which is then either muxed with the
                    // separate audio into outputPath or renamed to it.
                    String[] cmdStr = buildWatermarkCommand(watermarkPath, mp4Path, mixAudio, audioPath, mixDown);
                    if (cmdStr != null) {
                        FfmpegJni.run(cmdStr);
                        if (mixAudio && audioPath != null && audioPath.exists()) {
                            muxAudio(getMiddleFile(VideoGifEncoder.this).getAbsolutePath(), audioPath.getAbsolutePath(), outputPath.getAbsolutePath());
                        } else {
                            if (!getMiddleFile(VideoGifEncoder.this).renameTo(outputPath)) {
                                throw new IllegalStateException("move to output failed");
                            }
                        }
                    } else {
                        Log.e("icespring", "add water mark fail");
                    }
                }
            }
        }, callback);
    }

    private String[] buildWatermarkCommand(final File watermarkPath, final File mp4Path, final boolean mixAudio, final File audioPath, final boolean mixDown) {
        if (mp4Path == null || !mp4Path.exists()) {
            return null;
        }
        middleFile = new File(AppContext.getApplication().getExternalCacheDir(), "middle.mp4");
        ArrayList<String> arrayList = new ArrayList<String>() {{
            add("ffmpeg");
            add("-i");
            add(mp4Path.getAbsolutePath());
            add("-i");
            add(watermarkPath.getAbsolutePath());

            // With mixDown set, -r 5 sets the output frame rate to 5.
            if (mixDown) {
                add("-r");
                add("5");
            }

            add("-filter_complex");
            add("overlay=0:0");

            add("-codec:a");
            add("copy");

            // Source audio is dropped when a separate audio file will be muxed in or when mixAudio
            // is false; with mixAudio true but no audio file, the source audio is kept.
            if (mixAudio) {
                if (audioPath != null && audioPath.exists()) {
                    add("-an");
                }
            } else {
                add("-an");
            }

            add("-preset");
            add("ultrafast");

            add("-y");
            add(getMiddleFile(VideoGifEncoder.this).getAbsolutePath());
        }};
        return arrayList.toArray(new String[0]);
    }

    public static File getMiddleFile(VideoGifEncoder videoGifEncoder) {
        return videoGifEncoder.middleFile;
    }

    @Override
    public void destroy() {
    }

    private void logDebug(String message) {
    }

    /**
     * 生成视频缩略图
     */
    @Override
    public void generateThumbnail(final String path, final String thumbnailPath, CompletionCallback callback) {
        // A missing source reports -1 at once on the calling thread, so callback must not be null
        // here.
        File src = new File(path);
        if (!src.exists()) {
            callback.onCompletion(-1);
        } else {
            extractThumbnail(src, thumbnailPath, callback);
        }
    }

    private void extractThumbnail(final File mp4, final String output, CompletionCallback callback) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                String[] cmdStrings = buildThumbCommand(mp4, output);
                FfmpegJni.run(cmdStrings);
            }
        }, callback);
    }

    private String[] buildThumbCommand(final File mp4, final String output) {
        if (mp4 == null || !mp4.exists()) {
            return null;
        }
        ArrayList<String> cmd = new ArrayList<String>() {{
            add("ffmpeg");

            add("-i");
            add(mp4.getAbsolutePath());

            add("-y");
            add("-f");
            add("image2");

            // -t 0.001 keeps only the start of the input, and the frame is scaled to 300x400.
            add("-t");
            add("0.001");

            add("-s");
            add("300x400");

            add(output);
        }};
        return cmd.toArray(new String[0]);
    }

    /**
     * 生成Gif图
     *
     * @param fps       帧率
     * @param w         图片宽
     * @param h         图片高
     * @param mp4Path   原始mp4文件
     * @param gifPath   gif
     * @param callback  回调
     */
    @Override
    public void makeGif(final int fps, final int w, final int h, final File mp4Path, final File gifPath, final CompletionCallback callback) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The palette is named with timestamp, so clean() removes it if encodeGif() does
                // not.
                File paletteFile = cacheFile(paletteName);
                if (!paletteFile.exists()) {
                    BaseFileUtils.createFile(paletteFile);
                }
                final String palette = paletteFile.getPath();

                // Two ffmpeg passes: palettegen builds a colour palette from the video, then
                // paletteuse maps the frames onto it.
                generatePalette(fps, w, h, mp4Path.getPath(), palette);
                encodeGif(fps, w, h, mp4Path.getPath(), palette, gifPath.getPath());
            }
        }, callback);
    }

    private void generatePalette(int fps, int w, int h, String mp4Path, String palettePath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");

        cmd.add("-pix_fmt");
        cmd.add("rgb24");

        cmd.add("-i");
        cmd.add(mp4Path);

        cmd.add("-vf");
        cmd.add("palettegen=stats_mode=single");

        cmd.add("-preset");
        cmd.add("ultrafast");

        cmd.add("-y");
        cmd.add(palettePath);

        String[] cmdStr = cmd.toArray(new String[0]);
        FfmpegJni.run(cmdStr);
    }

    private void encodeGif(int fps, int w, int h, String mp4Path, String palettePath, String gifPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");

        cmd.add("-pix_fmt");
        cmd.add("rgb24");

        // Placed before -i, so fps sets the rate at which input frames are read.
        cmd.add("-r");
        cmd.add(String.valueOf(fps));

        cmd.add("-i");
        cmd.add(mp4Path);

        cmd.add("-i");
        cmd.add(palettePath);

        // -fs stops writing once the GIF reaches about 0.95 MB.
        cmd.add("-fs");
        cmd.add("0.95M");

        cmd.add("-lavfi");
        cmd.add("paletteuse");

        cmd.add("-f");
        cmd.add("gif");

        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add("-s");
        // For w = 240 and h = 320 the size argument is "240x320".
        String size = String.format("%dx%d", w, h);
        cmd.add(size);

        cmd.add("-y");
        cmd.add(gifPath);

        String[] cmdStr = cmd.toArray(new String[0]);
        FfmpegJni.run(cmdStr);

        // The palette is deleted after the GIF pass, whether or not ffmpeg succeeded.
        File palette = new File(palettePath);
        if (palette.exists()) {
            palette.delete();
        }

    }

    /**
     * 仅在运行状态下执行任务，并通过回调返回结果（0 成功，-1 失败）
     */
    class SafeRunnable implements Runnable {

        final Runnable runnable;
        final CompletionCallback callback;

        public SafeRunnable(Runnable runnable, CompletionCallback callback) {
            this.runnable = runnable;
            this.callback = callback;
        }

        /**
         * Any Exception from the task gives -1 and normal completion gives 0, so a non-null
         * callback is called once per task.
         */
        @Override
        public void run() {
            if (!running.get()) {
                if (callback != null) {
                    callback.onCompletion(-1);
                }
                return;
            }
            try {
                runnable.run();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onCompletion(-1);
                }
                return;
            }
            if (callback != null) {
                callback.onCompletion(0);
            }
        }
    }
}
