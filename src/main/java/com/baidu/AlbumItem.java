/*
 * Turns a reply-service JSON result whose domain is "album" into at most one candidate that opens
 * an image picker, and offers it only when the editor app is one of two specific packages.
 * Selecting the candidate runs recycle, which opens the picker if storage write permission is held
 * and otherwise only requests that permission.
 */
package com.baidu;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumItem extends SmartReplyItem {

    @Override
    public String getType() {
        return "album_" + intent;
    }

    public static List<ReplyCandidate> parse(JSONObject object) throws JSONException {
        List<ReplyCandidate> list = new ArrayList<>();
        String domain = object.optString("domain");
        // An absent or different domain skips the switch, so parse returns an empty list, never
        // null.
        if (!TextUtils.isEmpty(domain) && "album".equals(domain)) {
            String intent = object.optString("intent");
            // Only "show_entrance" produces an item; any other intent leaves the list empty.
            switch (intent) {
                case "show_entrance":
                    if (AppContext.getEditorPackage().equals("com.tencent.mobileqq")|| AppContext.getEditorPackage().equals("com.tencent.mm")) {
                        AlbumItem item = createEntranceItem();
                        list.add(item);
                    }
                    break;
            }
        }
        return list;
    }

    @Override
    public void recycle() {
        if (PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openAlbum();
        } else {
            PermissionManager pm = PermissionManager.getInstance();
            // The value 2 is passed both as the permission group to look up and as the request
            // code; this branch does not open the picker after asking.
            String[] storages = pm.getPermissionsFor(2);
            pm.request(storages, 2, null, true);
        }


    }

    private static void openAlbum() {
        SmartReplyImagePicker picker = new SmartReplyImagePicker();
        picker.show();

    }

    private static AlbumItem createEntranceItem() {
        AlbumItem item = new AlbumItem();
        // Icon and label are read through AppContext.imeService, so that service must be set
        // before parse runs.
        item.mBitmap = BitmapFactory.decodeResource(AppContext.imeService.getResources(), R.drawable
                .smart_reply_pick_image);
        item.mContent = AppContext.imeService.getString(R.string.smart_reply_open_gallery);
        item.intent = "show_entrance";
        item.category = "album";
        return item;
    }
}
