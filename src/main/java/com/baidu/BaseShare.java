/*
 * Base for share tasks: subclasses build ShareInfo objects from a ShareRequest, and this class
 * prepares the cache directory and routes the finished content. A subclass calls startShare first,
 * which clears cancelled, reports the start and checks the directory. Once its content is ready it
 * calls dispatchShare. Platform code 6 goes to a picker activity filled by buildAllShareInfos, and
 * any other code goes to one share call filled by buildShareInfo.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.ImeUserExperienceActivity;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseShare extends ShareBase
{
  protected Context mContext;
  protected ShareTaskDispatcher.ShareRequest shareRequest;
  /**
   * Cleared by startShare and set by cancel; subclasses read it after super.startShare.
   */
  protected boolean cancelled;

  @Override
  protected boolean prepareCacheDir()
  {
    // Subclasses may call this again after startShare, which stamps startTime afresh and clears
    // sharing each time.
    this.startTime = System.currentTimeMillis();

    this.sharing = false;
    // With no cache directory the task cannot go on, and callers turn false into
    // notifyShareResult(false).
    if (this.cacheDir == null) {
      return false;
    }

    BaseFileUtils.ensureDir(this.cacheDir);
    File file = new File(this.shareRequest.cacheFile);
    // When the request's cache file is missing the directory is created again; the result depends
    // only on the directory, not on the file.
    if (!file.exists()) {
      BaseFileUtils.createDir(this.cacheDir);
    }
    return (this.cacheDir.exists()) && (this.cacheDir.isDirectory());
  }

  /**
   * Only prepares; nothing is dispatched here even on success, so each subclass decides when to
   * call dispatchShare.
   */
  public void startShare()
  {
    this.cancelled = false;
    notifyShareStart();
    if (!prepareCacheDir()) {
      notifyShareResult(false);
      return;
    }
  }

  protected void dispatchShare()
  {
    // Success is reported before the platform call is made; code 6 means every platform at once.
    notifyShareResult(true);
    if (this.shareRequest.platform == 6)
      shareAll();
    else
      shareOne();
  }

  public void cancel()
  {
    this.cancelled = true;
  }

  protected void shareOne()
  {
    ShareInfo info = buildShareInfo(this.shareRequest.platform);
    // Codes outside 1 to 5 match no case, so no share is made although the info is still built.
    switch (this.shareRequest.platform) {
    case 1:
      shareToWeixinWithContext(info, this.mContext);
      break;
    case 2:
      shareToWeixinCircle(info);
      break;
    case 3:
      shareToQq(this.mContext, info);
      break;
    case 4:
      shareToQzone(this.mContext, info);
      break;
    case 5:
      shareToWeibo(this.mContext, info);
    }
  }

  protected void shareAll()
    {
        startShareActivity(buildAllShareInfos());
    }

    protected abstract ShareInfo[] buildAllShareInfos();

    protected abstract ShareInfo buildShareInfo(byte platform);

    /**
     * Nothing happens when mContext is not an Activity or the array is null. The intent is built
     * on the UI thread because dispatchShare can be reached from a worker thread, as in
     * ImageShare.
     */
    protected void startShareActivity(final ShareInfo shareInfos[])
    {
        if(mContext instanceof Activity)
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    if(shareInfos != null)
                    {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImeUserExperienceActivity.class);
                        intent.putExtra("key", (byte)9);
                        intent.putExtra("wx_stay_text", false);
                        intent.putExtra("action", (byte)8);
                        intent.putExtra("common_share_param", shareInfos);
                        mContext.startActivity(intent);
                    }
                }
            });
    }

    /**
     * Order of choice: with an image, the thumb (or the image when the thumb is empty) is shared
     * as an image; with only a thumb, the whole ShareContent goes out as type 4; with only a
     * description, it goes out as text; with none, nothing is shared. Image "a.png" with thumb
     * "t.png" shares "t.png".
     */
    @Override
    protected void shareToWeixinCircle(ShareInfo shareInfo){
        if(shareInfo == null)
            return;
        if(!TextUtils.isEmpty(shareInfo.getImage())){
            String imageUrl = !TextUtils.isEmpty(shareInfo.getThumb()) ? shareInfo.getThumb() : shareInfo.getImage();
            ShareHelper.createShareManager(mContext).shareImage(2, imageUrl, null);
        } else {
            if(!TextUtils.isEmpty(shareInfo.getThumb())){
                ShareContent content = shareInfo.getShareContent().setPlatform(2).setType(4);
                ShareHelper.createShareManager(mContext).share(content);
                return;
            }
            if(!TextUtils.isEmpty(shareInfo.getDescription()))
                ShareHelper.createShareManager(mContext).shareText(2, shareInfo.getDescription(), null);
        }
    }

    public static class ShareItem
    {
        public String platform;
        public String title;
        public String description;
        public String image;
        public String thumb;
        public String url;
        /**
         * parseJson never sets imagePath or thumbPath; subclasses fill them with local files.
         */
        public String imagePath;
        public String thumbPath;

        /**
         * Only title, description, url, image and thumb are read, and a key with an empty value
         * leaves its field unchanged. For {"title":"A","thumb":"","x":"y"} only title becomes "A".
         */
        public void parseJson(JSONObject json)
        {
            if (json == null)
                return;
            Iterator keys = json.keys();
            while (keys.hasNext())
            {
                String key = (String)keys.next();
                if (TextUtils.isEmpty(key))
                    continue;
                String value = json.optString(key);
                if (TextUtils.isEmpty(value))
                    continue;
                if ("title".equals(key)) {
                    this.title = value;
                } else if ("description".equals(key)) {
                    this.description = value;
                } else if ("url".equals(key)) {
                    this.url = value;
                } else if ("image".equals(key)) {
                    this.image = value;
                } else {
                    if (!"thumb".equals(key))
                        continue;
                    this.thumb = value;
                }
            }
        }
    }
}
