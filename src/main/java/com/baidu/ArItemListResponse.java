package com.baidu;

import java.util.List;

/** Answer of the AR sound list request: the items offered. */
public class ArItemListResponse {
    public List<ArItem> data;
}
