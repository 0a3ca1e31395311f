package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Contact card of a smart reply: a person the chat asked for ("object": {"name", "phone"}); a tap
 * puts the number into the editor.
 */
public class ContactsReply extends SmartReplyItem {

    private final String phone;

    ContactsReply(String phone) {
        this.phone = phone;
    }

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        JSONObject object = item.optJSONObject("object");
        if (object == null || TextUtils.isEmpty(object.optString("phone"))) {
            return list;
        }
        ContactsReply reply = new ContactsReply(object.optString("phone"));
        String name = object.optString("name");
        reply.mContent = TextUtils.isEmpty(name) ? reply.phone : name + " " + reply.phone;
        reply.intent = item.optString("intent");
        reply.category = "contacts";
        list.add(reply);
        return list;
    }

    @Override
    public void recycle() {
        if (InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.commitText(phone);
        }
    }

    @Override
    public String getType() {
        return "contacts_" + intent;
    }
}
