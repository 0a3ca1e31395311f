/*
 * Fetches share settings for one item from CloudApi, downloads the images each channel needs into
 * a private cache directory, then shares through ShareHelper or an activity that accepts several
 * targets at once. requestShare starts the fetch, and its callback passes the body to toUI(93),
 * which parses ShareData and calls shareWith. shareWith wipes the cache and queues DownloadTasks.
 * It then either shares at once or waits until each DownloadTask has reported through its
 * toUI(92). Cache file names combine a shareKeys prefix, a channel id and startTime, so
 * downloading, composing and sharing must all follow the same prepareCacheDir call. The listener
 * receives onShareStart and then onShareComplete with "success" or "fail".
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.ImeUserExperienceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTask implements UiCallback, Runnable {
	/**
	 * Cache file prefixes. Index 0 is the file that gets shared and that composed posters
	 * overwrite, index 1 is the thumb, and indexes 2 to 4 are the inputs read when posters are
	 * composed.
	 */
	private static final String[] shareKeys = { "share_image", "share_thumb",
			"share_pic", "share_pic_bg", "share_qrcode" };

	protected Context mContext;

	/**
	 * Id passed to CloudApi.getSeries or getPacks.
	 */
	protected int id;

	/**
	 * Type 1 fetches a series and any other value fetches packs. Any non-zero type also unwraps a
	 * "data" object from the response.
	 */
	protected int mType;

	protected File cacheDir;

	protected ShareApi.ShareListener listener;

	protected ShareData shareData;

	/**
	 * Volatile because cancelShare may set it while the download callbacks and the share thread
	 * read it.
	 */
	protected volatile boolean cancelled = false;

	/**
	 * Channel code: 1 weixin, 2 weixincircle, 3 qq, 4 qzone, 5 weibo, 6 several targets through
	 * the "system" channel.
	 */
	protected byte shareType;

	/**
	 * Set by prepareCacheDir and built into every cache path of one share.
	 */
	private long startTime;

	/**
	 * Holds the request most recently started by startDownloads, which cancelShare disposes.
	 */
	private Cancellable currentRequest;

	/**
	 * Refilled on each shareWith. DownloadTask.toUI scans it to decide when all downloads are
	 * over.
	 */
	private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();

	public ShareTask(Context context, int id, int type) {
		mContext = context;
		this.id = id;
		mType = type;
		// May be null, in which case prepareCacheDir returns false and no share starts.
		cacheDir = PathManager.getInstance().getPrivateExternalCacheFile(
				"share_cache");
	}

	/**
	 * shareType is stored before the asynchronous fetch so that the later toUI call can use it.
	 */
	public void requestShare(final byte shareType) {
		if (listener != null) {
			listener.onShareStart();
		}
		this.shareType = shareType;
		(mType == 1 ? CloudApi.getSeries(id).executeOn(
				ExecutorManager.getPoolExecutor()) : CloudApi
				.getPacks(id).executeOn(ExecutorManager.getPoolExecutor()))
				.enqueue(new Callback() {
					@Override
					public void onSuccess(Object responseObject) {
						readBody((ResponseBody) responseObject);
					}

					@Override
					public void onFailure(int errCode, String errMessage) {
						// A failed request reaches toUI with null, which reports "fail".
						ShareTask.this.toUI(93, null);
					}

					public void readBody(ResponseBody response) {
						try {
							ShareTask.this.toUI(93,
									new String[] { response.string() });
						} catch (IOException e) {
							ShareTask.this.toUI(93, null);
						}
					}
				});
	}

	@Override
	public void toUI(int call_back_api, String[] infos) {
		if (93 == call_back_api) {
			// A missing or empty body is reported as "fail" without any parsing.
			if (infos != null && infos.length != 0 && infos[0].length() != 0) {
				ShareData shareData = new ShareData();
				try {
					JSONObject jsObj = new JSONObject(infos[0]);
					// A type-0 response is the data object itself; other types wrap it in "data".
					if (mType != 0) {
						jsObj = jsObj.optJSONObject("data");
					}
					shareData.parseJson(jsObj);
					shareWith(shareData, shareType);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onShareComplete(new String[] { "fail" });
					}
				}
			} else if (listener != null) {
				listener.onShareComplete(new String[] { "fail" });
			}
		}
	}

	public void setListener(ShareApi.ShareListener listener) {
		this.listener = listener;
	}

	protected void dispatchShare() {
		if (shareType == 6) {
			shareMulti();
		} else {
			shareSingle();
		}
	}

	protected boolean prepareCacheDir() {
		startTime = System.currentTimeMillis();
		// A new startTime gives this share fresh file names, and clearing cancelled lets the task
		// be used again after cancelShare.
		cancelled = false;
		if (cacheDir == null) {
			return false;
		} else if (cacheDir.exists()) {
			deleteRecursively(cacheDir);
		}
		// Returns false if the directory cannot be recreated, and shareWith then goes no further.
		return cacheDir.mkdirs();
	}

	private void deleteRecursively(File file) {
		if (!file.exists()) {
			return;
		} else if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read; the directory is then
			// deleted directly.
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			for (File f : files) {
				deleteRecursively(f);
			}
			file.delete();
		}
	}

	protected void shareToWeixin(ShareInfo info) {
		// With a URL a web link is sent, using the thumb or else the image as its picture. Without
		// a URL only that picture is sent, if there is one.
		if (!TextUtils.isEmpty(info.getUrl())) {
			String address = (!TextUtils.isEmpty(info.getThumb()) ? info
					.getThumb() : info.getImage());
			ShareHelper.createShareManager(mContext).shareWebLink(1,
					info.getTitle(), info.getDescription(), address,
					info.getUrl(), null);
		} else {
			String address = (!TextUtils.isEmpty(info.getThumb()) ? info
					.getThumb() : info.getImage());
			if (!TextUtils.isEmpty(address)) {
				ShareHelper.createShareManager(mContext).shareImage(1, address,
						null);
			}
		}
	}

	protected void shareToWeixinCircle(ShareInfo info, int mode) {
		// Mode 0 sends a link and needs a URL. Modes 1 and 2 send the image. Any other mode sends
		// nothing.
		if (mode == 0) {
			if (!TextUtils.isEmpty(info.getUrl())) {
				String address = (!TextUtils.isEmpty(info.getThumb()) ? info
						.getThumb() : info.getImage());
				ShareHelper.createShareManager(mContext).shareWebLink(2,
						info.getTitle(), info.getDescription(), address,
						info.getUrl(), null);
			}
		} else if (mode == 1 || mode == 2) {
			if (!TextUtils.isEmpty(info.getImage())) {
				String address = info.getImage();
				ShareHelper.createShareManager(mContext).shareImage(2, address,
						null);
			}
		}
	}

	protected void shareToQq(ShareInfo info, int mode) {
		// Mode 0 with a URL sends the title and URL as two lines of text. Every other case falls
		// back to the image, if present.
		if (mode == 0 && !TextUtils.isEmpty(info.getUrl())) {
			String content = info.getTitle() + "\n" + info.getUrl();
			ShareHelper.createShareManager(mContext).shareText(3, content, null);
		} else if (!TextUtils.isEmpty(info.getImage())) {
			ShareHelper.createShareManager(mContext).shareImage(3,
					info.getImage(), null);
		}
	}

	protected void shareToWeibo(ShareInfo info) {
		if (!TextUtils.isEmpty(info.getImage())) {
			// Weibo gets the image, with the title and URL joined by a newline as its text.
			ShareContent sm = new ShareContent().setPlatform(4).setType(2)
					.setTitle(info.getTitle() + "\n" + info.getUrl())
					.setImage(info.getImage());
			ShareHelper.createShareManager(mContext).share(sm);
		}
	}

	protected void shareToQzone(ShareInfo info) {
		// Qzone gets the image with the title alone.
		if (!TextUtils.isEmpty(info.getImage())) {
			ShareContent sm = new ShareContent().setPlatform(5).setType(2)
					.setTitle(info.getTitle()).setImage(info.getImage());
			ShareHelper.createShareManager(mContext).share(sm);
		}
	}

	/**
	 * Hands all targets to ImeUserExperienceActivity in one intent; a null array starts nothing.
	 */
	protected void launchSystemShare(ShareInfo[] infos) {
		if (infos != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, ImeUserExperienceActivity.class);
			intent.putExtra("key", (byte) 9);
			intent.putExtra("wx_stay_text", false);
			intent.putExtra("action", (byte) 8);
			intent.putExtra("common_share_param", infos);
			mContext.startActivity(intent);
		}
	}

	/**
	 * For example, key "share_thumb", channel "qq" and startTime 1000 give
	 * cacheDir/share_thumb_qq1000 followed by SkinResources.extArray[20].
	 */
	protected String buildCachePath(String translation, String key) {
		// startTime stays fixed between prepareCacheDir calls, so the paths that downloads write
		// to match the ones later decoded and shared.
		return String.valueOf(cacheDir) + File.separator
				+ translation + "_" + key
				+ startTime + SkinResources.extArray[20];
	}

	protected boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.exists())
				file.delete();
			out = new FileOutputStream(file);
			// Saved as JPEG at quality 100. Any earlier file at the path is deleted first.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Setting out to null keeps the finally block from closing the stream a second time.
			out = null;
			return true;
		} catch (Exception e) {
		} finally {
			IoUtils.closeQuietly(out);
		}
		// Reached on any exception, including a null bitmap.
		return false;
	}

	public void shareWith(ShareData shareData, byte shareType) {
		try {
			// If prepareCacheDir fails, nothing is shared and the listener gets no completion
			// callback.
			if (prepareCacheDir()) {
				this.shareData = shareData;
				mDownloadTaskList.clear();
				// collect the images that have to be fetched before sharing
				if (shareData != null) {
					switch (shareType) {
					case 1:
						prepareWeixinAssets();
						break;

					case 2:
						prepareWeixinCircleAssets();
						break;

					case 3:
						prepareQqAssets();
						break;

					case 4:
						prepareQzoneAssets();
						break;

					case 5:
						prepareWeiboAssets();
						break;
					case 6:
						prepareMultiAssets();
						break;
					}
				}
				// With no valid download URLs the share runs at once. Otherwise the last
				// DownloadTask callback starts it.
				if (mDownloadTaskList.isEmpty()) {
					startShareTask();
				} else {
					startDownloads();
				}
			}
		} catch (Exception e) {
			// Any exception while preparing is reported as "fail".
			if (listener != null)
				listener.onShareComplete(new String[] { "fail" });
		}
	}

	private void startShareTask() {
		// On the main thread the share moves to a new thread, because composing posters decodes
		// and writes files. Off it, for example from a download callback, it runs inline.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(this).start();
		} else {
			run();
		}
	}

	@Override
	public void run() {
		try {
			dispatchShare();
		} catch (Exception e) {
			if (listener != null)
				listener.onShareComplete(new String[] { "fail" });
			return;
		}
		// Getting here without an exception counts as success.
		if (listener != null)
			listener.onShareComplete(new String[] { "success" });
	}

	protected void shareSingle() {
		ShareInfo info = new ShareInfo();
		ShareData.ShareChannel channel = findChannel(shareType);
		info.setPlatform(channel.channelId);
		info.setTitle(channel.title);
		info.setDescription(channel.description);
		info.setUrl(channel.url);
		// The thumb always points at the downloaded file; only the image path below may hold a
		// composed poster.
		info.setThumb(buildCachePath(shareKeys[1], channel.channelId));

		// Weixin never composes. Other channels replace the share_image file with a poster when
		// mode is 1 or 2.
		if (shareType != 1) {
			switch (shareData.mode) {
			case 1:
				composeBgPoster(channel);
				break;

			case 2:
				composeQrPoster(channel);
				break;
			}
		}

		// This is the downloaded image, or the poster written over the same path.
		info.setImage(buildCachePath(shareKeys[0], channel.channelId));
		// A cancelShare during composing stops the share before anything is handed to a channel.
		if (!cancelled) {
			switch (shareType) {
			case 1:
				shareToWeixin(info);
				break;

			case 2:
				shareToWeixinCircle(info, shareData.mode);
				break;

			case 3:
				shareToQq(info, shareData.mode);
				break;

			case 4:
				shareToWeibo(info);
				break;

			case 5:
				shareToQzone(info);
				break;
			}
		}
	}

	protected void shareMulti() {
		// The "system" channel supplies the defaults and the file names for every target.
		ShareData.ShareChannel base = findChannel((byte) 6);
		switch (shareData.mode) {
		case 1:
			composeBgPoster(base);
			break;

		case 2:
			composeQrPoster(base);
			break;
		}
		ShareInfo[] infos = new ShareInfo[shareData.channels.size()];
		for (int pos = 0; pos < shareData.channels.size(); pos++) {
			ShareData.ShareChannel channel = shareData.channels.get(pos);
			ShareInfo info = new ShareInfo();
			// The "system" channel is passed on as platform "more".
			info.setPlatform(("system".equals(channel.channelId)) ? "more"
					: channel.channelId);
			info.setUrl(TextUtils.isEmpty(channel.url) ? base.url
					: channel.url);
			String title = TextUtils.isEmpty(channel.title) ? base.title
					: channel.title;
			info.setTitle(title);
			String desc = TextUtils.isEmpty(channel.description) ? base.description
					: channel.description;

			// For qq and qzone the description becomes the title followed directly by the URL,
			// with no separator. Weibo gets only the title.
			if ("qq".equals(channel.channelId)
					|| "qzone".equals(channel.channelId)) {
				desc = title
						+ (TextUtils.isEmpty(info.getUrl()) ? "" : info
								.getUrl());
			} else if ("weibo".equals(channel.channelId)) {
				desc = title;
			}

			info.setDescription(desc);
			// Every target shares the same image and thumb files, named after the base channel.
			info.setImage(buildCachePath(shareKeys[0], base.channelId));
			info.setThumb(buildCachePath(shareKeys[1], base.channelId));
			infos[pos] = info;
		}

		if (!cancelled)
			launchSystemShare(infos);
	}

	private String composeQrPoster(ShareData.ShareChannel channel) {
		try {
			// Reads the share_pic and share_qrcode files and writes the result to the share_image
			// path.
			Bitmap pic = BitmapFactory.decodeFile(buildCachePath(
					shareKeys[2], channel.channelId));
			Bitmap qrcode = BitmapFactory.decodeFile(buildCachePath(
					shareKeys[4], channel.channelId));
			Bitmap result = BitmapComposer.composePoster(pic, qrcode);
			String cacheName = buildCachePath(shareKeys[0],
					channel.channelId);
			saveBitmap(result, cacheName);
			return cacheName;
		} catch (Exception e) {
		}
		return null;
	}

	private String composeBgPoster(ShareData.ShareChannel channel) {
		String bottom = buildCachePath(shareKeys[3], channel.channelId);
		String middle = buildCachePath(shareKeys[0], channel.channelId);
		try {
			Bitmap bgBitmap = BitmapFactory.decodeFile(bottom);
			Bitmap codeBitmap = BitmapFactory.decodeFile(middle);
			Bitmap avatarBitmap = BitmapFactory.decodeFile(buildCachePath(
					shareKeys[4], channel.channelId));
			// Reads the background, the current share_image file and the QR file, then saves the
			// result over that same share_image file.
			Bitmap result = BitmapComposer.compose(bgBitmap, codeBitmap, avatarBitmap);
			String cacheName = buildCachePath(shareKeys[0],
					channel.channelId);
			saveBitmap(result, cacheName);
			return cacheName;
		} catch (Exception e) {
		}
		// Errors are swallowed. The share still goes ahead with whatever file is at the
		// share_image path.
		return null;
	}

	private void startDownloads() {
		// All downloads start together. Each result reaches its task's toUI with 92: "true" plus
		// the file name on success, otherwise "false".
		for (DownloadTask task : mDownloadTaskList) {
			currentRequest = new DownloadRequest.Builder().setUrl(
					task.getUrl()).setTargetFile(new File(task.getFileName())).build()
					.start(new Callback() {
				@Override
				public void onSuccess(Object responseObject) {
					handleResult((DownloadRequest.DownloadResult) responseObject);
				}

				public void handleResult(DownloadRequest.DownloadResult result) {
					if (result.isSuccess()) {
						task.toUI(92,
								new String[] { "true", task.getFileName() });
					} else {
						task.toUI(92,
								new String[] { "false" });
					}
				}

				@Override
				public void onFailure(int errCode, String errMessage) {
					task.toUI(92,
							new String[] { "false" });
				}
			});
		}
	}

	private void addDownload(String url, String fileName) {
		// Only http and https URLs are queued. Others are skipped and the share goes ahead without
		// that file.
		if (!TextUtils.isEmpty(url)
				&& (Scheme.HTTP == Scheme.getScheme(url)
				|| Scheme.HTTPS == Scheme.getScheme(url))) {
			DownloadTask task = new DownloadTask(url, fileName);
			mDownloadTaskList.add(task);
		}
	}

	protected void cancelShare() {
		// DownloadTasks that report after this mark themselves cancelled and never start the
		// share.
		cancelled = true;
		if (currentRequest != null) {
			currentRequest.dispose();
			currentRequest = null;
		}
	}

	private void prepareWeixinAssets() {
		ShareData.ShareChannel channel = findChannel((byte) 1);
		// Weixin needs both an image and a thumb; if either is missing, nothing is downloaded.
		if (channel != null && !TextUtils.isEmpty(channel.image)
				&& !TextUtils.isEmpty(channel.thumb)) {
			addDownload(channel.image, buildCachePath(
					shareKeys[0], channel.channelId));
			addDownload(channel.thumb, buildCachePath(
					shareKeys[1], channel.channelId));
		}
	}

	private void prepareWeixinCircleAssets() {
		ShareData.ShareChannel channel = findChannel((byte) 2);
		if (channel != null) {
			// Mode 0 needs only the image and thumb. Mode 1 adds the background and QR code, and
			// mode 2 the picture and QR code. Other modes queue nothing.
			switch (shareData.mode) {
			case 0:
				if (!TextUtils.isEmpty(channel.image))
					addDownload(channel.image, buildCachePath(shareKeys[0],
							channel.channelId));
				if (!TextUtils.isEmpty(channel.thumb))
					addDownload(channel.thumb, buildCachePath(shareKeys[1],
							channel.channelId));
				break;

			case 1:
				if (!TextUtils.isEmpty(shareData.bgImage))
					addDownload(shareData.bgImage, buildCachePath(
							shareKeys[3], channel.channelId));
				if (!TextUtils.isEmpty(shareData.qrCode))
					addDownload(shareData.qrCode, buildCachePath(
							shareKeys[4], channel.channelId));
				if (!TextUtils.isEmpty(channel.image))
					addDownload(channel.image, buildCachePath(shareKeys[0],
							channel.channelId));
				if (!TextUtils.isEmpty(channel.thumb))
					addDownload(channel.thumb, buildCachePath(shareKeys[1],
							channel.channelId));
				break;

			case 2:
				if (!TextUtils.isEmpty(shareData.picImage))
					addDownload(shareData.picImage, buildCachePath(
							shareKeys[2], channel.channelId));
				if (!TextUtils.isEmpty(shareData.qrCode))
					addDownload(shareData.qrCode, buildCachePath(
							shareKeys[4], channel.channelId));
				if (!TextUtils.isEmpty(channel.image))
					addDownload(channel.image, buildCachePath(shareKeys[0],
							channel.channelId));
				if (!TextUtils.isEmpty(channel.thumb))
					addDownload(channel.thumb, buildCachePath(shareKeys[1],
							channel.channelId));
				break;
			}
		}
	}

	private void prepareWeiboAssets() {
		prepareAssetTasks((byte) 5);
	}

	private void prepareQqAssets() {
		prepareAssetTasks((byte) 3);
	}

	private void prepareQzoneAssets() {
		prepareAssetTasks((byte) 4);
	}

	private void prepareMultiAssets() {
		// These files are named with baseChannel's id, while the image and thumb below use the
		// "system" channel's id.
		if (!TextUtils.isEmpty(shareData.bgImage))
			addDownload(shareData.bgImage, buildCachePath(shareKeys[3],
					shareData.baseChannel.channelId));
		if (!TextUtils.isEmpty(shareData.picImage))
			addDownload(shareData.picImage, buildCachePath(shareKeys[2],
					shareData.baseChannel.channelId));
		if (!TextUtils.isEmpty(shareData.qrCode))
			addDownload(shareData.qrCode, buildCachePath(shareKeys[4],
					shareData.baseChannel.channelId));
		ShareData.ShareChannel channel = findChannel((byte) 6);
		if (channel != null) {
			if (!TextUtils.isEmpty(channel.image))
				addDownload(channel.image, buildCachePath(shareKeys[0],
						channel.channelId));
			if (!TextUtils.isEmpty(channel.thumb))
				addDownload(channel.thumb, buildCachePath(shareKeys[1],
						channel.channelId));
		}
	}

	/**
	 * Queues the picture, background, QR code and image for one channel, but no thumb.
	 */
	private void prepareAssetTasks(byte channelId) {
		ShareData.ShareChannel channel = findChannel(channelId);
		if (channel != null) {
			if (!TextUtils.isEmpty(shareData.picImage))
				addDownload(shareData.picImage, buildCachePath(shareKeys[2],
						channel.channelId));
			if (!TextUtils.isEmpty(shareData.bgImage))
				addDownload(shareData.bgImage, buildCachePath(shareKeys[3],
						channel.channelId));
			if (!TextUtils.isEmpty(shareData.qrCode))
				addDownload(shareData.qrCode, buildCachePath(shareKeys[4],
						channel.channelId));
			if (!TextUtils.isEmpty(channel.image))
				addDownload(channel.image, buildCachePath(shareKeys[0],
						channel.channelId));
		}
	}

	private ShareData.ShareChannel findChannel(byte channel) {
		switch (channel) {
		case 1:
			return shareData.getChannel("weixin");

		case 2:
			return shareData.getChannel("weixincircle");

		case 3:
			return shareData.getChannel("qq");

		case 4:
			return shareData.getChannel("qzone");

		case 5:
			return shareData.getChannel("weibo");
		}
		// Code 6 and any unlisted code map to the "system" channel.
		return shareData.getChannel("system");
	}

	/**
	 * Tracks one download and, when its callback arrives, decides whether the whole share can go
	 * ahead.
	 */
	class DownloadTask implements UiCallback {
		private String url;

		private String fileName;

		// 0 = pending, 1 = done, 2 = failed, 3 = cancelled
		private volatile byte downloadState = 0;

		public DownloadTask(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}

		@Override
		public void toUI(int what, String[] strings) {
			// Other callback codes are ignored.
			if (92 != what)
				return;
			if (cancelled) {
				downloadState = 3;
				return;
			}
			if (strings != null && strings.length > 1
					&& strings[0].equals("true")) {
				// A success counts only if the reported file is the one this task asked for.
				if (fileName.equals(strings[1])) {
					downloadState = 1;
				} else {
					downloadState = 2;
				}
			} else {
				downloadState = 2;
			}
			// share only after every download has finished successfully
			boolean success = true;
			// With three tasks, after the first two finish, the third is still 0 and the method
			// returns. The third callback then finds none pending and starts the share, or reports
			// "fail" if any task is 2. Cancelled tasks (3) neither block the check nor fail it.
			for (DownloadTask task : mDownloadTaskList) {
				if (task.downloadState == 0)
					return;
				if (task.downloadState == 2) {
					success = false;
				}
			}
			if (success) {
				startShareTask();
			} else if (listener != null) {
				listener.onShareComplete(new String[] { "fail" });
			}
		}
	}

}
