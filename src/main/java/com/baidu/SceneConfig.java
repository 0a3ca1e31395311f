/*
 * Maps app identifiers to scene codes read from a text data file, and tracks which scene is
 * current. load resets state, then parses the stored file; it writes out a bundled default first
 * when no version is recorded or parsing fails. updateData decrypts a new file into place and
 * records its version. selectScene looks up the hashCode of a title in the shared table and sets
 * currentScene, caching the last hash and flag so that repeated calls for the same title skip the
 * lookup.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SceneConfig {
    /**
     * Keyed by the String hashCode of each data line's second field. It is static, so all
     * instances share it, and every reset replaces it.
     */
    private static Hashtable<Integer, StateHolder> sceneTable;
    protected static int sceneVersion;
    protected int currentScene;
    public String dataPath;
    protected boolean lastFlag;
    protected int lastHash;
    protected PreferenceStore prefs;

    private void reset() {
        sceneTable = new Hashtable();
        currentScene = 0;
        lastHash = 0;
        lastFlag = false;
        dataPath = PathManager.getInstance().getPrivateFilesPath("scene_data");
        prefs = PrefsHolder.preferences;
        // Must run after prefs is assigned, since loadVersion reads from prefs.
        sceneVersion = loadVersion();
    }

    private int loadVersion() {
        if (prefs != null) {
            return prefs.getInt(PreferenceKeys.getInstance().getKey(205), 0);
        }
        return 0;
    }

    public void load() {
        reset();
        boolean parsed = false;
        // With no stored version, or when the data file cannot be read, the bundled asset
        // overwrites dataPath and is parsed.
        if (sceneVersion > 0) {
            parsed = parseData();
        }
        if (!parsed) {
            extractDefaultData();
            parseData();
        }
    }

    /**
     * The version is stored only when the decrypted bytes are written. parseData runs in every
     * case, so a failed read or write reparses whatever file is already at dataPath.
     */
    public void updateData(int version, String src) {
        byte[] raw = ResourceFiles.readFileBytes(src);
        if (raw != null) {
            byte[] decrypted = InputCoreManager.cipher.AESB64Decrypt(raw);
            if (ResourceFiles.writeFile(dataPath, decrypted)) {
                sceneVersion = version;
                saveVersion();
            }
        }
        parseData();
    }

    private void saveVersion() {
        if (prefs != null) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(205), sceneVersion).apply();
        }
    }

    private void extractDefaultData() {
        byte[] defData = AssetReader.readAsset(InputCoreManager.imeService, "zh/scene_data");
        if (defData != null) {
            FileOutputStream fos = null;
            try {
                File f = new File(dataPath);
                // Any existing file is deleted and recreated so that the asset fully replaces it;
                // I/O errors are swallowed.
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                fos = new FileOutputStream(f);
                fos.write(defData);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
    }

    public boolean parseData() {
        // Returns false only when the file cannot be read. Otherwise the table is cleared and
        // rebuilt, and true is returned even if no line was usable.
        String[] lines = ResourceFiles.readStringList(dataPath);
        if (lines == null) {
            return false;
        }
        synchronized (sceneTable) {
            sceneTable.clear();
            // Each line: <scene code> <key> <flag>
            for (String line : lines) {
                String[] fields = line.split(" ");
                if (fields != null && fields.length >= 3) {
                    int code = 0;
                    int hash = 0;
                    boolean enabled = false;
                    try {
                        int i;
                        if (fields[0] != null) {
                            i = Integer.valueOf(fields[0]).intValue();
                        } else {
                            i = 0;
                        }
                        code = i;
                        if (fields[1] != null) {
                            i = fields[1].hashCode();
                        } else {
                            i = 0;
                        }
                        hash = i;
                        if (fields[2] != null) {
                            enabled = Integer.valueOf(fields[2]).intValue() == 1;
                        } else {
                            enabled = false;
                        }
                    } catch (Exception e) {
                        enabled = false;
                        code = 0;
                        hash = 0;
                    }
                    // A line such as "12 someKey 1" stores StateHolder(12, true) under
                    // "someKey".hashCode(). A line whose numbers fail to parse has its code and
                    // hash zeroed and is dropped. A later line with the same key replaces an
                    // earlier one.
                    if (!(code == 0 || hash == 0)) {
                        sceneTable.put(hash, new StateHolder(code, enabled));
                    }
                }
            }
            return true;
        }
    }

    public int getCurrentScene() {
        return currentScene;
    }

    /**
     * Returns false unconditionally.
     */
    public boolean isLocked() {
        return false;
    }

    public void selectScene(String title) {
        if (title != null) {
            int hash = title.hashCode();
            // Skips the lookup when both the title hash and flag 21 match the previous call,
            // unless no title has been recorded yet.
            if (sceneTable != null && (hash != lastHash || InputCoreManager.flagBoolArray[21] != lastFlag || lastHash == 0)) {
                StateHolder stateHolder;
                synchronized (sceneTable) {
                    stateHolder = sceneTable.get(hash);
                }
                lastHash = hash;
                lastFlag = InputCoreManager.flagBoolArray[21];
                if (stateHolder != null) {
                    // An enabled entry applies only while flag 21 is set, and a disabled entry
                    // always applies. For example, with flag 21 clear, an enabled entry with code
                    // 7 leaves currentScene at 0, while a disabled one sets it to 7.
                    boolean activate = false;
                    if (stateHolder.isEnabled()) {
                        if (InputCoreManager.flagBoolArray[21]) {
                            activate = true;
                        }
                    } else {
                        activate = true;
                    }
                    if (activate) {
                        lastHash = hash;
                        currentScene = stateHolder.getKeyCode();
                        return;
                    }
                    currentScene = 0;
                    return;
                }
                // A title that is not in the table also resets the scene to 0.
                currentScene = 0;
            }
        }
    }

    public int getVersion() {
        return sceneVersion;
    }

    /** A new app came to the front: its scene, if the table has one, becomes current. */
    public void onPackageStarted(String packageName) {
        // Sending the same package again with flag 21 unchanged keeps the previous scene without a
        // lookup.
        selectScene(packageName);
    }
}
