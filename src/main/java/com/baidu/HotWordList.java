/*
 * Holds a paged list of hot words parsed from a JSON response, with FreshWord and FreshWordAd
 * entries mixed in one words list in response order. parseHotList with offset 0 replaces the list
 * and remembers the raw text. A nonzero offset appends another page and uses wordCount to place
 * its ads after the earlier pages. loadFromFile reads a cached response and parses it as a first
 * page. Readers of words must check each element's type.
 */
package com.baidu;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotWordList {

	public String lastResponse;

	public String topBaiduUrl;
	public String searchWord;

	public ArrayList<Object> words = new ArrayList<Object>();
	/**
	 * Counts the raw hotlist entries taken in since the last first-page load, ads included, and
	 * gives the base position for ads on later pages.
	 */
	private int wordCount = 0;

	public HotWordList() {
	}

	public static class FreshWord {
		private int id;
		private int version;
		private int type;
		private String sourceContent;
		private String word;
		private String wordDesc;
		private String link;
		private String pic;
		private String from;
		private boolean isNew;
		private String actionType;
		private String tabAddress;

		public static FreshWord fromJson(JSONObject json) throws JSONException {
			FreshWord word = new FreshWord();
			word.id = json.optInt("id");
			word.version = json.optInt("version");
			word.type = json.optInt("type");
			word.sourceContent = json.optString("source_content");
			word.word = json.optString("word");
			word.wordDesc = json.optString("word_desc");
			word.link = json.optString("link");
			word.pic = json.optString("pic");
			word.from = json.optString("from");
			// Only an isnew value of exactly 1 marks the word as new. Missing ints read as 0 and
			// missing strings as empty.
			word.isNew = json.optInt("isnew") == 1;
			word.actionType = json.optString("action_type");
			word.tabAddress = json.optString("tab_address");

			return word;
		}

		public int getId() {
			return id;
		}

		public String getWord() {
			return word;
		}

		public String getWordDesc() {
			return wordDesc;
		}

		public String getLink() {
			return link;
		}

		public String getPic() {
			return pic;
		}

		public String getFrom() {
			return from;
		}

		public boolean isNew() {
			return isNew;
		}

		public String getActionType() {
			return actionType;
		}

		public String getTabAddress() {
			return tabAddress;
		}

		@Override
		public String toString() {
			return "FreshWord [id=" + id + ", version=" + version + ", type=" + type + ", source_content=" + sourceContent
					+ ", word=" + word + ", word_desc=" + wordDesc + ", link=" + link + ", pic=" + pic + ", from" + from + ", isNew="
					+ isNew + ", action_type=" + actionType + ", tab_address=" + tabAddress + "]";
		}
	}

	public static class FreshWordAd {
		private AdInfo adInfo;
		private int index;

		public FreshWordAd() {

		}

		public static FreshWordAd fromJson(JSONObject json) {
			AdInfo info = AdManager.getInstance().parse(json);
			if (info == null)
				return null;

			FreshWordAd ad = new FreshWordAd();
			ad.adInfo = info;

			return ad;
		}

		public AdInfo getAdInfo() {
			return adInfo;
		}

		@Override
		public String toString() {
			return "FreshWordAd [adInfo=" + adInfo + "]";
		}
	}

	/**
	 * Ads are skipped, so the result is the version of the first FreshWord, or 0 when there is
	 * none.
	 */
	public int getVersion() {
		int size = words.size();
		for (int i = 0; i < size; i++) {
			Object word = words.get(i);
			if (word instanceof FreshWord) {
				return ((FreshWord) word).version;
			}
		}

		return 0;
	}

	public final int parseHotList(String json, int offset, int count) {
		int size = -1;

		try {
			// A first page identical to the stored response returns -2 and leaves the list
			// unchanged.
			if (offset == 0 && lastResponse != null && lastResponse.equals(json))
				return -2;

			JSONObject jsonObject = new JSONObject(json);
			topBaiduUrl = jsonObject.optString("top_baidu_url");
			searchWord = jsonObject.optString("search_word");

			JSONArray jsonArray = jsonObject.optJSONArray("hotlist");
			if (jsonArray == null)
				return -1;

			int i;

			size = jsonArray.length();
			ArrayList<FreshWord> tempWords = new ArrayList<FreshWord>();
			ArrayList<FreshWordAd> tempAds = new ArrayList<FreshWordAd>();

			for (i = 0; i < size; ++i) {
				JSONObject savedItem = jsonArray.getJSONObject(i);
				String itemType = savedItem.optString("pub_item_type");

				if ("ad".equals(itemType)) {
					FreshWordAd ad = FreshWordAd.fromJson(savedItem);
					if (ad != null) {
						// The position counts every earlier entry of this page, ads included, plus
						// all entries from earlier pages when offset is nonzero.
						ad.index = (offset == 0 ? 0 : wordCount) + i;
						tempAds.add(ad);
					}
				} else {
					FreshWord word = FreshWord.fromJson(savedItem);
					tempWords.add(word);
				}
			}

			// The list is cleared only after the whole page has parsed, so a malformed first page
			// returns -1 from the catch and leaves the old list intact.
			if (offset == 0) {
				words.clear();
				wordCount = 0;
				lastResponse = json;
			}

			words.addAll(tempWords);
			int adSize = tempAds.size();
			FreshWordAd ad;
			// Ads are inserted in rising index order after all the words, which restores the
			// response order. For hotlist [w, w, ad, w], words becomes [w0, w1, w2], and inserting
			// the ad at index 2 gives [w0, w1, ad, w2].
			for (i = 0; i < adSize; ++i) {
				ad = tempAds.get(i);

				if (ad.index <= words.size()) {
					words.add(ad.index, ad);
				} else {
					words.add(ad);
				}
			}

			wordCount += size;
		} catch (Exception e) {
			return -1;
		}

		// A page shorter than count returns -3 even though its entries were added. Otherwise the
		// page's entry count is returned.
		if (size < count)
			return -3;
		else
			return size;
	}

	public final int loadFromFile(File file) {
		int result;
		String input = readFile(file);

		if (input == null) {
			result = -1;
		} else {
			result = parseHotList(input, 0, 0);
		}

		return result;
	}

	/**
	 * Reads the whole file in 512-character chunks using the platform default charset. It returns
	 * null on any read error, including a missing file, and ignores a failure while closing.
	 */
	private static String readFile(File f) {
		FileReader r = null;
		String temp = null;

		try {
			r = new FileReader(f);
			StringBuffer result = new StringBuffer();
			char[] buffer = new char[512];
			int length = 0;

			while ((length = r.read(buffer)) != -1) {
				result.append(buffer, 0, length);
			}

			temp = result.toString();
		} catch (IOException e) {
			temp = null;
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (Exception e) {
			}
		}

		return temp;
	}
}
