/*
 * Turns an email-domain JSON result into at most one candidate that, when selected, opens a
 * chooser of apps able to compose mail. parse returns an empty list for other domains or intents.
 * recycle sends a mailto intent with no address, so the composer starts without a recipient.
 */
package com.baidu;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailItem extends SmartReplyItem {
    @Override
    public String getType() {
        return "email_" + intent;
    }

    public static List<ReplyCandidate> parse(JSONObject json) throws JSONException {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        String domain = json.optString("domain");
        if (!TextUtils.isEmpty(domain) && "email".equals(domain)) {
            String intent = json.optString("intent");
            // Only "show_entrance" produces a candidate.
            switch (intent) {
                case "show_entrance":
                    EmailItem item = new EmailItem();
                    item.mBitmap = BitmapFactory.decodeResource(AppContext.imeService.getResources(), R.drawable
                            .smart_reply_create_email);
                    item.mContent = AppContext.imeService.getString(R.string.smart_reply_create_email);
                    item.intent = "show_entrance";
                    item.category = "email";
                    list.add(item);
                    break;
            }
        }
        return list;
    }

    @Override
    public void recycle() {
        openEmailComposer();
    }

    private void openEmailComposer() {
        // A bare "mailto:" URI with ACTION_SENDTO limits the chooser to email apps without filling
        // in a recipient.
        Uri uri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The chooser reuses the candidate's label as its title, and NEW_TASK is needed because it
        // is started from the service rather than from an activity.
        AppContext.imeService.startActivity(Intent.createChooser(intent, AppContext.imeService.getString
                (R.string.smart_reply_create_email)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
