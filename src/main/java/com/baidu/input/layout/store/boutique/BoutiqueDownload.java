package com.baidu.input.layout.store.boutique;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.input.boutique.BoutiqueDetail;

/** A recommended app offered for download: its store entry, its apk file and install state. */
public class BoutiqueDownload implements Parcelable {
    public String id;
    public String packageName;
    public String displayName;
    public String summary;
    public String iconUrl;
    public String thumbLeftUrl;
    public String thumbRightUrl;
    public boolean storeRecommend;
    public String description;
    public String versionName;
    public String downloadUrl;
    public long size;
    public String timestamp;
    public int source;
    public int itemId;
    public int posId;
    public int zoneId;
    private String filePath;
    private BoutiqueDetail.InstallStatus installStatus;

    public BoutiqueDownload(String id, String packageName, String displayName, String summary,
            String iconUrl, String thumbLeftUrl, String thumbRightUrl, boolean storeRecommend,
            String description, String versionName, String downloadUrl, long size, String timestamp) {
        this.id = id;
        this.packageName = packageName;
        this.displayName = displayName;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.thumbLeftUrl = thumbLeftUrl;
        this.thumbRightUrl = thumbRightUrl;
        this.storeRecommend = storeRecommend;
        this.description = description;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.timestamp = timestamp;
    }

    protected BoutiqueDownload(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt() != 0, in.readString(),
                in.readString(), in.readString(), in.readLong(), in.readString());
        source = in.readInt();
        itemId = in.readInt();
        posId = in.readInt();
        zoneId = in.readInt();
        filePath = in.readString();
        installStatus = (BoutiqueDetail.InstallStatus) in.readSerializable();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public BoutiqueDetail.InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(BoutiqueDetail.InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(packageName);
        dest.writeString(displayName);
        dest.writeString(summary);
        dest.writeString(iconUrl);
        dest.writeString(thumbLeftUrl);
        dest.writeString(thumbRightUrl);
        dest.writeInt(storeRecommend ? 1 : 0);
        dest.writeString(description);
        dest.writeString(versionName);
        dest.writeString(downloadUrl);
        dest.writeLong(size);
        dest.writeString(timestamp);
        dest.writeInt(source);
        dest.writeInt(itemId);
        dest.writeInt(posId);
        dest.writeInt(zoneId);
        dest.writeString(filePath);
        dest.writeSerializable(installStatus);
    }

    public static final Creator<BoutiqueDownload> CREATOR = new Creator<BoutiqueDownload>() {
        @Override
        public BoutiqueDownload createFromParcel(Parcel in) {
            return new BoutiqueDownload(in);
        }

        @Override
        public BoutiqueDownload[] newArray(int size) {
            return new BoutiqueDownload[size];
        }
    };
}
