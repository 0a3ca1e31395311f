/*
 * Builds cloud input requests through the native input core and keeps the parsed responses as one
 * shared singleton. needConnectServer resets the shared requestData, attaches pending logs and
 * asks the core for request bytes. Pending logs are dropped only once a request was actually
 * produced. processInput feeds response bytes to the core, then pulls suggestions, card info,
 * search output or reply services, depending on the checker's request type. Every core call is
 * made while holding the lock on InputCoreManager.inputCore.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.ImeSettings;
import com.baidu.CloudCacheManager;
import com.baidu.ConversionEngine;
import com.baidu.AssociateMatcher;
import com.baidu.DisplayCountStore;
import com.baidu.InputCoreManager;
import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.SugAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 云输入数据管理类。
 */
public class CloudDataManager {

	public final static String TAG = "ime_cloud";

	/**
	 * Volatile is what lets double-checked locking publish a fully constructed instance to other
	 * threads.
	 */
	private static volatile CloudDataManager instance;
	public static String lastSubmitWords;
	public static final short USAGE_TYPE_SELECT = 1;// 用户选择
	public static final short USAGE_TYPE_CLICK_INPUT_CODE = 2;
	public static final short USAGE_TYPE_SUBMIT_WORD = 3;// 上屏的词
	public static final short USAGE_TYPE_OTHER = 4;// 其他
	public static final short LOG_TYPE_CLOUD_USAGE = 1;

	/**
	 * One request buffer, reused by every needConnectServer call; getCloudRequsetData,
	 * getCloudDelay and allowCloudAnim read what the last call left in it.
	 */
	private CloudRequestData requestData = new CloudRequestData();

	/**
	 * Three slots indexed by the setCloudLog type (0 to 2); replaced with an empty array once a
	 * request has carried them.
	 */
	private CloudLog[] logs = new CloudLog[3];
	private ConversionEngine checker;
	private ArrayList<CloudOutputService> resultList;
	private CloudOutputService[] aiReplyServices;
	private CardInfo cardInfo;
	private CloudOutputSearch searchOutput;
	private DisplayCountStore usageStats;
	private AssociateMatcher associateCache;
	private int cloudMode;
	/**
	 * Framed usage log built by setCloudUsageLog; null means nothing is pending.
	 */
	private byte[] cloudUsageLog;

	public static CloudDataManager getInstance() {
		if (instance == null) {
			synchronized (CloudDataManager.class) {
				if (instance == null) {
					instance = new CloudDataManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Fields start null here, so both checks always create the helpers.
	 */
	private CloudDataManager() {
		if (associateCache == null) {
			associateCache = new AssociateMatcher();
		}
		if (usageStats == null) {
			usageStats = new DisplayCountStore();
		}
	}

	/**
	 * Returns true only when the core filled reqContent; setting and cloudInfo must be non-null.
	 */
	public final boolean isCoreInterfaceSatisfy(CloudRequestData requestData, CloudSetting setting, CloudInfo cloudInfo) {
		if (requestData == null) {
			return false;
		}
		// Resetting first keeps reqContent from a previous call from making this call return true.
		requestData.reset();
		if (setting.getCloudMode() == 2) {
			CloudLog[] nonNullLogs = getNonNullLogs();
			synchronized (InputCoreManager.inputCore) {
				InputCoreManager.inputCore.PlCloudGetReqData(requestData, setting, cloudInfo, nonNullLogs);
			}
			// Logs are discarded only after they went into a request; otherwise they stay for the
			// next attempt.
			if (requestData.reqContent != null) {
				logs = new CloudLog[3];
			}
		} else {
			synchronized (InputCoreManager.inputCore) {
				if (setting.getCloudMode() == 1) {
					// In mode 1 the pending usage log rides along with the request info.
					cloudInfo.setLog(getInstance().getLogCloudUsage());
				}
				InputCoreManager.inputCore.PlCloudGetReqData(requestData, setting, cloudInfo, null);
				if (requestData.reqContent != null) {
					// The usage log is cleared only after a request consumed it, under the same
					// lock.
					CloudDataManager.getInstance().setCloudUsageLog(null, (short) 0);
				}
			}
		}
		// Earlier results are cleared so they cannot be shown against the new request.
		clearItems();
		return requestData.reqContent == null ? false : true;
	}

	public final boolean needConnectServer(CloudSetting cloudSetting, CloudInfo cloudInfo) {
		boolean need = isCoreInterfaceSatisfy(requestData, cloudSetting, cloudInfo);
		return need;
	}

	/**
	 * Compacts the slots, e.g. {a, null, c} gives {a, c}; all-null slots give an empty array.
	 */
	private CloudLog[] getNonNullLogs() {
		if (logs != null) {
			List<CloudLog> nonNullLogs = new ArrayList<CloudLog>();
			for (int i = 0; i < logs.length; i++) {
				if (logs[i] != null) {
					nonNullLogs.add(logs[i]);
				}
			}
			return nonNullLogs.toArray(new CloudLog[nonNullLogs.size()]);
		}
		return null;
	}

	public final byte[] getCloudRequsetData() {
		return requestData.reqContent;
	}

	public void set_white_ver(int ver) {
		// The version is stored only when cloudMode is 1; other modes ignore the call.
		if (1 == cloudMode) {
			InputCoreManager.imeService.imeController.cloudController.getCardState().minVersion = ver;
		}
	}

	public void setCloudMode(int mode) {
		this.cloudMode = mode;
	}

	public void set_check_id(int id) {
		if (checker != null) {
			checker.setCurrentSeq(id);
		}
	}

	/**
	 * Null input returns true and leaves all state untouched; the checker is kept for set_check_id
	 * and for the sequence test in getResult.
	 */
	public boolean processInput(byte[] input, ConversionEngine checker) {
		if (input == null) {
			return true;
		}
		this.checker = checker;
		// imecore
		synchronized (InputCoreManager.inputCore) {
			InputCoreManager.inputCore.PlCloudInputBuf(input, input.length, 0, this);
		}
		CloudOutputService[] results = null;
		SugAction sugAction = null;
		int checker_type = checker.getRequestType();
		if (checker_type == 2) {
			synchronized (InputCoreManager.inputCore) {
				results = InputCoreManager.inputCore.PlCloudOutput();
				sugAction = (SugAction) InputCoreManager.inputCore.PlSugOutput(6);
			}
		} else if (checker.getRequestType() == 3) {
			CardInfo card_info = null;
			synchronized (InputCoreManager.inputCore) {
				card_info = (CardInfo) InputCoreManager.inputCore.PlSugOutput(7);
			}

			if (card_info != null) {
				CloudOutputService[] urls;
				synchronized (InputCoreManager.inputCore) {
					urls = InputCoreManager.inputCore.PlCloudOutput();
				}
				// Only the first output's contentUrl becomes the card's download URL.
				if ((urls != null) && (urls.length > 0)) {
					CloudOutputService tempUrl = urls[0];
					if (tempUrl != null) {
						card_info.downloadUrl = tempUrl.contentUrl;
					}
				}
			}
			this.cardInfo = card_info;
		} else if (checker.getRequestType() == 4) {

			CloudOutputSearch[] searchs = null;
			synchronized (InputCoreManager.inputCore) {
				searchs = InputCoreManager.inputCore.PlCloudSearch();
			}

			if ((searchs != null) && (searchs.length > 0)) {
				this.searchOutput = searchs[0];
			} else {
				this.searchOutput = null;
			}
		} else if (checker.getRequestType() == 5) {
			CloudOutputService[] replies;
			synchronized (InputCoreManager.inputCore) {
				replies = InputCoreManager.inputCore.PlCloudOutput();
			}
			if ((replies != null) && (replies.length > 0)) {
				aiReplyServices = replies;
			} else {
				aiReplyServices = null;
			}
		} else {
			synchronized (InputCoreManager.inputCore) {
				results = InputCoreManager.inputCore.PlCloudOutput();
			}
			// Returning here, before clearItems, leaves the previous results in place.
			if (checker.isStale()) {
				return false;
			}
		}
		// Types 3 to 5 leave results null, so after clearing they always return true.
		clearItems();
		if (results != null) {
			CloudCacheManager manager = new CloudCacheManager();
			// Only type 2 and the default branch reach here; sugAction is non-null only for type
			// 2.
			return manager.prepareServices(results, checker, sugAction, usageStats);
		}
		return true;
	}

	/**
	 * Associate outputs go to the cache; the rest append to a lazily created list, duplicates
	 * included.
	 */
	public synchronized void setResult(CloudOutputService service) {
		if (service.isInAssociate) {
			associateCache.addOutput(service);
		} else {
			if (resultList == null) {
				resultList = new ArrayList<CloudOutputService>();
			}
			resultList.add(service);
		}
	}

	public synchronized void clearItems() {
		resultList = null;
		associateCache.clear();
	}

	public synchronized void clearAIReplyItems() {
		aiReplyServices = null;
	}

	/**
	 * An associate match wins; it returns null when the checker's sequence differs from
	 * ConversionEngine.getSeq(). If a match exists, processInput must already have set checker.
	 */
	public synchronized CloudOutputService getResult() {
		if (associateCache.isMatched()) {
			if (checker.getCurrentSeq() != ConversionEngine.getSeq()) {
				return null;
			}
			return associateCache.getOutput();
		}
		return getResult(0);
	}

	public synchronized CloudOutputService getResult(int index) {
		if (resultList != null && resultList.size() > index) {
			return resultList.get(index);
		}
		return null;
	}

	/**
	 * Never null; with no results it returns an empty array.
	 */
	public synchronized CloudOutputService[] getSugResults() {
		if (resultList != null) {
			return resultList.toArray(new CloudOutputService[resultList.size()]);
		}
		return new CloudOutputService[0];
	}

	public CardInfo getCardData() {
		return this.cardInfo;
	}

	public CloudOutputSearch getSearchData() {
		return this.searchOutput;
	}

	public CloudOutputService[] getAIReplyData() {
		return this.aiReplyServices;
	}

	public synchronized boolean matchAssociateCoreString(String string) {
		return associateCache.matchAssociateCoreString(string);
	}

	/**
	 * An out-of-range type is ignored; type 0 records no word, and each call replaces its slot.
	 */
	public void setCloudLog(int type, String log, SugAction action) {
		if (logs == null || type >= logs.length || type < 0)
			return;
		CloudLog item = new CloudLog();
		item.packageId = CloudInfo.getSugPackageInfo();
		item.editorId = CloudInfo.getEditorId();
		String imeCode = InputCoreManager.imeService.imeController.getComposingBuffer().getRawInput();
		// The raw input is appended only when all three conditions hold.
		if (imeCode != null && InputCoreManager.imeService.imeState.typeGroup == 32 && ImeSettings.appendInputCode) {
			item.requestCode = CloudLog.getEditorString() + imeCode;
		} else {
			item.requestCode = CloudLog.getEditorString();
		}
		switch (type) {
		case 0:
			item.sugLogType = 2;
			break;
		case 1:
			item.sugLogType = 3;
			fillLog(item, log, action);
			break;
		case 2:
			item.sugLogType = 4;
			fillLog(item, log, action);
			break;
		default:
			break;
		}
		logs[type] = item;

	}

	private void fillLog(CloudLog item, String log, SugAction action) {
		item.word = log;
		if (action != null) {
			// The values come from SugAction's static fields; action only decides whether they are
			// copied.
			item.type = SugAction.type;
			item.sourceId = SugAction.sourceId;
		}
	}

	public void addDisplayCount(int imeType) {
		usageStats.addDisplayCount(imeType);
	}

	public void save() {
		usageStats.save();
	}

	public int getCloudDelay() {
		return requestData.delayTime;
	}

	public boolean allowCloudAnim() {
		return requestData.needArrow;
	}

	public String test() {
		return usageStats.getStatsText();
	}

	/**
	 * Copies into the existing buffer rather than replacing it.
	 */
	public void setReqData(CloudRequestData reqData) {
		if (requestData != null) {
			requestData.copy(reqData);
		}
	}

	/**
	 * Frame: byte 0 is LOG_TYPE_CLOUD_USAGE, byte 1 is 0, bytes 2 and 3 hold the payload length
	 * low byte first, then the payload. For type 3 and "ab", the payload "3ab" gives
	 * [1,0,3,0,'3','a','b']. A null value clears the log.
	 */
	public void setCloudUsageLog(String value, short type) {
		if (value == null) {
			cloudUsageLog = null;
			return;
		}
		String mergeString = type + value;
		// getBytes() uses the platform default charset.
		byte[] buf = mergeString.getBytes();
		short size = (short) buf.length;
		byte[] log = new byte[size + 4];
		int i = 0;
		log[i++] = LOG_TYPE_CLOUD_USAGE;
		log[i++] = 0;
		log[i++] = (byte) (size & 0xff);
		log[i++] = (byte) ((size >> 8) & 0xff);
		System.arraycopy(buf, 0, log, i, size);
		cloudUsageLog = log;
	}

	public byte[] getLogCloudUsage() {
		return cloudUsageLog;
	}

}
