package com.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.input_heisha.R;

/**
 * Menu row that carries a primary and a secondary cell descriptor. When bound, it tags its views
 * with itself, so click and download handlers can reach it. It also records its primary view as
 * the primary cell's download button.
 */
public class CellMenuItem extends CellDialogItem {
    private CellStoreModel.CellDescriptor primaryCell;
    private CellStoreModel.CellDescriptor secondaryCell;

    public CellMenuItem(Context context, CharSequence title, CharSequence subTitle, CharSequence tag, boolean checked,
            int icon, boolean visible, View.OnClickListener listener, int type, boolean dlBtnVisible,
            CellStoreModel.CellDescriptor cell1, CellStoreModel.CellDescriptor cell2) {
        super(context, title, subTitle, tag, checked, icon, visible, listener, type, dlBtnVisible);
        primaryCell = cell1;
        secondaryCell = cell2;
    }

    @Override
    public void bindView(View outer, int index, int type) {
        super.bindView(outer, index, type);
        // primaryCell must be non-null whenever a primary view exists. Rebinding on every bind
        // points download progress at whichever view shows this row now.
        if ( null != primaryView ){
            primaryView.setTag(R.id.tag_info, this);
            primaryCell.downloadButton = primaryView;
        }
        if (null != secondaryView){
            secondaryView.setTag(R.id.tag_info, this);
        }
    }

    public CellStoreModel.CellDescriptor getPrimaryCell() {
        return primaryCell;
    }
    public CellStoreModel.CellDescriptor getSecondaryCell() {
        return secondaryCell;
    }
}
