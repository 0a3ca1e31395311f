package com.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.input_heisha.R;

public class CellMenuItem extends CellDialogItem {
    private CellStore.CellDescriptor primaryCell;
    private CellStore.CellDescriptor secondaryCell;

    public CellMenuItem(Context context, CharSequence title, CharSequence subTitle, CharSequence tag, boolean checked,
            int icon, boolean visible, View.OnClickListener listener, int type, boolean dlBtnVisible,
            CellStore.CellDescriptor cell1, CellStore.CellDescriptor cell2) {
        super(context, title, subTitle, tag, checked, icon, visible, listener, type, dlBtnVisible);
        primaryCell = cell1;
        secondaryCell = cell2;
    }

    @Override
    public void bindView(View outer, int index, int type) {
        super.bindView(outer, index, type);
        if ( null != primaryView ){
            primaryView.setTag(R.id.tag_info, this);
            primaryCell.downloadButton = primaryView;
        }
        if (null != secondaryView){
            secondaryView.setTag(R.id.tag_info, this);
        }
    }

    public CellStore.CellDescriptor getPrimaryCell() {
        return primaryCell;
    }
    public CellStore.CellDescriptor getSecondaryCell() {
        return secondaryCell;
    }
}
