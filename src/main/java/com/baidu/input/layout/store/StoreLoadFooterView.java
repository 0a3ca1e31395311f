package com.baidu.input.layout.store;

public class StoreLoadFooterView extends android.widget.LinearLayout {
}
