package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.ActivityLauncher;
import com.baidu.ApiClient;
import com.baidu.AppContext;
import com.baidu.ArEmojiDao;
import com.baidu.ArResourceInfo;
import com.baidu.EmojiManager;
import com.baidu.PrefsHolder;
import com.baidu.ArSupportChecker;
import com.baidu.CloudApi;
import com.baidu.input.mpermissions.ImePermissionActivity;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An AR material opened from an operating page. Without the AR module the screen offers its
 * download; with the server out of reach the download fails and the button is offered again.
 * With the module and material lists from a server on this machine, a material whose package is
 * missing is reported, and one whose package comes opens the record screen, on mobile data too.
 * A host without an ARM processor gets the "not supported" screen. A recorded picture is saved
 * from its preview into the keyboard's AR emoji. The AR experience screen keeps the material for
 * the keyboard's AR panel and closes on a tap outside its field. The record screen asks for the
 * camera first and closes when the person refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArScreensTest {
    private String[] abis;
    private String serverUrl;

    @Before
    public void setUp() {
        SettingsHost.enableKeyboard();
        abis = Build.SUPPORTED_ABIS;
        serverUrl = System.getProperty("ime.server.url");
        // nothing listens on port 1 of this machine
        System.setProperty("ime.server.url", "http://localhost:1");
        // the server API client is built anew with that address
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
        if (serverUrl == null) {
            System.clearProperty("ime.server.url");
        } else {
            System.setProperty("ime.server.url", serverUrl);
        }
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
    }

    @Test
    public void moduleDownloadFailsWithoutServer() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        // the person agrees to the first-run notice
        if (AppContext.isFirstRun()) {
            assertTrue(ActivityLauncher.launchByCode(app, (byte) 37, "41"));
            AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(AppContext.isFirstRun());

        Intent intent = new Intent(app, ImeAROperatingHomeActivity.class)
                .putExtra("key", 1).putExtra("material_id", 5);
        ImeAROperatingHomeActivity activity = Robolectric.buildActivity(ImeAROperatingHomeActivity.class, intent)
                .setup().get();
        assertFalse(activity.isFinishing());
        View download = activity.findViewById(R.id.bpb_download);
        assertNotNull(download);
        assertTrue(download.isEnabled());

        download.performClick();
        assertFalse(download.isEnabled());
        String failed = app.getString(R.string.download_fail);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(download.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedModuleGoesOnToMaterialAndRecordScreen() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the server answers from the path asked; material 32's package is missing there
        List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        byte[] module = com.baidu.ArEmojiKeyboardTest.moduleZip();
        java.util.Map<String, String> answers = new java.util.HashMap<>();
        answers.put("/v5/aremoji/sofilelist", "{\"error\":0,\"data\":{\"file\":\"" + base + "/armodule.zip\",\"md5\":\""
                + com.baidu.ArEmojiKeyboardTest.md5(module) + "\",\"version\":3}}");
        answers.put("/v5/aremoji/getlasttimestamp", "{\"error\":0,\"data\":{\"timestamp\":1700000031}}");
        answers.put("/v5/aremoji/getlist", "{\"error\":0,\"data\":[{\"id\":31,\"desc\":\"兔耳\",\"categoryIds\":[4],"
                + "\"texts\":[],\"type\":\"NORMAL\",\"downloadUrl\":\"" + base + "/material31.zip\"},{\"id\":32,"
                + "\"desc\":\"熊猫\",\"categoryIds\":[4],\"texts\":[],\"type\":\"NORMAL\",\"downloadUrl\":\"" + base
                + "/material32.zip\"}]}");
        answers.put("/v5/aremoji/getcategory", "{\"error\":0,\"data\":{\"categories\":[{\"id\":4,\"name\":\"动物\",\"order\":1}]}}");
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            byte[] body = null;
            try {
                body = path.equals("/armodule.zip") ? module : path.equals("/material31.zip")
                        ? com.baidu.ArEmojiKeyboardTest.packageZip()
                        : answers.containsKey(path) ? answers.get(path).getBytes("UTF-8") : null;
            } catch (Exception e) {
                body = null;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            Robolectric.buildService(ImeService.class).create();
            // the phone is on mobile data (metered): the AR home downloads without asking
            android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                    app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0,
                    true, android.net.NetworkInfo.State.CONNECTED));
            shadowOf(connectivity).setDefaultNetworkActive(true);
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            assertTrue(com.baidu.NetworkHelper.isMeteredNetwork());
            if (AppContext.isFirstRun()) {
                assertTrue(ActivityLauncher.launchByCode(app, (byte) 37, "41"));
                AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            // material 32: the module installs, the lists sync, its package can't be had
            ImeAROperatingHomeActivity missing = Robolectric.buildActivity(ImeAROperatingHomeActivity.class,
                    new Intent(app, ImeAROperatingHomeActivity.class).putExtra("key", 1).putExtra("material_id", 32))
                    .setup().get();
            missing.findViewById(R.id.bpb_download).performClick();
            String failed = app.getString(R.string.ar_operating_home_loading_fail);
            for (int i = 0; i < 400 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertTrue(asked.toString(), asked.contains("/material32.zip"));
            assertNull(shadowOf(missing).getNextStartedActivity());

            // material 31: the module is there; its package is fetched and the record screen opens
            ImeAROperatingHomeActivity home = Robolectric.buildActivity(ImeAROperatingHomeActivity.class,
                    new Intent(app, ImeAROperatingHomeActivity.class).putExtra("key", 1).putExtra("material_id", 31))
                    .setup().get();
            Intent record = null;
            for (int i = 0; i < 400 && record == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                record = shadowOf(home).getNextStartedActivity();
            }
            assertTrue(asked.toString(), asked.contains("/material31.zip"));
            assertEquals(ImeAROperatingActivity.class.getName(), record.getComponent().getClassName());
            assertEquals(31, record.getIntExtra("material_id", -1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void hostWithoutArmGetsNotSupportedScreen() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeAROperatingHomeActivity.class)
                .putExtra("key", 1).putExtra("material_id", 5);
        ImeAROperatingHomeActivity activity = Robolectric.buildActivity(ImeAROperatingHomeActivity.class, intent)
                .setup().get();
        assertNull(activity.findViewById(R.id.bpb_download));
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewSavesRecordedPictureToKeyboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(EmojiManager.class, "instance", null);
        // the picture the record screen took
        File png = new File(app.getCacheDir(), "ar_record.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(225, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(app, ImeARPreviewActivity.class)
                .putExtra("record_type", 2).putExtra("png_path", png.getPath())
                .putExtra("image_width", 225).putExtra("image_height", 300);
        ImeARPreviewActivity activity = Robolectric.buildActivity(ImeARPreviewActivity.class, intent)
                .setup().get();
        assertFalse(activity.isFinishing());
        TextView toKeyboard = (TextView) activity.findViewById(R.id.tv_sharekeyboard);
        assertEquals(app.getString(R.string.arpreview_share_to_keyboard), toKeyboard.getText().toString());

        toKeyboard.performClick();
        String done = app.getString(R.string.arpreview_share_to_keyboard_done);
        for (int i = 0; i < 200 && !done.contentEquals(toKeyboard.getText()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(done, toKeyboard.getText().toString());

        // the keyboard's AR emoji store holds it, with its picture on the storage
        final List<ArResourceInfo> saved = new ArrayList<>();
        ArEmojiDao dao = new ArEmojiDao(app);
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(20);
            dao.queryAllByTime(list -> saved.addAll(list));
        }
        dao.close();
        assertEquals(1, saved.size());
        assertTrue(new File(saved.get(0).url).isFile());
        assertTrue(saved.get(0).url.endsWith(".png"));
    }

    @Test
    public void experienceScreenKeepsMaterialForTheKeyboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeARExperienceActivity.class)
                .putExtra("experience_id", 12);
        ImeARExperienceActivity activity = Robolectric.buildActivity(ImeARExperienceActivity.class, intent)
                .setup().get();
        assertEquals(12, PrefsHolder.prefs.getInt("pref_key_ar_experience_material_id", -1));
        assertTrue(activity.findViewById(R.id.edt_experience).hasFocus());
        activity.findViewById(R.id.llyt_background).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordScreenClosesWhenCameraIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        com.baidu.PermissionManager.getInstance().reset();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, ImeAROperatingActivity.class).putExtra("material_id", -1);
        ImeAROperatingActivity record = Robolectric.buildActivity(ImeAROperatingActivity.class, intent).setup().get();
        assertFalse(record.isFinishing());

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ImePermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getStringArrayListExtra("permission").contains(Manifest.permission.CAMERA));
        ImePermissionActivity permission = Robolectric.buildActivity(ImePermissionActivity.class, ask).setup().get();
        // the reason first, then the system asks; the person refuses
        android.app.Dialog reason = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        reason.findViewById(com.baidu.AppResourceIds.IdRes.next_btn).performClick();
        permission.onRequestPermissionsResult(16, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertTrue(record.isFinishing());
    }

    @Test
    public void recordScreenWithCameraOpensAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        com.baidu.PermissionManager.getInstance().reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, ImeAROperatingActivity.class).putExtra("material_id", -1);
        ImeAROperatingActivity record = Robolectric.buildActivity(ImeAROperatingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // no permission screen: the camera was allowed
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(record.isFinishing());
        record.findViewById(R.id.iv_close).performClick();
        assertTrue(record.isFinishing());
    }
}
