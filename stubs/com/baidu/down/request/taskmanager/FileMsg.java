// Stand-in for the download SDK (not available): one download: the URL, where the file goes, and its
// state.
package com.baidu.down.request.taskmanager;

import java.util.HashMap;

public class FileMsg {
    public String mUrl;
    public long mId;
    public String mSavepath;
    public String mFilename;
    public String mMimetype;
    public boolean mKeepNameAndPath;
    public HashMap mExtraParams;
    public long mCurrentLength;
    public long mTotalLength;

    public FileMsg(String url, long id, String savePath, String fileName, String mimeType, boolean keepName,
                   HashMap extraParams, long currentLength, long totalLength, String etag) {
        mUrl = url;
        mId = id;
        mSavepath = savePath;
        mFilename = fileName;
        mMimetype = mimeType;
        mKeepNameAndPath = keepName;
        mExtraParams = extraParams;
        mCurrentLength = currentLength;
        mTotalLength = totalLength;
    }
}
