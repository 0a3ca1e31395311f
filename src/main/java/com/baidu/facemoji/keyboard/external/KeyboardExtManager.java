/*
 * Builds keyboard layouts from a set of stored parameters, hands out wrapped keyboards by id, and
 * builds popup more-keys keyboards for individual keys. Each setter only records a value and marks
 * the parameters dirty; getKeyboard validates them and rebuilds the KeyboardLayoutSet only when
 * they changed or no set exists, then wraps the keyboard for the requested id. The last wrapped
 * keyboard is kept and drives the shift-mode, proximity, script id and coordinate queries, which
 * return neutral defaults before any keyboard has been fetched. setSubtype and setKeyboardGeometry
 * must be called before getKeyboard, and getKeyboard before getMoreKeyboard.
 */
package com.baidu.facemoji.keyboard.external;

import android.content.Context;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.MoreKeySpec;
import com.baidu.facemoji.keyboard.MoreKeysKeyboard;
import com.baidu.facemoji.keyboard.modified.KeyboardConfig;
import com.baidu.facemoji.keyboard.modified.KeyboardLayoutSet;
import com.baidu.facemoji.keyboard.modified.delegate.KeyboardBuilderDelegate;
import com.baidu.facemoji.subtype.Subtype;

import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class KeyboardExtManager {

    private Context mContext;

    // set and check params
    private Subtype mSubtype;
    private EditorInfo mEditorInfo;
    private int mKeyboardWidth;
    private int mKeyboardHeight;
    private KeyboardConfig mKeyboardConfig;
    private boolean mNumberRowEnabled;
    private boolean mSymbolHintEnabled;
    /**
     * Starts at 1, so setSupport receives 1 unless setKeyboardSupport is called.
     */
    private int mKeyboardSupport = 1;
    private KeyboardBuilderDelegate mKeyboardBuilderDelegate;
    private float mKeyboardRowWeight;
    private boolean mParamsChanged;    // param has changed that will build again.

    private KeyboardLayoutSet mKeyboardLayoutSet;
    /**
     * Starts at 0 and is set to -1 by reset; getKeyboard compares against it to decide whether
     * cached popups must be dropped.
     */
    private int mKeyboardId;
    /**
     * Last keyboard returned by getKeyboard, null before the first call and after reset; the query
     * methods at the end of the class read it.
     */
    private KeyboardExt mKeyboardExt;
    /**
     * Keyed weakly by Key, so an entry can go once its key is no longer strongly held. It is also
     * cleared whenever a different keyboard id is requested.
     */
    private final WeakHashMap<Key, Keyboard> mMoreKeysKeyboardCache = new WeakHashMap<>();

    public KeyboardExtManager(Context context) {
        mContext = context;
    }

    /**
     * Validation runs on every call, so missing geometry or subtype throws even when a built set
     * is cached. The dirty flag is cleared only after build() returns, so a build that throws is
     * retried on the next call.
     */
    private void initKeyboardLayoutSet() {
        checkParams();
        if (mParamsChanged || mKeyboardLayoutSet == null) {
            KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(mContext, mEditorInfo);
            builder.setKeyboardGeometry(mKeyboardWidth, mKeyboardHeight);
            builder.setKeyboardConfig(mKeyboardConfig);
            builder.setNumberRowEnable(mNumberRowEnabled);
            builder.setSymbolHintEnable(mSymbolHintEnabled);
            builder.setKeyboardBuilderDelegate(mKeyboardBuilderDelegate);
            builder.setSupport(mKeyboardSupport);
            builder.setSubtype(mSubtype);
            builder.setKeyboardRowsWeight(mKeyboardRowWeight);
            mKeyboardLayoutSet = builder.build();
            mParamsChanged = false;
        }
    }

    /**
     * Throws RuntimeException, for example when geometry is 1080 by 0 or the subtype was never set
     * or was cleared by reset.
     */
    private void checkParams() {
        if (mContext == null) {
            throw new RuntimeException("Context can not null when create KeyboardExtManager.");
        }
        if (mKeyboardWidth <= 0 || mKeyboardHeight <= 0) {
            throw new RuntimeException("Keyboard width and height has not been set.");
        }
        if (mSubtype == null) {
            throw new RuntimeException("InputMethodSubtype has not been set.");
        }
    }

    private KeyboardExt exchange2KeyboardExt(Keyboard keyboard) {
        return new KeyboardExt(keyboard);
    }

    private MoreKeysKeyboardExt exchange2MoreKeysKeyboardExt(Keyboard keyboard) {
        return new MoreKeysKeyboardExt(keyboard);
    }

    /**
     * Like every setter below, this only stores the value and marks the parameters dirty; the
     * rebuild cost is paid on the next getKeyboard.
     */
    public void setSubtype(@Nonnull Subtype subtype) {
        mSubtype = subtype;
        mParamsChanged = true;
    }

    /**
     * May be null; it is passed unchanged to the layout set builder.
     */
    public void setEditorInfo(@Nullable EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        mParamsChanged = true;
    }

    public void setKeyboardGeometry(int width, int height) {
        mKeyboardWidth = width;
        mKeyboardHeight = height;
        mParamsChanged = true;
    }

    public void setKeyboardConfig(KeyboardConfig config) {
        mKeyboardConfig = config;
        mParamsChanged = true;
    }

    public void setKeyboardBuilderDelegate(KeyboardBuilderDelegate delegate) {
        mKeyboardBuilderDelegate = delegate;
        mParamsChanged = true;
    }

    public KeyboardConfig getKeyboardConfig() {
        return mKeyboardConfig;
    }

    public void enableNumberRow(boolean enable) {
        mNumberRowEnabled = enable;
        mParamsChanged = true;
    }

    public void enableSymbolHint(boolean enable) {
        mSymbolHintEnabled = enable;
        mParamsChanged = true;
    }

    public void setKeyboardSupport(int support) {
        mKeyboardSupport = support;
        mParamsChanged = true;
    }

    public void setKeyboardRowWeight(float weight) {
        mKeyboardRowWeight = weight;
        mParamsChanged = true;
    }

    /**
     * Switching ids, for example from 1 to 2, empties the more-keys cache because cached popups
     * were built for the previous keyboard's keys; asking for the same id keeps it. A new
     * KeyboardExt wrapper is created on every call, even for the same id.
     */
    public KeyboardExt getKeyboard(int id) {
        initKeyboardLayoutSet();

        if (mKeyboardId != id) {
            mMoreKeysKeyboardCache.clear();
        }
        mKeyboardId = id;
        mKeyboardExt = exchange2KeyboardExt(mKeyboardLayoutSet.getKeyboard(id));
        return mKeyboardExt;
    }

    /**
     * Get MoreKeysKeyboard for KeyExt.
     * @param keyExt current KeyExt.
     * @return MoreKeysKeyboardExt
     */
    public KeyboardExt getMoreKeyboard(@Nonnull KeyExt keyExt, @Nonnull KeyboardExt keyboardExt,
                                       int position, int paddings, Paint paint) {
        MoreKeySpec[] moreKeys = keyExt.mMoreKeys;
        // Keys without more keys give null, so callers must handle a null popup.
        if (moreKeys == null) {
            return null;
        }
        // A cache hit returns the popup built earlier for this Key, regardless of the position,
        // paddings and paint passed in this call.
        Keyboard moreKeyboard = mMoreKeysKeyboardCache.get(keyExt.mKey);
        if (moreKeyboard == null) {
            // True only for exactly one more key with a positive position; one more key at
            // position 0 gives false.
            boolean singleMoreKey = moreKeys.length == 1 && position > 0;
            moreKeyboard = new MoreKeysKeyboard.Builder(mContext, keyExt.mKey, keyboardExt.mKeyboard,
                    singleMoreKey, position, paddings, paint, mKeyboardLayoutSet.getKeyboardConfig()).build();
            mMoreKeysKeyboardCache.put(keyExt.mKey, moreKeyboard);
        }
        // Each call wraps the cached keyboard in a new MoreKeysKeyboardExt, which sets up its own
        // key detector.
        return exchange2MoreKeysKeyboardExt(moreKeyboard);
    }

    /**
     * After this, getKeyboard throws until subtype and geometry are set again, and the null layout
     * set forces a rebuild. Config, delegate, flags, row weight, the dirty flag and the more-keys
     * cache are left as they are; id -1 makes the next getKeyboard clear the cache unless it asks
     * for -1.
     */
    public void reset() {
        mKeyboardLayoutSet = null;
        mSubtype = null;
        mEditorInfo = null;
        mKeyboardExt = null;
        mKeyboardWidth = 0;
        mKeyboardHeight = 0;
        mKeyboardId = -1;
    }

    /**
     * Maps the current keyboard id: 1 gives 1, 2 gives 5, 3 or 4 gives 3, and any other id or no
     * keyboard gives 0.
     */
    public int getKeyboardShiftMode() {
        if (mKeyboardExt == null) {
            return 0;
        }
        switch (mKeyboardExt.mId) {
            case 1:
                return 1;
            case 2:
                return 5;
            case 3:
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    public ProximityInfo getProximityInfo() {
        if (mKeyboardExt != null) {
            return mKeyboardExt.mKeyboard.getProximityInfo();
        } else {
            return null;
        }
    }

    /**
     * Needs both a fetched keyboard and a layout set; after reset both are null and -1 is
     * returned.
     */
    public int getCurrentKeyboardScriptId() {
        if (mKeyboardExt != null && mKeyboardLayoutSet != null) {
            return mKeyboardLayoutSet.getLayoutSetScriptId();
        } else {
            return -1;
        }
    }

    /**
     * Without a fetched keyboard an empty array is returned instead of null.
     */
    public int[] getCoordinatesForCurrentKeyboard(int[] encodeCodes) {
        if (mKeyboardExt != null) {
            return mKeyboardExt.mKeyboard.getCoordinates(encodeCodes);
        } else {
            return new int[0];
        }
    }
}
