package com.baidu;

import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Key maps of the Latin keyboards, built from a Latin keyboard's own keys: the keys are written as
 * a key-map file (the format of the skin's km files, on a panel 1080 design pixels wide) into the
 * private files and loaded from there as the map of the keyboard's id.
 */
public final class KeyMapSkinLoader {
    private static final KeyMapSkinLoader INSTANCE = new KeyMapSkinLoader();

    /** Width of a key-map panel in design pixels. */
    private static final int PANEL_WIDTH = 1080;

    private KeyMapSkinLoader() {
    }

    public static KeyMapSkinLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The map of the keyboard, kept by the Latin controller under the map id of the keyboard's id;
     * null while the Latin controller is not the active one.
     */
    public KeyMapSkin load(KeyboardExt keyboard) {
        if (keyboard == null || keyboard.mKeyboard.mOccupiedWidth <= 0 || !InputControllers.isSubtypeActive()) {
            return null;
        }
        byte id = KeyboardPanel.resolveLayout((byte) keyboard.mId);
        String path = PathManager.getInstance().getPrivateFilesPath("latin_km" + id);
        try (OutputStream out = new FileOutputStream(SkinResources.appendExt(path, (byte) 3))) {
            out.write(toIni(keyboard).getBytes("UTF-8"));
        } catch (IOException e) {
            return null;
        }
        SkinMapManager.loadMap(id, (byte) 1, path, KeyMapSkin.cssDoc, KeyMapSkin.cssLoader, true);
        return SkinMapManager.getMap(id);
    }

    /** The keyboard as key-map text: [PAN] and [CAN] as in km01, a [KEY] per key. */
    private static String toIni(KeyboardExt keyboard) {
        float scale = (float) PANEL_WIDTH / keyboard.mKeyboard.mOccupiedWidth;
        StringBuilder sb = new StringBuilder();
        sb.append("[PAN]\n5=").append(PANEL_WIDTH).append(',')
                .append(Math.round(keyboard.mKeyboard.mOccupiedHeight * scale)).append("\n6=1\n\n");
        sb.append("[CAN]\n4=2\n16=0,0,").append(PANEL_WIDTH).append(",120\n62=candidate\n6=4\n38=60\n\n");
        for (KeyExt key : keyboard.mSortedKeys) {
            int mainCode = mainCode(key.mCode);
            sb.append("[KEY]\n1=").append(Math.round(key.mX * scale)).append(',')
                    .append(Math.round(key.mY * scale)).append(',')
                    .append(Math.round((key.mX + key.mWidth) * scale)).append(',')
                    .append(Math.round((key.mY + key.mHeight) * scale))
                    .append("\n3=").append(key.mCode)
                    .append("\n5=").append(mainCode);
            if (mainCode < 0 && key.mLabel != null) {
                // A key with neither a character nor a label state (the language switch) shows
                // the Latin key's own label (record 17).
                sb.append("\n17=").append(key.mLabel);
            }
            sb.append("\n14=").append(mainCode >= 0xF0000 && key.mCode != ' ' ? 3 : 2)
                    .append("\n\n");
        }
        return sb.toString();
    }

    /**
     * A character key's main code is its character; function keys take the 0xF0000 + label state
     * codes of km01: shift, symbol switch, delete, enter and space.
     */
    private static int mainCode(int code) {
        switch (code) {
            case -1:
                return 983051;
            case -3:
                return 983043;
            case -5:
                return 983048;
            case 10:
                return 983047;
            case ' ':
                return 983064;
            default:
                return code;
        }
    }
}
