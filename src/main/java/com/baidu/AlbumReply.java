package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Album card of a smart reply: the chat asked for a photo; a tap opens the photo picker. */
public class AlbumReply extends SmartReplyItem {

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        AlbumReply reply = new AlbumReply();
        reply.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_album);
        reply.intent = item.optString("intent");
        reply.category = "album";
        list.add(reply);
        return list;
    }

    @Override
    public void recycle() {
        new SmartReplyImagePicker().show();
    }

    @Override
    public String getType() {
        return "album_" + intent;
    }
}
