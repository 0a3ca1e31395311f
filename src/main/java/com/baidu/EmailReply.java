package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Mail card of a smart reply: an address named in the chat ("object": {"address"}); a tap opens a
 * new mail to it.
 */
public class EmailReply extends SmartReplyItem {

    private final String address;

    EmailReply(String address) {
        this.address = address;
    }

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        JSONObject object = item.optJSONObject("object");
        if (object == null || TextUtils.isEmpty(object.optString("address"))) {
            return list;
        }
        EmailReply reply = new EmailReply(object.optString("address"));
        reply.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_email);
        reply.intent = item.optString("intent");
        reply.category = "email";
        list.add(reply);
        return list;
    }

    @Override
    public void recycle() {
        ActivityLauncher.launch(InputCoreManager.imeService, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    @Override
    public String getType() {
        return "email_" + intent;
    }
}
