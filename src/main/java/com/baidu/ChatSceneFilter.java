/*
 * Keeps a list of hash codes of package names treated as chat apps, and answers whether the
 * current editor's package is one of them. The singleton's constructor fills the list from a
 * cached text file when a saved update time exists, and otherwise from two built-in package names.
 * refreshScenes fetches a list on a pool thread, commits the requested time, rewrites the cache
 * file and replaces the list. Both writers and isChatScene synchronize on the chatSceneIds list
 * object itself.
 */
package com.baidu;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChatSceneFilter {

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private volatile static ChatSceneFilter instance;

    private PreferenceStore prefs;
    private String sceneListPath;

    /**
     * Last committed update time, stored under preference key 246; 0 means none was committed,
     * which makes init skip the cache file.
     */
    private long savedTime;
    /**
     * Time passed to the latest refreshScenes call, held until a successful response commits it;
     * -1 when nothing is pending.
     */
    private long pendingTime;

    /**
     * String.hashCode of each package name. The list object is also the lock for readers and
     * writers, and it is assigned only in resetState during construction.
     */
    private List<Integer> chatSceneIds;

    public static ChatSceneFilter getInstance() {
        if (instance == null) {
            synchronized (ChatSceneFilter.class) {
                if (instance == null) {
                    instance = new ChatSceneFilter();
                }
            }
        }
        return instance;
    }

    private ChatSceneFilter() {
        init();
    }

    private void init() {
        resetState();
        boolean loadSucceed = false;
        // The size check always passes, because resetState has just built an empty list, so the
        // file is read only when a positive time was saved.
        if (savedTime > 0 && chatSceneIds != null && chatSceneIds.size() == 0) {
            loadSucceed = loadScenesFromFile();
        }
        if (!loadSucceed) {
            chatSceneIds.clear();
            // set initial values
            chatSceneIds.add("com.tencent.mobileqq".hashCode());
            chatSceneIds.add("com.tencent.mm".hashCode());
        }
    }

    private void resetState() {
        chatSceneIds = new ArrayList<>();
        prefs = PrefsHolder.mainPrefs;
        sceneListPath = PathManager.getInstance().getPrivateFilesPath("chat_scene_list");
        savedTime = readSavedTime();
        pendingTime = -1;
    }

    private long readSavedTime() {
        return prefs != null ? prefs.getLong(246, 0L) : 0L;
    }

    private void commitPendingTime() {
        savedTime = pendingTime;
        if (prefs != null) {
            prefs.putLongAt(246, savedTime).apply();
        }
        pendingTime = -1;
    }

    /**
     * No comparison with savedTime is made, so every call fetches. A second call made before the
     * first one answers overwrites pendingTime, and whichever response arrives commits that newer
     * value.
     */
    public void refreshScenes(long updateTime) {
        pendingTime = updateTime;
        CloudApi.getInputConfig()
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback<WordsResponse>() {
                    @Override
                    public void onSuccess(WordsResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // DO NOT commit
                    }

                    void handleResponse(WordsResponse response) {
                        // The time is committed on any successful response, even an empty one,
                        // which then returns and leaves the list and the file unchanged. The
                        // failure path commits nothing.
                        commitPendingTime();
                        if (response == null || ArrayUtils.isEmpty(response.data)) {
                            return;
                        }
                        List<String> scenes = response.data;
                        // The cache file is written before the list is swapped; an empty entry is
                        // saved to the file but skipped in the list.
                        saveScenesToFile(scenes);
                        synchronized (chatSceneIds) {
                            chatSceneIds.clear();
                            for (String scene : scenes) {
                                if (!TextUtils.isEmpty(scene)) {
                                    chatSceneIds.add(scene.hashCode());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reads the file as UTF-8, one name per line, skips empty lines and trims the rest. Any
     * exception, such as a missing file, returns false before the list is touched.
     */
    private boolean loadScenesFromFile() {
        List<String> scenes = new ArrayList<>();
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(sceneListPath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            reader = new BufferedReader(isr);
            String line = reader.readLine();
            while (line != null) {
                if (!TextUtils.isEmpty(line)) {
                    scenes.add(line.trim());
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // The list is replaced only after the whole file has been read, so a read failure leaves
        // the old entries in place.
        synchronized (chatSceneIds) {
            chatSceneIds.clear();
            for (String scene : scenes) {
                chatSceneIds.add(scene.hashCode());
            }
        }
        return true;
    }

    private void saveScenesToFile(List<String> scenes) {
        if (scenes == null) {
            return;
        }
        BufferedWriter writer = null;
        try {
            File sceneFile = new File(sceneListPath);
            if (!sceneFile.exists()) {
                BaseFileUtils.delete(sceneFile);
            }
            // Writes one name per line, the format loadScenesFromFile reads back. Write errors are
            // swallowed, so the in-memory list can be updated while the file is not.
            FileWriter fw = new FileWriter(sceneFile);
            writer = new BufferedWriter(fw);
            for (String scene : scenes) {
                writer.write(scene);
                writer.newLine();
            }
        } catch (IOException ignore) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Compares hash codes only. The list is read under its own lock.
     */
    public boolean isChatScene() {
        String packageName = InputCoreManager.getEditorPackage();
        // Matching is by int hash, so the loop unboxes each Integer and compares the values.
        final int pkg = packageName.hashCode();
        synchronized (chatSceneIds) {
            for (Integer id : chatSceneIds) {
                if (pkg == id) {
                    return true;
                }
            }
        }
        return false;
    }

}
