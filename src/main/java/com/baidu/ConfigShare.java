/*
 * Fetches a JSON share configuration for the request's id, turns its platform entries into
 * ShareItems, downloads the image and thumb of the entry for the requested platform, then
 * dispatches. startShare launches ContentFetcher, whose result arrives in toUI. toUI parses the
 * result, checks the cache directory again, and either dispatches at once or starts the
 * DownloadBatch, whose onBatchDone dispatches. When no content arrives, useFallback switches
 * buildShareInfo to text from the browse_share resource.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigShare extends BaseShare implements UiCallback, DownloadBatch.BatchListener {

	/**
	 * Set only when the fetch yields nothing; it also turns off the code 6 image override in
	 * buildAllShareInfos.
	 */
	private boolean useFallback;

	private ShareInfo placeholderInfo;

	/**
	 * Each parse adds to this list and nothing clears it; findItem returns the first entry for a
	 * name.
	 */
	private List<ShareItem> items = new ArrayList<ShareItem>();

	/**
	 * Null when the matched entry has nothing to download.
	 */
	private DownloadBatch worker;

	public ConfigShare(ShareController.ShareCallback shareListener, Context context,
			ShareTaskDispatcher.ShareRequest shareRequest) {
		this.shareRequest = shareRequest;
		this.mContext = context;
		this.shareListener = shareListener;
		placeholderInfo = new ShareInfo();
	}

	@Override
	public void startShare() {
		// The low nibble of typeFlags picks the URL segment in ContentFetcher: 0 gives "ad",
		// anything else gives "activity".
		super.startShare();
		(new ContentFetcher(this, (byte) 0,
				shareRequest.typeFlags & 0x0F, shareRequest.mId)).fetch();
	}

	@Override
	public void toUI(int command, String[] strings) {
		// A failed or empty fetch is not treated as an error: the share goes ahead with fallback
		// text and no second cache directory check.
		if (strings == null || TextUtils.isEmpty(strings[0])) {
			useFallback = true;
			dispatchShare();
		} else {
			try {
				parsePlatforms(strings[0]);
				// The directory is checked again before downloads write into it.
				if (prepareCacheDir()) {
					if (worker == null) {
						dispatchShare();
					} else {
						worker.start();
					}
				} else {
					notifyShareResult(false);
				}
			} catch (JSONException e) {
				notifyShareResult(false);
			}
		}
	}

	@Override
	public void onBatchDone(List<DownloadBatch.BatchResult> result, boolean allSucceeded) {
		// Any failed download fails the whole share; the fallback text is not used here.
		if (allSucceeded) {
			dispatchShare();
		} else {
			notifyShareResult(false);
		}
	}

	/**
	 * Reads the "platform" array, in which each entry needs a non-empty "name" and may carry a
	 * "content" object. Every entry with an image or thumb gets a path built from the requested
	 * platform, but only the entry whose name equals the requested platform's name is queued for
	 * download. A missing or empty array leaves worker null, so toUI dispatches straight away.
	 */
	private void parsePlatforms(String data) throws JSONException {
		JSONObject result = new JSONObject(data);
		JSONArray platforms = result.optJSONArray("platform");
		List<Downloader.DownloadItem> downloads = new ArrayList<Downloader.DownloadItem>();
		if (platforms != null && platforms.length() > 0) {
			for (int i = 0; i < platforms.length(); i++) {
				JSONObject item = platforms.optJSONObject(i);
				if (item == null)
					continue;
				String platform = item.optString("name");
				if(TextUtils.isEmpty(platform))
					continue;
				ShareItem shareItem = new ShareItem();
				shareItem.platform = platform;
				JSONObject contents = item.optJSONObject("content");
				if (contents != null) {
					shareItem.parseJson(contents);
				}
				
				items.add(shareItem);
				
				if (!TextUtils.isEmpty(shareItem.image)) {
					shareItem.imagePath = buildFilePath("image", shareRequest.platform);
					if(platform.equals(getPlatformName(shareRequest.platform)))
						downloads.add(new Downloader.DownloadItem(shareItem.image,
								shareItem.imagePath));
				}
				if (!TextUtils.isEmpty(shareItem.thumb)) {
					shareItem.thumbPath = buildFilePath("thumb", shareRequest.platform);
					if(platform.equals(getPlatformName(shareRequest.platform)))
						downloads.add(new Downloader.DownloadItem(shareItem.thumb,
								shareItem.thumbPath));
				}
			}
		}
		if (!downloads.isEmpty()) {
			worker = new DownloadBatch((byte) 8, downloads, this);
		} else {
			worker = null;
		}
	}

	/**
	 * Two modes: fallback text as in BrowseShare, except that code 2 keeps the raw title, or
	 * fields from the fetched item for this platform.
	 */
	@Override
	protected ShareInfo buildShareInfo(byte platform) {
		if (useFallback) {
			ShareInfo shareInfo = new ShareInfo();

			String platformName = getPlatformName(platform);
			shareInfo.setPlatformName(platformName);
			String format = ImeEnv.getApplication().getResources().getString(R.string.browse_share);
			String description;
			String title = null;
			String url;
			switch (platform) {
			default:
				description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
				url = null;
				break;
			case 3:
				description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
				url = null;
				break;
			case 4:
				description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
				url = null;
				break;
			case 5:
				description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
				url = null;
				break;
			case 1:
				title = shareRequest.mTitle;
				description = String.format(format, shareRequest.mTitle);
				url = shareRequest.mUrl;
				break;
			case 2:
				title = shareRequest.mTitle;
				description = String.format(format, shareRequest.mTitle);
				url = shareRequest.mUrl;
				break;
			}
			shareInfo.setTitle(title);
			shareInfo.setDescription(description);
			if (platform != 3) {
				shareInfo.setThumb(shareRequest.cacheFile);
				shareInfo.setImage(shareRequest.cacheFile);
			}
			shareInfo.setUrl(url);
			return shareInfo;

		} else {
			ShareInfo shareInfo = new ShareInfo();

			String platformName = getPlatformName(platform);
			shareInfo.setPlatformName(platformName);

			ShareItem item = findItem(platformName);
			// A platform with no entry gets an empty item, so its fields come out null instead of
			// failing.
			if (item == null) {
				item = new ShareItem();
			}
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
				// Codes 1 and 2 take the URL from the request, not from the item's own url.
				url = shareRequest.mUrl;
				thumbPath = item.thumbPath;
				break;
			case 2:
				title = item.title;
				description = item.description;
				imagePath = item.imagePath;
				url = shareRequest.mUrl;
				thumbPath = item.thumbPath;
				break;
			case 3:
				// The conditional binds more loosely than +, so this yields the URL alone when the
				// description is empty and the description followed by the URL otherwise: "Hi" and
				// "u" give "Hiu".
				title = TextUtils.isEmpty(item.description) ? shareRequest.mUrl : item.description 
				+ shareRequest.mUrl;
				imagePath = item.imagePath;
				break;
			case 4:
				title = TextUtils.isEmpty(item.description) ? shareRequest.mUrl : item.description
                + shareRequest.mUrl;
				imagePath = item.imagePath;
				break;
			case 5:
				title = TextUtils.isEmpty(item.description) ? shareRequest.mUrl : item.description 
                + shareRequest.mUrl;
				imagePath = item.imagePath;
				break;
			// Code 6 keeps its title, puts the combined text in description and sets no url.
			case 6:
				title = item.title;
				description = TextUtils.isEmpty(item.description) ? shareRequest.mUrl : item.description 
                + shareRequest.mUrl;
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
	}
	
	private ShareItem findItem(String platformName){
		if(items != null){
			for(ShareItem shareItem: items){
				if(platformName.equals(shareItem.platform))
					return shareItem;
			}
		}
		return null;
	}

	/**
	 * Builds the request URL from a base in ResourceStrings.uris, the path segment and the id,
	 * then reports through toUI with either one decoded string or null.
	 */
	static class ContentFetcher {
		private String url;
		private UiCallback callback;
		/**
		 * Set just before the callback gets data, so an exception thrown from inside that callback
		 * does not lead to a second toUI with null.
		 */
		private boolean delivered;

		public ContentFetcher(UiCallback callback, byte channel, int flag, int mId) {
			this.callback = callback;
			url = new StringBuilder().append(ResourceStrings.uris[21])
					.append(flag == 0 ? "ad" : "activity").append("/data/")
					.append(mId).toString();
		}

		public void fetch() {
			CloudApi.fetchByUrl(url)
					.executeOn(ThreadPools.getPoolExecutor())
					.enqueue(new Callback() {

						@Override
						public void onSuccess(Object o) {
							handleResponse((ResponseBody) o);
						}

						@Override
						public void onFailure(int code, String msg) {
							ContentFetcher.this.callback.toUI(0, null);
						}

						public void handleResponse(ResponseBody response) {
							try {
								if (response == null) {
									ContentFetcher.this.callback.toUI(0, null);
								} else {
									byte[] data = response.bytes();
									ContentFetcher.this.onBytes(data);
								}
							} catch (Exception e) {
								if (!ContentFetcher.this.delivered) {
									ContentFetcher.this.callback.toUI(0, null);
								}
							}
						}
					});
		}

		protected void onBytes(byte[] data) throws Exception {
			String str = new String(data, "UTF-8");
			delivered = true;
			callback.toUI(0, new String[] { str });
		}
	}
	
	/**
	 * In config mode, an entry for code 6's name gives its image and thumb paths to platforms 1 to
	 * 5 in place of their own; slots 0 and 6 are filled as in BrowseShare.
	 */
	@Override
	protected ShareInfo[] buildAllShareInfos() {
		ShareInfo shareInfos[] = new ShareInfo[7];
		for (byte b = 1; b <= 5; b++) {
			shareInfos[b] = buildShareInfo(b);
			ShareItem moreItem = useFallback ? null : findItem(getPlatformName((byte) 6));
			if(moreItem != null){
				shareInfos[b].setImage(moreItem.imagePath);
				shareInfos[b].setThumb(moreItem.thumbPath);
			}
		}
		ShareInfo info = buildShareInfo((byte)6);
		info.setPlatformName("more");
		shareInfos[0] = info;
		ShareInfo info1 = buildShareInfo((byte)6);
		info1.setPlatformName("sms");
		shareInfos[6] = info1;
		return shareInfos;
	}

}
