package com.baidu.facemoji.keyboard.modified.intercept;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds row interceptors by row index and key interceptors by key spec. While enabled, each one
 * fires at most once per pass started by begin(). While disabled, every query returns false.
 */
public class KeyboardBuilderInterceptor {

    private static final String TAG = "KeyboardBuilderInterceptor";
    private static final boolean DEBUG = false;

    public enum Operation {
        /**
         * add a row, or key
         */
        Add,
        /**
         * delete a row, or key
         */
        Del,
    }

    private SparseArray<RowBuilderInterceptor> mRowInterceptors = new SparseArray<>();
    private List<Interceptor> mInForceInterceptors = new ArrayList<>();
    private Map<String, KeyBuilderInterceptor> mKeyInterceptors = new HashMap<>();
    private boolean mEnable;
    private KeyboardBuilderInterceptListener mListener;

    public KeyboardBuilderInterceptor(KeyboardBuilderInterceptListener listener) {
        mListener = listener;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }


    /**
     * runs the row interceptor registered for the given row index
     * @param rowIndex index of the row
     * @return  true if the row interceptor ran and removes the row,
     *          false if disabled, none is registered, it already ran since begin(), or it adds a row
     */
    public boolean onInterceptRow(int rowIndex) {
        if (mEnable) {
            return onIntercept(mRowInterceptors.get(rowIndex));
        } else {
            return false;
        }
    }

    /**
     * Same as onInterceptRow, but the lookup is by key spec, e.g. "!code/key_language_switch".
     */
    public boolean onInterceptKey(String keySpec) {
        if (mEnable) {
            return onIntercept(mKeyInterceptors.get(keySpec));
        } else {
            return false;
        }
    }

    private boolean onIntercept(Interceptor interceptor) {
        // The interceptor is recorded before it runs, so a second lookup in the same pass returns
        // false and its listener call is not repeated.
        if (interceptor != null && !mInForceInterceptors.contains(interceptor)) {
            mInForceInterceptors.add(interceptor);
            return interceptor.intercept();
        } else {
            return false;
        }
    }

    public void setListener(KeyboardBuilderInterceptListener listener) {
        mListener = listener;
    }


    /**
     * starts a new intercept pass.
     */
    public void begin() {
        // Does nothing while disabled, so interceptors that ran in the last enabled pass stay
        // blocked until begin() runs again with enabling on.
        if (mEnable) {
            mInForceInterceptors.clear();
        }
    }


    /**
     * add row interceptor to the keyboard
     * if exist in interceptor map, will be override.
     * @param interceptor the row interceptor
     */
    public void addRowInterceptor(RowBuilderInterceptor interceptor) {
        // The listener is handed over at registration. A later setListener() on this class does
        // not reach interceptors that were already added.
        interceptor.setListener(mListener);
        mRowInterceptors.put(interceptor.getRowIndex(), interceptor);
    }

    public synchronized void addKeyInterceptor(KeyBuilderInterceptor interceptor) {
        interceptor.setListener(mListener);
        // A second interceptor with the same key spec replaces the first.
        mKeyInterceptors.put(interceptor.getKeySpec() , interceptor);
    }
}
