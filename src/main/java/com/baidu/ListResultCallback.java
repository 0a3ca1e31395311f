/*
 * Callback interface that receives a query's results as one list.
 */
package com.baidu;

import java.util.List;

/**
 * 返回结果列表的回调
 */
public interface ListResultCallback<T> {

    void onResult(List<T> list);
}
