package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The emoji panel's AR tab. Without the AR module (native libraries fetched from the server)
 * the tab shows the module-loading view that offers its download. Downloaded from a server on
 * this machine, the module is installed and the tab opens the AR material panel, which lists the
 * material categories and materials that server gives; on Wi-Fi the first material's package is
 * fetched and handed to the AR camera view (a stand-in: no camera frames, so nothing is recorded).
 */
@RunWith(RobolectricTestRunner.class)
public class ArEmojiKeyboardTest {
    private String[] abis;
    private String serverUrl;
    private HttpServer server;

    @Before
    public void setUp() {
        abis = Build.SUPPORTED_ABIS;
        // the AR tab is offered on ARM hosts
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
        serverUrl = System.getProperty("ime.server.url");
        // as on a device, a media player started before it has a source reports an error
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
        if (server != null) {
            server.stop(0);
        }
        if (serverUrl == null) {
            System.clearProperty("ime.server.url");
        } else {
            System.setProperty("ime.server.url", serverUrl);
        }
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
    }

    /** Serves the body as JSON (or bytes) at the path of the test's server. */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The module's archive: its libraries (bytes the test makes) and info.txt with their hashes. */
    public static byte[] moduleZip() throws Exception {
        String[] libs = {"libface-jni.so", "libface_detector.so", "libar-emotion.so", "libimeffmpeg.so",
                "liblkwman.so", "libskyHandwriting-jni.so"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder hashes = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lib : libs) {
                byte[] data = ("test library " + lib).getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(lib));
                zip.write(data);
                zip.closeEntry();
                hashes.append(hashes.length() == 0 ? "" : ",").append('"').append(lib).append("\":\"")
                        .append(md5(data)).append('"');
            }
            zip.putNextEntry(new ZipEntry("info.txt"));
            zip.write(("{\"render_version\":\"4.0.0.0\",\"md5\":{" + hashes + "}}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A material's package: what the AR engine reads for an effect (bytes the test makes). */
    public static byte[] packageZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("effect.json"));
            zip.write("{\"name\":\"cat ears\"}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private ImeService startKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        // the person has allowed what the AR tab asks for
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // the system hands the keyboard its window token
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        ime.imeController.dispatchAction(7);
        ShadowLooper.idleMainLooper();
        assertTrue(ime.softKeyboardView.currentPanel instanceof EmojiPanel);
        return ime;
    }

    @Test
    public void arTabWithoutModuleOffersItsDownload() {
        ImeService ime = startKeyboard();
        Application app = RuntimeEnvironment.getApplication();

        // On an AR host the panel opens on the AR tab (setting 2592 defaults to 3).

        View loading = ime.getKeymapViewManager().getContainerView().findViewById(R.id.ar_download_progress);
        assertNotNull(loading);
        View panel = loading;
        while (!(panel instanceof ArModuleLoadingView)) {
            panel = (View) panel.getParent();
        }
        // the loading view stands in place of the keymap
        assertTrue(ime.getKeymapViewManager().isCurrentView(panel));
        TextView title = (TextView) ime.getKeymapViewManager().getContainerView().findViewById(R.id.ar_emoji_text_0);
        assertEquals(app.getString(R.string.ar_emoji_text0), title.getText().toString());
        assertFalse(ArModuleManager.isArReady());
    }

    @Test
    public void moduleFromServerOpensMaterialPanel() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        byte[] zip = moduleZip();
        serve("/armodule.zip", zip);
        serve("/v5/aremoji/sofilelist", ("{\"error\":0,\"data\":{\"file\":\"" + base + "/armodule.zip\",\"md5\":\""
                + md5(zip) + "\",\"version\":3}}").getBytes(StandardCharsets.UTF_8));
        serve("/v5/aremoji/getlasttimestamp", "{\"error\":0,\"data\":{\"timestamp\":1700000000}}"
                .getBytes(StandardCharsets.UTF_8));
        serve("/material7.zip", packageZip());
        serve("/v5/aremoji/getlist", ("{\"error\":0,\"data\":[{\"id\":7,\"desc\":\"猫耳\",\"categoryIds\":[3],\"texts\":[],\"type\":\"NORMAL\","
                + "\"downloadUrl\":\"" + base + "/material7.zip\"}]}").getBytes(StandardCharsets.UTF_8));
        serve("/v5/aremoji/getcategory", "{\"error\":0,\"data\":{\"categories\":[{\"id\":3,\"name\":\"萌宠\",\"order\":1}]}}"
                .getBytes(StandardCharsets.UTF_8));
        server.start();
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);

        // the phone is on Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Shadows.shadowOf(connectivity).setDefaultNetworkActive(true);
        ImeService ime = startKeyboard();
        EmojiPanel emoji = (EmojiPanel) ime.softKeyboardView.currentPanel;
        View download = ime.getKeymapViewManager().getContainerView().findViewById(R.id.ar_download_progress);
        download.performClick();
        ShadowLooper.idleMainLooper();
        // a fresh install asks for the first-run consent, and the person agrees
        if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
            AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        waitFor(() -> emoji.getPopupController() != null);

        ArMaterialPanel materials = emoji.getPopupController();
        assertNotNull(materials);
        assertTrue(ArModuleManager.isArReady());
        assertTrue(ime.getKeymapViewManager().isCurrentView(materials.getView()));
        waitFor(() -> materials.getCategoryTabs().isClickable());
        List<String> names = new ArrayList<>();
        for (ARMaterialCategroyList.ARMaterialCategroy category : materials.getMaterialManager().getCategoryList()) {
            names.add(category.getName());
        }
        assertTrue(names.toString(), names.contains("萌宠"));
        // the first tab lists every material the server gave
        assertEquals(1, materials.getMaterialAdapter().getItemCount());
        ARMaterial cat = materials.getMaterialManager().getMaterialById(7);
        assertEquals("猫耳", cat.getDesc());
        waitFor(() -> cat.isDownloaded());
        // the first material is fetched on Wi-Fi and handed to the AR camera view above the list
        assertTrue(cat.isDownloaded());
        assertNotNull(materials.getPanelManager().getArView());
        assertTrue(materials.isPanelVisible());
        // the panel takes the keyboard's size in the input view, as the other panels do
        View input = ime.getKeymapViewManager().getContainerView();
        input.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        assertTrue(InputCoreManager.panelHeight > 1);
        assertEquals(InputCoreManager.panelHeight, materials.getView().getMeasuredHeight());
    }

    /** A recorded video whose encoding fails is not kept as the result that the next save sends. */
    @Test
    public void failedVideoEncodeIsNotKept() throws Exception {
        ((EmojiPanel) startKeyboard().softKeyboardView.currentPanel).showPopup();
        File video = File.createTempFile("record", ".mp4");
        ArPreviewView preview = new ArPreviewView(RuntimeEnvironment.getApplication(), new ArConfig(0, null, null,
                null, video.getPath(), video.getPath() + ".wav", 300, 400, 300, 400, 7, null));
        new EncodeTask(new EncodeCallback(preview, 1), Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)).run();
        assertNull(preview.pendingResult);
    }

    /** A released frame uploader ends its worker thread. */
    @Test
    public void releasedUploaderEndsItsThread() throws Exception {
        ArFrameUploader uploader = new ArFrameUploader();
        uploader.init(1);
        uploader.release();
        ThreadPoolExecutor executor = ReflectionHelpers.getField(uploader, "executor");
        for (int i = 0; i < 100 && executor.getPoolSize() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, executor.getPoolSize());
    }
}
