package com.baidu;

import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;

import java.util.List;

/** Builds the recommended hot words from the server's list (/v5/ss/list). */
public class CommendatoryHotWordMapper implements MapFunction<List<SsListItem>, CommendatoryHotWordBean> {
    @Override
    public CommendatoryHotWordBean apply(List<SsListItem> items) {
        return items == null ? null : CommendatoryHotWordBean.fromItems(items);
    }
}
