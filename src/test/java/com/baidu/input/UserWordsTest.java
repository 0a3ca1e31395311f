package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ListAdapter;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.BiWordInstaller;
import com.baidu.PathManager;
import com.baidu.ResourceStrings;
import com.baidu.input_heisha.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** A user word the engine learnt is listed on the user-word screen (code 5) and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserWordsTest {

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    @Test
    public void userWordIsListedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // the keyboard runs (its engine starts with it)
        Robolectric.buildService(ImeService.class).create();
        assertNotNull(AppContext.inputCore);
        synchronized (AppContext.inputCore) {
            assertEquals(0, AppContext.inputCore.PlAdjustCnWordbyUni("测试词语", "ce'shi'ci'yu", 0));
        }

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 5, "1"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeCikuManActivity.class.getName(), intent.getComponent().getClassName());
        ImeCikuManActivity activity = Robolectric.buildActivity(ImeCikuManActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListAdapter list = activity.getListView().getAdapter();
        assertNotNull(list);
        int at = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("测试词语".equals(list.getItem(i))) {
                at = i;
            }
        }
        assertTrue(at >= 0);

        // a tap asks to delete it; "yes" removes it from the engine and the list
        shadowOf(activity.getListView()).performItemClick(at);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list = activity.getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(!"测试词语".equals(list.getItem(i)));
        }
        synchronized (AppContext.inputCore) {
            int n = AppContext.inputCore.PlFindUsWord("", 1);
            com.baidu.input.pub.CoreString s = new com.baidu.input.pub.CoreString();
            for (int i = 0; i < n; i++) {
                AppContext.inputCore.PlGetStr(s, i, 100);
                assertTrue(!"测试词语".equals(s.value));
            }
        }
    }

    /** A word file whose comment line holds a bracket is imported (ImeUpdateActivity type 12). */
    @Test
    public void wordFileWithBracketInCommentIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(ImeService.class).create();
        File file = new File(PathManager.getInstance().getGlobalExternalPath(ResourceStrings.sysFiles[1]));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("# my words [backup]\nceshi\n".getBytes("UTF-8"));
        }

        Intent intent = new Intent(app, ImeUpdateActivity.class).putExtra("type", (byte) 12)
                .putExtra("restype", (byte) 2).putExtra("name", "import");
        Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup();
        AlertDialog dialog = null;
        for (int i = 0; i < 300 && (dialog == null || dialog instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals("导入成功。", shadowOf(dialog).getMessage().toString());
    }

    /** A local bigram install skips another signer's app that only borrows the plugin's package name. */
    @Test
    public void biWordFromAPluginSignedByAnotherIsNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.baidu.input.core.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.dataDir = new File(app.getCacheDir(), "other").getPath();
        other.signatures = new Signature[]{new Signature("0123")};
        shadowOf(app.getPackageManager()).installPackage(other);
        try (FileOutputStream out = app.createPackageContext(other.packageName, 0).openFileOutput("gram.bin", 0)) {
            out.write(new byte[]{1, 2, 3});
        }
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ResourceStrings.initResources(screen, true);
        new BiWordInstaller(screen, -1, null, true, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!new File(app.getFilesDir(), "gram.bin").exists());
    }

    @Test
    public void noCategoryClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ImeCikuManActivity.class, new Intent()).setup().get().isFinishing());
    }
}
