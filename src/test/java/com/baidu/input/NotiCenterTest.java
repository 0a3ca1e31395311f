package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ActivityLauncher;
import com.baidu.NotificationStore;
import com.baidu.PathManager;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/** Code 33 opens the notification centre, which lists the stored notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotiCenterTest {

    @Test
    public void code33ShowsStoredNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the store has not read its file yet (other tests may have loaded it).
        ReflectionHelpers.setStaticField(NotificationStore.class, "instance", null);
        // A notification received earlier, as the store keeps it (one JSON object per line).
        File dir = new File(PathManager.getInstance().getPrivateExternalFilesPath("noti"));
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, "notifications.txt"));
        out.write("{\"key\":7,\"type\":32,\"title\":\"新活动上线\",\"startTime\":1000,\"hasRead\":false}\n");
        out.close();

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 33, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ImeNotiCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(48424, started.getIntExtra("key", 0));

        ImeNotiCenterActivity activity = Robolectric.buildActivity(ImeNotiCenterActivity.class, started)
                .setup().get();
        assertFalse(activity.isFinishing());
        ListView list = (ListView) activity.findViewById(R.id.noti_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        TextView title = (TextView) row.findViewById(R.id.noti_item_title);
        assertEquals("新活动上线", title.getText().toString());
        // normal mode: no delete bar; the title and the date stand apart
        assertEquals(View.GONE, activity.findViewById(R.id.noti_list_bottom).getVisibility());
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        TextView date = (TextView) row.findViewById(R.id.noti_item_date);
        assertTrue(date.getText().length() > 0 && title.getRight() < date.getLeft());
    }

    @Test
    public void serverReplyWithNoPushedCellsIsTaken() {
        // The server's reply names no cells to push this time: an empty pushword object.
        int added = NotificationStore.getInstance().importData(
                "{\"status\":0,\"logo_ads_time\":\"0\",\"message_time\":{\"noti\":1},\"pushword\":{}}");
        assertEquals(0, added);
    }

    @Test
    public void serverReplyWithoutMessageTimesIsTaken() throws Exception {
        // A fresh process: no reply with message times has been read yet, and this one has none.
        com.baidu.AppContext.initAppContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(Class.forName("com.baidu.ServerConfigParser"), "instance", null);
        int added = NotificationStore.getInstance().importData(
                "{\"status\":0,\"logo_ads_time\":\"0\",\"pushword\":{}}");
        assertEquals(0, added);
    }

    @Test
    public void withoutLaunchKeyItFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeNotiCenterActivity.class);
        ImeNotiCenterActivity activity = Robolectric.buildActivity(ImeNotiCenterActivity.class, intent)
                .setup().get();
        assertTrue(activity.isFinishing());
    }
}
