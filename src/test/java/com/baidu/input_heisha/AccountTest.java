package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After the program's start nobody is signed in; the account screen says so and sign-in fails. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void nobodySignedInAndSignInFails() {
        assertFalse(AccountManager.getInstance().isLogin());
        Activity account = Robolectric.buildActivity(ImeAccountActivity.class).setup().get();
        TextView status = account.findViewById(R.id.account_status);
        assertTrue(status.getText().toString().startsWith("未登录"));

        ((Button) account.findViewById(R.id.account_button)).performClick();
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(account).getResultCode());
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
