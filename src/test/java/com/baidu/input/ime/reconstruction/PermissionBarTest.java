package com.baidu.input.ime.reconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.KbMiscKeyboard;
import com.baidu.PermissionManager;
import com.baidu.input.mpermissions.ImePermissionActivity;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard's permission bar tells what is missing (contacts and location) and, tapped,
 * asks for it through the permission screen; with both granted it stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionBarTest {

    @After
    public void noRequestLeft() {
        PermissionManager.getInstance().reset();
    }

    @Test
    public void barAsksForMissingPermissions() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager.getInstance().reset();
        shadowOf(app).getNextStartedActivity();

        PermissionNotiBar bar = new PermissionNotiBar(kb.ime);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(app.getString(R.string.permission_board_noti_all), ((TextView) bar.getChildAt(1)).getText().toString());
        bar.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ImePermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)),
                started.getStringArrayListExtra("permission"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(View.GONE, new PermissionNotiBar(kb.ime).getVisibility());
    }
}
