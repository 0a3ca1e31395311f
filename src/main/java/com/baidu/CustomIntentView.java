/*
 * Builds the share page as a vertical layout: a title, a note when no app can take the content,
 * and a list of receiving apps. The constructor first turns the incoming intent into one
 * ACTION_SEND intent, then asks the package manager which activities can handle it. Picking a row
 * copies that intent, sends it to the chosen activity and closes the hosting activity.
 */
package com.baidu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The share page (key 9): lists the apps that can receive the content and sends it to the one
 * picked. The content is the intent's text ("action" 7, EXTRA_TEXT) or its first ShareInfo
 * ("action" 8, "common_share_param").
 */
public class CustomIntentView extends LinearLayout implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final Intent shareIntent;
    /**
     * Kept in the same order as the labels given to the adapter, so a list position is also an
     * index into this list.
     */
    private final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();

    public CustomIntentView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        shareIntent = buildShareIntent(intent);

        TextView title = new TextView(activity);
        // Converts 16 dp to pixels; at a density of 2 the padding is 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setText(R.string.bt_share);
        title.setTextSize(18);
        addView(title);

        PackageManager pm = activity.getPackageManager();
        List<String> labels = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(shareIntent, 0)) {
            // Skips this app's own activities so that it does not offer itself as a share target.
            if (activity.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            targets.add(info);
            labels.add(String.valueOf(info.loadLabel(pm)));
        }
        if (targets.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setPadding(pad, pad, pad, pad);
            empty.setText(R.string.share_no_target);
            addView(empty);
        }
        // The list is added even when it is empty; a height of 0 with weight 1 makes it fill the
        // space below the title.
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private static Intent buildShareIntent(Intent intent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // A null intent gives a plain-text send intent that carries no text.
        if (intent == null) {
            return send;
        }
        // getByteExtra returns 0 when "action" is missing, so such intents take the plain-text
        // branch.
        if (intent.getByteExtra("action", (byte) 0) == 8) {
            Parcelable[] infos = intent.getParcelableArrayExtra("common_share_param");
            if (infos != null && infos.length > 0 && infos[0] instanceof ShareInfo) {
                ShareInfo info = (ShareInfo) infos[0];
                StringBuilder text = new StringBuilder();
                // Joins the non-empty parts with line breaks; a title "A", an empty description
                // and the url "u" give "A\nu".
                for (String part : new String[]{info.getTitle(), info.getDescription(), info.getUrl()}) {
                    if (!TextUtils.isEmpty(part)) {
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(part);
                    }
                }
                send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
                String image = info.getImage();
                if (!TextUtils.isEmpty(image) && new File(image).exists()) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
                }
            }
        } else {
            send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        return send;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo target = targets.get(position);
        // Copies the shared intent, so each tap starts with the same content and the stored intent
        // is left unchanged.
        Intent send = new Intent(shareIntent);
        send.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        // A new task is needed because the target app is started outside this activity's task.
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(send);
        // Finishing the activity closes the share page once the content has been handed over.
        activity.finish();
    }
}
