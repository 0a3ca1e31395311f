package com.baidu;

import android.content.Context;

import java.util.List;

public class ShareTaskDispatcher {

	/**
	 * platform is a code from 1 to 6. The high nibble of typeFlags picks the share type, and the
	 * low nibble picks the fetch path in ConfigShare.
	 */
	public static class ShareRequest {
		public byte platform;
		public String cacheFile;
		public List<BaseShare.ShareItem> items;
		public String ownerId;
		public int typeFlags;
		public int mId;
		public String mTitle;
		public String mUrl;
	}

	private BaseShare currentTask;

	public ShareTaskDispatcher() {

	}

	public void start(Context context, ShareController.ShareCallback callback,
			ShareRequest shareRequest) {

		NetworkHelper.updateState(InputCoreManager.getApplication());
		// InputCoreManager.stateByteB must be positive after updateState, and the request must be non-null.
		// Otherwise the callback gets null at once. High nibble 0x00 is browse, 0x10 is config and
		// 0x20 is image.
		if(InputCoreManager.stateByteB > 0 && shareRequest != null){
			// dispatch by content type
			if ((shareRequest.typeFlags & 0xF0) == 0) {
				currentTask = new BrowseShare(callback, context, shareRequest);
			} else if ((shareRequest.typeFlags & 0xF0) == 0x10) {
				currentTask = new ConfigShare(callback, context, shareRequest);
			} else if ((shareRequest.typeFlags & 0xF0) == 0x20) {
				currentTask = new ImageShare(callback, context, shareRequest);
			} else {
				callback.onShareComplete(null);
				return;
			}
			currentTask.startShare();
		} else {
			callback.onShareComplete(null);
		}
	}

	/**
	 * Marks the current share task as cancelled.
	 * */
	public void cancel() {
		// Read into a local so the null check and the call use the same task even if start
		// replaces it.
		BaseShare currentTask = this.currentTask;
		if (currentTask != null) {
			currentTask.cancel();
		}
	}

}
