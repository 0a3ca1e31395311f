/*
 * Describes one row change to apply while a keyboard is built: a row index, a row XML resource id
 * and an Add or Del operation. When intercept() runs it tells its listener to add or delete that
 * row. The boolean result tells the caller whether the original row must be dropped.
 * KeyboardBuilderInterceptor stores these by row index and gives each one its listener when it is
 * registered, so mListener stays null until then and intercept() reports nothing.
 */
package com.baidu.facemoji.keyboard.modified.intercept;

import com.baidu.facemoji.input.R;

/**
 * Modifies a keyboard's rows, e.g. adds the num key row.
 *
 */

public class RowBuilderInterceptor implements Interceptor{

    /**
     * row position,  the row index field value
     */
    private int mRowIndex;
    /**
     * row xml resource id
     */
    private int mRowXmlId;

    private KeyboardBuilderInterceptor.Operation mOpertaion;

    private KeyboardBuilderInterceptListener mListener;

    public RowBuilderInterceptor(int rowIndex, int rowId, KeyboardBuilderInterceptor.Operation operation) {
        mRowIndex = rowIndex;
        mRowXmlId = rowId;
        mOpertaion = operation;
    }


    @Override
    public boolean intercept() {
        // Any value other than Add takes the delete branch. Del returns true, so the builder skips
        // the row at mRowIndex. Add returns false, so the original row is kept and the listener
        // inserts the extra row from mRowXmlId.
        switch (mOpertaion) {
            case Add:
                if (mListener != null) {
                    mListener.onAddRow(mRowIndex, mRowXmlId);
                }
                return false;
            default:
                if (mListener != null) {
                    mListener.onDelRow(mRowIndex);
                }
                return true;
        }
    }

    public KeyboardBuilderInterceptor.Operation getOperation() {
        return mOpertaion;
    }

    public int getRowXmlId() {
        return mRowXmlId;
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    public void setListener(KeyboardBuilderInterceptListener listener) {
        mListener = listener;
    }


 //////////////////////////////////////////////////////////////////////////////////////////////////
       //Access initializer method
 //////////////////////////////////////////////////////////////////////////////////////////////////

    public static RowBuilderInterceptor getNumRow() {
        // Registers an Add at row index 0 with the rowkeys_num_row layout, so the listener is
        // asked to insert that row where row 0 is built.
        return new RowBuilderInterceptor(0, R.xml.rowkeys_num_row,
                                         KeyboardBuilderInterceptor.Operation.Add);
    }
}
