/*
 * Runs the meeting home screen: it inflates a drawer layout and wires a toolbar drawer toggle, a
 * QR button, an anti-disturb checkbox stored under preference key 77, and login views. The QR path
 * goes from checkMeetingPermissions to enterMeetingRoom, which may edit the nickname first, and
 * then to the scanner. The scanner is built with this activity, which implements its result
 * callback, and onActivityResult forwards results to it. The checkbox and its preference are kept
 * in step with READ_PHONE_STATE in onResume, onCheckedChanged and the result for request code 1.
 */
package com.baidu.input.meeting.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ImageLoader;
import com.baidu.ToastUtil;
import com.baidu.PrefsHolder;
import com.baidu.NickNameManager;
import com.baidu.MeetingUtils;
import com.baidu.QrCodeScanner;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.InputCoreManager;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input.meeting.ui.view.MeetingToolBar;
import com.baidu.input.meeting.ui.view.navigation.NavigationView;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;
import com.baidu.CompatPermissionRequester;
import com.baidu.StatisticsManager;

public abstract class BaseActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, QrCodeScanner.QrCodeResultCallback {
    /**
     * Created in onCreate with this activity; it launches the scanner and receives activity
     * results forwarded from onActivityResult.
     */
    private QrCodeScanner meetingQrHelper;
    /**
     * Holds the meeting nickname, which onResume syncs from the account username and
     * enterMeetingRoom checks before scanning.
     */
    private NickNameManager nickNameManager;

    private DrawerLayout drawerLayout;
    private RelativeLayout antiDisturbLayout;//勿扰模式
    private CheckBox antiDisturbCheckBox;
    private ImeTextView loginStateView;
    private CircleImageView loginIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds every view in it by id.
        setContentView(R.layout.meeting_main);
        meetingQrHelper = new QrCodeScanner(this);
        nickNameManager = new NickNameManager();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (antiDisturbCheckBox != null) {
            // Detaching the listener first keeps the programmatic setChecked below from running
            // onCheckedChanged, which would rewrite the preference and could start a permission
            // request.
            antiDisturbCheckBox.setOnCheckedChangeListener(null);
            // The stored flag is shown only while READ_PHONE_STATE is granted; if the permission
            // was revoked, for example in system settings, the preference is reset to false so
            // both agree.
            if(PermissionUtil.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)){
                antiDisturbCheckBox.setChecked(PrefsHolder.prefs.getBoolean(77, false));
            }else{
                PrefsHolder.prefs.putBoolean(77, false).apply();
                antiDisturbCheckBox.setChecked(false);
            }
            antiDisturbCheckBox.setOnCheckedChangeListener(this);
        }

        // With no accountManager the login views are left as they are.
        if (InputCoreManager.accountManager != null) {
            if (!InputCoreManager.accountManager.isLogin()) {
                loginStateView.setText(R.string.meeting_nav_login);
                ImageLoader.with(this).placeholder(R.drawable.meeting_nav_login_head).into(loginIconView);
            } else {
                InputCoreManager.accountManager.updateLoginView(this, loginIconView, loginStateView);
                //同步用户名
                if (!TextUtils.isEmpty(InputCoreManager.accountManager.getUsername()) &&
                        !InputCoreManager.accountManager.getUsername().equals(nickNameManager.getNickName())) {
                    nickNameManager.setNickName(InputCoreManager.accountManager.getUsername());
                }
            }
        }
    }

    private void goToLogin() {
        // Runs only when there is no account manager or no one is logged in; a logged-in tap does
        // nothing.
        if (InputCoreManager.accountManager == null || !InputCoreManager.accountManager.isLogin()) {
            // When networkType is 0 a toast is shown instead of opening the account screen.
            if (InputCoreManager.networkType == 0) {
                ToastUtil.show(InputCoreManager.getAppContext(), R.string.network_err, Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, ImeAccountActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        loginStateView = (ImeTextView) findViewById(R.id.login_state);
        loginIconView = (CircleImageView) findViewById(R.id.login_icon);
        antiDisturbCheckBox = (CheckBox) findViewById(R.id.checkbox);
        antiDisturbLayout = (RelativeLayout) findViewById(R.id.anti_disturb_layout);

        // Tapping the whole row toggles the checkbox; once onResume has attached the listener,
        // this goes through onCheckedChanged like a direct tap.
        antiDisturbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                antiDisturbCheckBox.toggle();
            }
        });

        MeetingToolBar toolBar = (MeetingToolBar) findViewById(R.id.toolbar_container);
        toolBar.setToggleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This null check and the one below let a layout without a drawer skip the drawer,
                // navigation and login wiring.
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            }
        });
        toolBar.setQRCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().recordClick(718);
                checkMeetingPermissions();
            }
        });

        if (drawerLayout != null) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setOnNavigationItemClickListener(new NavigationView.NavigationItemClickListener() {
                @Override
                public boolean onItemClick(MenuItem menuItem) {
                    // Returning false leaves every navigation item click unhandled here.
                    return false;
                }
            });

            View.OnClickListener loginListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLogin();
                }
            };

            // The change listener is not attached until onResume, so this reset does not write the
            // preference or request a permission.
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                antiDisturbCheckBox.setChecked(false);
            }
            loginIconView.setOnClickListener(loginListener);
            loginStateView.setOnClickListener(loginListener);
        }
    }

    private void checkMeetingPermissions(){
        // The check uses the permission set for group 8, while the request below names
        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE under the same code 8;
        // onRequestPermissionsResult checks group 8 again.
        if(PermissionUtil.checkAllPermissions(PermissionManager.getInstance().getPermissionsFor(8))){
            enterMeetingRoom();
        }else{
            CompatPermissionRequester.request(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
        }
    }

    private void enterMeetingRoom(){
        // When the nickname is empty or hasNickName() returns true, the edit dialog runs first and
        // the scanner starts from its callback; otherwise the scanner starts at once.
        if (TextUtils.isEmpty(nickNameManager.getNickName()) || nickNameManager.hasNickName()){
            nickNameManager.editNickName(this, new NickNameManager.NickNameEditListener(){

                @Override
                public void onNickNameEdit(String nickname, String username) {
                    meetingQrHelper.launchQrScanner(BaseActivity.this);
                }
            });
        }else{
            meetingQrHelper.launchQrScanner(BaseActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onQrCodeUrlResult(String url) {
        // An empty or null URL shows a long toast and joins nothing.
        if(TextUtils.isEmpty(url)){
            ToastUtil.show(this, R.string.error_url_empty, Toast.LENGTH_LONG);
        }else{
            MeetingUtils.joinMeeting(BaseActivity.this, url);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checking the box without READ_PHONE_STATE asks for it under code 1, but the preference
        // is still written as true at once; the permission result then corrects both the box and
        // the preference.
        if(isChecked && !PermissionUtil.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)){
            CompatPermissionRequester.request(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        PrefsHolder.prefs.putBoolean(77, isChecked).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(1 == requestCode){
            // The permission is read again instead of from grantResults, so the box and preference
            // follow the actual grant state.
            boolean isAllow = PermissionUtil.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // The listener is detached around setChecked so this correction does not start another
            // request.
            antiDisturbCheckBox.setOnCheckedChangeListener(null);
            antiDisturbCheckBox.setChecked(isAllow);
            antiDisturbCheckBox.setOnCheckedChangeListener(this);
            PrefsHolder.prefs.putBoolean(77, isAllow).apply();
            if(!isAllow){
                // On denial the dialog either dismisses and keeps the activity, or opens app
                // settings and finishes.
                PermissionResultDialog dialog = new PermissionResultDialog(this, null, new PermissionResultDialog.ResultListener() {
                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(AlertDialog alertDialog) {
                        PermissionUtil.openAppSettings();
                        finish();
                    }
                }, 1);
                dialog.show();
            }
        }else if(8 == requestCode) {
            // Group 8 is checked again as a whole; a grant continues to enterMeetingRoom just as
            // if the permissions had already been held.
            if(PermissionUtil.checkAllPermissions(PermissionManager.getInstance().getPermissionsFor(8))){
                enterMeetingRoom();
            }else{
                PermissionResultDialog dialog = new PermissionResultDialog(this, null, new PermissionResultDialog.ResultListener() {
                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        // Unlike code 1, cancelling here finishes the activity, so both dialog
                        // buttons close the screen.
                        finish();
                    }

                    @Override
                    public void onConfirm(AlertDialog alertDialog) {
                        PermissionUtil.openAppSettings();
                        finish();
                    }
                }, 8);
                dialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without filtering by requestCode; the scanner decides which
        // ones are its own.
        meetingQrHelper.onActivityResult(requestCode, resultCode, data);
    }
}
