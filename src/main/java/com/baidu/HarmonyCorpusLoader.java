/*
 * Downloads a replacement-word corpus from the app config service and stores it locally. onUpdate
 * runs the base update and then requests the config. The "data" string in the JSON response is
 * Base64-decoded, parsed into ReplaceWordList items and assigned to corpus. The still-encoded
 * string is then written to filePath. The timestamp is read from and written to secondary key 69,
 * but the download path itself neither compares it nor updates it.
 */
package com.baidu;

import okhttp3.ResponseBody;
import com.baidu.util.Base64Encoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HarmonyCorpusLoader extends CorpusLoader<ReplaceWordList> {

    @Override
    public void initSettings() {
        String parentPath = PathManager.getInstance().getPrivateExternalFilesPath("game/");
        filePath = parentPath + "harmony_corpus";
        timeStamp = PrefsHolder.secondaryPrefs.getLong(69, 0L);
    }

    @Override
    public void reportMissingCorpus() {
        super.reportMissingCorpus();
        // When no corpus is loaded after the base report, a registry load of the harmony corpus is
        // requested.
        if (corpus == null) {//未下载到本地
            DataRegistryFacade.loadWithCallback("wl_harmony_corpus", true, null);
        }
    }

    public void listenCorpusUpdate() {
        CloudApi.getAppConfig().request(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // A missing "data" key or a non-JSON body throws here and is swallowed,
                    // leaving corpus and the file unchanged.
                    String result = new JSONObject(body.string()).getString("data");
                    corpus = parseCorpus(result.getBytes());
                    File parent = new File(filePath);
                    // The parent can be null for a bare file name, so it is checked before the
                    // existence test.
                    if (parent.getParentFile() != null && !parent.getParentFile().exists()) {
                        FileHelper.createDirectory(parent.getParentFile());
                    }
                    // The file holds the encoded text, the same form parseCorpus decodes.
                    byte[] content = result.getBytes();
                    FileStore.writeFile(filePath, content);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    @Override
    public List<ReplaceWordList> parseCorpus(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            Gson parser = new Gson();
            Type type = new TypeToken<List<ReplaceWordList>>() {
            }.getType();
            // Base64 is decoded first and JSON parsed second, so bad Base64 and bad JSON both log
            // and return null.
            return parser.fromJson(new String(Base64Encoder.B64Decode(content)), type);
        } catch (Exception e) {
            ErrorLogger.logError(3073, InputCoreManager.logPrefix + "|" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        PrefsHolder.secondaryPrefs.putLong(69, timeStamp).apply();
    }

    @Override
    public void onUpdate(Map args) {
        super.onUpdate(args);
        listenCorpusUpdate();
    }
}
