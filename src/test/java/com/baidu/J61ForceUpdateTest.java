package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeUpdateActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J61: a forced-update notice, saved as the update notification saves it, is reported expired once
 * its reminder days have passed, and not before; a plain (not forced) update never expires.
 */
@RunWith(RobolectricTestRunner.class)
public class J61ForceUpdateTest {
    private static final long DAY = 86400000L;

    private static boolean expiredAfterRestart(Context context, boolean force, long firstNotice) {
        UpdateNotiHelper.setForceUpdate(force);
        UpdateNotiHelper.setRemindDays(3);
        UpdateNotiHelper.setFirstNoticeTime(firstNotice);
        UpdateNotiHelper.setExpireTime(0);
        UpdateNotiHelper.saveNotiState(context);
        // A new process: nothing in memory, the state is loaded from the preferences.
        UpdateNotiHelper.setForceUpdate(false);
        UpdateNotiHelper.setFirstNoticeTime(-1);
        return UpdateNotiHelper.isForceUpdateExpired(context);
    }

    @Test
    public void expiredForcedUpdateIsReportedExpired() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertTrue(expiredAfterRestart(context, true, now - 10 * DAY));
        assertTrue(UpdateNotiHelper.getForceUpdate());
        assertFalse(expiredAfterRestart(context, true, now - DAY));
        assertFalse(expiredAfterRestart(context, false, now - 10 * DAY));
    }

    @Test
    public void expiredForcedUpdateOpensUpdateScreenOnLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the keyboard enabled and chosen, so only the update check acts.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.baidu.input_heisha/.ImeService");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");

        // A first start after install clears any old update notice; the notice comes after it.
        Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        assertTrue(expiredAfterRestart(app, true, System.currentTimeMillis() - 10 * DAY));
        ImeMainConfigActivity settings = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        Intent update = null;
        for (Intent next; (next = shadowOf(settings).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && ImeUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                update = next;
            }
        }
        assertNotNull(update);
        assertEquals(7, update.getByteExtra("type", (byte) 0));
    }
}
