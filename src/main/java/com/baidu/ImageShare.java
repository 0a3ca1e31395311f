/*
 * Shares content whose ShareItems arrive in the request itself instead of coming from a fetch.
 * startShare moves run onto a new thread when it is called on the main looper. run finds the item
 * for the requested platform and resolves its image and thumb to local paths, downloading http and
 * https sources through a DownloadBatch. It then dispatches directly or leaves that to
 * onBatchDone. The resolved paths are written back into the request's items, where buildShareInfo
 * and buildAllShareInfos read them later.
 */
package com.baidu;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.share.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageShare extends BaseShare implements Runnable, DownloadBatch.BatchListener {

	private DownloadBatch worker;

	/**
	 * Package-private; ShareTaskDispatcher creates it when the high nibble of typeFlags is 0x20.
	 */
	ImageShare(ShareController.ShareCallback shareListener, Context context, ShareTaskDispatcher.ShareRequest shareRequest) {
		this.shareListener = shareListener;
		this.mContext = context;
		this.shareRequest = shareRequest;
	}

	/**
	 * Platforms 1 to 5 all take image and thumb paths from the entry named for code 6, so that
	 * entry must be present in the request's items.
	 */
	@Override
	protected ShareInfo[] buildAllShareInfos() {
		ShareInfo shareInfos[] = new ShareInfo[7];
		for (byte b = 1; b <= 5; b++) {
			shareInfos[b] = buildShareInfo(b);
			shareInfos[b].setImage(findItem(getPlatformName((byte) 6)).imagePath);
			shareInfos[b].setThumb(findItem(getPlatformName((byte) 6)).thumbPath);
		}
		ShareInfo moreInfo = buildShareInfo((byte)6);
		moreInfo.setPlatformName("more");
		shareInfos[0] = moreInfo;
		ShareInfo smsInfo = buildShareInfo((byte)6);
		smsInfo.setPlatformName("sms");
		shareInfos[6] = smsInfo;
		return shareInfos;
	}

	@Override
	protected ShareInfo buildShareInfo(byte platform) {
		ShareInfo shareInfo = new ShareInfo();

		String platformName = getPlatformName(platform);
		shareInfo.setPlatformName(platformName);

		// There is no empty-item substitute here, unlike ConfigShare, so an entry is expected for
		// each platform built.
		ShareItem item = findItem(platformName);
		String title = null;
		String imagePath = null;
		String description = null;
		String url = null;
		String thumbPath = null;

		switch (platform) {
		case 1:
			title = item.title;
			description = item.description;
			imagePath = item.imagePath;
			// Here the url comes from the item, not from the request.
			url = item.url;
			thumbPath = item.thumbPath;
			break;
		case 2:
			title = item.title;
			description = item.description;
			imagePath = item.imagePath;
			url = item.url;
			thumbPath = item.thumbPath;
			break;
		case 3:
			// Item text and URL are combined through TextFormatter.join, and an empty description
			// leaves the URL alone.
			title = TextUtils.isEmpty(item.description) ? item.url : TextFormatter.join(item.description, item.url);
			imagePath = item.imagePath;
			break;
		case 4:
			title = TextUtils.isEmpty(item.description) ? item.url : TextFormatter.join(item.description, item.url);
			imagePath = item.imagePath;
			break;
		case 5:
			title = TextUtils.isEmpty(item.description) ? item.url : TextFormatter.join(item.description, item.url);
			imagePath = item.imagePath;
			break;
		case 6:
			title = item.title;
			description = TextUtils.isEmpty(item.description) ? item.url : TextFormatter.join(item.description, item.url);
			imagePath = item.imagePath;
			break;
		}

		shareInfo.setTitle(title);
		shareInfo.setDescription(description);
		shareInfo.setThumb(thumbPath);
		shareInfo.setImage(imagePath);
		shareInfo.setUrl(url);

		return shareInfo;

	}

	private ShareItem findItem(String platformName) {
		if (shareRequest.items != null) {
			for (ShareItem item : shareRequest.items) {
				if (item.platform.equals(platformName))
					return item;
			}
		}
		return null;
	}

	@Override
	public void run() {
		List<Downloader.DownloadItem> downloads = new ArrayList<Downloader.DownloadItem>();
		ShareItem targetItem = null;
		// When several items match, the first one wins, as in findItem.
		if (shareRequest.items != null) {
			for(ShareItem item : shareRequest.items){
				if (item.platform.equals(getPlatformName(shareRequest.platform))) {
					targetItem = item;
					break;
				}
			}
		}
		// No entry for the requested platform ends the share as failed.
		if (targetItem == null) {
			notifyShareResult(false);
			return;
		}
		if (!TextUtils.isEmpty(targetItem.image)) {
			String src = targetItem.image;
			// Only http and https sources are downloaded, to a path built from "image" and the
			// requested platform; any other source, such as a local path, is used as given.
			if (Scheme.ofUri(src) == Scheme.HTTP || Scheme.ofUri(src) == Scheme.HTTPS) {
				targetItem.imagePath = buildFilePath("image", shareRequest.platform);
				downloads.add(new Downloader.DownloadItem(targetItem.image, targetItem.imagePath));
			} else {
				targetItem.imagePath = src;
			}
		}
		if (!TextUtils.isEmpty(targetItem.thumb)) {
			String src = targetItem.thumb;
			if (Scheme.ofUri(src) == Scheme.HTTP || Scheme.ofUri(src) == Scheme.HTTPS) {
				targetItem.thumbPath = buildFilePath("thumb", shareRequest.platform);
				downloads.add(new Downloader.DownloadItem(targetItem.thumb, targetItem.thumbPath));
			} else {
				targetItem.thumbPath = src;
			}
		}

		if (!downloads.isEmpty()) {
			worker = new DownloadBatch((byte) 8, downloads, this);
		} else {
			worker = null;
		}

		// A second directory check, after the one in startShare, made right before downloads write
		// into the directory or the share reads it.
		if (prepareCacheDir()) {
			if (worker == null) {
				dispatchShare();
			} else {
				worker.start();
			}
		} else {
			notifyShareResult(false);
		}
	}

	@Override
	public void startShare() {
		super.startShare();
		// if on main thread, create a worker thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			(new Thread(this)).start();
		} else {
			// Off the main thread, run executes synchronously on the caller's thread.
			run();
		}
	}

	@Override
	public void onBatchDone(List<DownloadBatch.BatchResult> result, boolean allSucceeded) {
		// Any failed download fails the share.
		if (allSucceeded) {
			dispatchShare();
		} else {
			notifyShareResult(false);
		}
	}

}
