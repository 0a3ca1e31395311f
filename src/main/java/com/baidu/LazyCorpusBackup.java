/*
 * Tracks a backup of the lazy corpora config, using ServerFileInfo under the key
 * lazycorpus_backup.
 */
package com.baidu;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyCorpusBackup extends ServerFileInfo {

    public LazyCorpusBackup() {
        super("lazycorpus_backup");
    }

    /**
     * Stored state is reloaded before json is checked against the lazy corpora config.
     */
    public boolean save(JSONObject json) {
        loadStoredState();
        return checkChanged(json, "lazycorpora.conf", ServerFileType.getLazyCorporaPath());
    }

    public String buildBackupJson() {
        JSONObject backup = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            item.put("name", ServerFileType.getLazyCorporaPath());
            // The single entry is keyed "0" and holds the corpora path under "name"; a
            // JSONException returns null.
            backup.put(String.valueOf(0), item);
        } catch (JSONException e) {
            return null;
        }
        return backup.toString();
    }

    public boolean isUpdate() {
        // True when the private file named lazycorpus_backup does not exist.
        return !(new File(PathManager.getInstance().getPrivateFilesPath("lazycorpus_backup")).exists());
    }
}
