package com.baidu.input_heisha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.AccountManager;

/**
 * The account screen: shows who is signed in and lets them sign out. Signing in goes through the
 * account SDK, which this program does not have, so nobody can sign in here: the screen says so
 * and returns RESULT_CANCELED. Signing out returns RESULT_OK.
 */
public class ImeAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle("账号");
        setResult(RESULT_CANCELED);
        TextView status = (TextView) findViewById(R.id.account_status);
        Button button = (Button) findViewById(R.id.account_button);
        final AccountManager accounts = AccountManager.getInstance();
        if (accounts.isLogin()) {
            String name = accounts.getUsername();
            status.setText("已登录：" + (name == null ? "" : name));
            button.setText("退出登录");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accounts.logoutAll();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            status.setText("未登录。账号服务暂不可用，无法登录。");
            button.setText("返回");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
