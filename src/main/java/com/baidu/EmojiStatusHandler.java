/*
 * Answers a bridge query about one emoji package: whether it is installed and whether it was
 * shared within the last 30 days. handle reads the id, asks the shared EmojiPkgManager, loads
 * share records from a private config file, checks the id, then writes the records back without
 * expired ones. The id and records live in instance fields, so readId must run before the lookup
 * and loadShareData before the share check and saveShareData.
 */
package com.baidu;

import com.baidu.input.emojis.EmojiPkgManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiStatusHandler implements BridgeHandler {

    /**
     * Set by readId; -1 when id is missing or not a number.
     */
    private int emojiId;
    /**
     * Maps emoji id to its share time in millis, kept as text.
     */
    private HashMap<Integer, String> sharedEmojis;

    @Override
    public void handle(String data, BridgeCallback callback) {
        JSONObject reponseJson = new JSONObject();
        try {
            JSONObject dataJson = new JSONObject(data);
            readId(dataJson);
            // Negative ids, including the -1 default, go to the catch so the response carries
            // result -1.
            if (emojiId < 0) {
                throw new IllegalArgumentException("id is empty!");
            }
            // The manager is a static field shared with other code, created here when still null.
            if (InputCoreManager.emojiPkgManager == null) {
                InputCoreManager.emojiPkgManager = new EmojiPkgManager(InputCoreManager.getApplication());
            }
            boolean zipExist = InputCoreManager.emojiPkgManager.isEmojiInstalled(emojiId + "");
            loadShareData();
            // Stored values are never null, so a non-null get means the id has a share record
            // under 30 days old.
            boolean shared = sharedEmojis != null && !sharedEmojis.isEmpty() && sharedEmojis.get(emojiId) != null;
            
            reponseJson.put("result", 0);
            reponseJson.put("install", zipExist);
            reponseJson.put("share", shared);
            
            // Rewriting after the load drops expired records from the file.
            saveShareData();

        } catch (Exception e) {
            AppLog.printStackTrace(e);
            try {
                reponseJson.put("result", -1);
            } catch (JSONException e1) {

            }
        } finally {
            // The response is sent whether or not an error occurred; on failure it carries result
            // -1.
            if (callback != null) {
                callback.onResult(reponseJson.toString());
            }
        }

    }

    private void readId(JSONObject dataJson) {
        emojiId = dataJson.optInt("id", -1);
    }

    private void loadShareData() {
        String shareDataFilePath = PathManager.getInstance().getPrivateConfigPath("share_emoji_data");
        File shareDataFile = new File(shareDataFilePath);
        if (!shareDataFile.exists()) {
            return;
        }
        sharedEmojis = new HashMap<Integer, String>();
        BufferedReader bufferReader = null;
        long currentTime = System.currentTimeMillis();
        try {
            bufferReader = new BufferedReader(new FileReader(shareDataFile));
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                String[] item = line.split(",");
                // Lines are id,millis; 2592000000 ms is 30 × 86,400,000, that is 30 days, so a
                // record 31 days old is skipped. A line that fails to parse ends the loop in the
                // catch, keeping the records read before it.
                if (item.length == 2 && currentTime - Long.parseLong(item[1]) <= 2592000000L) {
                    sharedEmojis.put(Integer.parseInt(item[0]), item[1]);
                }
            }
        } catch (Exception e) {

        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }

    }

    private void saveShareData() {
        if (sharedEmojis == null || sharedEmojis.isEmpty()) {
            return;
        }
        String shareDataFilePath = PathManager.getInstance().getPrivateConfigPath("share_emoji_data");
        File shareDataFile = new File(shareDataFilePath);
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter truncates the file, so only the records now in the map remain.
            bufferedWriter = new BufferedWriter(new FileWriter(shareDataFile));
            Set<Map.Entry<Integer, String>> entrySet = sharedEmojis.entrySet();
            for (Map.Entry<Integer, String> entry : entrySet) {
                bufferedWriter.write(entry.getKey() + "," + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {

                }
            }
        }

    }

}
