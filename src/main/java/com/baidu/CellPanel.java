package com.baidu;

import android.view.View;

/** One page shown by the store view (CellStoreModel): a list of cells of one request. */
public interface CellPanel {
    void onAttach(CellStoreModel parent);

    void clean();

    CellStoreModel.CellDescriptor getRequest();

    View getView();

    void update();

    void refreshCells();
}
