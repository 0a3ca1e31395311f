/*
 * Builds path prefixes and file names for skin images from string arrays cached in static fields.
 * loadArrays must run before buildPathPrefix or appendExt, because both index those arrays. For
 * types 0 and 2, buildPathPrefix joins SkinManager's custom, fixed, type and sub paths with a
 * density-chosen resource entry and an orientation folder; other types use the private-files
 * folder for the orientation. A separate per-orientation table, set by setPathTable, maps image
 * type codes to replaceable paths through getPathEntry.
 */
package com.baidu;

import android.content.res.Resources;
import com.baidu.input_heisha.R;
import android.text.TextUtils;

public class SkinResources {

    private static String[] skinResArray;

    public static String[] extArray;

    public static String[] bdSktArray;

    /**
     * PAD百度皮肤扩展列表
     */
    public static String[] padSktArray;

    /**
     * Row 0 holds portrait entries and row 1 landscape entries; each row is null until
     * setPathTable fills it.
     */
    private static String[][] pathTable = new String[2][];

    /**
     * Each array is read only while its field is null, so repeated calls reuse the cached arrays
     * until clearArrays empties them.
     */
    public static void loadArrays(Resources rs) {
        if (skinResArray == null) {
            skinResArray = rs.getStringArray(R.array.SKINRES);
        }

        if (extArray == null) {
            extArray = rs.getStringArray(R.array.EXTS);
        }

        if (bdSktArray == null) {
            bdSktArray = rs.getStringArray(R.array.BDSKT);
        }

        if (padSktArray == null) {
            padSktArray = rs.getStringArray(R.array.PADSKT);
        }
    }

    /**
     * padSktArray is not reset here, so it stays cached after a clear.
     */
    public static void clearArrays() {
        skinResArray = null;
        extArray = null;
        bdSktArray = null;
    }

    public static final String withPathPrefix(String path, boolean isBg) {
        StringBuilder sb = new StringBuilder();
        sb.append(getPathPrefix(isBg)).append(path);

        return sb.toString();
    }

    /**
     * The skin type comes from BinaryLoader and the density from SkinManager.
     */
    public static final String getPathPrefix(boolean isBg) {
        return getPathPrefix(BinaryLoader.getSkinType(), isBg);
    }

    public static final String getPathPrefix(byte type, boolean isBg) {
        float density = SkinManager.getInstance().getDensity();
        return buildPathPrefix(type, density, isBg);
    }

    public static final String buildPathPrefix(byte type, float density, boolean isBg) {
        StringBuilder sb = new StringBuilder();

        if (type == 0 || type == 2) {
            String customPath = SkinManager.getInstance().getCustomPath();
            if (!TextUtils.isEmpty(customPath)) {
                sb.append(customPath);
            }

            // A resource index above 0 overrides density; 0 or below falls back to
            // getDensityIndex.
            int index = SkinManager.getInstance().getResIndex();
            if (index <= 0) {
                index = getDensityIndex(density);
            }

            // A fixed path replaces the resource entry, and with it the type prefix used for type
            // 2.
            if (SkinManager.getInstance().hasFixedPath()) {
                sb.append(SkinManager.getInstance().getFixedPath());
            } else if (type == 2) {
                sb.append(SkinManager.getInstance().getTypePrefix() + skinResArray[index]);
            } else {
                sb.append(skinResArray[index]);
            }

            if (isBg) {
                // Density indices step by 3, so each group holds the base entry, then the portrait
                // background at +1, then the landscape background at +2. For example, density 2.0
                // gives index 6, so a portrait background reads entry 7 and a landscape one reads
                // entry 8.
                int bgIndex = (SkinManager.getInstance().isPortrait() ? index + 1 : index + 2);
                sb.append(skinResArray[bgIndex]);
            } else {
                // Non-background paths end with the optional sub path and then "port/" or "land/".
                // For example, type 0 at density 1.0 in portrait, with no custom, fixed or sub
                // path, gives skinResArray[0] followed by "port/".
                String subPath = SkinManager.getInstance().getSubPath();
                if (!TextUtils.isEmpty(subPath)) {
                    sb.append(subPath);
                }

                if (SkinManager.getInstance().isPortrait()) {
                    sb.append("port/");
                } else {
                    sb.append("land/");
                }
            }
        } else {
            if (SkinManager.getInstance().isPortrait()) {
                sb.append(PathManager.getInstance().getPrivateFilesPath("port/"));
            } else {
                sb.append(PathManager.getInstance().getPrivateFilesPath("land/"));
            }

            // Background images of the other types sit in a further "res/" folder.
            if (isBg) {
                sb.append("res/");
            }
        }

        return sb.toString();
    }

    public static final String appendExt(String path, byte type) {
        // Type 0 means no extension is added; any other type appends extArray[type].
        if (type == 0) {
            return path;
        }
        StringBuilder sb = new StringBuilder(path);
        sb.append(extArray[type]);

        return sb.toString();
    }

    /**
     * 设置可替换皮肤图路径列表
     */
    public static void setPathTable(boolean isPortrait, String[] pathEntries) {
        byte mode = 0;
        if (!isPortrait) {
            mode = 1;
        }
        // Stores the given array reference itself, so later changes by the caller show through.
        pathTable[mode] = pathEntries;
    }

    /**
     * Picks the row for the current orientation and returns null if that row is unset, if the type
     * has no mapping, or if the slot lies beyond the row.
     */
    public static String getPathEntry(byte type, boolean isBg) {
        String[] table;
        if (SkinManager.getInstance().isPortrait()) {
            table = pathTable[0];
        } else {
            table = pathTable[1];
        }

        if (table == null) {
            return null;
        }

        // Types 1, 2, 4, 5 and 10 have separate background slots (17, 18, 20, 21 and 19). Unlisted
        // types keep -1 and give null.
        int tableIndex = -1;
        switch (type) {
            case 1:
                tableIndex = (isBg ? 17 : 1);
                break;
            case 2:
                tableIndex = (isBg ? 18 : 2);
                break;
            case 3:
                tableIndex = 3;
                break;
            case 4:
                tableIndex = (isBg ? 20 : 4);
                break;
            case 5:
                tableIndex = (isBg ? 21 : 5);
                break;
            case 6:
                tableIndex = 6;
                break;
            case 7:
                tableIndex = 7;
                break;
            case 17:
                tableIndex = 8;
                break;
            case 18:
                tableIndex = 9;
                break;
            case 8:
                tableIndex = 10;
                break;
            case 9:
                tableIndex = 11;
                break;
            case 10:
                tableIndex = (isBg ? 19 : 12);
                break;
            case 11:
                tableIndex = 13;
                break;
            case 12:
                tableIndex = 14;
                break;
            case 13:
                tableIndex = 15;
                break;
            case 29:
                tableIndex = 0;
                break;
            case 30:
                tableIndex = 22;
                break;
            case 31:
                tableIndex = 23;
                break;
            case 32:
                tableIndex = 24;
                break;
            case 33:
                tableIndex = 25;
                break;
            default:
                break;
        }

        // For example, type 30 maps to slot 22 and needs a row of at least 23 entries; a shorter
        // row gives null.
        if (tableIndex >= 0 && tableIndex < table.length) {
            return table[tableIndex];
        }

        return null;
    }

    /**
     * Returns the first index of a density group: 1.0 gives 0, 1.5 gives 3, 2.75 gives 6, and 3.0
     * or above gives 9.
     */
    public static int getDensityIndex(float density) {
        int index;
        if (density < 1.5d) {
            index = 0;
        } else if (density < 2d) {
            index = 3;
        } else if (density < 3d) {
            index = 6;
        } else {
            index = 9;
        }
        return index;
    }
}
