/*
 * Parses a cell-store entry from a JSON request and starts ImeCellManActivity with it wrapped in a
 * CellStoreData extra. An empty url aborts before the launch. Missing int keys default to 0 and
 * missing strings to "". Any exception is swallowed, and the callback receives null.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.layout.ciku.cell.CellStoreData;

import org.json.JSONObject;

public class CellStoreHandler implements BridgeHandler {
    private Context mContext;

    private int mId;
    private int mType;
    private int mCount;
    private String mName;
    private String mDes;
    private String mUrl;

    public CellStoreHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            if(TextUtils.isEmpty(mUrl))
                throw new IllegalArgumentException("url can not be empty");

            Intent intent = new Intent();
            intent.setClass(mContext, ImeCellManActivity.class);
            // "key" 48424 and "index" are fixed values. The index is put as a byte, so the
            // receiver must read it with the byte getter to see 3.
            intent.putExtra("key", 48424);
            intent.putExtra("index", (byte) 3);
            intent.putExtra("info", new CellStoreData(mType,mId,mCount,mName,mDes,mUrl));
            // Exceptions thrown by startActivity are also absorbed by the catch below, and the
            // callback still fires from the finally block.
            mContext.startActivity(intent);
        } catch (Exception e) {
        } finally {
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    private void parseParams(JSONObject params) {
        this.mId = params.optInt("id");
        this.mType = params.optInt("type");
        this.mCount = params.optInt("count");
        this.mName = params.optString("name");
        this.mDes = params.optString("description");
        this.mUrl = params.optString("url");
    }
}
