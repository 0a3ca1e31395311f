/*
 * Loads the skin's style sheet from a path chosen by whether the current skin is built in, plus
 * the layout's subdirectory. Before each load it resets all color entries and the refresh flag,
 * and afterwards it prepares the condition set and records whether key sounds were loaded. While
 * parsing, one command class turns path attributes into indices in the shared sound config and
 * stores them in the current style group, leaving all other commands to the base sheet. clean
 * releases the sound config and the global skin caches, and prepareStyles can defer itself by one
 * posted run.
 */
package com.baidu;

import android.graphics.Typeface;
import android.util.Log;

import com.baidu.util.ErrorAnalyzer;

public class SkinLayout extends StyleSheet {

    public ConditionSet styleCache;
    public SoundConfig textCache;
    public boolean needsRefresh;
    /** The skin draws the candidates inside the key area. */
    public boolean candidatesInKeyboard;
    /** The loaded skin brings its own key sounds (textCache holds them after loading). */
    public boolean customSkin;
    /** The skin's own typeface; null when the keys use the chosen font. */
    public Typeface fontFace;
    /** Width the skin was designed for, in pixels; 0 when it names none. */
    public int cssWidth;
    private final String mSrcPath;

    public static String getSrcPath() {
        // Skins that are not built in use a different path prefix from built-in ones.
        return SkinResources.getPathPrefix(!SkinManager.getSkinInfo().isBuiltIn());
    }

    public SkinLayout() {
        this(getSrcPath());
    }

    private SkinLayout(String src) {
        super();
        srcLocation = resolveSrcLocation();
        mSrcPath = src;
        // basePath joins the source path with the current layout's subdirectory.
        basePath = src + SkinManager.getLayoutInfo().getSubDir();
    }

    public String getSourcePath() {
        return mSrcPath;
    }

    @Override
    public boolean loadSheet(SkinContext context) {
        // The reset happens before parsing, so even a failed load leaves color entries and
        // needsRefresh cleared.
        ColorEntry.resetAll();
        needsRefresh = false;
        if (!super.loadSheet(context)) {
            return false;
        }
        // The condition set is created once and re-initialized on every successful load.
        if (styleCache == null) {
            styleCache = new ConditionSet();
        }
        styleCache.init();
        // Judged from this instance's textCache after parsing; an empty or missing config means no
        // custom sounds.
        customSkin = textCache != null && textCache.size() > 0;
        return true;
    }

    @Override

    protected final void onCommand(int classify, int attributeId, int index, int valueLen) {
        if (classify != 5461081) {
            super.onCommand(classify, attributeId, index, valueLen);
            return;
        }
        // Commands aimed at a group number above groupCount are dropped.
        if (currentGroup > groupCount) {
            return;
        }
        switch (attributeId) {
            // Ids 97, 100, 101 and 158 share this path: the UTF-8 value is appended to the root
            // path, for example root "/skin/" and value "snd/a.ogg" give "/skin/snd/a.ogg", and
            // that path's index in the shared sound config is stored under the attribute id.
            case 97:

            case 100:

            case 101:

            case 158:
                try {
                    String path = new String(valueBuffer, 0, valueLen, "UTF-8");
                    if (KeyMapSkin.cssLoader.textCache == null) {
                        KeyMapSkin.cssLoader.textCache = new SoundConfig();
                    }
                    path = baseContext.getRootPath() + path;
                    byte configIndex = KeyMapSkin.cssLoader.textCache.indexOf(path);
                    groups[currentGroup].putByte(attributeId, configIndex);
                    KeyMapSkin.cssLoader.needsRefresh = true;
                    // For ids 100 and 158 the index is released right after being stored; 97 and
                    // 101 keep it.
                    switch (attributeId) {
                        case 100:

                        case 158:
                            KeyMapSkin.cssLoader.textCache.release(configIndex);
                            break;
                        case 101:

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure stores -1, so the group still gets an entry for the attribute.
                    groups[currentGroup].putByte(attributeId, (byte) -1);
                }
                break;
            default:
                super.onCommand(classify, attributeId, index, valueLen);
                break;
        }
    }

    /** Reads the style sheet again from the shared loading context. */
    public void reload() {
        // The result replaces loaded, so a failed reload marks the sheet as not loaded.
        loaded = loadSheet(KeyMapSkin.cssDoc);
    }

    /** The style group of the number (other names of getGroup that the drawing code uses). */
    public ColorEntry getColorEntry(int id) {
        return getGroup(id);
    }

    public ColorEntry getStyle(int id) {
        return getGroup(id);
    }

    public ColorEntry getFacade(int id) {
        return getGroup(id);
    }

    public ColorEntry getCellStyle(int id) {
        return getGroup(id);
    }

    @Override
    public final void clean() {
        // The sound config is discarded and recreated by the next load, while the condition set
        // object is kept and only cleaned.
        super.clean();
        if (textCache != null) {
            textCache.clean();
            textCache = null;
        }
        needsRefresh = false;
        if (styleCache != null) {
            styleCache.clean();
        }
        SkinManager.getSkinInfo().clean();
        SkinManager.getCache().clean();
    }

    @Override
    public void prepareStyles() {
        // When the ready flag is set, it is cleared and the call posted again, so the base
        // preparation runs on that later pass unless the flag has been set once more.
        if (ready.get()) {
            ready.set(false);
            SkinManager.getPlatform().post(new Runnable() {
                @Override
                public void run() {
                    SkinLayout.this.prepareStyles();
                }
            });
        } else {
            super.prepareStyles();
        }
    }

    @Override
    protected void onLoadError(Exception e) {
        super.onLoadError(e);

        // The message names the expected default.css under basePath and carries the stack trace;
        // it is both recorded and reported to the platform.
        String msg = "css ini not exist, path=" + basePath + "default.css, " + Log.getStackTraceString(e);
        ErrorAnalyzer.addSkinRenderError(3843, msg);
        SkinManager.getPlatform().reportError(0, msg, e);
    }

    @Override
    public String toString() {
        return "{" +

                "srcLocation=" + srcLocation +
                ", dirPath='" + basePath + '\'' +
                ", forscreenSize=" + stateFlag +
                ", global=" + groupCount +
                ", styles:" + (groups == null ? "null" : ("num=" + groups.length)) +
                '}';
    }
}
