/*
 * Holds the metadata of one cell entry, which set_int and set_str fill in. Its enabled flag and
 * its 8-bit id are both derived from client_guid, and updateInfo uses that id to address the entry
 * in the input core.
 */
package com.baidu.input.pub;

import com.baidu.InputCoreManager;

public class CellInfo {

    public static final int CELL_VISIBAL = 0;
    public static final int CELL_INVISIBAL = 1;

    public static final int CELL_TYPE_HISTORY_LOC = 1;
    public static final int CELL_TYPE_RESIDENCE = 2;

    public int client_guid, server_guid, ver1, ver2, ver3,
            data_type, inner_ver_from, inner_ver,
            type1, type2, type3, ci_count, serverType, serverTime, isHide;
    public String name, author, keywords, info;

    public final void set_int(int sguid, int _guid, int v1, int v2, int v3, int _flag,
                        int iv_from, int iv, int t1, int t2, int t3, int cic,
                        int _serverType, int serverTime, int isHide) {

        server_guid = sguid;
        client_guid = _guid;
        ver1 = v1;
        ver2 = v2;
        ver3 = v3;
        data_type = _flag;
        inner_ver_from = iv_from;
        inner_ver = iv;
        type1 = t1;
        type2 = t2;
        type3 = t3;
        ci_count = cic;
        serverType = _serverType;
        this.serverTime = serverTime;
        this.isHide = isHide;
    }

    public final void set_str(String n, String a, String k, String i) {
        name = n;
        author = a;
        keywords = k;
        info = i;
    }

    /**
     * The entry is enabled when the top bit of client_guid is set and the value is not -1, which
     * has every bit set. For example, 0x80000005 is enabled, while 0x00000005 and 0xFFFFFFFF are
     * not.
     */
    public boolean getEnabled() {
        return (client_guid & 0x80000000) != 0 && client_guid != -1;
    }

    /**
     * Only the low 8 bits are kept, so ids range from 0 to 255; 0x80000005 gives 5.
     */
    public final int getID() {
        return client_guid & 0xff;
    }

    /**
     * The copy carries the guids, versions, name, author, keywords, count and server fields.
     * data_type, the inner versions, type1 to type3 and info stay at their defaults.
     */
    public CellInfo copy() {
        CellInfo cell = new CellInfo();
        cell.client_guid = this.client_guid;
        cell.server_guid = this.server_guid;
        cell.ver1 = this.ver1;
        cell.ver2 = this.ver2;
        cell.ver3 = this.ver3;
        cell.name = this.name;
        cell.author = this.author;
        cell.ci_count = this.ci_count;
        cell.keywords = this.keywords;
        cell.serverType = this.serverType;
        cell.serverTime = this.serverTime;
        cell.isHide = this.isHide;
        return cell;
    }

    @Override
    public String toString() {
        return "{" + name + "(id=" + server_guid + ",type=" + serverType + ",time=" + serverTime + ")}";
    }
    /**
     * @brief 是否是自动下载地域词库
     */
    public boolean isAutoDownloadGeo() {
        return serverType == CELL_TYPE_HISTORY_LOC || serverType == CELL_TYPE_RESIDENCE;
    }

    /**
     * @brief 更新信息
     */
    public void updateInfo(int type, int serverTime) {
        // Both native calls run under the inputCore lock, so they do not interleave with other
        // code that synchronizes on it, such as the core restart in WbPref.
        synchronized (InputCoreManager.inputCore){
            InputCoreManager.inputCore.PlCellSetLocType(getID(), type);
            InputCoreManager.inputCore.PlCellSetInstallTime(getID(), serverTime);
        }
    }

}
