package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Location card of a smart reply: the chat asked where the user is; a tap opens the place picker. */
public class MapReply extends SmartReplyItem {

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        MapReply reply = new MapReply();
        reply.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_map);
        reply.intent = item.optString("intent");
        reply.category = "map";
        list.add(reply);
        return list;
    }

    @Override
    public void recycle() {
        new LbsPickerDialog().show();
    }

    @Override
    public String getType() {
        return "map_" + intent;
    }
}
