// Stand-in for the account sign-in SDK (not available): the base of its own screens.
package com.baidu.sapi2.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
