package com.baidu.input.layout.ciku.cell;

import java.io.Serializable;

/** A store entry handed between activities (intent extra "info"): what CellDescriptor carries. */
public class CellStoreData implements Serializable {
    public int type;
    public int id;
    public int count;
    public String name;
    public String des;
    public String url;

    public CellStoreData(int type, int id, int count, String name, String des, String url) {
        this.type = type;
        this.id = id;
        this.count = count;
        this.name = name;
        this.des = des;
        this.url = url;
    }
}
