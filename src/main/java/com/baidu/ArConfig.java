/*
 * Immutable record of one AR recording's output: everything is set in a single twelve-argument
 * constructor and read back through getters, with no setters. Which paths and sizes matter depends
 * on the record type. The preview reads them, and the token travels with the result for the upload
 * step.
 */
package com.baidu;

/**
 * What one AR recording produced and the preview needs: the record type (0 video, 1 gif, 2
 * picture), its files, image and video sizes, the material and the upload token.
 */
public class ArConfig {
    private final int recordType;
    private final String cachePath;
    private final String animationPath;
    private final String imagePath;
    private final String videoPath;
    private final String audioPath;
    private final int imageWidth;
    private final int imageHeight;
    private final int videoWidth;
    private final int videoHeight;
    private final int materialId;
    private final String token;

    /**
     * Argument order is easy to break. The four ints run image width, image height, video width,
     * video height, and five String paths sit side by side. A swapped pair still compiles and only
     * shows up as wrong output.
     */
    public ArConfig(int recordType, String cachePath, String animationPath, String imagePath,
                    String videoPath, String audioPath, int imageWidth, int imageHeight,
                    int videoWidth, int videoHeight, int materialId, String token) {
        this.recordType = recordType;
        this.cachePath = cachePath;
        this.animationPath = animationPath;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.materialId = materialId;
        this.token = token;
    }

    /**
     * Getters only: fields are final, so one instance can be passed between screens without being
     * changed.
     */
    public int getRecordType() { return recordType; }
    public String getCachePath() { return cachePath; }
    public String getAnimationPath() { return animationPath; }
    public String getImagePath() { return imagePath; }
    public String getVideoPath() { return videoPath; }
    public String getAudioPath() { return audioPath; }
    public int getImageWidth() { return imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public int getMaterialId() { return materialId; }
    public String getToken() { return token; }
}
