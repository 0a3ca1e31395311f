package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * News card of a smart reply: a topic of the chat ("object": {"query"}); a tap searches it.
 */
public class SmartReplyInformation extends SmartReplyItem {

    private final String query;

    SmartReplyInformation(String query) {
        this.query = query;
    }

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        JSONObject object = item.optJSONObject("object");
        if (object == null || TextUtils.isEmpty(object.optString("query"))) {
            return list;
        }
        SmartReplyInformation reply = new SmartReplyInformation(object.optString("query"));
        reply.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_information);
        reply.intent = item.optString("intent");
        reply.category = "information";
        list.add(reply);
        return list;
    }

    @Override
    public void recycle() {
        InputCoreManager.imeService.goToSearchService(new SearchServiceParams.Builder()
                .setContent(query).setType(1).setShowHint(false).build());
    }

    @Override
    public String getType() {
        return "information_" + intent;
    }
}
