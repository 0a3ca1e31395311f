/*
 * Fetches and installs an emoji keyword cell: posts the saved id and version_code to CloudApi,
 * takes the first entry of the reply's data array, downloads its file to the emoji_invert path,
 * installs it into the input core and records the result in emoji_invert_id. Outcomes go to core
 * setting 2687 as callbackArg1 on success or errorArg on failure. When installing the download
 * fails, the preset file at position 5 of INSTALLFILES is extracted and installed instead.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiInvertInstaller {
	/**
	 * A missing response or a parse error writes errorArg, while an empty data array returns
	 * without writing any status.
	 */
	private static void handleResponse(String[] response,long callbackArg1,long errorArg) {
		if (response == null || response.length == 0) {
			InputCoreManager.coreSettings.putLong((short) 2687, errorArg);
			return;
		}
		try {
			JSONObject json = new JSONObject(response[0]);
			JSONArray data = json.optJSONArray("data");
			if (data == null || data.length() <= 0)
				return;
			JSONObject dic = data.optJSONObject(0);
			downloadFile(dic.optString("file"), dic.optInt("id"),
					dic.optInt("net_level"),callbackArg1,errorArg,dic.optInt("version_code"));
		} catch (Exception e) {
			InputCoreManager.coreSettings.putLong((short) 2687, errorArg);
		}
	}

	/**
	 * With saved state "7;12;3" the body is {"cks":[{"id":12,"version_code":3}]}; with no state it
	 * sends id -1 and version 0, and a JSON error sends an empty cks list.
	 */
	private static byte[] buildRequestBody() {
		String jdata = "{\"cks\":[]}";
		try {
			JSONObject json = new JSONObject();
			int[] ids = loadState();
			json.accumulate("id", ids[1]);
			json.accumulate("version_code", ids[2]);
			JSONArray array = new JSONArray();
			array.put(json);
			json = new JSONObject();
			json.accumulate("cks", array);
			jdata = json.toString();
		} catch (JSONException e) {
		}
		return jdata.getBytes();
	}

	public static void fetchAndInstall(final long callbackArg1,final long errorArg) {
		// The request runs on the shared pool executor; a network failure is reported through
		// handleResponse as an error.
		CloudApi.postBytes(buildRequestBody()).subscribeOn(ThreadPools.getPoolExecutor())
				.enqueue(new Callback() {

					@Override
					public void onSuccess(Object result) {
						readBody((ResponseBody) result);
					}

					@Override
					public void onFailure(int target, String errorMsg) {
						handleResponse(null,callbackArg1,errorArg);
					}

					public void readBody(ResponseBody rspBody) {
						String rspJson = null;
						try {
							rspJson = new String(rspBody.bytes(), "UTF-8");
						} catch (IOException e) {
						}
						handleResponse(new String[] { rspJson },callbackArg1,errorArg);
					}
				});
	}

	/**
	 * An empty URL stops here without writing any status; the download is silent and uses the
	 * server's net_level.
	 */
	private static void downloadFile(String file_url, int id,int netLevel,long callbackArg1,long errorArg,int versionCode) {
		if (TextUtils.isEmpty(file_url))
			return;
		InstallStateListener isl = new InstallStateListener();
		isl.id = id;
		isl.callbackArg1 = callbackArg1;
		isl.errorArg = errorArg;
		isl.versionCode=versionCode;
		BatchDownloadRequest.Entry request = new BatchDownloadRequest.Entry(
				file_url, getInvertPath());
		request.showProgress = false;
		DownloadTask task = new DownloadTask(InputCoreManager.getApplication(), request,
				(byte) 2, isl);
		task.setNetLevel(netLevel, -1);
		task.setShowToast(false);
		task.start();
	}

	public static void installCells(int cellId, int versionCode,long callbackArg1,long errorArg) {
		if (InputCoreManager.inputCore == null)
			return;
		// Without an input core nothing is installed and no status is written.
		int onlyId = -1;
		synchronized (InputCoreManager.inputCore) {
			onlyId = InputCoreManager.inputCore.PlKeywordCellInstall(getInvertPath(), null, 0);
		}
		// The downloaded file is deleted whether or not the install succeeded.
		FileStore.delete(getInvertPath());
		// A non-negative id from the core means success and is saved with the entry id and
		// version.
		if (onlyId > -1) {
			saveState(onlyId, cellId,versionCode);
			InputCoreManager.coreSettings.putLong((short) 2687, callbackArg1);
		} else {
			InputCoreManager.coreSettings.putLong((short) 2687, errorArg);
			// 新细胞安装失败，执行预置细胞安装
			if (InputCoreManager.imeService != null) {
				String[] file = null;
				String[] fileArray = InputCoreManager.imeService.getResources().getStringArray(R.array.INSTALLFILES);
				if (fileArray.length > 5) {
					file = new String[] { fileArray[5] };
					FileStore.extractAssets(InputCoreManager.imeService, file);
					
					synchronized (InputCoreManager.inputCore) {
						onlyId = InputCoreManager.inputCore.PlKeywordCellInstall(
							PathManager.getInstance().getPrivateFilesPath(file[0]), null, 0);
					}
					// 记录预置细胞安装状态
					saveState(onlyId, -1,0);
				} else {
					saveState(-1, -1,0);
				}
			} else {
				saveState(-1, -1,0);
			}
		}
	}


	static class InstallStateListener implements DownloadItem.StateListener {
		public int id;
		public long callbackArg1;
		public long errorArg;
		public int versionCode;

		private InstallStateListener() {
		}

		@Override
		public void onStateChange(DownloadItem item, int state) {
			// Only state 3 is acted on; its success starts the install, its failure writes
			// errorArg.
			if (state == 3 && item.isSuccess()) {
				installCells(id,versionCode, callbackArg1,errorArg);
			} else if (state == 3 && !item.isSuccess()){
				InputCoreManager.coreSettings.putLong((short) 2687, errorArg);
			}
		}
	}

	public static String getInvertPath() {
		return PathManager.getInstance().getPrivateFilesPath(
				"emoji_invert");
	}

	public static String getInvertIdPath() {
		return PathManager.getInstance().getPrivateFilesPath(
				"emoji_invert_id");
	}

	// save cell id for emoji invert;id;version
	public static void saveState(int cellId, int id,int versionCode) {
		// Stored as "cell;id;version", the same order loadState reads back.
		String speName = cellId+";"+id+";"+versionCode;
		FileStore.writeBytes(getInvertIdPath(), speName.getBytes());
	}

	// 0:cell id ;1:emoji invert id ; 2:version
	public static int[] loadState() {
		// A missing file or a field count other than three gives the defaults; a bad field keeps
		// the fields parsed before it, so "5;x;2" gives [5,-1,0].
		int[] result = new int[] { -1, -1,0 };
		byte[] data = FileStore.readBytes(getInvertIdPath(), false);
		if (null == data || data.length == 0)
			return result;
		String speName = new String(data);
		String[] contents = speName.split(";");
		if (contents == null || contents.length != 3)
			return result;
		try {
			result[0] = Integer.parseInt(contents[0]);
			result[1] = Integer.parseInt(contents[1]);
			result[2] = Integer.parseInt(contents[2]);
		} catch (Exception e) {
		}
		return result;
	}
}
