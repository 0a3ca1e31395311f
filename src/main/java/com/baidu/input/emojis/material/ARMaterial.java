package com.baidu.input.emojis.material;

import java.io.Serializable;
import java.util.List;

/**
 * An AR emotion material: its package (download URL, version), how it renders, its captions and
 * sounds, the categories it is in and its ad. Read from the server's JSON and kept on disk as the
 * material's info.ini; the download state is the app's own.
 */
public class ARMaterial implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private ARMaterialType type;
    private ARMaterialType renderType;
    private int version;
    private int order;
    private String desc;
    private String keyword;
    private String hint;
    private String hintText;
    private String thumbnailUrl;
    private String downloadUrl;
    private String watermarkUrl;
    private List<ARMaterialText> texts;
    private List<Integer> musicIds;
    private List<Integer> relatedIds;
    private List<Integer> categoryIds;
    private int defaultSoundId;
    private int textPosition;
    private int position;
    private int decorationPosition;
    private int encodeType;
    private boolean builtIn;
    private String adId;
    private int adType;
    private String adText;
    private String adImage;
    private String adUrl;

    private boolean downloaded;
    private int downloadedVersion;
    private transient boolean downloading;
    private transient int downloadProgress;
    private transient boolean selected;
    private boolean cooperation;

    public int getId() {
        return id;
    }

    public ARMaterialType getType() {
        return type;
    }

    public ARMaterialType getRenderType() {
        return renderType != null ? renderType : type;
    }

    public int getVersion() {
        return version;
    }

    public int getOrder() {
        return order;
    }

    public String getDesc() {
        return desc;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getHint() {
        return hint;
    }

    public String getHintText() {
        return hintText;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getWatermarkUrl() {
        return watermarkUrl;
    }

    public List<ARMaterialText> getTexts() {
        return texts;
    }

    public List<Integer> getMusicIds() {
        return musicIds;
    }

    public List<Integer> getRelatedIds() {
        return relatedIds;
    }

    public int getDefaultSoundId() {
        return defaultSoundId;
    }

    /** Where its caption goes: 1 bottom, otherwise top. */
    public int getTextPosition() {
        return textPosition;
    }

    public int getPosition() {
        return position;
    }

    /** Where its decoration picture goes: 1 bottom, 2 top. */
    public int getDecorationPosition() {
        return decorationPosition;
    }

    /** 1 when it records as a video with sound. */
    public int getEncodeType() {
        return encodeType;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdText() {
        return adText;
    }

    public String getAdImage() {
        return adImage;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /** Category 0 (ARMaterialCategroy.createDefault, the first tab) holds every material. */
    public boolean isInCategory(int category) {
        return category == 0 || categoryIds != null && categoryIds.contains(category);
    }

    public boolean belongsToCategory(int category) {
        return isInCategory(category);
    }

    /** A usable description: it has an id and, unless built in, somewhere to download from. */
    public boolean isValid() {
        return id > 0 && (builtIn || (downloadUrl != null && downloadUrl.length() > 0));
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** Marks the package as on the device, in this version. */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
        this.downloadedVersion = downloaded ? version : 0;
    }

    /** Whether the package on the device is older than this version. */
    public boolean needUpdate() {
        return downloaded && downloadedVersion < version;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCooperation(boolean cooperation) {
        this.cooperation = cooperation;
    }
}
