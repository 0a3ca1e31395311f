package com.baidu;

import java.util.ArrayList;
import java.util.List;

/** Takes the voice effects out of the server's list answer. */
public class ArItemMapper implements MapFunction<ArItemListResponse, List<ArItem>> {
    @Override
    public List<ArItem> apply(ArItemListResponse response) {
        List<ArItem> items = new ArrayList<>();
        if (response != null && response.data != null) {
            items.addAll(response.data);
        }
        return items;
    }
}
