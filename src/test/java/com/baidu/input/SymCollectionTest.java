package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.ActivityLauncher;
import com.baidu.SymCollectionManager;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A symbol added to the collection (code 75) shows on the manage screen (code 74) and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class SymCollectionTest {

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    @Test
    public void addedSymbolIsListedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows storage when asked
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // storage is mounted, and the keyboard (which reads its state) runs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 75, null));
        Intent add = shadowOf(app).getNextStartedActivity();
        ImeSymCollectionActivity adder = Robolectric.buildActivity(ImeSymCollectionActivity.class, add).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) adder.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("(^_^)");
        ((Button) root.getChildAt(1)).performClick();
        assertTrue(adder.isFinishing());

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 74, null));
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(7, manage.getIntExtra("type", 0));
        ImeLayoutActivity activity = Robolectric.buildActivity(ImeLayoutActivity.class, manage).setup().get();
        assertTrue(!activity.isFinishing());
        GridView grid = (GridView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("(^_^)", ((SymCollectionManager.CollectionAdapter) grid.getAdapter()).getItemAt(0).name);

        // edit, tick the item, delete, confirm
        activity.findViewById(R.id.bt_title).performClick();
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.thumb).performClick();
        activity.findViewById(R.id.bt_bottom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.err_hint).getVisibility());
    }

    @Test
    public void withoutStoragePermissionClosesAtOnce() {
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), ImeLayoutActivity.class)
                .putExtra("key_uid", 48424).putExtra("type", 7).putExtra("storage", true);
        assertTrue(Robolectric.buildActivity(ImeLayoutActivity.class, manage).setup().get().isFinishing());
    }
}
