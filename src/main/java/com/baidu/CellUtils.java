/*
 * Static helpers that read, enable, install and uninstall cells through the shared input core.
 * Most calls that touch the core lock on the core object. Uninstalling also closes the core and
 * re-creates it.
 */
package com.baidu;

import com.baidu.input.pub.CellInfo;

import java.util.ArrayList;
import java.util.List;

public final class CellUtils {
    /**
     * Returns null when there is no core or the count is negative. The array is pre-filled with
     * empty CellInfo objects for PlCellGetinfo to fill. Without includeHidden, only entries with
     * isHide 0 are kept: 5 cells with 2 hidden give 3.
     */
    public static final CellInfo[] getCellInfos(boolean includeHidden) {
        int cnt = -1;
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                cnt = AppContext.inputCore.PlCellCount();
            }
        }
        if (cnt < 0)
            return null;
        CellInfo[] dst = new CellInfo[cnt];
        for (int i = 0; i < cnt; ++i) {
            dst[i] = new CellInfo();
        }
        synchronized (AppContext.inputCore) {
            AppContext.inputCore.PlCellGetinfo(dst);
        }
        if (!includeHidden && dst.length > 0) {
            List<CellInfo> list = new ArrayList<CellInfo>();
            for (int i = 0; i < dst.length; i++) {
                CellInfo info = dst[i];
                if (info != null && info.isHide == 0) {
                    list.add(info);
                }
            }
            dst = new CellInfo[list.size()];
            list.toArray(dst);
        }
        return dst;
    }

    /**
     * There is no null check and no lock here, so the core must already exist.
     */
    public static final CellInfo getCellInfoById(int id) {
        CellInfo info = new CellInfo();
        AppContext.inputCore.PlCellGetinfoById(info, id);
        return info;
    }

    /**
     * Flips the enabled state, then reads the info back so the passed object matches the core.
     */
    public static final void toggleCellEnabled(CellInfo info) {
        if ( null == info ){
            return;
        }
        synchronized (AppContext.inputCore) {
            AppContext.inputCore.PlCellEnable(info.getID(), !info.getEnabled());
            AppContext.inputCore.PlCellGetinfoById(info, info.getID());
        }
    }

    /**
     * Returns whatever PlCellInstall gives for the given string.
     */
    public static final int findCellIdByName(String name) {
        return AppContext.inputCore.PlCellInstall(name);
    }

    /**
     * After removal the core is closed and re-created with imeService; uninstallCells does this
     * once after all removals, using the application instead.
     */
    public static final void uninstallCell(CellInfo info) {
        if ( null == info ) {
            return;
        }
        synchronized (AppContext.inputCore) {
            AppContext.inputCore.PlCellUninstall(info.getID());
            AppContext.closeCore();
            AppContext.reinitInputCore(AppContext.imeService);
        }
    }

    public static void uninstallCells(List<CellInfo> list) {
        if (list == null || list.size() == 0)
            return;
        synchronized (AppContext.inputCore) {
            for (CellInfo info : list) {
                AppContext.inputCore.PlCellUninstall(info.getID());
            }
            AppContext.closeCore();
            AppContext.reinitInputCore(AppContext.getApplication());
        }
    }

    /**
     * A null cellInfo is ignored.
     */
    public static void updateCellInfo(CellInfo cellInfo, int index, int cellType) {
        if (cellInfo != null) {
            cellInfo.updateInfo(index, cellType);
        }
    }

}
