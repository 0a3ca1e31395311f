package com.baidu;

import com.baidu.input.ime.searchservice.bean.TransResultBean;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Reads the translation answer {"data": {"from", "to", "src", "dst"}}; an answer without data gives
 * null.
 */
public class TransResultMapper implements MapFunction<ResponseBody, TransResultBean> {
    @Override
    public TransResultBean apply(ResponseBody body) throws Exception {
        JSONObject data = new JSONObject(body.string()).optJSONObject("data");
        if (data == null) {
            return null;
        }
        return new TransResultBean(data.optString("from"), data.optString("to"), data.optString("src"),
                data.optString("dst"));
    }
}
