/*
 * Shows a one-line bar that says whether the contacts permission, the coarse-location permission
 * or both are missing, and asks for them when tapped. initViews builds a stretched background
 * image and two text views in the same frame. setPermissionType then checks both permissions, sets
 * the message and records a type code that onClick later switches on. When both permissions are
 * already granted, the bar hides itself. In the contacts requests, the result callbacks start a
 * contact import once the permission is held.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.ContactImportTask;
import com.baidu.InputCoreManager;
import com.baidu.PermissionCheckListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.StatisticsManager;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class PermissionNotiBar extends FrameLayout implements View.OnClickListener {
    private int textSize;
    private ImeTextView permissionText, gotoText;
    /**
     * 0 means none missing, 1 contacts only, 2 location only and 3 both. It is set only while the
     * views are built, so it reflects the state at construction.
     */
    private int permissionType;

    public PermissionNotiBar(Context context) {
        super(context);
        this.permissionText = null;
        this.gotoText = null;
        this.permissionType = 0;
        initViews(context);
    }

    public PermissionNotiBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.permissionText = null;
        this.gotoText = null;
        this.permissionType = 0;
        initViews(context);
    }

    private void computeTextSize(Context context) {
        this.textSize = ((int) (11.0F * InputCoreManager.getScale()));
    }

    private void initViews(Context context) {
        computeTextSize(context);
        int height;
        int leftPadding;
        // Base sizes in dp: the bar height is 33 in portrait and 20 in landscape, and the text
        // inset is 20 in portrait and 50 in landscape.
        if (InputCoreManager.isPortrait) {
            height = 33;
        } else {
            height = 20;
        }

        if (InputCoreManager.isPortrait) {
            leftPadding = 20;
        } else {
            leftPadding = 50;
        }

        // dp values become px through the display density and are then scaled by getScale() over
        // baseScale. For example, 33 dp at density 2 gives 66 px, which stays 66 when the two
        // scales match.
        height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                InputCoreManager.getApplication().getResources().
                        getDisplayMetrics()) * InputCoreManager.getScale() / InputCoreManager.baseScale);
        leftPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding,
                InputCoreManager.getApplication().getResources().
                        getDisplayMetrics()) * InputCoreManager.getScale() / InputCoreManager.baseScale);

        ImageView bgImageView = new ImageView(getContext());
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImageView.setImageResource(R.drawable.permission_noti_bar_bkg);

        // The background fills the bar width at the computed height and is stretched by FIT_XY.
        android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        addView(bgImageView, param);

        this.permissionText = new ImeTextView(getContext());
        this.gotoText = new ImeTextView(getContext());

        // Both text views span the whole bar. The message is left-aligned after the left inset and
        // the link is right-aligned before the same inset, so the two sit at opposite ends of one
        // row.
        android.widget.FrameLayout.LayoutParams permissionParam = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        this.permissionText.setPadding(leftPadding, 0, 0, 0);
        this.permissionText.setGravity(Gravity.CENTER_VERTICAL);

        android.widget.FrameLayout.LayoutParams gotoParam = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        this.gotoText.setPadding(0, 0, leftPadding, 0);
        this.gotoText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // textSize is already in px.
        this.permissionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        this.gotoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        this.permissionText.setTextColor(ColorPicker.getUnSelectedColor());
        this.gotoText.setTextColor(ColorPicker.getSelectedColor());

        // This runs before the views are added, so a bar that turns out to be unneeded is already
        // GONE when attached.
        setPermissionType(this.permissionText);
        this.gotoText.setText(R.string.permission_board_goto);

        addView(this.permissionText, permissionParam);
        addView(this.gotoText, gotoParam);
        setOnClickListener(this);
    }

    private void setPermissionType(ImeTextView textView) {
        boolean readContact = PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS");
        boolean coarseLocation = PermissionUtil.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");

        int permission_board_noti_all = R.string.permission_board_noti_all;
        // Both-missing is checked first, so types 1 and 2 each mean exactly one permission is
        // missing.
        if ((!readContact) && (!coarseLocation)) {
            this.permissionType = 3;
            textView.setText(permission_board_noti_all);
        } else if (!readContact) {
            this.permissionType = 1;
            permission_board_noti_all = R.string.permission_board_noti_contact;
            textView.setText(permission_board_noti_all);
        } else if (!coarseLocation) {
            this.permissionType = 2;
            permission_board_noti_all = R.string.permission_board_noti_location;
            textView.setText(permission_board_noti_all);
        } else {
            this.permissionType = 0;
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A type-0 bar matches no case, so a tap on it does nothing.
        switch (this.permissionType) {
            case 1:
                // The callback rechecks the contacts permission directly instead of reading
                // results, and imports contacts only if the permission is now granted.
                PermissionManager.getInstance().request(new String[]{"android.permission.READ_CONTACTS"},
                        64, new PermissionCheckListener() {
                            @Override
                            public void onPermissonChecked(boolean[] results,
                                                           int requestCode) {
                                boolean checkSelfPermission = PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS");

                                if (checkSelfPermission) {
                                    new ContactImportTask(null, (byte) 0,
                                            InputCoreManager.getApplication(), false).start();
                                }
                            }
                        }, true);
                StatisticsManager.getInstance().logClick(618);
                break;
            case 3:
                // Asks for location, contacts and phone state together. The callback starts the
                // import based only on the contacts permission, whatever the outcome for the
                // others.
                PermissionManager.getInstance().request(
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"},
                        68, new PermissionCheckListener() {
                            @Override
                            public void onPermissonChecked(boolean[] results,
                                                           int requestCode) {
                                boolean checkSelfPermission = PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS");
                                if (checkSelfPermission) {
                                    new ContactImportTask(null, (byte) 0,
                                            InputCoreManager.getApplication(), false).start();
                                }
                            }
                        }, true);
                StatisticsManager.getInstance().logClick(610);
                break;
            case 2:
                // The location request passes no listener, so nothing follows the user's answer
                // here.
                PermissionManager.getInstance().request("android.permission.ACCESS_COARSE_LOCATION",
                        4, null, true);
                StatisticsManager.getInstance().logClick(608);
                break;
        }
    }
}
