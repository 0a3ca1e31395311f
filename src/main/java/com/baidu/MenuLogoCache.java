/*
 * Caches menu logo bitmaps by MenuFunction ordinal, loading them from a theme or size-specific
 * directory chosen by init. getBitmap checks a strong array, then a weak-reference map, and then
 * decodes the PNG named by the function's icon id, tinting it in night mode. recycleUnused drops
 * strong references to logos that are not in the header part of the menu order and not paired with
 * one there, leaving weak references through which live bitmaps can be recovered. getBitmap
 * returns null until init creates the array, and release clears both tables.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.util.GraphicsLibrary;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class MenuLogoCache {
    public static MenuLogoCache instance;

    private Bitmap[] bitmaps;

    private SparseArray<WeakReference<Bitmap>> bitmapRefs;

    private String iconDir;

    private MenuLogoCache() {
    }

    public static MenuLogoCache getInstance() {
        if(instance == null){
            synchronized (MenuLogoCache.class) {
                if(instance == null){
                    instance = new MenuLogoCache();
                }
            }
        }
        return instance;
    }

    public synchronized void init(int type, int style) {
        if (bitmaps == null) {
            // The strong array has one slot per MenuFunction constant, indexed by ordinal.
            bitmaps = new Bitmap[MenuFunction.values().length];
        }
        if (bitmapRefs == null) {
            bitmapRefs = new SparseArray<>();
        }
        // Type 1 reads logos from the current theme's folder; any other type uses the default
        // folder, or the acg folder when style is 1, plus a size suffix for the popup unit size.
        if (type == 1) {
            iconDir = "logo/" + ThemeManager.getCurrentThemeFileName() + File.separator;
        } else {
            String dir = "logo/def/";
            if (style == 1) {
                dir = "logo/acg/";
            }
            iconDir = dir + BaseManager.getSizeSuffix(ArrowPopupBase.unitSize, true);
        }
    }

    public Bitmap getBitmap(Integer id) {

        // Out-of-range ids and an uninitialised cache return null without touching the file
        // system.
        if (id < 0 || bitmaps == null || id >= bitmaps.length) {
            return null;
        }

        Bitmap bitmap = null;
        synchronized (this) {
            bitmap = bitmaps[id];
            if (bitmap == null) {
                // A weakly held bitmap that is still alive, for example after recycleUnused, is
                // promoted back into the strong array.
                WeakReference<Bitmap> wr = bitmapRefs.get(id);
                bitmap = wr == null ? null : wr.get();

                if (bitmap != null) {
                    bitmaps[id] = bitmap;
                }
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            MenuFunction[] values = MenuFunction.values();
            MenuFunction function = null;
            if (id >= 0 && id < values.length) {
                function = values[id];
            }
            if (function != null) {
                InputStream is = BaseFileUtils.openFile(AppContext.getApplication(), iconDir + function.getIconId() + ".png");
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }
            if (bitmap == null) {
                return bitmap;
            }
            if (ImeSettings.nightMode) {
                GraphicsLibrary.glSetNight(bitmap);
            }
            // The file is decoded outside the lock, so the store rechecks both tables because
            // release may have cleared them in the meantime.
            synchronized (this) {
                if (bitmaps != null && bitmapRefs != null) {
                    bitmaps[id] = bitmap;
                    bitmapRefs.put(id, new WeakReference<>(bitmap));
                }
            }

        }
        return bitmap;

    }

    public synchronized void release() {
        this.bitmaps = null;
        this.bitmapRefs = null;
    }

    public void recycleUnused() {
        synchronized (this) {
            if (bitmaps == null) {
                return;
            }
            int headerIndex = MenuBarManager.getHeaderIndex();
            // Only the first headerIndex entries of the menu order count as in use; if fewer
            // entries are configured, the remaining slots stay null and are skipped.
            MenuFunction[] menuFunctions = new MenuFunction[headerIndex];
            List<Short> menuOrder = ConfigManager.getInstance().getMenuOrder();
            int min = Math.min(headerIndex, menuOrder.size());
            for (int i = 0; i < min; i++) {
                menuFunctions[i] = MenuFunctionCodes.getMenuFunction(menuOrder.get(i));
            }
            MenuFunction[] values = MenuFunction.values();
            for (int i = 0; i < bitmaps.length; i++) {
                if (i >= 0 && i < values.length) {
                    MenuFunction function = values[i];
                    boolean stillInUse = false;
                    for (MenuFunction menuFunction : menuFunctions) {
                        if (menuFunction == null) {
                            continue;
                        }
                        MenuFunction pairedFunction = MenuFunction.getPairedFunction(menuFunction);
                        if (menuFunction.ordinal() == i
                                || (pairedFunction != null && pairedFunction.ordinal() == i)) {
                            stillInUse = true;
                            break;
                        }
                    }
                    if (!stillInUse) {
                        bitmaps[i] = null;
                    }
                }
            }
        }
    }

    /**
     * The lock is held for the whole pass and each getBitmap re-enters it, so every function's
     * logo is decoded and held strongly.
     */
    public void loadAll() {
        synchronized (this) {
            MenuFunction[] values = MenuFunction.values();
            for (MenuFunction menuFunction : values) {
                getBitmap(menuFunction.ordinal());
            }
        }
    }


}
