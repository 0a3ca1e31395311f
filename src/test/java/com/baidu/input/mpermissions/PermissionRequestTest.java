package com.baidu.input.mpermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;

import com.baidu.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** A caller asks PermissionManager for a permission; the system's answer reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Before
    public void noRequestPending() {
        // The manager is one per process; no earlier request is left pending.
        PermissionManager.getInstance().reset();
    }

    @Test
    public void requestGoesThroughPermissionActivityAndResultReachesListener() {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[][] result = new boolean[1][];
        PermissionManager.getInstance().request(Manifest.permission.RECORD_AUDIO, 8,
                (granted, code) -> result[0] = granted);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ImePermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new ArrayList<>(Collections.singletonList(Manifest.permission.RECORD_AUDIO)),
                started.getStringArrayListExtra("permission"));
        assertEquals(8, started.getIntExtra("permission_code", 0));
        assertEquals(false, started.getBooleanExtra("direct_request", true));

        ImePermissionActivity activity = Robolectric.buildActivity(ImePermissionActivity.class, started)
                .setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(8, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // The person allows it in the system dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(8, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new boolean[]{true}, result[0]);
        assertTrue(activity.isFinishing());
        assertEquals(false, PermissionManager.getInstance().isRequesting());
    }

    @Test
    public void deniedRequestReachesListenerAndExplains() {
        final boolean[][] result = new boolean[1][];
        PermissionManager.getInstance().request(Manifest.permission.RECORD_AUDIO, 8,
                (granted, code) -> result[0] = granted);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImePermissionActivity activity = Robolectric.buildActivity(ImePermissionActivity.class, started)
                .setup().get();

        // The person refuses in the system dialog.
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertArrayEquals(new boolean[]{false}, result[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionResultDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(com.baidu.AppResourceIds.IdRes.cancel_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(false, PermissionManager.getInstance().isRequesting());
    }

    @Test
    public void interruptedRequestIsNotReportedAsGranted() {
        final boolean[][] result = new boolean[1][];
        PermissionManager.getInstance().request(Manifest.permission.RECORD_AUDIO, 8,
                (granted, code) -> result[0] = granted);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImePermissionActivity activity = Robolectric.buildActivity(ImePermissionActivity.class, started)
                .setup().get();

        // The system dialog is interrupted: it answers with empty arrays.
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);

        assertArrayEquals(new boolean[]{false}, result[0]);
    }

    @Test
    public void firstCameraRequestExplainsBeforeAskingTheSystem() {
        final boolean[][] result = new boolean[1][];
        PermissionManager.getInstance().requestPermission(Manifest.permission.CAMERA, 16,
                (granted, code) -> result[0] = granted);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImePermissionActivity activity = Robolectric.buildActivity(ImePermissionActivity.class, started)
                .setup().get();

        // Never asked before: the reason comes first, the system is not asked yet.
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(reason instanceof PermissionReasonDialog);
        assertTrue(reason.isShowing());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        reason.findViewById(com.baidu.AppResourceIds.IdRes.next_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(16, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(16, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new boolean[]{true}, result[0]);
        assertTrue(activity.isFinishing());
    }
}
