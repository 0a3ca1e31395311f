package com.baidu;

/** The content of a list widget; its listener hears when the content changed. */
public interface ListModel {

    interface ListModelListener {
        void onContentChanged(ListModel listModel);
    }
}
