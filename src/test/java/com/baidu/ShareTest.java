package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * With the share params the Application sets at start, sharing an image to the system share
 * (platform 6) hands a chooser wrapping ACTION_SEND with a content:// URI of the app's
 * FileProvider (read grant added); sharing to WeChat (platform 1) fails with code 2, as the
 * WeChat stand-in answers not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void imageGoesOutAsContentUriAndWeChatIsNotInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        final List<String> heard = new ArrayList<>();
        ShareListener listener = new ShareListener() {
            public void onShareSuccess() { heard.add("success"); }
            public void onShareFailed(int code) { heard.add("failed " + code); }
            public void onShareStart() { heard.add("start"); }
        };

        assertTrue(ShareHelper.createShareManager(activity).shareImage(6, image.getPath(), listener));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/share.png"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertFalse(ShareHelper.createShareManager(activity).shareText(1, "你好", listener));
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("[start, success, start, failed 2]", heard.toString());
    }

    @Test
    public void noteWithATitleAndNoTextIsShared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ShareRouter handler = new ShareRouter(activity, new ShareApi.ShareListener() {
            public void onShareStart() { heard.add("start"); }
            public void onShareComplete(String[] result) { heard.add(result[0]); }
        });
        ShareRouter.ShareData data = new ShareRouter.ShareData();
        data.shareType = 5;
        data.title = "周会纪要";

        handler.setShareData(data);
        handler.share();
        assertEquals("[start, success]", heard.toString());
    }
}
