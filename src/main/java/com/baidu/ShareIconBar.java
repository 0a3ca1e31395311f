/*
 * Builds a row of share buttons for the configured targets that some activity on the device can
 * receive, plus a save button, and carries out the share or save when one is tapped. Each button's
 * view id is its index in the target list, and the save button's id is 3. That id travels as arg1
 * of a what=10 message to mHandler, which picks shareToWeixin, shareToQq, shareToWeixinCircle or a
 * save. Before sharing, clicks fetch a remote image through the image loader, or download a video
 * and copy it to external storage. Those callbacks post their results back through
 * sendResultMessage, and setShareInfo must be called before clicks do anything.
 */
package com.baidu;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareIconBar extends ShareBase {
  private static final int whiteColor = Color.rgb(255, 255, 255);
  /**
   * Set by setFromSearch; it only changes which statistics event handleShareMessage records.
   */
  private boolean fromSearch;
  /** The list the share icons were last added to. */
  private LinearLayout shareArea;
  /**
   * Content read by shareClickListener and downloadAndShareVideo. It stays null until setShareInfo
   * is called, and while it is null clicks are ignored.
   */
  private ShareInfo shareInfo = null;

  /**
   * Each entry holds four space-separated tokens: the activity class or package to match, the
   * label, a drawable resource name and a tint colour. An entry's index becomes its button id, so
   * the order here decides the handleShareMessage case a button reaches: index 0 goes to
   * shareToWeixin, 1 to shareToQq and 2 to shareToWeixinCircle.
   */
  public static final String[] defaultShareTargets;
  public static final String[] previewShareTargets;

  static {
    defaultShareTargets = new String[]{
            "com.tencent.mm.ui.tools.ShareImgUI 微信 search_share_wx #6BD32D",
            "com.tencent.mobileqq.activity.JumpActivity QQ search_share_qq #2793E6",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 search_share_wx_cycle #02BB84"};

    // Same targets in the same order as the defaults, with other icon names and one grey tint for
    // all three.
    previewShareTargets = new String[]{"com.tencent.mm.ui.tools.ShareImgUI 微信 preview_wx #909090",
            "com.tencent.mobileqq.activity.JumpActivity QQ preview_qq #909090",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 preview_wx_cycle #909090"};

  }

  // what: 10 = share, 11 = save failed, 12 = save succeeded, 13 = video send failed
  private Handler mHandler = new Handler() {
    // The no-argument Handler binds to the looper of the thread that constructs this object, so
    // results posted from the download and image callbacks are handled on that thread.
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 10) {
        handleShareMessage(msg);
      } else if (msg.what == 11) {
        HintPopup.showHint(InputCoreManager.imeService.getResources().getString(R.string.search_image_save_fail), false);
      } else if (msg.what == 12) {
        HintPopup.showHint(InputCoreManager.imeService.getResources().getString(R.string.search_image_save_ok), false);
      } else if (msg.what == 13) {
        HintPopup.showHint(InputCoreManager.imeService.getString(R.string.send_video_failed), false);
      }
    }
  };

  public ShareIconBar() {

  }
  /**
   * Reads the shareInfo field, so setShareInfo must already have given a non-null value. A video
   * URL that is not HTTP or HTTPS is not downloaded: the share message goes out at once with the
   * info unchanged.
   */
  public void downloadAndShareVideo(final int msgType) {
    File externalCacheDir = PathManager.getInstance().getPrivateExternalCacheFile("card_video");
    VideoDownloader downloader = new VideoDownloader(externalCacheDir);

    String url = shareInfo.getVideoUrl();
    Scheme scheme = Scheme.from(url);
    if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
      sendResultMessage(10, msgType, shareInfo);
      return;
    }

    // The callback receives null on failure, which posts what=13 (the video-send-failed hint)
    // instead of a share.
    downloader.download(url, new DownloadTask.DownloadCallback() {
      @Override
      public void onDownloaded(String path) {
        if (path == null) {
          sendResultMessage(13, 0, null);
          return;
        }
        try {
          String dir = PathManager.getInstance().getGlobalExternalPath("/.shareVideos/");
          // The name is the first six characters of the cache key of the downloaded path plus
          // .mp4, so the same download path maps to the same file and a repeat share reuses it.
          // substring(0, 6) needs a key at least six characters long.
          String fileName = DiskCacheManager.CacheKeyGenerator.generateKey(path).substring(0, 6) + ".mp4";
          String targetPath = dir + fileName;

          File file = new File(targetPath);
          if (file.exists()) {
            // 已存在，直接分享
            shareInfo.setSharedVideoPath(targetPath);
            sendResultMessage(10, msgType, shareInfo);
            return;
          }

          BaseFileUtils.copyFile(path, targetPath);

          shareInfo.setSharedVideoPath(targetPath);
          sendResultMessage(10, msgType, shareInfo);

        } catch (IOException | StoragePermissionException ignored) {
          // 文件操作失败，不分享
          sendResultMessage(13, 0, null);
        }
      }
    });
  }

  /** A save-only panel shows the save button alone: the share icons added before are taken out. */
  public void setSaveOnly(boolean saveOnly) {
    // Passing false leaves the row as it is; icons removed earlier are not put back.
    if (saveOnly && shareArea != null) {
      shareArea.removeAllViews();
    }
  }

  public void setFromSearch(boolean fromSearch) {
    this.fromSearch = fromSearch;
  }

  public void addSaveButton(Context context, ViewGroup saveArea, View.OnClickListener listener, int buttonId) {
    // buttonId is handed to createSaveButton as the drawable resource for the icon. The view's own
    // id is always 3.
    saveArea.addView(createSaveButton(context, listener, buttonId), new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
  }

  /**
   * A null shareIds falls back to defaultShareTargets. Icons are added only for entries that match
   * an activity accepting an image/jpeg SEND intent.
   */
  public void addShareIcons(Context context, View shareIcons, View.OnClickListener listener,
                            boolean useTint, String[] shareIds) {
    final ArrayList<ImeTextView> views = new ArrayList<>();

    if (shareIds == null) {
      shareIds = defaultShareTargets;
    }

    if (shareIds != null && shareIds.length > 0) { // 查询当前安装的客户端
      Intent intent = new Intent("android.intent.action.SEND");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.setType("image/jpeg");
      // Flags 0 returns every matching activity, and each configured entry is compared against
      // this one list.
      List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
      for (int i = 0; i < shareIds.length; i++) {
        String[] result = shareIds[i].split(" ");
        // Entries without exactly four tokens are skipped, so a label containing a space drops the
        // whole entry.
        if (result == null || result.length != 4) continue;
        Iterator<ResolveInfo> iterator = list.iterator();
        ResolveInfo resolveInfo = null;
        while (iterator.hasNext()) {
          resolveInfo = iterator.next();
          String pkg = resolveInfo.activityInfo.packageName;
          String cls = resolveInfo.activityInfo.name;
          // An entry matches on package name or on activity class name. For example, the first
          // default matches an activity whose class is ShareImgUI.
          if (!(pkg.equals(result[0]) || cls.equals(result[0]))) continue;
          // A JumpActivity class is accepted only from the one package named here; activities with
          // that class name in other packages are passed over.
          if (cls.equals("com.tencent.mobileqq.activity.JumpActivity")
                  && !pkg.equals("com.tencent.mobileqq")) continue;

          ImeTextView item = new ImeTextView(context);
          item.setTextColor(whiteColor);
          item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
          item.setGravity(Gravity.CENTER_HORIZONTAL);
          item.setSingleLine();
          item.setEllipsize(TextUtils.TruncateAt.END);
          item.setText(result[1]);
          item.setCompoundDrawablePadding((int) (7 * InputCoreManager.density));
          // Without a caller listener, the built-in shareClickListener handles the tap.
          if (listener == null) {
            item.setOnClickListener(shareClickListener);
          } else {
            item.setOnClickListener(listener);
          }

          // The drawable is looked up by name at run time. result[3].trim() is parsed as a colour
          // only when useTint is set.
          int resId = context.getResources().getIdentifier(result[2], "drawable", context.getPackageName());
          Drawable dr = useTint ? ResourceUtils.getTintedDrawable(context, resId, Color.parseColor(result[3].trim()))
                  : ResourceUtils.getDrawable(context, resId);
          item.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
          // The id is the entry's index i, not its position among the shown icons. If the first
          // default target is absent, the QQ entry still gets id 1 and reaches case 1.
          item.setId(i);
          views.add(item);
          // Stop at the first match, so each entry yields at most one icon.
          break;
        }
      }
    }

    if (!views.isEmpty()) {
      LinearLayout myShareArea = (LinearLayout) shareIcons.findViewById(R.id.search_share_list);
      // shareArea is assigned before the null check. A layout without search_share_list therefore
      // leaves it null, and setSaveOnly then has nothing to clear.
      shareArea = myShareArea;
      if (myShareArea == null) {
        views.clear();
        return;
      }

      // Each icon gets weight 1.0, the same as the save button added by addSaveButton.
      for (View item : views) {
        myShareArea.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
      }
    }
  }

  /**
   * Styled like a share icon but labelled save, and given id 3 so a tap reaches the save case in
   * handleShareMessage.
   */
  private View createSaveButton(Context context, View.OnClickListener listener, int drawableId) {
    ImeTextView item = new ImeTextView(context);
    item.setTextColor(whiteColor);
    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
    item.setGravity(Gravity.CENTER_HORIZONTAL);
    item.setSingleLine();
    item.setEllipsize(TextUtils.TruncateAt.END);
    item.setText(context.getResources().getString(R.string.save));
    item.setCompoundDrawablePadding((int) (7 * InputCoreManager.density));
    if (listener == null) {
      item.setOnClickListener(shareClickListener);
    } else {
      item.setOnClickListener(listener);
    }

    Drawable dr = ResourceUtils.getDrawable(context, drawableId);
    item.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
    item.setId(3);
    return item;
  }

  public void setShareInfo(ShareInfo info) {
    shareInfo = info;
  }

  @Override
  public void shareToWeixin(ShareInfo shareInfo) {
    if (shareInfo == null) return;
    if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
      if (!ShareHelper.createShareManager(InputCoreManager.imeService).shareVideo(1, shareInfo.getVideoUrl(), null)) {
        HintPopup.showHint(InputCoreManager.imeService.getString(R.string.send_video_failed), false);
      }
      return;
    }
    if (!TextUtils.isEmpty(shareInfo.getTitle()) && (!TextUtils.isEmpty(shareInfo.getUrl()) || !TextUtils.isEmpty(shareInfo.getVideoUrl()))) {
      String thumb = !TextUtils.isEmpty(shareInfo.getThumb()) ? shareInfo.getThumb() : shareInfo.getImage();
      String url = !TextUtils.isEmpty(shareInfo.getVideoUrl()) ? shareInfo.getVideoUrl() : shareInfo.getUrl();
      ShareHelper.createShareManager(InputCoreManager.imeService).shareWebLink(1, shareInfo.getTitle(), shareInfo.getDescription(), thumb, url, null);
    } else if (!TextUtils.isEmpty(shareInfo.getThumb()) || !TextUtils.isEmpty(shareInfo.getImage())) {
      String image = !TextUtils.isEmpty(shareInfo.getThumb()) ? shareInfo.getThumb() : shareInfo.getImage();
      ShareHelper.createShareManager(InputCoreManager.imeService).shareImage(1, image, null);
    } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
      String videoPath = shareInfo.getLocalVideoPath();
      if (!ShareHelper.createShareManager(InputCoreManager.imeService).shareFile(1, videoPath, null)) {
        HintPopup.showHint(InputCoreManager.imeService.getString(R.string.send_picture_failed), false);
      }
      return;
    }
  }

  @Override
  public void shareToWeixinCircle(ShareInfo shareInfo) {
    if (shareInfo == null) return;
    if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
      ShareContent content = shareInfo.toShareContent()
              .setPlatform(2)
              .setType(3);
      ShareHelper.createShareManager(InputCoreManager.imeService).share(content);
      return;
    }
    if (!TextUtils.isEmpty(shareInfo.getTitle()) && (!TextUtils.isEmpty(shareInfo.getUrl()) || !TextUtils.isEmpty(shareInfo.getVideoUrl()))) {
      String image = !TextUtils.isEmpty(shareInfo.getThumb()) ? shareInfo.getThumb() : shareInfo.getImage();
      String url = !TextUtils.isEmpty(shareInfo.getVideoUrl()) ? shareInfo.getVideoUrl() : shareInfo.getUrl();
      ShareHelper.createShareManager(InputCoreManager.imeService).shareWebLink(2, shareInfo.getTitle(), shareInfo.getDescription(), image, url, null);
    } else if (!TextUtils.isEmpty(shareInfo.getThumb()) || !TextUtils.isEmpty(shareInfo.getImage())) {
      String image = !TextUtils.isEmpty(shareInfo.getThumb()) ? shareInfo.getThumb() : shareInfo.getImage();
      ShareHelper.createShareManager(InputCoreManager.imeService).shareImage(2, image, null);
    } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
      String videoPath = shareInfo.getLocalVideoPath();
      ShareHelper.createShareManager(InputCoreManager.imeService).shareFile(2, videoPath, null);
    } else if (!TextUtils.isEmpty(shareInfo.getDescription())) {
      ShareHelper.createShareManager(InputCoreManager.imeService).shareText(2, shareInfo.getDescription(), null);
    }
  }

  @Override
  public void shareToQq(Context context, ShareInfo shareInfo) {
    if (shareInfo == null) return;
    if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
      ShareHelper.createShareManager(context).shareVideo(3, shareInfo.getVideoUrl(), null);
      return;
    }
    if (!TextUtils.isEmpty(shareInfo.getUrl())) {
      // With title "A", description "B" and URL "u", the text is "A\nB\nu". A null title or
      // description is concatenated as the word null.
      String summary = shareInfo.getTitle() + "\n" + shareInfo.getDescription() + "\n" + shareInfo.getUrl();
      ShareHelper.createShareManager(context).shareText(3, summary, null);
    } else if (!TextUtils.isEmpty(shareInfo.getImage()) || !TextUtils.isEmpty(shareInfo.getThumb())) {
      String iconPic = shareInfo.getImage() == null ? shareInfo.getThumb() : shareInfo.getImage();
      ShareHelper.createShareManager(context).shareImage(3, iconPic, null);
    } else if (!TextUtils.isEmpty(shareInfo.getTitle()) || !TextUtils.isEmpty(shareInfo.getDescription())) {
      String summary = TextUtils.isEmpty(shareInfo.getTitle()) ? shareInfo.getDescription() : shareInfo.getTitle();
      ShareHelper.createShareManager(context).shareText(3, summary, null);
    } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
      ShareHelper.createShareManager(context).shareFile(3, shareInfo.getLocalVideoPath(), null);
    }
  }

  /**
   * Saves synchronously: copies a local image file and/or a local video file into the global
   * images directory and asks the media scanner to index each copy. Returns false when storage
   * permission is missing (after requesting it with code 2), when neither path is set, when a set
   * path does not exist, or when a copy fails.
   */
  public boolean saveImageToGallery(ShareInfo shareInfo) {
    if (!PermissionUtil.hasStoragePermission()) {
      PermissionManager.getInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, null);
      return false;
    }
    if (shareInfo == null) return false;
    String url = shareInfo.getImage();
    String wawaUrl = shareInfo.getLocalVideoPath();
    if (TextUtils.isEmpty(url) && TextUtils.isEmpty(wawaUrl)) {
      return false;
    }

    if (!TextUtils.isEmpty(url)) {
      // The image value is treated as a local file path here, so an address that is not an
      // existing file returns false.
      File file = new File(url);
      if (!file.exists()) {
        return false;
      }

      try {
        String dir = PathManager.getInstance().getGlobalExternalPathChecked("/images/");
        // The name comes from the cache key of the source path, so saving the same file again
        // finds the earlier copy.
        String name = DiskCacheManager.CacheKeyGenerator.generateKey(url) + SkinResources.extArray[4];
        String path = dir + name;
        File savedFile = new File(path);
        // An existing copy returns true at once, without going on to the local video path below.
        if (savedFile.exists()) {
          return true;
        }

        BaseFileUtils.copyFile(url, path);
        MediaScannerConnection.scanFile(InputCoreManager.imeService, new String[]{path}, null, null);
      } catch (StoragePermissionException e) {
        return false;
      } catch (IOException e) {
        return false;
      }
    }

    // Repeats the same steps for the local video path, using an extension taken from another slot
    // of extArray.
    if (!TextUtils.isEmpty(wawaUrl)) {
      File file = new File(wawaUrl);
      if (!file.exists()) {
        return false;
      }

      try {
        String dir = PathManager.getInstance().getGlobalExternalPath("/images/");
        String name = DiskCacheManager.CacheKeyGenerator.generateKey(wawaUrl) + "." + SkinResources.extArray[22];
        String path = dir + name;
        File savedFile = new File(path);
        if (savedFile.exists()) {
          return true;
        }

        BaseFileUtils.copyFile(wawaUrl, path);
        MediaScannerConnection.scanFile(InputCoreManager.imeService, new String[]{path}, null, null);
      } catch (StoragePermissionException e) {
        return false;
      } catch (IOException e) {
        return false;
      }
    }
    // Reached only when every path that was set has been copied or was already present.
    return true;
  }

  /**
   * Returns false when there is nothing to fetch (no image or thumb, or a non-HTTP(S) address),
   * and the caller then shares at once. Returns true once an asynchronous fetch has started. The
   * share message is posted later from onLoaded with the local file path; onFailed only shows a
   * network hint, and no share follows.
   */
  private boolean loadImageForShare(final ShareInfo info, final int msgType, Context context) {
    if (TextUtils.isEmpty(info.getImage()) && TextUtils.isEmpty(info.getThumb())) {
      return false;
    }

    // The image is used unless it is null; otherwise the thumb is used.
    final String url = info.getImage() == null ? info.getThumb() : info.getImage();
    final Scheme scheme = Scheme.from(url);
    if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
      return false;
    }
    // HTTP(S) URLs that do not contain the listed host get a Referer header; all others use the
    // default options.
    ImageOptions imageOptions = url.startsWith("http")
            && !url.contains("images.example")?
            new ImageOptions.Builder().addHeader("Referer","site.example").build():ImageOptions.defaultOptions();
    ImageLoader.with(context).load(url).options(imageOptions).fetch(new ImageFetchCallback() {
      @Override
      public void onLoaded(File file, ImageType type) {
        String filePath = file.getAbsolutePath();
        info.setImagePath(filePath);
        sendResultMessage(10, msgType, info);
      }

      @Override
      public void onFailed() {
        HintPopup.showHint(InputCoreManager.imeService.getResources().getString(R.string.search_net_error), false);
      }
    });
    return true;
  }

  /**
   * Message.obtain reuses pooled messages. arg1 carries the button id and obj carries the info for
   * handleShareMessage.
   */
  private void sendResultMessage(int what, int arg, ShareInfo info) {
    Message msg = Message.obtain();
    msg.what = what;
    msg.arg1 = arg;
    msg.obj = info;
    mHandler.sendMessage(msg);
  }

  /**
   * The tapped view's id is the message type. With search type 4, ids 2 and 3 share or save
   * directly from the current info, while other ids download the video first. Otherwise an image
   * fetch is tried, and if none is started the share goes out at once.
   */
  private View.OnClickListener shareClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (shareInfo == null) return;
      final int msgType = v.getId();

      if (SearchState.getSearchType() == 4) {
        HintPopup.showHint(InputCoreManager.imeService.getString(R.string.search_video_share), false);
        if (msgType == 2 || msgType == 3) {
          sendResultMessage(10, msgType, shareInfo);
        } else {
          downloadAndShareVideo(msgType);
        }
      } else if (!loadImageForShare(shareInfo, msgType, v.getContext())) {
        sendResultMessage(10, msgType, shareInfo);
      }
    }
  };

  /**
   * Runs the same query and matching as addShareIcons, but over defaultShareTargets only, and
   * returns true at the first match. Unlike addShareIcons, it skips the JumpActivity package
   * check.
   */
  public boolean hasShareTarget(Context context) {
    String[] shareIds = defaultShareTargets;
    if (shareIds == null || shareIds.length <= 0) return false;
    // 查询当前安装的客户端
    Intent intent = new Intent("android.intent.action.SEND");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setType("image/jpeg");
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

    for (int i = 0; i < shareIds.length; i++) {
      String[] result = shareIds[i].split(" ");
      if (result == null || result.length != 4) continue;
      Iterator<ResolveInfo> iterator = list.iterator();
      ResolveInfo resolveInfo;
      while (iterator.hasNext()) {
        resolveInfo = iterator.next();
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        if (!(pkg.equals(result[0]) || cls.equals(result[0]))) continue;
        return true;
      }
    }
    return false;
  }

  /**
   * Downloads the video URL asynchronously and copies it under the global videos directory, using
   * the same six-character naming as downloadAndShareVideo. It then registers the file with the
   * media store and posts what=12. A failed download, IO error or permission error posts what=11.
   */
  private void saveVideoToGallery(ShareInfo shareInfo) {
    if (shareInfo == null || shareInfo.getVideoUrl() == null) return;
    File cacheDir = PathManager
            .getInstance()
            .getPrivateExternalCacheFile("card_video");
    VideoDownloader videoDownloader = new VideoDownloader(cacheDir);
    final String videoUrl = shareInfo.getVideoUrl();
    videoDownloader.download(videoUrl, new DownloadTask.DownloadCallback() {
      @Override
      public void onDownloaded(String videoPath) {
        if (videoPath == null) {
          // A failed download posts the save-failed hint, as do IO or permission errors below.
          sendResultMessage(11, 0, null);
          return;
        }

        try {
          String dir = PathManager.getInstance().getGlobalExternalPath("/videos/");
          String hash = DiskCacheManager.CacheKeyGenerator.generateKey(videoPath);
          String fileName = hash.substring(0, 6) + ".mp4";
          String targetPath = dir + fileName;

          File targetFile = new File(targetPath);
          // An existing file skips the copy but is still inserted into the media store and
          // reported as saved.
          if (!targetFile.exists()) {
            BaseFileUtils.copyFile(videoPath, targetPath);
          }

          // 通知系统媒体库
          insertVideoIntoMediaStore(targetPath);
          sendResultMessage(12, 0, null);

        } catch (StoragePermissionException | IOException e) {
          // 无权限或 IO 异常，提示保存失败
          sendResultMessage(11, 0, null);
        }
      }
    });
  }
  // arg1: 0 = Weixin, 1 = QQ, 2 = Weixin timeline, 3 = save
  private void handleShareMessage(Message msg) {
    // Every known case records one statistic tagged with the target name: event 50170 for search
    // type 4 from search, 50097 for other searches, and 50094 when not from search. Any other arg1
    // value does nothing.
    int msgType = msg.arg1;
    ShareInfo shareInfo = (ShareInfo) msg.obj;

    switch (msgType) {
      case 0:
        shareToWeixin(shareInfo);
        if(fromSearch) {
          if(SearchState.getSearchType() == 4){
            StatManager.getInstance().recordEvent(50170,"Weixin");
          }else {
            StatManager.getInstance().recordEvent(50097, "Weixin");
          }
        }else {
          StatManager.getInstance().recordEvent(50094, "Weixin");
        }

        break;
      case 2:
        shareToWeixinCircle(shareInfo);
        if(fromSearch) {
          if(SearchState.getSearchType() == 4){
            StatManager.getInstance().recordEvent(50170,"WeixinTimeline");
          }else {
            StatManager.getInstance().recordEvent(50097, "WeixinTimeline");
          }
        }else {
          StatManager.getInstance().recordEvent(50094, "WeixinTimeline");
        }
        break;
      case 1:
        shareToQq(InputCoreManager.imeService, shareInfo);
        if(fromSearch) {
          if(SearchState.getSearchType() == 4){
            StatManager.getInstance().recordEvent(50170,"QQ");
          }else {
            StatManager.getInstance().recordEvent(50097, "QQ");
          }
        }else {
          StatManager.getInstance().recordEvent(50094, "QQ");
        }
        break;
      case 3:
        // With search type 4 the video is saved asynchronously, so its result hint comes later
        // through what=11 or 12. Otherwise the image save runs here, and its boolean result picks
        // the hint.
        if (SearchState.getSearchType()  == 4) {
          HintPopup.showHint(InputCoreManager.imeService.getString(R.string.search_video_share), false);
          saveVideoToGallery(shareInfo);
        } else {
          HintPopup.showHint(saveImageToGallery(shareInfo)
                          ? InputCoreManager.imeService.getResources().getString(R.string.search_image_save_ok)
                          : InputCoreManager.imeService.getResources().getString(R.string.search_image_save_fail),
                  false);
        }

        if(fromSearch) {
          if(SearchState.getSearchType() == 4) {
            StatManager.getInstance().recordEvent(50170,"Save");
          }else {
            StatManager.getInstance().recordEvent(50097, "Save");
          }
        }else {
          StatManager.getInstance().recordEvent(50094, "Save");
        }

        break;
    }
  }
  /**
   * Inserts a media store row for the file, then asks the scanner to index it as video/mp4. The
   * scan runs asynchronously and has no completion callback.
   */
  private void insertVideoIntoMediaStore(String videoPath) {
    File videoFile = new File(videoPath);
    ContentResolver resolver = InputCoreManager.imeService.getContentResolver();
    long now = System.currentTimeMillis();

    // 构造 ContentValues
    ContentValues values = buildVideoValues(videoFile, now);
    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    // 异步通知媒体库扫描
    MediaScannerConnection.scanFile(
            InputCoreManager.imeService,
            new String[]{videoPath},
            new String[]{"video/mp4"},
            null
    );
  }
  /**
   * All three date columns get the same System.currentTimeMillis value. SIZE comes from
   * File.length, which is 0 when the file does not exist.
   */
  private ContentValues buildVideoValues(File videoFile, long timestamp) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
    values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
    values.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp);
    values.put(MediaStore.Video.Media.DATE_ADDED, timestamp);
    values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
    values.put(MediaStore.Video.Media.SIZE, videoFile.length());
    return values;
  }

}
