package com.baidu;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The search service's card templates: the set last received from the server (cached in the
 * private files as card_templates.json) and the set shipped in the assets under the same name.
 * Both are JSON arrays of templates.
 */
public final class TemplateStore {
    private static final String FILE = "card_templates.json";

    private TemplateStore() {
    }

    public static Map<String, TemplateWrapper> loadCachedTemplates() {
        File file = new File(PathManager.getInstance().getPrivateFilesPath(FILE));
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new java.io.FileInputStream(file)) {
            return read(in);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static Map<String, TemplateWrapper> loadDefaultTemplates() {
        try (InputStream in = AssetReader.open(AppContext.getApplication(), FILE)) {
            return read(in);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * Merges the answer into the cached set, saves it with the answer's version (preference
     * 245) and returns the whole set; the cached set alone when there is no answer.
     */
    public static Map<String, TemplateWrapper> toTemplates(TemplateQueryResponse response) {
        Map<String, TemplateWrapper> templates = loadCachedTemplates();
        if (templates == null) {
            templates = new HashMap<>();
        }
        if (response == null) {
            return templates;
        }
        for (TemplateWrapper template : response.templates) {
            templates.put(template.id, template);
        }
        try (FileOutputStream out = new FileOutputStream(
                PathManager.getInstance().getPrivateFilesPath(FILE))) {
            JSONArray array = new JSONArray();
            for (TemplateWrapper template : templates.values()) {
                array.put(template.toJson());
            }
            out.write(array.toString().getBytes("UTF-8"));
            PrefsHolder.prefs.putLong(245, response.version).apply();
        } catch (IOException | JSONException e) {
            // Kept in memory only; the next query asks again.
        }
        return templates;
    }

    private static Map<String, TemplateWrapper> read(InputStream in) throws IOException, JSONException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            bytes.write(chunk, 0, n);
        }
        JSONArray array = new JSONArray(bytes.toString("UTF-8"));
        Map<String, TemplateWrapper> templates = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            TemplateWrapper template = item == null ? null : TemplateWrapper.fromJson(item);
            if (template != null) {
                templates.put(template.id, template);
            }
        }
        return templates;
    }
}
