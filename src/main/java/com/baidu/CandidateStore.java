/*
 * Keeps a process-wide cache of candidate entries keyed by candidate index, fills candidate
 * strings from the input core's idmap cells, and marks entries with flags 128 and 256. fillValue
 * is the main path: on a cache miss it looks the cell up by the first character code of the
 * candidate's value. The first hit becomes the primary index, or the pending index once setInput
 * has made -28 primary, and the next hit becomes the fallback index. updateSelection later reworks
 * a displayed list from that state, getUnmatchedCells returns the remaining cached entries, and
 * reset clears everything.
 */
package com.baidu;

import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.IdmapCellInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CandidateStore {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CandidateStore instance;

    private SparseArray<CoreString> cache = new SparseArray<>();

    private int primaryIndex;   // 高权重候选位
    private int fallbackIndex;  // 低权重候选位
    private int selectedIndex = -1; // 带选中标记的候选位

    /**
     * 当前输入串，存于 -28 号候选位
     * */
    private String inputValue;
    // 主候选位为输入串时，第一个被输入串替换的候选位
    private int pendingIndex;
    // 该候选位被替换前的值
    private String replacementValue;

    private CandidateStore() {
        reset();
    }

    public static final CandidateStore getInstance() {
        if (instance == null)
            synchronized (CandidateStore.class) {
                if (instance == null)
                    instance = new CandidateStore();
            }
        return instance;
    }

    public void reset() {
        primaryIndex = -1;
        fallbackIndex = -1;
        selectedIndex = -1;
        cache.clear();
        inputValue = null;
        pendingIndex = -1;
        replacementValue = null;
    }

    /**
     * A null argument leaves the state unchanged. Otherwise the input is cached under -28 and made
     * primary, so the next new lookup in fillValue becomes the pending slot that shows the input
     * instead.
     */
    public final void setInput(CoreString letter) {
        if (letter != null) {
            cache.put(-28, letter);
            inputValue = letter.value;
            primaryIndex = -28;
        }
    }

    /**
     * 将带选中标记(128)的词条的标记移到紧随其后的 yan 联想词上，
     * 并在输入串未被替换时把输入串追加到列表末尾。
     * */
    public void updateSelection(List<CoreString> list) {
        if (list == null) {
            selectedIndex = -1;
        } else {
            final int size = list.size();
            dobreak:
            for (int i = 0; i < size; i++) {
                // Only the first flagged entry is handled; if none is flagged, selectedIndex keeps
                // its old value.
                if (list.get(i).hasFlag((short) 128)) {
                    list.get(i).removeFlag((short) 128);
                    selectedIndex = list.get(i).index;

                    final int ind = i + 1;
                    if (ind < size && list.get(ind).isYanLX()) {
                        list.get(ind).setFlag((short) 128);
                        // 删掉联想词上的CAND标记(256)
                        list.get(ind).removeFlag((short) 256);
                        // While a slot is pending, the flagged entry gets its looked-up value back
                        // and the selection moves to the pending index.
                        if (isOemPending()) {
                            list.get(i).value = replacementValue;
                            selectedIndex = pendingIndex;
                        }
                    }
                    break dobreak;
                }
            }

            // The input is appended as a -28 entry only when it has not already taken over a slot,
            // so it appears once; the list must accept add.
            if (!TextUtils.isEmpty(inputValue) && !isOemPending()) {
                final CoreString cs = new CoreString();
                cs.value = inputValue;
                cs.index = -28;
                cs.mWeight = 3;
                list.add(cs);
            }
        }
    }

    public boolean isOemPending() {
        return primaryIndex == -28
                && pendingIndex != -1;
    }

    /**
     * 更新候选位对应的字符串。
     * @param cstr 候选项，按其index查找对应的值
     * @param isCore 为true时直接查表填充，不经过缓存
     * @return 是否取到了值
     */
    public boolean fillValue(CoreString cstr, boolean isCore) {
        String value = null;
        // With isCore the value is only looked up and written, with no caching, index bookkeeping
        // or flags.
        if (isCore) {
            if ((value = lookupCellData(cstr)) != null) {
                cstr.value = value;
            }
        } else {
            CoreString container = cache.get(cstr.index);
            boolean pending = false;
            if (container != null) {
                value = container.value;
                pending = pendingIndex == cstr.index;
            }
            else {
                if ((value = lookupCellData(cstr)) != null) {
                    //add the new index to the cache.

                    if (primaryIndex >= 0 || primaryIndex == -28) {
                        if (primaryIndex == -28 && pendingIndex == -1) {
                            pending = true;
                            pendingIndex = cstr.index;
                        } else {
                            if (fallbackIndex < 0)
                                fallbackIndex = cstr.index;
                        }
                    } else {
                        primaryIndex = cstr.index;
                    }

                    // A value equal to the input string is not cached, so that index is looked up
                    // again on the next call.
                    if (!value.equals(inputValue)) {
                        final CoreString cs = new CoreString();
                        cs.copy(cstr);
                        cs.value = value;
                        cache.put(cstr.index, cs);
                    }
                }
            }

            if (value != null) {
                if (pending) {
                    cstr.value = inputValue;
                    replacementValue = value;
                } else {
                    cstr.value = value;
                    if (cstr.index == fallbackIndex)
                        cstr.setFlag((short) 128);
                    else if (cstr.index != primaryIndex)
                        cstr.setFlag((short) 256);
                }
            }
        }
        return value != null;
    }

    public CoreString getIdmapCell(final int index) {
        // Unlike lookupCellData, this checks the index itself against 40961 to 53246 and marks the
        // result with flag 1024. Outside that range it returns null.
        if (index >= 40961
                && index < 53247) {

            IdmapCellInfo idmapCellInfo = new IdmapCellInfo();
            // Locking on the shared core object makes calls from different threads run one at a
            // time.
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlIdmapCellGetinfoById(idmapCellInfo, index);
            }
            CoreString cs = new CoreString();
            cs.index = index;
            cs.value = idmapCellInfo.data;
            cs.setFlag((short) 1024);
            return cs;
        }
        return null;

    }

    /**
     * 获取缓存中除主候选位和选中候选位以外的词条，按index排序。
     * 缓存中不足两项时返回null。
     * */
    public CoreString[] getUnmatchedCells() {
        CoreString[] result = null;
        final int size = cache.size();
        // The size check also counts the primary and selected entries, so the result can be an
        // empty array. Example: keys -28, 5, 7 and 9, with primary -28 and selected 7, give the
        // entries for 5 and 9.
        if (size > 1) {
            final List<Integer> keys = new ArrayList<>();
            for (int ix = 0; ix < size; ix++) {
                final int k = cache.keyAt(ix);
                if (k != primaryIndex && k != selectedIndex)
                    keys.add(k);
            }
            Collections.sort(keys);
            result = new CoreString[keys.size()];
            for (int ix = 0; ix < result.length; ix++)
                result[ix] = cache.get(keys.get(ix));
        }
        return result;
    }

    private static String lookupCellData(CoreString cstr) {
        if (cstr != null
                && cstr.isAvailable()
                && (cstr.isYan() || cstr.isYanLX())) {

            final int index = getIndex(cstr.value);
            if (index >= 40961
                    && index < 53247) {
                IdmapCellInfo idmapCellInfo = new IdmapCellInfo();
                synchronized (InputCoreManager.inputCore) {
                    InputCoreManager.inputCore.PlIdmapCellGetinfoById(idmapCellInfo, index);
                }
                return idmapCellInfo.data;
            }
        }
        return null;
    }

    /**
     * 第一个字符的unicode码
     */
    private static int getIndex(String v) {
        // A null or empty string gives -1, which lies outside the cell range, so the lookup
        // returns null.
        if (TextUtils.isEmpty(v))
            return -1;
        else
            return (int) v.charAt(0) & 0xFFFF;
    }
}
