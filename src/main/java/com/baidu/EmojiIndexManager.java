/*
 * Lazily built singleton that loads an emoji string table from a data source chosen by the stored
 * package version and converts between characters, 1-based indexes and the table's other columns.
 * The table is read as blocks of mSize entries: block 0 holds the characters the index map is
 * built from, block 1 the values placed in CoreString.value, and getEmojiValue reaches later
 * blocks by type. It also keeps a recent-use list in the private file emoji_recent, maps key types
 * to a keyboard mode, and in mode 8 commits emoji through the clipboard. reload and loadData must
 * finish before lookups, since a null table or map makes them return null or -1.
 */
package com.baidu;

import android.support.v4.util.ArrayMap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.inputmethod.InputConnection;

import com.baidu.input.emojis.data.emoji.Emoji;
import com.baidu.input.pub.CoreString;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmojiIndexManager {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile EmojiIndexManager instance;
	private EmojiDataSource dataSource;
	private String[] emojiTable;
	protected int mSize;
	protected byte keyboardMode = (byte) 1;
	protected Context mContext;
	private ArrayMap<String, Integer> emojiIndexMap;
	public static int RECENT_LIMIT_A = 471;
	public static int RECENT_LIMIT_B = 1281;

	public static EmojiIndexManager getInstance() {
		if (instance == null) {
			synchronized (EmojiIndexManager.class) {
				if (instance == null) {
					instance = new EmojiIndexManager(InputCoreManager.getApplication());
				}
			}
		}
		return instance;
	}

	private EmojiIndexManager(Context context) {
		mContext = context;
		keyboardMode = (byte) 1;
		// The constructor loads data at once, so the table and renderer are ready after the first
		// getInstance.
		reload();
	}

	public void reload() {
		// Below API 19, core flag 2825 is cleared whenever it is set.
		if (Build.VERSION.SDK_INT < 19 && InputCoreManager.coreSettings != null) {
			if (InputCoreManager.coreSettings.getFlag(2825))
				InputCoreManager.coreSettings.setFlag(2825, false);
		}
		// 加载数据
		loadData();
		// 重置渲染器
		BitmapRenderer.getInstance().reset(mSize);
	}

	public void loadData() {
		// 数据源构造
		dataSource = createDataSource();
		// After a read failure resetData runs a nested loadData, and this call then recomputes
		// size and map again from whatever table that left.
		try {
			// 读取表情名称列表
			emojiTable = dataSource.readEmojiList();
		} catch (IOException e) {
			// 读取数据源失败处理（刷新文件）
			resetData();
		}
		// 统计表情数目
		mSize = computeSize();
		// 建立表情索引Map
		emojiIndexMap = buildIndexMap();
		// 设置渲染器数据源
		BitmapRenderer.getInstance().setDataSource(dataSource);
	}

	public void resetData() {
		// 删除本地表情包目录
		BaseFileUtils.delete(EmojiPkgDownloader.currentEmojiDir());
		// 重置表情版本号
		PrefsHolder.prefs
				.putString(EmojiPrefKeys.localEmojiVersionKey, Emoji.EMOJI_300.getVersionName()).apply();
		// 重新加载
		loadData();
	}

	/**
	 * Keys are the first mSize entries mapped to 0-based positions; a repeated string keeps its
	 * last position.
	 */
	private ArrayMap<String, Integer> buildIndexMap() {
		if (emojiTable == null) {
			return null;
		}
		ArrayMap<String, Integer> indexMap = new ArrayMap<String, Integer>();
		for (int i = 0; i < mSize; i++) {
			indexMap.put(emojiTable[i], i);
		}
		return indexMap;
	}

	public final void setKeyType(int keyType) {
		// Unlisted key types fall back to mode 1; mode 8 drives clipboard commits and space-joined
		// emoji commits.
		switch (keyType) {
		case 2:
		case 31:
		case 32:
			keyboardMode = (byte) 0;
			break;
		case 3:
		case 33:
			keyboardMode = (byte) 3;
			break;
		case 4:
		case 34:
			keyboardMode = (byte) 2;
			break;
		case 5:
			keyboardMode = (byte) 8;
			break;
		case 6:
			keyboardMode = (byte) 6;
			break;
		case 7:
			keyboardMode = (byte) 7;
			break;
		case 78:
		case 79:
			keyboardMode = (byte) 4;
			break;
		case 80:
			keyboardMode = (byte) 5;
			break;
		default:
			keyboardMode = (byte) 1;
			break;
		}
	}

	public ArrayList<ArrayList<Integer>> loadRecentList() {
		ArrayList<ArrayList<Integer>> list = new ArrayList<ArrayList<Integer>>();
		byte[] data = null;
		try {
			data = dataSource.readGroupBytes();
		} catch (IOException e) {
			data = null;
			// 读取emoji分组信息失败，读取数据源遇到错误，是文件损坏还是找不到，都需要重新加载数据源
			resetData();
			return list;
		}
		if (data == null) {
			// 读取emoji分组信息失败，重新加载数据源
			if (dataSource instanceof EmojiDataSource)
				resetData();
			return list;
		}
		String str = new String(data);
		String[] listArray = str.split("\r\n");
		for (int i = 0; i < listArray.length; i++) {
			ArrayList<Integer> subList = new ArrayList<Integer>();
			String[] subListArray = null;
			// 分析结果为第一项最近使用的emoji列表缓存，从recent文件获取
			if (i == 0) {
				// 从最近使用表获取最近使用列表数据
				byte[] recentData = FileStore.readBytes(PathManager.getInstance()
						.getPrivateFilesPath("emoji_recent"), false);
				// 解析最近使用表
				if (recentData != null) {
					String recentList = new String(recentData);
					subListArray = recentList.split(",");
				}
				// 检验最近使用表中是否存在有效数据，如果不存在有效的最近使用项，使用分组信息，重写最近使用表
				if (recentData == null || !hasValidRecent(subListArray)) {
					subListArray = listArray[i].split(",");
					FileStore.writeBytes(PathManager.getInstance().getPrivateFilesPath(
							"emoji_recent"), listArray[i].getBytes());
				}
			} else {
				subListArray = listArray[i].split(",");
			}
			for (int j = 0; j < subListArray.length; j++) {
				//去除最近使用分组中的无效数据
				try {
					// Parse failures are swallowed, so non-numeric entries are silently skipped.
					if (subListArray[j] == null || subListArray[j].equals("") || ! isValidEntry(i, Integer.valueOf(subListArray[j]))){
						continue;
					}
					subList.add(Integer.valueOf(subListArray[j]));
				} catch (Exception e) {
				}
			}
			list.add(subList);
		}
		return list;
	}

	/**
	 * An unparsable entry becomes -1, which never counts; true needs at least one entry with an
	 * image.
	 */
	private boolean hasValidRecent(String[] recent) {
		int sum = 0;
		for (String entry : recent) {
			int index = -1;
			try {
				index = Integer.valueOf(entry);
			} catch (Exception e) {
			}
			if (hasResource(index))
				sum++;
		}
		return sum == 0 ? false : true;
	}

	private boolean isValidEntry(int group, int index) {
		//除最近使用表以外的表情条目下标都是>=0的数字
		if (group > 0 && index >= 0)
			return true;
		//最近使用表中的条目，需有对应的表情图片
		if (group == 0 && hasResource(index))
			return true;
		return false;
	}

	/**
	 * Opens and closes the image stream only to test that the index has a resource.
	 */
	private boolean hasResource(int index) {
		if (index < 0)
			return false;
		if (dataSource == null) {
			dataSource = createDataSource();
		}
		InputStream in = dataSource.openPngStream(index);
		if (in == null)
			return false;
		StreamUtils.close(in);
		return true;
	}

	/**
	 * Moves index to the front and keeps at most 46 entries (positions 0 to 45), then writes them
	 * comma-joined; e.g. [5,9,7] with 9 gives [9,5,7] and "9,5,7". The caller's list is changed in
	 * place and must contain group 0; a negative index is ignored.
	 */
	public void addRecent(ArrayList<ArrayList<Integer>> list, int index) {
		if (index < 0) {
			return;
		} else {
			if (list.get(0).contains(index)) {
				list.get(0).remove(Integer.valueOf(index));
			}
			StringBuilder sb = new StringBuilder();
			list.get(0).add(0, Integer.valueOf(index));
			for (int j = 0; j < list.get(0).size(); j++) {
				if (j > 45) {
					list.get(0).remove(j);
					j--;
					continue;
				}
				sb.append(list.get(0).get(j));
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			FileStore.writeBytes(PathManager.getInstance().getPrivateFilesPath(
					"emoji_recent"), sb.toString().getBytes());
		}
	}

	/**
	 * 获取模式
	 */
	public final byte getMode() {
		return keyboardMode;
	}

	/**
	 * 填充表情和表情选择按钮
	 */
	public final void fillEmojiStrings(CoreString[] draw, int start) {
		// Each slot gets the block-1 value at start+i with 0-based index start+i; with mSize 100,
		// start 98 and four slots, two are filled and two set to null.
		if (emojiTable == null || start >= emojiTable.length)
			return;
		int tLength = draw.length;
		int eLength = mSize - start;
		for (int i = 0; i < tLength; i++) {
			if (i < eLength) {
				draw[i] = new CoreString();
				draw[i].value = emojiTable[mSize + start + i];
				draw[i].index = start + i;
				draw[i].setFlag((short) 4);
			} else {
				draw[i] = null;
			}
		}
	}

	/**
	 * 获取emoji列表的长度
	 */
	public int computeSize() {
		if (emojiTable == null) {
			return 0;
		}
		// The row count is one third of the table length, using integer division.
		return emojiTable.length / 3;

	}

	/**
	 * 获取第一个字符
	 */
	public final char firstChar(String string) {
		return string.charAt(0);
	}

	/**
	 * 判断字符串是否为单个字符
	 */
	public final boolean isSingleChar(String string) {
		return string != null && string.length() == 1;
	}

	/**
	 * 获取表情
	 * 
	 */
	public final String getEmojiValue(int index, byte type) {
		// index is 1-based; with mSize 100 and index 5, type 3 reads entry 104, type 1 entry 204,
		// type 2 entry 304, and type 1 in mode 8 below API 19 entry 305. Any result outside the
		// table gives null.
		if (index - 1 <= -1 || index - 1 >= mSize) {
			return null;
		}
		switch (type) {
		case 1:
			if (Build.VERSION.SDK_INT < 19 && keyboardMode == 8) {
				index = index - 1 + 3 * mSize + 1;
			} else {
				index = index - 1 + 2 * mSize;
			}
			break;
		case 2:
			index = index - 1 + 3 * mSize;
			break;
		case 3:
			index = index - 1 + mSize;
			break;
		default:
			index = index - 1;
			break;
		}
		if (emojiTable == null || index <= -1 || index >= emojiTable.length) {
			return null;
		}
		return emojiTable[index];
	}

	/**
	 * 查找以"/"开头的表情表示符，返回其下标+1，否则返回-1
	 */
	public final int indexOfPath(String text) {
		// Searches block 1 for an exact match and returns its 1-based position.
		if (text == null || text.equals("/") || !text.startsWith("/"))
			return -1;
		int i = 0;
		while (i < mSize) {
			if (emojiTable[mSize + i].equals(text))
				return i + 1;
			i++;
		}
		return -1;
	}

	/* 判断字符串是否是表情 */
	public final boolean resolveString(CoreString c, boolean is) {
		if (c != null && c.isAvailable()) {
			// is forces the lookup; otherwise the string must carry one of the two emoji flags.
			if (is || c.isCsEmoji() || c.isCsEmojiLX()) {
				int n = getIndex(c.value);
				if (n >= 0) {
					c.index = n;
					c.value = emojiTable[n - 1 + mSize];
					c.setFlag((short) 4);
					return true;
				}
			}
		}
		return false;
	}

	public final CoreString makeCoreString(String paramString, boolean is) {
		if (paramString != null) {
			int n = getIndex(paramString);
			if (n > -1) {
				CoreString c = new CoreString();
				c.index = n;
				c.value = emojiTable[n - 1 + mSize];
				c.setFlag((short) 4);
				return c;
			}
		}
		return null;
	}

	public int getIndex(String emoji) {
		// Only single-character strings are looked up; the map's 0-based position is returned plus
		// one.
		if (emojiIndexMap == null || emoji == null || emoji.length() != 1)
			return -1;
		// 从索引表里找出emoji的index
		Integer i = emojiIndexMap.get(emoji);
		if (i != null) {
			return i.intValue() + 1;
		}
		// 找不到的情况下
		return -1;
	}

	/** True in key mode 8, the one mode commitViaClipboard acts on. */
	public final boolean isClipboardMode() {
		return keyboardMode == 8;
	}

	/**
	 * 通过剪贴板上屏表情
	 */
	public final void commitViaClipboard(String str, InputConnection ic) {
		if (keyboardMode != 8 || str == null
				|| str.length() <= 0 || ic == null)
			return;
		try {
			ClipboardManager cm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence ocs = cm.getText();
			// With an empty or single-space clipboard the text is committed and pasted in one
			// batch at once; otherwise the clipboard is set to a space and the same steps run 200
			// ms later. Any exception is swallowed.
			if (ocs == null || ocs.equals(" ")) {
				cm.setText(" ");
				ic.beginBatchEdit();
				ic.commitText(str, 1);
				ic.performContextMenuAction(android.R.id.paste);
				ic.endBatchEdit();
			} else {
				cm.setText(" ");
				new Handler().postDelayed(new PasteTask(str, ic), 200);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Carries the text and connection to the delayed paste, doing nothing if either is null.
	 */
	static class PasteTask implements Runnable {
		private String s;
		private InputConnection ic;

		PasteTask(String str, InputConnection ic) {
			this.s = str;
			this.ic = ic;
		}

		@Override
		public void run() {
			if (ic == null || s == null)
				return;
			ic.beginBatchEdit();
			ic.commitText(s, 1);
			ic.performContextMenuAction(android.R.id.paste);
			ic.endBatchEdit();
		}

	}

	private EmojiDataSource createDataSource(){
		// A stored version below EMOJI_600's code yields NewEmojiDataSource; otherwise the plain
		// EmojiDataSource.
		if (useNewDataSource()) {
			return new NewEmojiDataSource();
		}
		return new EmojiDataSource();
	}
	
	public static boolean useNewDataSource(){
		// An unset version reads as EMOJI_300.
		int currentVersion = EmojiPkgDownloader.parseVersionCode(PrefsHolder.prefs.getString(
				EmojiPrefKeys.localEmojiVersionKey, Emoji.EMOJI_300.getVersionName()));
		int newVersion = EmojiPkgDownloader.parseVersionCode(Emoji.EMOJI_600.getVersionName());
		return currentVersion < newVersion;
	}

}
