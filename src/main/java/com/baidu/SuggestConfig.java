/*
 * Keeps a server-supplied list of suggestion items, each with an id, text, URL and action types.
 * The constructor reads an encrypted cached copy from the private sug folder and fetches from the
 * server when the cache is missing or fails to parse. A fetched reply that parses is written back
 * encrypted. getUrl and getText look up an item by id and action type and remember the first hit
 * until clearCache.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestConfig {

	class SuggestItem {
		int id;
		String text;
		String url;
		int[] actionTypes;
	}

	/**
	 * Stays -1 until a parse succeeds, so the constructor's fetch(0) passes the version check.
	 */
	private long version = -1;
	/**
	 * One cached answer for every id and action type: after a hit, later calls return it whatever
	 * arguments they pass, until clearCache.
	 */
	private String cachedUrl;
	private String cachedText;
	private SuggestItem[] items;

	private static final String cachePath =
			PathManager.getInstance().getPrivateExternalFilesPath(".sug/");

	public SuggestConfig() {
		byte[] data = AssetInstaller.readFile(cachePath + "scf", false);
		data = ImeEnv.cipher.AESB64Decrypt(data);
		if (data == null || !parse(new String(data))) {
			fetch(0);
		}
	}

	public void clearCache() {
		cachedUrl = null;
		cachedText = null;
	}

	/**
	 * Returns null when nothing matches or no items are loaded; misses are not cached, so the scan
	 * repeats on each call.
	 */
	public String getUrl(int id, int actionType) {
		if (cachedUrl == null && items != null) {
			for (SuggestItem item : items) {
				if (item.id == id && item.actionTypes != null) {
					for (int t : item.actionTypes) {
						if (t == actionType) {
							cachedUrl = item.url;
							return cachedUrl;
						}
					}
				}
			}
			return null;
		} else {
			return cachedUrl;
		}
	}

	/**
	 * Falls back to the app's protocol title string when no matching item has non-empty text; the
	 * fallback is not cached.
	 */
	public String getText(int id, int actionType) {
		if (cachedText == null && items != null) {
			for (SuggestItem item : items) {
				if (item.id == id && item.actionTypes != null) {
					for (int t : item.actionTypes) {
						if (t == actionType && !TextUtils.isEmpty(item.text)) {
							cachedText = item.text;
							return cachedText;
						}
					}
				}
			}
		} else {
			return cachedText;
		}
		return AppContext.getApplication().getString(R.string.suggestion_protocol_title);
	}

	public void fetch(int minVersion) {
		// Needs option 2439 and a stored version below minVersion. The reply is parsed off the
		// caller's thread, and the cache file is rewritten only when parse succeeds; failures
		// leave the current items unchanged.
		if (!OptionStore.getInstance().getFlag(2439)) {
			return;
		}
		if (version < minVersion) {
			CloudApi.getCloudConfig().subscribeOn(ThreadPools.getPoolExecutor())
					.subscribe(new RequestCallback() {
						@Override
						public void onSuccess(Object data) {
							handleResponse((okhttp3.ResponseBody) data);
						}

						public void handleResponse(okhttp3.ResponseBody body) {
							try {
								String content = body.string();
								if (content != null && parse(content)) {
									FileHelper.prepareDirectory(new File(cachePath));
									byte[] data = ImeEnv.cipher.AESB64Encrypt(content.getBytes());

									AssetInstaller.writeFile(cachePath + "scf", data);
								}
							} catch (IOException e) {
							}
						}

						@Override
						public void onFailure(int errorCode, String message) {
						}
					});
		}
	}

	/**
	 * Missing item fields take the opt defaults, while a missing data object or list throws inside
	 * the try and returns false. items is replaced only after the whole list parses.
	 */
	private boolean parse(String data) {
		if (data == null) {
			return false;
		}
		try {
			JSONObject root = new JSONObject(data);
			JSONObject dt = root.optJSONObject("data");
			version = dt.optLong("version");
			JSONArray list = dt.optJSONArray("list");
			SuggestItem[] parsed = new SuggestItem[list.length()];
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				SuggestItem item = new SuggestItem();
				item.id = o.optInt("sug_id");
				item.text = o.optString("icon_msg");
				item.url = o.optString("icon_url");
				JSONArray actions = o.optJSONArray("action_type_list");
				item.actionTypes = new int[actions.length()];
				for (int j = 0; j < actions.length(); j++) {
					item.actionTypes[j] = actions.optInt(j);
				}
				parsed[i] = item;
			}
			items = parsed;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
