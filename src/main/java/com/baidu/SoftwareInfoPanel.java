/*
 * Shows a list of diagnostic values: server-side configuration, dictionary versions and current
 * promotional events. The constructor shows a placeholder row and fills a key-to-description table
 * by reading annotations on the parser's methods. loadData then starts several asynchronous
 * requests, and each of their callbacks posts rows to the main thread through addRow. The
 * configuration request sends a JSON payload built by ServerParser.buildPayload. Its response is
 * decoded by ServerParser.parse into the shared serverValues map, which the request-102 callback
 * turns into rows. A timer removes the placeholder four seconds after the requests start.
 */
package com.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareInfoPanel {
	private Context mContext = null;
	/**
	 * formatTime reuses this formatter and the Date below on every call and mutates the Date each
	 * time, so formatTime calls must not overlap across threads.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Date date = new Date();
	/**
	 * The adapter reads this same list object. Rows are added and the placeholder is removed only
	 * inside runnables posted to the main-looper handler, so every change happens on the UI
	 * thread.
	 */
	private final List<Map<String, String>> items = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private BaseAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Insertion order is kept, so rows appear in the order the put methods of ServerParser.parse
	 * store keys. A key that is written twice keeps its first position.
	 */
	private final Map<String, String> serverValues = new LinkedHashMap<String, String>();
	/**
	 * Filled once by loadDescriptions in the constructor and read by the request-102 callback to
	 * give each server key its subtitle.
	 */
	private final Map<String, String> descriptions = new HashMap<String, String>();
	/**
	 * Kept as a field so the timer task can remove this row from items after the delay.
	 */
	private final Map<String, String> placeholderRow = new HashMap<String, String>();
	/**
	 * The parser writes into serverValues, which is the same map the request-102 callback iterates
	 * after a successful parse.
	 */
	private ServerParser parser = new ServerParser(serverValues);
	/**
	 * Static, so it is shared by all panels. It is set true when loadData starts and false when
	 * the timer fires.
	 */
	private static volatile boolean isFetching = false;
	/**
	 * Bound to the main looper so that callbacks from network or timer threads can post list
	 * updates to the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Dispatches on requestId: 102 is the configuration upload and response, 31 is a system
	 * dictionary version, and 92 is the promotional-event list delivered by the request in
	 * loadData.
	 */
	private final UiCallback uiCallback = new UiCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void toUI(int requestId, String[] response) {
			// For 102, response[0] must be "success" and response[1] carries the JSON body. A null
			// response, or any other status, adds no row and shows no toast.
			if (requestId == 102) {
				if (response != null && response[0].equals("success")) {
					String responseStr = response[1];
					// parse clears serverValues first and refills it. It returns false on an empty
					// body, a non-zero status or malformed JSON, and then only the toast is shown.
					if (parser.parse(responseStr)) {
						for (Map.Entry<String, String> e : serverValues.entrySet()) {
							Map<String, String> map = new HashMap<String, String>();
							String key = e.getKey();
							map.put("item1", key + ": " + e.getValue());
							// A key without an annotated description falls back to the fixed
							// placeholder text.
							map.put("item2", descriptions.containsKey(key)
									? descriptions.get(key) : "暂无介绍");
							addRow(map);
						}
					} else {
						ToastUtil.show(mContext, "通知中心解析出错", Toast.LENGTH_SHORT);
					}
				}
			} else if (requestId == 31) {
				// Needs exactly two elements with "T" first; anything else, including null, only
				// shows the toast.
				if (response != null && response.length == 2 && "T".equals(response[0])) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("item1", "ver: " + response[1]);
					map.put("item2", "系统词库版本");
					addRow(map);
				} else {
					ToastUtil.show(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
				}
			} else if (requestId == 92) {
				// response[0] is the raw event JSON that onData converted from bytes. Each event
				// adds a line "id: … name: …" preceded by a newline, so the title starts on a
				// fresh line after "events: ".
				String responseStr = response[0];
				List<OperatingBean> operatingBeans = (List<OperatingBean>) new OperatingParser()
						.parse(responseStr);
				StringBuilder sb = new StringBuilder();
				for (OperatingBean bean : operatingBeans) {
					sb.append('\n');
					sb.append("id: ").append(bean.getId());
					sb.append(" name: ").append(bean.getName());
				}
				Map<String, String> map = new HashMap<String, String>();
				// An empty builder means no events were parsed, so the fixed no-events text is
				// shown instead.
				map.put("item1", "events: " + (sb.length() > 0 ? sb.toString() : "暂无活动"));
				map.put("item2", "运营活动");
				addRow(map);
			}
		}
	};

	/**
	 * The placeholder is added before the adapter is attached, so the first layout shows it.
	 * loadDescriptions runs synchronously here, so descriptions are ready before any request-102
	 * response can arrive.
	 */
	public SoftwareInfoPanel(Context context) {
		mContext = context;
		placeholderRow.put("item1", "数据准备中,请稍候");
		placeholderRow.put("item2", "");
		items.add(placeholderRow);
		listView = new ListView(context);
		adapter = new ItemAdapter(context, items);
		listView.setAdapter(adapter);
		loadDescriptions();
	}

	/**
	 * Starts four independent requests: configuration, bigram dictionary, system dictionary and
	 * events. Rows are appended in whatever order the callbacks finish. Calling it again appends
	 * another set of rows and starts a new timer.
	 */
	public void loadData() {
		isFetching = true;
		requestInfo(true, uiCallback);

		// The gram category version sent here is the same value that buildPayload reports as vtype
		// of the "wdu" entry.
		RequestHelper.queryBiWordCheck(0, CateRequest.gramCateVersion,
				6,
				new RequestCallback() {
					@Override
					public void onSuccess(Object result) {
						handleBiWord((CheckBiWordCkBean) result);
					}

					@Override
					public void onFailure(int err, String msg) {
						ToastUtil.show(mContext, "三维词库解析出错", Toast.LENGTH_SHORT);
					}

					public void handleBiWord(CheckBiWordCkBean biwordBean) {
						// A status of zero or below counts as a failure and only shows the toast.
						if (biwordBean.status > 0) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("item1", "ver: " + biwordBean.ver);
							map.put("item2", "三维词库版本");
							addRow(map);
						} else {
							ToastUtil.show(mContext, "三维词库解析出错", Toast.LENGTH_SHORT);
						}
					}
				});

		// The current system dictionary version from the input core is sent so the server can
		// report the latest one. A positive status adds its lastversion as a row.
		RequestHelper.queryCategoryCheck(-1,
				InputCoreManager.inputCore.PlCellGetSysVER(),
				new RequestCallback() {
					@Override
					public void onSuccess(Object result) {
						handleCategory((CheckCategoryCkBean) result);
					}

					@Override
					public void onFailure(int err, String msg) {
						ToastUtil.show(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
					}

					public void handleCategory(CheckCategoryCkBean categoryBean) {
						if (categoryBean.status > 0) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("item1", "ver: "
									+ String.valueOf(categoryBean.lastversion));
							map.put("item2", "系统词库版本");
							addRow(map);
						} else {
							ToastUtil.show(mContext, "系统词库解析出错", Toast.LENGTH_SHORT);
						}
					}
				});

		// 运营活动数据请求
		new OperatingBeanRequest(mContext, uiCallback) {
			// The bytes are turned into a String with the platform default charset and passed
			// through uiCallback as request 92. A null response adds no row.
			@Override
			protected void onData(byte[] response) throws Exception {
				if (response != null) {
					uiCallback.toUI(92, new String[] { new String(response) });
				}
			}
		};

		// One-shot task 4000 ms after the requests start. It removes the placeholder row and
		// notifies the adapter.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				isFetching = false;
				// TimerTask runs on the timer's own thread, so the list change is posted to the
				// main handler. Rows from requests that finish after the four seconds are still
				// appended by addRow.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						items.remove(placeholderRow);
						adapter.notifyDataSetChanged();
					}
				});
				// Cancels the timer so the task never repeats and its thread ends.
				timer.cancel();
			}
		}, 4000);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Posting keeps the list mutation and notifyDataSetChanged together on the UI thread. Rows are
	 * added in the order they were posted, because the handler queue is first in, first out.
	 */
	private void addRow(final Map<String, String> row) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				items.add(row);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * Retrieve KeyDescriptions[val1, des1, val2, des2, ...] and create mapping
	 * [vali : desi] to descriptions[]
	 */
	private void loadDescriptions() {
		for (Method m : ServerParser.class.getDeclaredMethods()) {
			if (m.isAnnotationPresent(KeyDescriptions.class)) {
				String[] values = m.getAnnotation(KeyDescriptions.class).value();
				// Reads the array as key, description pairs. With five entries, the pairs (0,1)
				// and (2,3) are stored and entry 4 is ignored. A key repeated in another
				// annotation overwrites the earlier one, and getDeclaredMethods has no fixed
				// order.
				for (int i = 1; i < values.length; i += 2) {
					descriptions.put(values[i - 1], values[i]);
				}
			}
		}
	}

	/**
	 * Treats the input as seconds since the epoch and formats it in the default time zone. A
	 * negative value is returned as a plain number, so -1 becomes "-1", and 0 formats as the epoch
	 * itself.
	 */
	private String formatTime(long time) {
		if (time < 0)
			return Long.toString(time);
		date.setTime(time * 1000L);
		return dateFormat.format(date);
	}

	/**
	 * Sends request id 102, so the response reaches the 102 branch of whatever callback is passed.
	 * ptime is the number of seconds since timestamps[4], or -1 when that timestamp is zero. The
	 * body is null when building the payload failed.
	 */
	public void requestInfo(boolean includeMsgRecord, UiCallback uiCallback) {
		Map<String, String> query = new HashMap<String, String>();
		query.put("sp", String.valueOf(InputCoreManager.sp));
		query.put("pm3", String.valueOf(computeKey()));
		long ptime = InputCoreManager.timestamps[4] == 0L ? -1 :
				(System.currentTimeMillis() - InputCoreManager.timestamps[4]) / 1000L;
		query.put("ptime", String.valueOf(ptime));
		byte[] body = buildRequestBody(includeMsgRecord);
		RequestHelper.uploadWithStatus(102,
				query, body, uiCallback);
	}

	/**
	 * Packs seven setting checks into the low seven bits and adds a number taken from the first
	 * five hex digits of an MD5 digest.
	 */
	private int computeKey() {
		int value = 0;
		// Each test is shifted left by the six tests after it. The first test ends up in bit 6 and
		// the last in bit 0, so the result stays in 0..127. With only 1907 and 1909 set, the
		// result is 0b0100010 = 34.
		value = value << 1;
		if ((InputCoreManager.coreSettings.getByte(1911) & 0xff) >= 1)
			value++;
		value = value << 1;
		if (InputCoreManager.coreSettings.getInt(1907) >= 1)
			value++;
		value = value << 1;
		if (InputCoreManager.coreSettings.getInt(1906) >= 1)
			value++;
		value = value << 1;
		if ((InputCoreManager.coreSettings.getByte(1910) & 0xff) > 1)
			value++;
		value = value << 1;
		if ((InputCoreManager.coreSettings.getByte(1912) & 0xff) > 1)
			value++;
		value = value << 1;
		if (InputCoreManager.coreSettings.getBoolean(1909))
			value++;
		value = value << 1;
		if ((InputCoreManager.coreSettings.getByte(1908) & 0xff) > 3)
			value++;
		value = value & 0xff;

		// Five hex digits give at most 0xFFFFF = 1048575. Adding at most 127 cannot overflow an
		// int.
		char[] m5 = EmojiInitializer.md5(EmojiInitializer.uaParts[1]);
		String str5 = new String(m5, 0, 5);
		int md5 = Integer.parseInt(str5, 16);

		return md5 + value;
	}

	/**
	 * Returns null when the payload could not be built, including when it throws IOException.
	 * Otherwise the payload is the form field "noti=<json>" encoded as UTF-8.
	 */
	public byte[] buildRequestBody(boolean includeMsgRecord) {
		String info = null;
		try {
			info = parser.buildPayload(mContext, MessageRecordStore.getInstance(), includeMsgRecord);
		} catch (IOException e) {
		}
		if (info == null)
			return null;
		info = "noti=" + info;
		try {
			return info.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Holds the outer items list by reference rather than a copy, so rows added to or removed from
	 * items are visible after notifyDataSetChanged. Each row map supplies "item1" as the title and
	 * "item2" as the subtitle.
	 */
	class ItemAdapter extends BaseAdapter {
		private List<Map<String, String>> items;
		private LayoutInflater inflater;

		public ItemAdapter(Context context, List<Map<String, String>> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the platform two-line layout only when there is no view to recycle, and caches
		 * both text views in the tag. The 12sp subtitle size is set once at inflation and carries
		 * over to every reuse of that view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(android.R.layout.two_line_list_item, null);
				viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
				viewHolder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
				viewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(items.get(position).get("item1"));
			viewHolder.subtitle.setText(items.get(position).get("item2"));
			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
			public TextView subtitle;
		}
	}

	/**
	 * Retention is set to RUNTIME so that loadDescriptions can read the key/description arrays
	 * through reflection. value() alternates keys and their descriptions.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface KeyDescriptions {
		String[] value();
	}

	/**
	 * Writes every parsed value into the map it was built with, which is the outer serverValues.
	 */
	class ServerParser {
		private Map<String, String> values = null;

		private ServerParser(Map<String, String> serverValues) {
			values = serverValues;
		}

		/**
		 * Collects device, settings, dictionary and message-version data into one JSON object.
		 * Most text fields are Base64 encoded as UTF-8. Failures inside the location and position
		 * blocks drop only that block. Any other exception makes the whole method return null.
		 */
		public String buildPayload(Context context, MessageRecordStore mc, boolean queryRecord) {
			JSONObject json, proObj, iwordObj;
			try {
				json = new JSONObject();
				json.put("platform", InputCoreManager.platform);
				String b64str = null;

				String model = Build.MODEL;
				b64str = Base64Encoder.B64Encode(model, "UTF-8");
				json.put("model", b64str);
				b64str = Base64Encoder.B64Encode(
						(int) InputCoreManager.screenWidth + "x"
						+ (int) InputCoreManager.screenHeight, "UTF-8");
				json.put("resolution", b64str);
				AccountLocator locator = AccountLocator.getInstance();
				String ukey = locator.getUkey();
				json.put("ukey", ukey);
				b64str = Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8");
				json.put("brand", b64str);
				b64str = Base64Encoder.B64Encode(EmojiInitializer.uaParts[1], "UTF-8");
				json.put("imei", b64str);
				b64str = Base64Encoder.B64Encode("0", "UTF-8");
				json.put("area", b64str);
				json.put("channel", EmojiInitializer.uaParts[0]);
				boolean permitLocation = InputCoreManager.coreSettings.getBoolean(2439);
				// Cell location is added only when setting 2439 allows it, networkType is 3 and a
				// cell reader exists. A SecurityException leaves "location" out but keeps the rest
				// of the payload.
				if (permitLocation
						&& InputCoreManager.networkType == 3 && InputCoreManager.cellInfoReader != null) {
					try {
						proObj = new JSONObject();
						b64str = Base64Encoder.B64Encode(
								String.valueOf(InputCoreManager.cellInfoReader.getMcc()), "UTF-8");
						proObj.put("mcc", b64str);
						b64str = Base64Encoder.B64Encode(
								String.valueOf(InputCoreManager.cellInfoReader.getMnc()), "UTF-8");
						proObj.put("mnc", b64str);
						b64str = Base64Encoder.B64Encode(
								String.valueOf(InputCoreManager.cellInfoReader.getLac()), "UTF-8");
						proObj.put("lac", b64str);
						b64str = Base64Encoder.B64Encode(
								String.valueOf(InputCoreManager.cellInfoReader.getCid()), "UTF-8");
						proObj.put("cid", b64str);
						json.put("location", proObj);
					} catch (SecurityException se) {
					}
				}
				// An empty apinfo string is sent when the locator returns null. Any exception
				// leaves "position" out.
				if (permitLocation && InputCoreManager.cellInfoReader != null
						&& PermissionUtil.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
					try {
						String wifiLoc = new WifiCellLocator(context).getLocString();
						if (wifiLoc != null)
							wifiLoc = Base64Encoder.B64Encode(wifiLoc, "UTF-8");
						else
							wifiLoc = "";
						proObj = new JSONObject();
						proObj.put("apinfo", wifiLoc);
						json.put("position", proObj);
					} catch (Exception ae) {
					}
				}
				if (InputCoreManager.imeService != null) {
					proObj = new JSONObject();
					proObj.put("msgver", InputCoreManager.imeService.uiState.getVersion());
					json.put("scene", proObj);
				}
				// Names the top-level fields whose values were Base64 encoded above.
				json.put("enfield", "model|resolution|brand|imei|area|location");
				int wxVer = getAppVersionCode(context, "com.tencent.mm");
				// getAppVersionCode returns -1 when the package is absent, so wxversion is sent
				// only for a positive version code.
				if (wxVer > 0)
					json.put("wxversion", wxVer);
				// When requested, one entry per message-record name is copied into "message_time"
				// with its stored time.
				if(queryRecord){
					Map<String,Long> records=mc.getNsTimes();
					iwordObj=new JSONObject();
					for(Map.Entry<String,Long> ce:records.entrySet())
						iwordObj.put(ce.getKey(),ce.getValue());
					json.put("message_time",iwordObj);
				}
				// 应用程序版本号
				proObj = new JSONObject();
				proObj.put("usermd5", getAppMd5(InputCoreManager.packageName));
				proObj.put("ver", "3-7-1-401".replace('.', '-'));
				proObj.put("vercode", 51);

				proObj.put("msgver", 0);
				proObj.put("msgtime", 0);
				proObj.put("msgrecord", 0);
				proObj.put("type", "apk");
				proObj.put("original_type", 3);
				proObj.put("hwu", InputCoreManager.needsFirstRunGuide(null) ? 1 : 0);
				if (InputCoreManager.packageName != null)
					proObj.put("package_name", InputCoreManager.packageName);
				// The stored value is converted from milliseconds to seconds, and "active_time" is
				// left out when the result is zero.
				long activeTime = InputCoreManager.coreSettings.getLong((short) 44);
				activeTime /= 1000L;
				if (activeTime != 0L)
					proObj.put("active_time", activeTime);
				json.put("soft", proObj);

				// 单个词库的版号号：guid，版本号，msgver，msgtime，msgrecord
				int cellNum = 0;
				CellInfo[] cellInfos;
				iwordObj = new JSONObject();
				iwordObj.put("pcver", 0);
				if (InputCoreManager.inputCore != null) {
					synchronized (InputCoreManager.inputCore) {
						cellNum = InputCoreManager.inputCore.PlCellCount();
					}
				}
				cellInfos = new CellInfo[cellNum];
				for (int i = 0; i < cellNum; i++)
					cellInfos[i] = new CellInfo();
				if (InputCoreManager.inputCore != null) {
					synchronized (InputCoreManager.inputCore) {
						cellNum = InputCoreManager.inputCore.PlCellGetinfo(cellInfos);
					}
				}
				for (int i = 0; i < cellNum; i++) {
					proObj = new JSONObject();
					// Versions above 1 are sent as 1, so inner_ver 5 becomes 1 and 0 stays 0. The
					// entry key is "w" followed by the server guid, so guid 42 becomes "w42".
					proObj.put("ver", cellInfos[i].inner_ver > 1 ? 1 : cellInfos[i].inner_ver);

					int recordID = cellInfos[i].server_guid;
					String wordStr = "w" + recordID;
					int msgVer = mc.getVersion(wordStr);
					proObj.put("msgver", msgVer > 1 ? 1 : msgVer);
					proObj.put("msgtime", 0);
					proObj.put("msgrecord", 0);
					iwordObj.put(wordStr, proObj);
				}
				// 系统词库
				int sysGUID, sysVer;
				proObj = new JSONObject();
				// The system dictionary entry is keyed "w" plus the system version returned by
				// PlCellGetSysVER. auto_upgrade is 3 when automatic upgrade is on and 2 otherwise.
				sysGUID = InputCoreManager.inputCore.PlCellGetSysVER();
				sysVer = InputCoreManager.inputCore.PlCellGetVer(1);
				String wordStr = "w" + sysGUID;
				int msgVer = mc.getVersion(wordStr);
				proObj.put("ver", sysVer > 1 ? 1 : sysVer);
				proObj.put("msgver", msgVer > 1 ? 1 : msgVer);
				proObj.put("msgtime", 0);
				proObj.put("msgrecord", 0);
				proObj.put("auto_upgrade", 2 + (ImeSettings.autoUpgrade ? 1 : 0));
				iwordObj.put(wordStr, proObj);

				// 三维词库
				proObj = new JSONObject();
				// Fixed key "w1000". Unlike the other entries, its msgver is sent without the cap
				// at 1.
				sysVer = InputCoreManager.inputCore.PlCellGetVer(0);
				wordStr = "w" + 1000;
				msgVer = mc.getVersion(wordStr);
				proObj.put("ver", sysVer > 1 ? 1 : sysVer);
				proObj.put("msgver", msgVer);
				proObj.put("msgtime", 0);
				proObj.put("msgrecord", 0);
				proObj.put("vtype", 1);
				iwordObj.put(wordStr, proObj);

				// 二元词库
				proObj = new JSONObject();
				// The bigram entry uses the fixed key "wdu", and its vtype matches the category
				// version that loadData queries.
				sysVer = InputCoreManager.inputCore.PlGetGramVersion();
				InputCoreManager.coreSettings.getLong((short) 60);
				msgVer = mc.getVersion("wdu");
				mc.getRecordCount("wdu");
				mc.getTime("wdu");
				proObj.put("ver", sysVer > 1 ? 1 : sysVer);
				proObj.put("unloadver", 0);
				proObj.put("msgver", msgVer > 1 ? 1 : msgVer);
				proObj.put("msgtime", 0);
				proObj.put("msgrecord", 0);
				proObj.put("vtype", CateRequest.gramCateVersion);
				iwordObj.put("wdu", proObj);

				json.put("words", iwordObj);

				json.put("handwrite_version", 1);

				json.put("recomwid", 0);
				json.put("recomsid", 0);
				json.put("recomtid", 0);

				json.put("eventid", 0);
				json.put("lessonid", 0);

				json.put("recomappid", 0);
				PreferenceStore prefs = PrefsHolder.prefs;

				// Each ad block is included when there are no preferences yet, or when its switch
				// is on, which is the default.
				if (prefs == null || prefs.getBoolean(PreferenceKeys.getInstance().getKey(119), true)) {
					proObj = new JSONObject();
					msgVer = mc.getVersion("ad_hot_word");
					proObj.put("msgver", msgVer);
					json.put("ad_hot_word", proObj);
				}
				if (prefs == null || prefs.getBoolean(PreferenceKeys.getInstance().getKey(118), true)) {
					proObj = new JSONObject();
					msgVer = mc.getVersion("ad_emoji");
					proObj.put("msgver", msgVer);
					json.put("ad_emoji", proObj);
					proObj = new JSONObject();
					msgVer = mc.getVersion("ad_emoticon");
					proObj.put("msgver", msgVer);
					json.put("ad_emoticon", proObj);
				}

				if (prefs == null || prefs.getBoolean(PreferenceKeys.getInstance().getKey(117), true)) {
					proObj = new JSONObject();
					msgVer = mc.getVersion("ad_skin");
					proObj.put("msgver", msgVer);
					json.put("ad_skin", proObj);
				}
				// The ad_plugin block is always sent and also carries memory and CPU figures.
				proObj = new JSONObject();
				msgVer = mc.getVersion("ad_plugin");
				proObj.put("msgver", msgVer);
				new CpuInfo();
				proObj.put("memory", CpuInfo.getMemory());
				proObj.put("cpu", CpuInfo.getCpu());
				json.put("ad_plugin", proObj);
				proObj = new JSONObject();
				proObj.put("msgver", 0);
				json.put("clipboard_blacklist", proObj);
				json.put("cangjiever", InputCoreManager.inputCore.PlGetCangjieVer());
				json.put("zhuyinver", InputCoreManager.inputCore.PlGetZhuyinCzVer());
				// The three OEM version blocks below are only sent when preferences exist, each
				// defaulting to 0.
				if (InputCoreManager.coreSettings != null) {
					proObj = new JSONObject();
					proObj.put("ver", InputCoreManager.coreSettings.getLong((short) 2628));
					json.put("emoticon_hot", proObj);
				}
				if (prefs != null) {
					proObj = new JSONObject();
					proObj.put("tab_oem_ver", prefs.getLong(PreferenceKeys.getInstance().getKey(236), 0));
					json.put("tab_oem", proObj);
					proObj = new JSONObject();
					proObj.put("icon_oem_ver", prefs.getLong(PreferenceKeys.getInstance().getKey(238), 0));
					json.put("icon_oem", proObj);
					proObj = new JSONObject();
					proObj.put("skin_bear_oem_ver", prefs.getLong(PreferenceKeys.getInstance().getKey(237), 0));
					json.put("skin_bear_remind_oem", proObj);
				}
				return json.toString();
			} catch (Exception je) {
			}
			return null;
		}
		/**
		 * Returns -1 when the package lookup fails for any reason.
		 */
		private int getAppVersionCode(Context ctx, String pkg) {
			int ver = -1;
			try {
				ver = InputCoreManager.getPackageInfo(pkg, 0).versionCode;
			} catch (Exception e) {
			}
			return ver;
		}

		/**
		 * Returns the lowercase MD5 hex digest of the package's APK file at publicSourceDir. It
		 * returns null when the service or the name is null, when the package cannot be found, or
		 * when reading fails. The stream is closed in the finally block even when hashing throws.
		 */
		public String getAppMd5(String pn) {
			ImeService pi = InputCoreManager.imeService;
			if (pi == null || pn == null)
				return null;
			PackageManager pm = InputCoreManager.imeService.getPackageManager();
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(pn, 0);
			} catch (Exception e) {
			}

			if (ai == null)
				return null;
			String m5 = null;
			try {
				FileInputStream fis = new FileInputStream(ai.publicSourceDir);
				try {
					m5 = EmojiInitializer.md5String(EmojiInitializer.md5Data(fis));
					m5 = m5.toLowerCase(Locale.US);
				} finally {
					fis.close();
				}
			} catch (Exception e) {
			}
			return m5;
		}
		/**
		 * values is cleared before anything is checked, so a failed parse leaves the map empty and
		 * the caller adds no rows. A body with no "status" key gets 0 from optInt and is treated
		 * as success. The order of the put calls fixes the row order.
		 */
		public boolean parse(String data) {
			values.clear();
			try {
				if (TextUtils.isEmpty(data))
					return false;
				JSONObject json = new JSONObject(data);
				int status = getStatus(json);
				if (status != 0)
					return false;
				putBasicValues(json);
				putCangjieVersions(json);
				putSoftVersion(json);
				putClipboardBlacklist(json);
				return true;
			} catch (JSONException jexc) {
			}
			return false;
		}
		/**
		 * Only the null case returns -1. A missing or non-numeric status gives 0, the same as
		 * success.
		 */
		private int getStatus(JSONObject json) {
			if (json == null) {
				return -1;
			}
			return json.optInt("status");
		}

		/**
		 * The "cc" hex string is decoded first, so its flag keys come first among the rows. Absent
		 * fields fall back to "1" for hwiconremind, "3" for local_words_max, "0" for uc_redi and
		 * "2" for search_float, and to an empty string for the others. have_update is stored only
		 * when a "handwrite" object exists.
		 */
		@KeyDescriptions({ "ppi", "手机ppi", "server_time", "服务器当前时间", "maxnum",
				"通知中心最多保存消息条数", "hwiconremind", "是否开启热词熊头提醒 0 不开启 1 开启",
				"moplus", "moplus开关 0 关闭 1开启", "local_words_max", "获得分类词库推送安装最大个数，默认为3个",
				"uc_redi", "UC浏览器是否显示窗口及窗口大小 3种情况：没有 0，大的 1，小的 2",
				"have_update", "手写模板是否有更新 1 有更新 0 无更新",
				"search_float", "浏览器搜索浮层云开关 0:搜索浮层点击x才会收起 1:搜索浮层点击x和浮层外部区域会收回 2:搜索浮层关闭",
				"cloud_input_link", "链接打开方式 1默认浏览器  2端内内置view 3.手机百度 4.百度浏览器",
				})
		private void putBasicValues(JSONObject json) {
			String v = json.optString("cc");
			parseFlagBits(v);

			values.put("wxpanelheight", json.optString("wxpanelheight"));

			v = formatTime(json.optLong("server_time"));
			values.put("server_time", v);

			v = json.optString("maxnum");
			values.put("maxnum", v);
			v = json.optString("hwiconremind", "1");
			values.put("hwiconremind", v);
			v = json.optString("moplus");
			values.put("moplus", v);
			values.put("local_words_max", json.optString("local_words_max", "3"));
			values.put("uc_redi", json.optString("uc_redi", "0"));
			JSONObject subJson = json.optJSONObject("handwrite");
			if (subJson != null) {
				values.put("have_update", subJson.optString("have_update", "0"));
			}
			values.put("search_float", json.optString("search_float", "2"));
			values.put("cloud_input_link", json.optString("cloud_input_link"));
			putSearchWithApp(json);
			putContentVersions(json);
			putEmoticonHot(json);
			putSugSettings(json);
		}

		/**
		 * Absent versions are stored as empty strings by optString.
		 */
		@KeyDescriptions({
			"cangjiever", "仓颉最新版本，用于仓颉更新提醒",
			"zhuyinver", "注音最新版本，用于注音更新提醒",
		})
		private void putCangjieVersions(JSONObject json) {
			values.put("cangjiever", json.optString("cangjiever"));
			values.put("zhuyinver", json.optString("zhuyinver"));
		}

		/**
		 * Does nothing when the response has no "clipboard_blacklist" object. A local time of 0,
		 * or a failed read, is shown as -1. BLACKLIST_LIST is left unset when the array is missing
		 * or empty. Each entry that is an object adds a line "brand: x model: y".
		 */
		@KeyDescriptions({ "BLACKLIST_VERSION", "剪切板黑名单版本号",
				"BLACKLIST_LIST", "剪切板黑名单列表"})
		private void putClipboardBlacklist(JSONObject json) {
			JSONObject clipboards = json.optJSONObject("clipboard_blacklist");
			if (clipboards == null)
				return;
			long verValue = 0;
			try {
				verValue = MessageRecordStore.getInstance().getTime("version");
			} catch (IOException e) {
			}
			values.put("BLACKLIST_VERSION", formatTime(clipboards.optLong("version"))
					+ "\n本地版本: " + (verValue == 0 ? -1 : verValue));

			JSONArray valueList = clipboards.optJSONArray("black_list");
			StringBuilder sb = new StringBuilder();
			if (valueList == null || valueList.length() == 0)
				return;
			for (int v = 0; v < valueList.length(); v++) {
				JSONObject vjson = valueList.optJSONObject(v);
				if (vjson != null) {
					sb.append('\n');
					sb.append("brand").append(": ");
					sb.append(vjson.opt("brand")).append(" ");
					sb.append("model").append(": ");
					sb.append(vjson.opt("model"));
				}
			}
			values.put("BLACKLIST_LIST", sb.toString());
		}

		/**
		 * Decodes the hex string into bytes, checks the length fields and reads the flag bits into
		 * values. The layout is: bytes 0-3 hold the little-endian size of the rest; bytes 4-5 hold
		 * the flag-block size, which must be at least 2; flag bytes start at byte 6; then come a
		 * 16-bit upload period, a symbol list and a run of 16-bit periods. Each failed length
		 * check ends parsing early but keeps the values already stored.
		 */
		@KeyDescriptions({
			"CCFLAG_APP_FORCE", "是否强制更新",
			"CCFLAG_VOICE_SYN", "是否在语音输入时同步上传语音文件",
			"CCFLAG_SUBMIT_CLC", "是否收集长log",
			"CCFLAG_TRACK_CLC", "是否收集输入轨迹",
			"CCFLAG_INOF_CLC", "是否收集BBM信息",
			"CCFLAG_SUBMIT_UPL", "是否上传长log",
			"CCFLAG_TRACK_UPL", "是否上传输入轨迹",
			"CCFLAG_INOF_UPL", "是否上传BBM数据",
			"CCFLAG_CRASH_UPL", "是否上传崩溃记录",
			"CCFLAG_CORE_UPL", "是否上传内核词库修复log",
			"CCFLAG_HWTRACK_CLC", "是否收集手写轨迹",
			"CCFLAG_HWTRACK_UPL", "是否上传手写轨迹",
			"CCFLAG_NOTI_APP", "是否获取apk推广广告",
			"CCFLAG_AD_WATERFLOW_CLC", "是否收集广告数据",
			"CCFLAG_WATERFLOW_UPL", "是否上传广告数据",
			"CCFLAG_SYM_UPL", "是否收集和上传符号",
			"FLAG_8408_UPL", "是否收集广告的统计信息",
			"FLAG_8409_UPL", "是否收集流水计数信息",
			"FLAG_8410_UPL", "是否手机网络请求耗时信息",
			"CC_UNLOAD_P", "数据上传周期",
			"CC_UNLOAD_W", "WIFI下数据上传的周期（天）",
			"NOTI_CHECK_FREQ", "通知中心刷新周期（分）",
			"NOTI_SOFT_FREQ", "版本更新推送周期（天）",
			"NOTI_WDU_FREQ", "二元词库推送周期（天）",
			"ADV_THEME_FREQ", "主题广告推送检测周期（天）",
			"WATERFLOW_UPL_WIFI_FREQ", "流水信息上传WIFI周期（小时）",
			"WATERFLOW_UPL_34G_FREQ", "流水信息上传周期34g（小时）",
			"WATERFLOW_UPL_2G_FREQ", "流水信息上传周期2g（小时）",
		})
		private void parseFlagBits(String flagBits) {
			// Two hex digits make one byte, so an odd length or an empty string is rejected before
			// decoding.
			if (flagBits == null || flagBits.length() == 0 || flagBits.length() % 2 != 0)
				return;
			byte[] flagData = new byte[flagBits.length() / 2];
			int index;
			String lowerString = flagBits.toLowerCase(Locale.US);
			char ch;
			for (int i = 0; i < lowerString.length(); i++) {
				ch = lowerString.charAt(i);
				// '0'..'9' become 0..9. After subtracting '0', 'a'..'f' are 49..54, and
				// subtracting 39 gives 10..15. Any other character falls outside 0..15 and aborts,
				// so "1a" decodes to 0x1a and "1g" is rejected.
				ch -= '0';
				if (ch > 9)
					ch -= 39;
				if (ch < 0 || ch > 15)
					return;
				index = i / 2;
				flagData[index] <<= 4;
				flagData[index] += ch;
			}

			if (flagData.length < 6)
				return;
			int size = (flagData[0] & 0xff) | ((flagData[1] & 0xff) << 8)
					| ((flagData[2] & 0xff) << 16) | ((flagData[3] & 0xff) << 24);
			// The declared size must exactly cover the bytes after the four length bytes. A
			// 14-byte buffer therefore needs 0a 00 00 00 at the start.
			if (4 + size != flagData.length)
				return;
			int offset = 4;
			size = (flagData[offset] & 0xff) | ((flagData[offset + 1] & 0xff) << 8);
			if (size < 2)
				return;

			offset += 2;
			if (offset + 3 > flagData.length)
				return;
			// Byte 6 provides bits 7, 6, 4, 3, 2 and 0, and byte 7 provides all eight bits in the
			// order below.
			values.put("CCFLAG_APP_FORCE", Boolean.toString((flagData[offset] & (1 << 7)) != 0));
			values.put("CCFLAG_VOICE_SYN", Boolean.toString((flagData[offset] & (1 << 6)) != 0));
			values.put("CCFLAG_SUBMIT_CLC", Boolean.toString((flagData[offset] & (1 << 4)) != 0));
			values.put("CCFLAG_TRACK_CLC", Boolean.toString((flagData[offset] & (1 << 3)) != 0));
			values.put("CCFLAG_INOF_CLC", Boolean.toString((flagData[offset] & (1 << 2)) != 0));
			values.put("CCFLAG_SUBMIT_UPL", Boolean.toString((flagData[offset] & (1 << 0)) != 0));

			offset++;
			values.put("CCFLAG_TRACK_UPL", Boolean.toString((flagData[offset] & (1 << 7)) != 0));
			values.put("CCFLAG_INOF_UPL", Boolean.toString((flagData[offset] & (1 << 6)) != 0));
			values.put("CCFLAG_CRASH_UPL", Boolean.toString((flagData[offset] & (1 << 5)) != 0));
			values.put("CCFLAG_CORE_UPL", Boolean.toString((flagData[offset] & (1 << 4)) != 0));
			values.put("CCFLAG_HWTRACK_CLC", Boolean.toString((flagData[offset] & (1 << 3)) != 0));
			values.put("CCFLAG_HWTRACK_UPL", Boolean.toString((flagData[offset] & (1 << 2)) != 0));
            values.put("CCFLAG_NOTI_APP", Boolean.toString((flagData[offset] & (1 << 1)) != 0));
            values.put("CCFLAG_AD_WATERFLOW_CLC", Boolean.toString((flagData[offset] & (1 << 0)) != 0));

			offset++;
			// When bit 7 of byte 8 is clear, the three 84xx flags are reset to false. When it is
			// set, they keep earlier values and may be set true by the symbol scan.
			boolean enable = (flagData[offset] & (1 << 7)) != 0;
			values.put("CCFLAG_WATERFLOW_UPL", Boolean.toString(enable));
			if (!enable) {
				values.put("FLAG_8408_UPL", "false");
				values.put("FLAG_8409_UPL", "false");
				values.put("FLAG_8410_UPL", "false");
			}

			// flag block starts at byte 6 and is size bytes long
			offset = 6 + size;
			// The trailer after the flag block needs at least four bytes: the upload period and
			// the symbol-list length in bytes, both 16-bit little-endian.
			if (offset + 4 > flagData.length)
				return;
			size = (flagData[offset + 0] & 0xff) | ((flagData[offset + 1] & 0xff) << 8);
			values.put("CC_UNLOAD_P", Integer.toString(size));

			//process syms
			int symsLen = (flagData[offset+2]&0xff) | ((flagData[offset+3]&0xff)<<8);
			offset += 4;

			values.put("CCFLAG_SYM_UPL","false");
			// Reads the list in byte pairs and stops at symsLen or when a pair would run past the
			// buffer, so symsLen 4 checks two pairs. CCFLAG_INOF_UPL was always stored above, so
			// the get here cannot return null.
			for(int j = 0;j<symsLen && offset+j+1<flagData.length;j+=2){
				if(values.get("CCFLAG_INOF_UPL").equals("true")&&(flagData[offset+j]&0xff) == 0x05&&(flagData[offset+j+1]&0xff)==0x84){
					values.put("CCFLAG_SYM_UPL", "true");
				}

				// The 84xx flags can only be turned on here when setting 1942 is on. Only
				// CCFLAG_SYM_UPL was reset to false before the loop.
				if (InputCoreManager.coreSettings.getBoolean(1942)) {
					if((flagData[offset+j]&0xff) == 0x08 && (flagData[offset+j+1]&0xff)==0x84){
						values.put("FLAG_8408_UPL", "true");
					}
					else if((flagData[offset+j]&0xff) == 0x09 && (flagData[offset+j+1]&0xff)==0x84){
						values.put("FLAG_8409_UPL", "true");
					}
					else if((flagData[offset+j]&0xff) == 0x10 && (flagData[offset+j+1]&0xff)==0x84){
						values.put("FLAG_8410_UPL", "true");
					}
				}
			}

			// The periods that follow are optional 16-bit little-endian values, each stored only
			// when its two bytes fit. For example, a trailer of 06 bytes past this offset sets
			// CC_UNLOAD_W, NOTI_CHECK_FREQ and NOTI_SOFT_FREQ.
			offset += symsLen;
			if(offset + 2 <= flagData.length){
				size = (flagData[offset + 0] & 0xff) | ((flagData[offset + 1] & 0xff) << 8);
				values.put("CC_UNLOAD_W", Integer.toString(size));
			}
			if(offset + 4 <= flagData.length){
				size = (flagData[offset + 2] & 0xff) | ((flagData[offset + 3] & 0xff) << 8);
				values.put("NOTI_CHECK_FREQ", Integer.toString(size));
			}
			if(offset + 6 <= flagData.length){
				size = (flagData[offset + 4] & 0xff) | ((flagData[offset + 5] & 0xff) << 8);
				values.put("NOTI_SOFT_FREQ", Integer.toString(size));
			}
			if(offset + 8 <= flagData.length){
				size = (flagData[offset + 6] & 0xff) | ((flagData[offset + 7] & 0xff) << 8);
				values.put("NOTI_WDU_FREQ", Integer.toString(size));
			}
			if(offset + 10 <= flagData.length){
				size = (flagData[offset + 8] & 0xff) | ((flagData[offset + 9] & 0xff) << 8);
				values.put("ADV_THEME_FREQ", Integer.toString(size));
			}

			// Bytes 10 to 13 after the offset are not read; the WATERFLOW periods start at byte
			// 14.
			if(offset + 16 <= flagData.length){
				size = (flagData[offset + 14] & 0xff) | ((flagData[offset + 15] & 0xff) << 8);
				values.put("WATERFLOW_UPL_WIFI_FREQ", Integer.toString(size));
			}
			if(offset + 18 <= flagData.length){
				size = (flagData[offset + 16] & 0xff) | ((flagData[offset + 17] & 0xff) << 8);
				values.put("WATERFLOW_UPL_34G_FREQ", Integer.toString(size));
			}
			if(offset + 20 <= flagData.length){
				size = (flagData[offset + 18] & 0xff) | ((flagData[offset + 19] & 0xff) << 8);
				values.put("WATERFLOW_UPL_2G_FREQ", Integer.toString(size));
			}

			// The network-level record starts 20 bytes after the offset, directly after the last
			// period.
			parseNetLevels(offset + 20, flagData);

			InputCoreManager.coreSettings.sync(false);
		}

		/**
		 * The byte at offset gives the record length and is read as a signed byte, so a value
		 * above 127 is negative and fails the check. The record must declare at least types.length
		 * (8) level bytes and fit inside the buffer. Level bytes 1, 2, 4 and 7 are stored. The
		 * return value is the offset just past the record, or the same offset when there is no
		 * data left.
		 */
		@KeyDescriptions({
			"UPLOAD_NET_LEVEL_LONG_LOG", "长log上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
			"UPLOAD_NET_LEVEL_TRACE", "轨迹收集上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
			"UPLOAD_NET_LEVEL_HANDWRITING", "手写轨迹上传的网络条件 2:2G；3:3G；4:4G；15：wifi",
			"UPLOAD_NET_LEVELTIME_REQUESTTIME", "耗时信息上传条件 2:2G；3:3G；4:4G；15：wifi",
		})
		private int parseNetLevels(int offset, byte[]data) {
			if (offset < data.length) {
				int length = data[offset];
				int[] types = new int[] {
					-1,
					2016,
					2017,
					-1,
					2018,
					-1,
					-1,
					2030,
                };
				if (length >= types.length && offset + 1 + types.length <= data.length) {
					int nli = offset + 1;

					values.put("UPLOAD_NET_LEVEL_LONG_LOG", Byte.toString(data[nli + 1]));
					values.put("UPLOAD_NET_LEVEL_TRACE", Byte.toString(data[nli + 2]));
					values.put("UPLOAD_NET_LEVEL_HANDWRITING", Byte.toString(data[nli + 4]));
					values.put("UPLOAD_NET_LEVELTIME_REQUESTTIME", Byte.toString(data[nli + 7]));
				}
				offset++;
				offset += length;
			}
			return offset;
		}

		/**
		 * Skipped when there is no "sug" key. sug_switch defaults to "true". The server choice and
		 * minimum network level are stored only when they are zero or more. The local version is
		 * read by reflection from field bNn of the object returned by getCardState. It stays -99
		 * when that field does not exist, and accessibility is reset in the finally block.
		 * sug_version is stored only for a non-zero server version.
		 */
		@KeyDescriptions({
			"sug_switch", "服务器下发的sug总开关",
			"sug_server", "sug的服务器选择 百度/小米/..",
			"sug_min_net_level", "sug最低网络要求(0：代表异常；1：代表2G；2：代表3G；3：代表4G；4：代表wifi)",
			"sug_version", "sug配置场景的版本号(-1表示有错误或本地无记录)",
		})
		private void putSugSettings(JSONObject json) {
			if(json == null || !json.has("sug"))
				return;

			JSONObject sub = json.optJSONObject("sug");

			String switchValue = sub.optString("sug_switch", "true");
			values.put("sug_switch", switchValue);

			int serverValue = sub.optInt("sug_server", -1);
			if(serverValue >=0)
				values.put("sug_server", ""+serverValue);

			int minNetValue = sub.optInt("sug_min_net_level", -1);
			if(minNetValue >=0)
				values.put("sug_min_net_level", ""+minNetValue);

			long svVersion = sub.optLong("sug_version", 0);
			int nv = -99;
			Field nvField = null;
			try {
				nvField = SugWhitelistManager.class.getDeclaredField("bNn");
				nvField.setAccessible(true);
				nv = nvField.getInt(InputCoreManager.imeService.imeController.cloudController.getCardState());
			} catch (NoSuchFieldException ex) {
			} catch (IllegalAccessException ex) {
			} finally {
				if (nvField != null)
					nvField.setAccessible(false);
			}
			if (svVersion != 0)
				values.put("sug_version", formatTime(svVersion) + "\n本地版本: " + formatTime(nv));
		}

		/**
		 * Needs a "content_ver" object. Each server time, defaulting to -1 and so shown as "-1",
		 * is paired with the local time from a core setting. The three version methods after it
		 * are called only when that object exists.
		 */
		@KeyDescriptions({ "emoticons", "颜文字的最近时间", "emojis", "emoji的最新打包时间",
				"vir_tab", "emoji的最新更新时间" })
		private void putContentVersions(JSONObject json) {
			if (!json.has("content_ver"))
				return;

			JSONObject obtained = json.optJSONObject("content_ver");
			if (obtained == null)
				return;
			long dislayTime = obtained.optLong("emoticons", -1);
			values.put("emoticons", formatTime(dislayTime) + "\n本地版本: "
					+ formatTime(InputCoreManager.coreSettings.getLong((short) 2636)));

			dislayTime = obtained.optLong("emojis", -1);
			values.put("emojis", formatTime(dislayTime) + "\n本地版本: "
					+ formatTime(InputCoreManager.coreSettings.getLong((short) 2644)));

			// vir_tab is read with optInt and widened to long before formatting.
			dislayTime = obtained.optInt("vir_tab", -1);
			values.put("vir_tab", formatTime(dislayTime) + "\n本地版本: "
					+ formatTime(InputCoreManager.coreSettings.getLong((short) 2652)));
			putCorporaVersion(obtained);
			putEmojiInvertVersion(obtained);
			putScreenEggsVersion(obtained);
		}

		@KeyDescriptions({ "emoji_invert_ver", "Emoji转换版本" })
		private void putEmojiInvertVersion(JSONObject obtained) {
			long version = obtained.optLong("emoji_invert_ver", -1);
			values.put("emoji_invert_ver", formatTime(version) + "\n本地版本: "
					+ formatTime(InputCoreManager.coreSettings.getLong((short) 2687)));
		}

		@KeyDescriptions({ "corpora_ver", "懒人语料版本号" })
		private void putCorporaVersion(JSONObject obtained) {
			// Both versions are plain integers and are not formatted as times.
			int version = obtained.optInt("corpora_ver", -1);
			values.put("corpora_ver", version + "\n本地版本: "
					+ InputCoreManager.coreSettings.getInt(2684));
		}

		@KeyDescriptions({ "screeneggs_ver", "场景化数据版本号" })
		private void putScreenEggsVersion(JSONObject obtained) {
			// Defaults to 0 rather than -1, so a missing value is formatted as the epoch instead
			// of printed as -1.
			long version = obtained.optLong("screeneggs_ver");
			values.put("screeneggs_ver", formatTime(version) + "\n本地版本: "
					+ formatTime(InputCoreManager.coreSettings.getLong((short) 2732)));
		}

		@KeyDescriptions({ "ver", "最热颜文字版本号" })
		private void putEmoticonHot(JSONObject json) {
			// Requires both the key and non-null core settings. The server version defaults to
			// "-1".
			if (!json.has("emoticon_hot") || InputCoreManager.coreSettings == null)
				return;

			JSONObject mainData = json.optJSONObject("emoticon_hot");

			if (mainData == null)
				return;
			values.put("ver", mainData.optString("ver", "-1") + "\n当前本地版本号: "
					+ InputCoreManager.coreSettings.getLong((short) 2628));
		}

		// search_with_app
		@KeyDescriptions({
			"blacklist", "搜索导流的黑名单列表",
			"app_name", "搜索导流应用包名参数",
			"minver", "搜索导流应用最小版本号参数",
			"maxver", "搜索导流应用最大版本号参数",
			"intent", "搜索导流应用的intent信息",
		})
		private void putSearchWithApp(JSONObject json) {
			// blacklist entries are joined with spaces, leaving a trailing space. Each
			// open_with_browser entry overwrites app_name, minver and maxver, so the last entry's
			// values remain. intent comes from the last entry whose intent object has at least one
			// name, one "name : value;" line per name.
			if (!json.has("search_with_app"))
				return;

			JSONObject mainData = json.optJSONObject("search_with_app");
			if (mainData == null)
				return;

			JSONArray array = mainData.optJSONArray("blacklist");
			if (array != null) {
				int size = array.length();
				if (size > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < size; i++) {
						sb.append(array.optString(i, ""));
						sb.append(" ");
					}
					values.put("blacklist", sb.toString());
				}
			}

			array = mainData.optJSONArray("open_with_browser");
			if (array != null) {
				int size = array.length();
				if (size > 0) {
					JSONObject mgjson = null;
					for (int i = 0; i < size; i++) {
						mgjson = array.optJSONObject(i);
						values.put("app_name", mgjson.optString("app_name"));
						values.put("minver", mgjson.optString("minver"));
						values.put("maxver", mgjson.optString("maxver"));

						JSONObject mgmgjson = null;
						mgmgjson = mgjson.optJSONObject("intent");
						JSONArray nameValue = mgmgjson == null ? null : mgmgjson.names();
						if (nameValue == null || nameValue.length() == 0)
							continue;
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < nameValue.length(); j++) {
							String name = nameValue.optString(j, null);
							String value = mgmgjson.optString(name);

							sb.append(name);
							sb.append(" : ");
							sb.append(value);
							sb.append(";");
							sb.append('\n');
						}

						values.put("intent", sb.toString());
					}
				}
			}

		}

		/**
		 * Shows each server value next to the local one. Dots in the local version name are
		 * replaced with dashes, so "1.2.3" is shown as "1-2-3". Nothing is stored when the
		 * response has no "soft" object.
		 */
		@KeyDescriptions({ "SOFT_VERSION", "输入法最新版本号", "SOFT_CODE",
				"输入法最新版本值" })
		private void putSoftVersion(JSONObject json) {
			JSONObject soft = json.optJSONObject("soft");
			if (soft == null)
				return;

			values.put("SOFT_VERSION", soft.optString("version") + "\n"
					+ "本地版本号: " + InputCoreManager.versionName.replace('.', '-'));
			values.put("SOFT_CODE", soft.optString("vercode")
					+ "\n本地版本号: " + InputCoreManager.versionCode);
		}
	}
}
