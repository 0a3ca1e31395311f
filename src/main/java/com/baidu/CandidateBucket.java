package com.baidu;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The input-type (dictionary) model: the known subtypes, which of them are installed and in use (in
 * the user's order), the installed dictionary version and the layout chosen for each. It is kept
 * as JSON in DictionaryUtils.getLanguageConfigPath():
 * {"enabled":[locale, ...], "versions":{locale: version}, "layouts":{locale: layout name}}.
 */
public class CandidateBucket {
    private final List<DictionarySubtype> allSubtypes = new ArrayList<DictionarySubtype>();
    private final List<String> enabled = new ArrayList<String>();
    private final Map<String, Integer> versions = new HashMap<String, Integer>();
    private final Map<String, String> layouts = new HashMap<String, String>();
    private final String configPath;

    public CandidateBucket() {
        this(DictionaryUtils.getLanguageConfigPath());
    }

    public CandidateBucket(String configPath) {
        this.configPath = configPath;
        load();
    }

    /** Makes a subtype known to the model (the languages' input types). */
    public synchronized void addSubtype(DictionarySubtype subtype) {
        if (subtype != null && !allSubtypes.contains(subtype)) {
            allSubtypes.add(subtype);
        }
    }

    public synchronized List<DictionarySubtype> getAllSubtypes() {
        return new ArrayList<DictionarySubtype>(allSubtypes);
    }

    /** The subtypes in use, in the user's order. */
    public synchronized List<DictionarySubtype> getSubtypes() {
        List<DictionarySubtype> list = new ArrayList<DictionarySubtype>();
        for (String locale : enabled) {
            DictionarySubtype s = find(locale);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    /** The subtypes that are not in use yet. */
    public synchronized List<DictionarySubtype> getSelectableSubtypes() {
        List<DictionarySubtype> list = new ArrayList<DictionarySubtype>();
        for (DictionarySubtype s : allSubtypes) {
            if (!enabled.contains(s.getLocale())) {
                list.add(s);
            }
        }
        return list;
    }

    private DictionarySubtype find(String locale) {
        for (DictionarySubtype s : allSubtypes) {
            if (s.getLocale() != null && s.getLocale().equals(locale)) {
                return s;
            }
        }
        return null;
    }

    public synchronized boolean isInstalled(DictionarySubtype subtype) {
        return subtype != null && versions.containsKey(subtype.getLocale());
    }

    /** Installed and in use. */
    public synchronized boolean isAvailable(DictionarySubtype subtype) {
        return subtype != null && enabled.contains(subtype.getLocale());
    }

    /** Usable: a subtype without a dictionary of its own, or one whose dictionary is installed. */
    public synchronized boolean isUsable(DictionarySubtype subtype) {
        return subtype != null && (subtype.isEmpty() || isInstalled(subtype) || DictionaryUtils.isHandwriting(subtype));
    }

    /** The installed dictionary version (0 when none is installed). */
    public synchronized int getPosition(DictionarySubtype subtype) {
        Integer v = subtype == null ? null : versions.get(subtype.getLocale());
        return v == null ? 0 : v.intValue();
    }

    public synchronized Boolean installDictionary(DictionarySubtype subtype, String layoutName, int version, String path,
            String alias) {
        if (subtype == null) {
            return Boolean.FALSE;
        }
        addSubtype(subtype);
        versions.put(subtype.getLocale(), version);
        if (layoutName != null && layoutName.length() > 0) {
            layouts.put(subtype.getLocale(), layoutName);
        }
        if (!enabled.contains(subtype.getLocale())) {
            enabled.add(subtype.getLocale());
        }
        return Boolean.TRUE;
    }

    public synchronized Boolean updateDictionary(DictionarySubtype subtype, int version, String path, String alias) {
        if (subtype == null || !isInstalled(subtype)) {
            return Boolean.FALSE;
        }
        versions.put(subtype.getLocale(), version);
        return Boolean.TRUE;
    }

    public synchronized boolean disableDictionary(DictionarySubtype subtype) {
        if (subtype == null) {
            return false;
        }
        versions.remove(subtype.getLocale());
        return enabled.remove(subtype.getLocale());
    }

    /** Puts a known subtype in use (first install of a subtype without its own dictionary). */
    public synchronized void enable(DictionarySubtype subtype) {
        addSubtype(subtype);
        if (!enabled.contains(subtype.getLocale())) {
            enabled.add(subtype.getLocale());
        }
    }

    public synchronized void moveToFront(DictionarySubtype subtype) {
        if (subtype != null && enabled.remove(subtype.getLocale())) {
            enabled.add(0, subtype.getLocale());
        }
    }

    /** The subtype's chosen layout, kept also where the keyboard reads it (its LayoutRepository). */
    public synchronized void setDictionaryFile(DictionarySubtype subtype, DictionaryFile file) {
        if (subtype != null && file != null) {
            layouts.put(subtype.getLocale(), file.getName());
            InputType type = ComponentRegistry.getInstance().getInputType(subtype.getLocale());
            InputLayout layout = LocaleResolver.findLayoutByName(type, file.getName());
            if (layout != null) {
                LayoutRepository keyboard = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
                keyboard.putLayout(type, layout);
                keyboard.save();
            }
        }
    }

    /**
     * The layout the keyboard uses for the subtype: the one its LayoutRepository holds, else the
     * one saved here, else the one its keys show (the state's input language: 1 for 9 keys or
     * half screen, 2 for 26 keys or full screen), else its first; null when it has none.
     */
    public synchronized DictionaryFile getDictionaryFile(DictionarySubtype subtype) {
        if (subtype == null || subtype.isEmpty()) {
            return null;
        }
        InputType type = ComponentRegistry.getInstance().getInputType(subtype.getLocale());
        InputLayout used = type == null ? null
                : ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait).getLayout(type);
        String name = used != null ? used.getName() : layouts.get(subtype.getLocale());
        InputState state = InputCoreManager.imeService == null ? null : InputCoreManager.imeService.imeState;
        int keys = state == null ? 2 : state.inputLang;
        DictionaryFile first = null;
        for (InputLayout layout : subtype.getLayouts()) {
            if (layout instanceof DictionaryFile) {
                if (name != null ? name.equals(layout.getName()) : LocaleResolver.typeToSubIndex(layout.getType()) == keys) {
                    return (DictionaryFile) layout;
                }
                first = first == null ? (DictionaryFile) layout : first;
            }
        }
        return first;
    }

    /**
     * The subtype is the keyboard's input type in use: for Chinese the keymap of the state's type,
     * else the current language's input type in the keyboard's LayoutRepository.
     */
    public boolean isInUse(InputType subtype) {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        Language language = registry.getCurrentLanguage();
        InputType used = SubtypeTreeBuilder.isChinese(language) ? KeymapSelector.getCurrentKeymap() : null;
        if (used == null) {
            used = registry.getLayoutRepository(InputCoreManager.isPortrait).findInputType(language);
        }
        return used != null && subtype != null && used.getType() == subtype.getType()
                && used.getLocale() != null && used.getLocale().equals(subtype.getLocale());
    }

    /** The subtypes in use take the given order. */
    public synchronized void sort(List<? extends InputType> subtypes) {
        List<String> order = new ArrayList<String>();
        for (InputType t : subtypes) {
            if (enabled.contains(t.getLocale()) && !order.contains(t.getLocale())) {
                order.add(t.getLocale());
            }
        }
        for (String locale : enabled) {
            if (!order.contains(locale)) {
                order.add(locale);
            }
        }
        enabled.clear();
        enabled.addAll(order);
    }

    public synchronized void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("enabled", new JSONArray(enabled));
            json.put("versions", new JSONObject(versions));
            json.put("layouts", new JSONObject(layouts));
            File file = new File(configPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
        }
    }

    private void load() {
        File file = configPath == null ? null : new File(configPath);
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            in.close();
            JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
            JSONArray list = json.optJSONArray("enabled");
            for (int i = 0; list != null && i < list.length(); i++) {
                enabled.add(list.getString(i));
            }
            JSONObject v = json.optJSONObject("versions");
            if (v != null) {
                JSONArray names = v.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    versions.put(names.getString(i), v.optInt(names.getString(i)));
                }
            }
            JSONObject l = json.optJSONObject("layouts");
            if (l != null) {
                JSONArray names = l.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    layouts.put(names.getString(i), l.optString(names.getString(i)));
                }
            }
        } catch (Exception e) {
        }
    }
}
