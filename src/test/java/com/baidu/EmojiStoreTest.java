package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.view.AREmojiManagerActivity;
import com.baidu.input.layout.store.search.EmojiStoreSrchActivity;
import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The emoji management screen (code 44) lists a saved package; the user marks and deletes it.
 * The sticker sort screen (code 72) keeps the order the user drags the packs into. The AR emoji
 * manager (code 94) deletes a recorded AR emoji. The store's search (home tab 1) lists what the
 * server finds and leads back to the emoji store.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiStoreTest {

    @Before
    public void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        AppContext.emojiPkgManager = null;
    }

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            System.clearProperty("ime.server.url");
            // the next user of the server API builds its client anew
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        }
    }

    @Test
    public void savedPackageIsListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        // a package saved earlier: its folder with its icon, registered with the package list
        File dir = new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"), "1001");
        assertTrue(dir.mkdirs());
        File icon = new File(dir, "icon.png");
        FileOutputStream out = new FileOutputStream(icon);
        out.write(new byte[]{1, 2, 3});
        out.close();
        AppContext.emojiPkgManager = new EmojiPkgManager(app);
        assertTrue(AppContext.emojiPkgManager.addPkg(app, "1001", true, false, 0, false));

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 44, null));
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(3, manage.getIntExtra("type", 0));
        ImeLayoutActivity activity = Robolectric.buildActivity(ImeLayoutActivity.class, manage).setup().get();
        assertFalse(activity.isFinishing());
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        // edit, tick the item, delete, confirm
        activity.findViewById(R.id.bt_title).performClick();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.thumb).performClick();
        TextView delete = (TextView) activity.findViewById(R.id.bt_bottom);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(activity.getString(R.string.delete) + "(1)", delete.getText().toString());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && dir.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();

        assertFalse(icon.exists());
        assertFalse(dir.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.err_hint).getVisibility());
    }

    @Test
    public void draggedStickerPackKeepsItsNewPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        // two sticker packs downloaded earlier, 801 first
        AppContext.emojiPkgManager = new EmojiPkgManager(app);
        for (String uid : new String[]{"801", "802"}) {
            File dir = new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"), uid);
            assertTrue(dir.isDirectory() || dir.mkdirs());
            new FileOutputStream(new File(dir, "desc.txt")).close();
            assertTrue(AppContext.emojiPkgManager.addPkg(app, uid, true, false, 2, false));
        }

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 72, null));
        Intent sort = shadowOf(app).getNextStartedActivity();
        assertEquals(5, sort.getIntExtra("type", 0));
        ImeLayoutActivity activity = Robolectric.buildActivity(ImeLayoutActivity.class, sort).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        DragSortListView list = find(activity.getWindow().getDecorView(), DragSortListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // both rows shown under the title bar
        assertEquals(2, list.getChildCount());

        // drag 801 by its handle onto the second row
        View handle = list.getChildAt(0).findViewById(R.id.emoji_sort_handle);
        View second = list.getChildAt(1);
        float x = list.getChildAt(0).getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        float y2 = second.getTop() + second.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y2);
        touch(list, MotionEvent.ACTION_UP, x, y2);

        // the order is kept: a new process reads 802 before 801
        EmojiPkgManager reread = new EmojiPkgManager(app);
        reread.refresh(true);
        java.util.List<String> ids = reread.categoryIds.get(2);
        assertEquals(Arrays.asList("802", "801"), ids.subList(ids.size() - 2, ids.size()));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordedArEmojiIsDeletedInItsManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an AR emoji recorded earlier: its file and its row in the AR emoji store
        File gif = new File(PathManager.getInstance().getGlobalExternalPath("/ar_emoji/"), "rec1.gif");
        assertTrue(gif.getParentFile().isDirectory() || gif.getParentFile().mkdirs());
        new FileOutputStream(gif).close();
        File preview = new File(gif.getParentFile(), "rec1_preview.png");
        new FileOutputStream(preview).close();
        ArEmojiDao dao = new ArEmojiDao(app);
        dao.insert(new ArResourceInfo.Builder().setName("rec1.gif").setUrl(gif.getPath())
                .setLocalPath(preview.getPath()).setKey("hi").setTimestamp(System.currentTimeMillis()).build());

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 94, null));
        Intent manage = shadowOf(app).getNextStartedActivity();
        AREmojiManagerActivity activity = Robolectric.buildActivity(AREmojiManagerActivity.class, manage).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        android.support.v7.widget.RecyclerView grid =
                (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.ar_emoji_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.err_hint).getVisibility());

        // long-press selects it in edit mode; remove, confirm
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.manager_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertFalse(gif.exists());
        assertFalse(preview.exists());
        final java.util.List<ArResourceInfo> left = new java.util.ArrayList<>();
        dao.queryAllByTime(list -> left.addAll(list));
        dao.close();
        assertTrue(left.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.err_hint).getVisibility());
    }

    @Test
    public void selectAllAfterLeavingEditModeInArEmojiManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File gif = new File(PathManager.getInstance().getGlobalExternalPath("/ar_emoji/"), "rec2.gif");
        assertTrue(gif.getParentFile().isDirectory() || gif.getParentFile().mkdirs());
        new FileOutputStream(gif).close();
        File preview = new File(gif.getParentFile(), "rec2_preview.png");
        new FileOutputStream(preview).close();
        ArEmojiDao dao = new ArEmojiDao(app);
        dao.insert(new ArResourceInfo.Builder().setName("rec2.gif").setUrl(gif.getPath())
                .setLocalPath(preview.getPath()).setKey("hi").setTimestamp(System.currentTimeMillis()).build());
        dao.close();

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 94, null));
        Intent manage = shadowOf(app).getNextStartedActivity();
        AREmojiManagerActivity activity = Robolectric.buildActivity(AREmojiManagerActivity.class, manage).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        android.support.v7.widget.RecyclerView grid =
                (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.ar_emoji_view);

        // long-press enters edit mode, back leaves it; then the user taps select-all
        grid.getChildAt(0).performLongClick();
        activity.onBackPressed();
        activity.findViewById(R.id.manager_select_all).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.ar_manager_remove).getVisibility());
        assertTrue(gif.exists());
    }

    @Test
    public void emojiStoreSearchListsWhatTheServerFinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String[] asked = new String[1];
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/emoji/search", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery();
            byte[] answer = "{\"data\":[{\"name\":\"猫咪日常\"},{\"name\":\"猫猫头\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);

        // the keyboard is enabled and the default one (the host's part), and runs
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(java.util.Collections.singletonList(new android.view.inputmethod.InputMethodInfo(
                        "com.baidu.input_heisha", "com.baidu.input_heisha.ImeService", "ime", null)));
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, "com.baidu.input_heisha/.ImeService");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        // the emoji store is the home screen's tab 1; its search button opens the emoji search
        Intent homeIntent = new Intent(app, ImeAppMainActivity.class).putExtra("index", 1).putExtra("key_uid", 48424);
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class, homeIntent).setup().get();
        if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
            AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        ((ViewGroup) home.findViewById(R.id.actionbar)).getChildAt(1).performClick();
        assertEquals(1, home.getCurrentIndex());
        home.findViewById(R.id.banner_search).performClick();
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EmojiStoreSrchActivity.class.getName(), searchIntent.getComponent().getClassName());

        EmojiStoreSrchActivity search = Robolectric.buildActivity(EmojiStoreSrchActivity.class, searchIntent).setup().get();
        EditText input = find(search.getWindow().getDecorView(), EditText.class);
        input.setText("猫");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("猫咪日常", list.getAdapter().getItem(0));
        assertTrue(asked[0].contains("k=猫"));

        // a found item leads to the emoji store tab
        list.performItemClick(null, 0, 0);
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(ImeAppMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("index", -1));
        assertTrue(search.isFinishing());
    }
}
