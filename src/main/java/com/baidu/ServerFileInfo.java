package com.baidu;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表
 */
public abstract class ServerFileInfo {

	/**
	 * 每个文件版本号
	 */
	public static class FileEntry {
		public String url;// 下载地址
		public String name; // 文件名
		public String path;// 本地路径
		public int time; // 最后修改时间
		public int size; // 文件大小
		public String md5; // 文件校验码

		/**
		 * 判断文件信息是否有效
		 */
		public final boolean isValid() {
			// Every string field must be non-empty and size and time must be positive. A missing
			// mtime or size reads as 0 and fails here.
			if (TextUtils.isEmpty(name)) {
				return false;
			}
			if (TextUtils.isEmpty(path)) {
				return false;
			}
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			if (size <= 0) {
				return false;
			}
			if (time <= 0) {
				return false;
			}
			if (TextUtils.isEmpty(md5)) {
				return false;
			}
			return true;
		}
	}

	public static final class ServerFileType {
		public static final String getAndroidConfPath() {
			return "/android/android.conf";
		}

		public static final String getPubConfPath() {
			return "/pub/pub.conf";
		}

		public static final String getPubPhraseResPath() {
			return "/pub/PUB_PHRASE.RES";
		}
		
		public static String getUsrinfoStatPath(){
			return "/public/core/ini/usrinfo_stat.ini";
		}
		
		public static String getVkwordPath() {
			return "/public/core/txt/vkword.txt";
		}
		
		public static String getLazyCorporaPath(){
			return "/public/lazycorpora.conf";
		}
	}
	
	public interface ChangeListener {
		public void onDataChanged();
	}

	private String fileName;
	protected JSONObject pendingState = null;
	protected JSONObject storedState = null;
	protected ChangeListener listener;

	public ServerFileInfo(String fname) {
		fileName = fname;
	}

	/**
	 * 检测指定配置类型列表是否有变化
	 */
	public final boolean checkChanged(JSONObject json, String name, String path) {
		if (json == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
			return false;
		}
		// Only mtime and md5 are read, since change detection needs no url, size or path.
		JSONObject list = findJsonObject(json, name, path);
		if (list == null) {
			return false;
		}
		FileEntry fe = new FileEntry();
		fe.time = list.optInt("mtime");
		fe.name = name;
		fe.md5 = list.optString("md5");

		// The entry must be recorded into pendingState before isChanged, which compares against
		// it.
		recordEntry(fe);
		if (isChanged(fe.name)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 收集指定配置类型的列表
	 */
	public void collectEntry(JSONObject json, String name, String path,
			ArrayList<FileEntry> list) {
		if (list == null) {
			return;
		}
		FileEntry fe = parseEntry(json, name, path);
		if (fe != null) {
			list.add(fe);
		}
	}

	/**
	 * 分析单一类型的文件列表
	 */
	public final FileEntry parseEntry(JSONObject json, String name,
			String path) {
		JSONObject list = findJsonObject(json, name, path);
		if (list != null) {
			FileEntry fe = new FileEntry();
			fe.url = list.optString("durl");
			fe.time = list.optInt("mtime");
			fe.name = name;
			fe.path = PathManager.getInstance().getPrivateCachePath(name);
			fe.size = list.optInt("size");
			fe.md5 = list.optString("md5");

			recordEntry(fe);
			// The entry is recorded even when invalid or unchanged, so it becomes part of any
			// later saved state.
			if (fe.isValid() && isChanged(fe.name)) {
				return fe;
			}
		}
		return null;
	}

	/**
	 * 查找文件配置列表
	 */
	public JSONObject findJsonObject(JSONObject json, String name,
			String path) {
		if (json == null || name == null || path == null) {
			return null;
		}
		// A leading slash makes names[0] empty, so the walk starts at index 1. For example,
		// "/pub/pub.conf" descends into json["pub"]["pub.conf"].
		String[] names = path.split("/");
		if (null == names || names.length <= 1)
			return null;

		JSONObject current = json;
		for (int i = 1; i < names.length; i++) {
			if (null == names[i])
				return null;
			current = current.optJSONObject(names[i]);
			if (null == current)
				return null;
		}
		return current;
	}

	/**
	 * 记录对应表项目
	 */
	public final void recordEntry(FileEntry fe) {
		if (pendingState == null) {
			pendingState = new JSONObject();
		}
		try {
			JSONObject node = new JSONObject();
			node.put("mtime", fe.time);
			node.put("md5", fe.md5);
			pendingState.put(fe.name, node);
		} catch (JSONException e) {
		}
	}

	/**
	 * 判断指定文件是否发生变化
	 */
	public final boolean isChanged(String name) {
		loadStoredState();
		// With nothing recorded yet, every name counts as changed.
		if (storedState == null || pendingState == null) {
			return true;
		}
		JSONObject oldNode = null;
		JSONObject newNode = null;
		try {
			// A name never stored counts as changed. A stored name with no pending entry counts as
			// unchanged.
			oldNode = storedState.getJSONObject(name);
		} catch (JSONException e) {
			return true;
		}

		try {
			newNode = pendingState.getJSONObject(name);
		} catch (JSONException e) {
			return false;
		}

		// A matching mtime or a matching md5 is enough to count as unchanged. Both must differ to
		// report a change.
		if (oldNode.optInt("mtime") == newNode.optInt("mtime")) {
			return false;
		}

		if (oldNode.optString("md5").equals(newNode.optString("md5"))) {
			return false;
		}

		return true;
	}

	/**
	 * 加载已存储文件列表配置表
	 */
	protected final void loadStoredState() {
		// Loaded once. A missing, unreadable or malformed file leaves an empty object, so every
		// name then counts as new.
		if (storedState == null) {
			String content = readStoredFile();
			if (content != null) {
				try {
					storedState = new JSONObject(content);
				} catch (JSONException e) {
				}
			}
			if (storedState == null) {
				storedState = new JSONObject();
			}
		}
	}

	/**
	 * 读取已存储的配置文件
	 */
	private final String readStoredFile() {
		String path = PathManager.getInstance().getPrivateFilesPath(fileName);
		if (path != null) {
			try {
				File file = new File(path);
				if (file.exists()) {
					FileInputStream stream = new FileInputStream(file);
					byte[] buffer = new byte[stream.available()];
					stream.read(buffer);
					stream.close();
					// Decoded as UTF-8, matching the encoding used by saveStoredState.
					return new String(buffer, "UTF-8");
				} else {
					return null;
				}
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 清除临时的变更信息
	 */
	public final void clearPendingState() {
		pendingState = null;
	}

	/**
	 * 将数据长度、首尾各8字节及当前秒数打包成24字节后加密
	 */
	public final static byte[] buildEncryptedDigest(byte[] data) {
		// Layout: bytes 0 to 3 hold the length little-endian, 4 to 11 the first 8 data bytes, 12
		// to 19 the last 8, and 20 to 23 the epoch seconds little-endian. A length of 300 gives
		// 0x2C, 0x01, 0, 0. Inputs shorter than 8 bytes give null.
		if ((data != null) && (data.length >= 8)) {
			byte[] digest = new byte[24];
			int i = data.length;
			digest[0] = ((byte) i);
			digest[1] = ((byte) (i >> 8));
			digest[2] = ((byte) (i >> 16));
			digest[3] = ((byte) (i >> 24));
			System.arraycopy(data, 0, digest, 4, 8);
			System.arraycopy(data, data.length - 8,
					digest, 12, 8);
			int j = (int) (System.currentTimeMillis() / 1000L);
			digest[20] = ((byte) j);
			digest[21] = ((byte) (j >> 8));
			digest[22] = ((byte) (j >> 16));
			digest[23] = ((byte) (j >> 24));
			return AppContext.cipher.AESB64Encrypt(digest);
		}
		return null;
	}

	/**
	 * 保存文件列表配置表
	 */
	public final void saveStoredState(JSONObject json) {
		if (json == null) {
			return;
		}
		// The in-memory state is replaced before the write. The listener runs only if encoding
		// succeeds.
		storedState = json;
		try {
			String path = PathManager.getInstance().getPrivateFilesPath(
					fileName);
			FileHelper.writeFile(path, json.toString()
					.getBytes("UTF-8"));
			if (listener != null) {
				listener.onDataChanged();
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * 删除文件列表配置表
	 */
	public final void deleteStoredState() {
		File file = new File(
				PathManager.getInstance().getPrivateFilesPath(fileName));
		// Only an existing file is deleted, and only then are the state and listener touched.
		if (file.exists()) {
			file.delete();
			storedState = null;
			if (listener != null) {
				listener.onDataChanged();
			}
		}
	}
}
