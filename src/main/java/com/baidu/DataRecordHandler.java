/*
 * Collects per-page statistics records on a handler thread and packages them for upload, keeping
 * all state (current URL, page start time, the pending record list and the saved statistics list)
 * in the looper thread's manager through static accessors. Message 1 marks a new page: it first
 * flushes the previous page's records into one JSON entry, then resets the URL, timestamp and
 * list. Messages 2 and 3 add records to the pending list, which a message 1 must have created
 * first. Message 4 passes a pair of strings straight to real-time upload.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataRecordHandler
extends Handler {
    
    /**
     * Only the manager reached through this thread is used, and it is passed to every
     * StatisticsManager call.
     */
    final StatisticsManager.LooperThread looperThread;
    
    public DataRecordHandler(StatisticsManager.LooperThread aLooperThread){
        super();
        looperThread = aLooperThread;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof String) {
                    // A page's records are saved only if the list holds something and more than
                    // 200 ms have passed since that page's start. A page left after 150 ms is
                    // dropped along with its records.
                    if (StatisticsManager.getDataList(looperThread.manager) != null &&
                            !StatisticsManager.getDataList(looperThread.manager).isEmpty() && 
                            System.currentTimeMillis() - StatisticsManager.getTimestamp(looperThread.manager) > 200) {
                        // The entry describes the previous page, so URL and timestamp are read
                        // before they are overwritten below.
                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("url", StatisticsManager.getLastUrl(looperThread.manager));
                            entry.put("timestamp", StatisticsManager.getTimestamp(looperThread.manager));
                            entry.put("network", NetworkUtils.getNetworkType() + "_" + NetworkUtils.getNetworkSubType());
                            StringBuffer buffer = new StringBuffer("[");
                            // Joins the raw record strings into a JSON array literal, e.g.
                            // ["{a}","{b}"] becomes "[{a},{b}]". It is stored under "data" as a
                            // string, not as a nested array.
                            for (int i = 0; i <= StatisticsManager.getDataList(looperThread.manager).size() - 1; i++) {
                                String oneRecord = StatisticsManager.getDataList(looperThread.manager).get(i);
                                buffer.append(oneRecord);
                                if (i != StatisticsManager.getDataList(looperThread.manager).size() - 1) {
                                    buffer.append(",");
                                }
                            }
                            entry.put("data", buffer.append("]").toString());
                        } catch (Exception e) {
                            BdLog.d(StatisticsManager.getTag(), "something error when dump data");
                        }
                        // If anything above threw before "data" was set, the partial entry is
                        // discarded rather than saved.
                        if (!entry.isNull("data")) {
                            StatisticsManager.getStatisticsData(looperThread.manager).add(entry.toString());
                            BdLog.d(StatisticsManager.getTag(), "save record data : " + entry.toString());
                        }
                    }
                    // This runs whether or not the old page was flushed, so the new URL always
                    // starts with a fresh timestamp and an empty list.
                    StatisticsManager.setLastUrl(looperThread.manager, (String) msg.obj);
                    StatisticsManager.setTimestamp(looperThread.manager, System.currentTimeMillis());
                    if (StatisticsManager.getDataList(looperThread.manager) == null) {
                        StatisticsManager.setDataList(looperThread.manager, new ArrayList<String>());
                    } else {
                        StatisticsManager.getDataList(looperThread.manager).clear();
                    }
                }
                break;
            case 2:
                if (msg.obj instanceof StatRecord) {
                    StatRecord data = (StatRecord) msg.obj;
                    // Records reported for a URL other than the current page are ignored.
                    if(!StatisticsManager.checkCurrentUrl(looperThread.manager, data.getUrl())) {
                        break;
                    }
                    if (StatisticsManager.getDataList(looperThread.manager) == null) {
                        BdLog.d(StatisticsManager.getTag(), "error: mCurrentDataList == null");
                    }
                    // 不同类型上报的数据加type标示
                    try {
                        if (data.getContent() == null) {
                            break;
                        }
                        // The record's content must parse as a JSON object. The category is
                        // written into it as "type" so that message 3 can later match records by
                        // type.
                        JSONObject json = new JSONObject(data.getContent());
                        json.put("type", data.getCategory());
                        StatisticsManager.getDataList(looperThread.manager).add(json.toString());
                    } catch (Exception e) {
                        BdLog.d(StatisticsManager.getTag(), "ERROR JSON DATA: " + data.getContent());
                        BdLog.a(e);
                    }
                }
                break;
            case 3:
                if(msg.obj instanceof String) {
                        String value = (String) msg.obj;
                        if (!TextUtils.isEmpty(value)) {
                            if (StatisticsManager.getDataList(looperThread.manager) == null) {
                                BdLog.d(StatisticsManager.getTag(), "error: mCurrentDataList == null");
                            } else {
                                try {
                                    JSONObject json = new JSONObject(value);
                                    // The incoming value replaces every pending record of the same
                                    // type. For pending types [1,2,1] and an incoming type 1, the
                                    // list becomes [2] and the value is then appended.
                                    int type = json.getInt("type");
                                    for (int i = 0; i < StatisticsManager.getDataList(looperThread.manager).size(); i++) {
                                        String s = StatisticsManager.getDataList(looperThread.manager).get(i);
                                        JSONObject eachJson = new JSONObject(s);
                                        if (type == eachJson.getInt("type")) {
                                            StatisticsManager.getDataList(looperThread.manager).remove(i);
                                            // Stepping the index back after a removal re-checks
                                            // the element that shifted into this slot. Without it,
                                            // adjacent matches would be skipped.
                                            i--;
                                        }
                                    }
                                    StatisticsManager.getDataList(looperThread.manager).add(value);
                                } catch (Exception e) {
                                    // A parse failure on any element stops the loop partway, and
                                    // the new value is not added.
                                    BdLog.a(e);
                                }
                            }
                        }
                }
                break;
            case 4: {
                if (msg.obj instanceof Pair) {
                    Pair<String, String> pair = (Pair<String, String>) msg.obj;
                    if (pair != null) {
                        StatisticsManager.delegateUploadRealTimeData(looperThread.manager, pair.first, pair.second);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
