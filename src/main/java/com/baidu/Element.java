package com.baidu;

import java.io.File;

/**
 * One element ("candy") of a keyboard easter-egg scene: a sound, a particle emitter or another
 * kind. Its files lie in the scene's folder (EasterEggManager.PANEL_PATH + scene id); resource
 * names the element's own file there.
 */
public abstract class Element implements Releasable {
    /** The apply mode of the skin applied last. */
    public static byte layoutMode;

    public String mType;
    public String resource;
    public int mId;
    public String token;

    /** Loads what the element needs; false when it can't be played. */
    public abstract boolean load();

    public abstract void play();

    @Override
    public abstract void release();

    /** The scene's folder, ending in a separator. */
    protected String getSceneDir() {
        return EasterEggManager.PANEL_PATH + mId + File.separator;
    }

    /** The element's own file. */
    protected String getPath() {
        return resolvePath(resource);
    }

    /** A file of the scene by name. */
    protected String resolvePath(String name) {
        return getSceneDir() + (name == null ? "" : name);
    }
}
