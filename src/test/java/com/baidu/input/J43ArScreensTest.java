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
 * J43: an AR material opened from an operating page. Without the AR module the screen offers its
 * download; with the server out of reach the download fails and the button is offered again.
 * A host without an ARM processor gets the "not supported" screen. A recorded picture is saved
 * from its preview into the keyboard's AR emoji. The AR experience screen keeps the material for
 * the keyboard's AR panel and closes on a tap outside its field. The record screen asks for the
 * camera first and closes when the person refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class J43ArScreensTest {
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
        reason.findViewById(com.baidu.ResourceIds2.IdRes.next_btn).performClick();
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
