/*
 * Keeps a package whitelist as a list of String hash codes and answers membership checks through
 * the rule returned by createChecker. On first use the list is read from a private file, but only
 * when the controller reports a positive param version; otherwise the built-in JSON default is
 * parsed, written to that file, and version 0 is stored. A params update fetches new JSON from the
 * cloud on a pool thread, and a valid payload replaces the list and is saved with its version.
 * contains and the server update both synchronize on one static lock around the shared list.
 */
package com.baidu;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcsWhiteList implements MapFunction, ConfigListener {
    // type:Integer
    private volatile static ArrayList<Integer> hashCodes;
    private static final Object lock = new Object();

    @Override
    public Object getData() {
        return getHashCodes();
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The list passed in is not read by the returned rule, which checks against the current
        // static list on every call.
        return createChecker((ArrayList<Integer>) o);
    }

    @Override
    public void onRefresh(boolean isInit) {
        loadHashCodes();
    }

    @Override
    public void onParamsUpdated(Map<String, ?> params) {
        if (params == null) return;
        // The casts require a String and an Integer; the Integer is unboxed into an int, so a
        // missing version throws NullPointerException and a Long throws ClassCastException.
        updateFromServer((String) params.get("wl_sdk_version"), (Integer) params.get("wl_param_version"));
    }

    public ArrayList<Integer> getHashCodes() {
        return hashCodes;
    }

    public RegistryRule createChecker(ArrayList<Integer> datas) {
        return new RegistryRule() {
            private boolean matchesValue(String str) {
                return AcsWhiteList.this.contains(str);
            }

            public Object lookupValue(String str) {
                // Always null, so DataRegistryFacade.invoke on this key yields null.
                return null;
            }

            public boolean matches(Object value) {
                return matchesValue((String) value);
            }

            public Object matchResult(Object value) {
                return lookupValue((String) value);
            }
        };
    }

    private ArrayList<Integer> loadHashCodes() {
        if (hashCodes == null) {
            if (SearchAcsController.getParamVersion() > 0) {
                //读加载本地的数据
                hashCodes = loadFromFile();
            }
            // Reached when no file was tried, or when the file was missing or unreadable or had a
            // different sdk_version.
            if (hashCodes == null) { //第一次获取
                //加载默认数据
                hashCodes = loadDefault();
                //保存到本地文件缓存下来
                saveToFile(AcsWhiteList.TEMP_PACKAGE_LIST);
                // Records version 0 for the default list.
                saveParamVersion(0);
            }
        }
        return hashCodes;
    }

    private ArrayList<Integer> loadFromFile() {
        FileInputStream inputStream = BaseFileUtils.openInputStream(PathManager.getInstance().getPrivateFilesPath("acs_white_list"));
        if (inputStream != null) {
            try {
                byte[] bytes = StreamUtils.readBytes(inputStream, 0, inputStream.available(), 1024);
                String jsonString = new String(bytes);
                return parseList(jsonString);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private ArrayList<Integer> loadDefault() {
        return parseList(AcsWhiteList.TEMP_PACKAGE_LIST);
    }

    private ArrayList<Integer> parseList(String raws) {
        JSONObject jsonObject;
        String sdkVersion;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(raws);
            sdkVersion = jsonObject.optString("sdk_version");
            // optString returns an empty string for a missing key, so that case fails the
            // comparison too; a different SDK version, malformed JSON or a missing data array all
            // give null.
            if (sdkVersion == null || !sdkVersion.equals(SearchAcsController.getSdkVersion()))
                return null;
            jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                ArrayList<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is stored as its hashCode, so for package-name strings this is
                    // String.hashCode, the same value contains computes for the query.
                    list.add(jsonArray.get(i).hashCode());
                }
                return list;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private void updateFromServer(String sdkVersion, final int verCode) {
        // Runs on the pool executor; the list only changes when onSuccess runs.
        CloudApi.getDataByKey(sdkVersion)
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            String str = response.string();
                            // A null body leaves the current list untouched.
                            if (str == null) return; //数据为空
                            synchronized (AcsWhiteList.lock) {
                                // Swapped under the lock, so contains never sees the list replaced
                                // while it is scanning it.
                                hashCodes = parseList(str);
                                //数据合法
                                if (hashCodes != null) {
                                    // Version and file are written only for a valid payload, so
                                    // the file keeps the last usable copy.
                                    saveParamVersion(verCode);
                                    saveToFile(str);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        //暂时没有重试
                    }
                });
    }

    private void saveParamVersion(int value) {
        PreferenceStore store = PrefsHolder.prefs;
        // Stores the version in preference slot 247 and applies it.
        store.putIntAt(247, value);
        store.apply();
    }

    private void saveToFile(String raws) {
        String fileString = PathManager.getInstance().getPrivateFilesPath("acs_white_list");
        File file = new File(fileString);
        // Any old copy is deleted before the new text is written as UTF-8 bytes.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = BaseFileUtils.openOutputStream(fileString, false);
        if (raws != null) {
            try {
                byte[] bytes = raws.getBytes("UTF8");
                StreamUtils.write(bytes, 0, bytes.length, outputStream);
            } catch (IOException e) {
            }
        }
    }

    private boolean contains(String str) {
        if (str != null) {
            // Membership is decided by hash code alone; any string whose hashCode equals a stored
            // value counts as listed.
            int codes = str.hashCode();
            ArrayList<Integer> datas;
            synchronized (AcsWhiteList.lock) {
                // Loads lazily while holding the lock, so the first check can trigger the file or
                // default load.
                datas = loadHashCodes();
                for (Integer value : datas) {
                    if (value == codes) return true;
                }
                return false;
            }
        }
        return false;
    }

    // 默认白名单
    private static final String TEMP_PACKAGE_LIST =
            "{\"sdk_version\":\"1.0.7\",\"data\":[\"com.tencent.mobileqq\",\"com.xiaomi.channel\",\"com.duowan.mobile\",\"im.yixin\",\"com.taou.maimai\",\"com.baidu.tieba\",\"com.sina.weibo\",\"com.qzone\"]}";
}
