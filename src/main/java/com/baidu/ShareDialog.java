package com.baidu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares what a page asks for (the "/share" link): the JSON params hold one share item or a
 * "list" of them (title, description, url). The first item is offered to the system share sheet;
 * the listener hears the start and then the parsed items.
 */
public class ShareDialog {
    public interface ShareListener {
        void onStart();

        void onResult(byte type, List<BaseShare.ShareItem> resultList);
    }

    private final Context context;
    private final ShareListener listener;
    private final byte type;

    public ShareDialog(Context context, ShareListener listener, byte type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    /**
     * @param params the JSON of the share request
     * @param platform a platform to share to directly, or null for the share sheet
     */
    public void share(String params, String platform) {
        if (listener != null) {
            listener.onStart();
        }
        List<BaseShare.ShareItem> items = parse(params);
        if (!items.isEmpty()) {
            BaseShare.ShareItem item = items.get(0);
            StringBuilder text = new StringBuilder();
            appendLine(text, item.title);
            appendLine(text, item.description);
            appendLine(text, item.url);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, item.title);
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
            Intent chooser = Intent.createChooser(send, context.getString(R.string.bt_share));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                items.clear();
            }
        }
        if (listener != null) {
            listener.onResult(type, items);
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    private static List<BaseShare.ShareItem> parse(String params) {
        List<BaseShare.ShareItem> items = new ArrayList<BaseShare.ShareItem>();
        if (TextUtils.isEmpty(params)) {
            return items;
        }
        try {
            JSONObject root = new JSONObject(params);
            JSONArray list = root.optJSONArray("list");
            if (list == null) {
                BaseShare.ShareItem item = new BaseShare.ShareItem();
                item.parseJson(root);
                items.add(item);
            } else {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    if (obj != null) {
                        BaseShare.ShareItem item = new BaseShare.ShareItem();
                        item.parseJson(obj);
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            items.clear();
        }
        return items;
    }
}
