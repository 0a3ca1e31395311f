/*
 * Shows a single tip row in the menu area that asks for the missing contacts or coarse-location
 * permission, with a button label on the right, and requests those permissions when tapped.
 * setupContent works out which permissions are missing and builds a PermissionGuide with the
 * matching text. The guide draws the row inside the bounds kept by onLayout and turns an up-touch
 * into a permission request. If both permissions are held, the guide gets no text and hides the
 * view.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.GreyscalePaint;
import com.baidu.InputCoreManager;
import com.baidu.MenuBarManager;
import com.baidu.MenuIconStyle;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.input_heisha.R;

public class PermissionTipView extends View {

    private MenuIconStyle colorScheme;
    private Rect bounds;
    private PermissionGuide guide;

    public PermissionTipView(Context context, MenuIconStyle colorScheme) {
        super(context);
        this.colorScheme = colorScheme;
        setupContent();
    }

    public PermissionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupContent();
    }

    private void setupContent() {
        this.bounds = new Rect();

        boolean coarseLocation = PermissionUtil.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
        boolean readContact = PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS");
        String util = null;
        String[] permission = null;

        // Both missing gives two entries and one missing gives one. None missing leaves the title
        // and permissions null.
        if (!readContact) {
            if (coarseLocation) {
                permission = new String[]{"android.permission.READ_CONTACTS"};
                util = InputCoreManager.getApplication().getResources().
                        getString(R.string.logo_permission_guide_contactciku);
            } else {
                permission = new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.READ_CONTACTS"};
                util = InputCoreManager.getApplication().getResources().
                        getString(R.string.logo_permission_guide_allciku);
            }
        } else if (!coarseLocation) {
            permission = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
            util = InputCoreManager.getApplication().getResources().
                    getString(R.string.logo_permission_guide_localciku);
        }

        this.guide = new PermissionGuide(util, permission);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.guide.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming here, so the UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int y = (int) event.getY();
            this.guide.handleTap(y);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // bounds is in the view's own coordinates, so its left and top are always 0.
        this.bounds.set(0, 0, right - left, bottom - top);
    }

    class PermissionGuide {
        private String[] permissions;
        private String title;
        private String buttonText;
        private Paint textPaint;

        private int paddingLeft;
        private int paddingRight;
        int height;
        private int buttonTextWidth;

        public PermissionGuide(String text, String[] permission) {
            this.title = null;
            this.buttonText = null;

            this.permissions = permission;
            this.textPaint = new GreyscalePaint();
            this.textPaint.setTextSize(10.9F * InputCoreManager.getScale());
            this.textPaint.setStrokeWidth(2.0F);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.LEFT);

            // The paddings follow the candidate list's scroll rect, measured from the keyboard's
            // left edge. If any link in that chain is null, they stay 0.
            if ((InputCoreManager.imeService != null) &&
                    (InputCoreManager.imeService.candidateView != null) &&
                    (InputCoreManager.imeService.candidateView.candidateList != null)) {
                this.paddingLeft = (InputCoreManager.imeService.candidateView.candidateList.getScrollRect().left - InputCoreManager.keyboardLeft);
                this.paddingRight = (InputCoreManager.imeService.candidateView.candidateList.getScrollRect().right - InputCoreManager.keyboardLeft);

                // Fallback example: with scale 2 and a keyboard running from 0 to 1080, the left
                // padding becomes 40 and the right edge 1040.
                if (this.paddingLeft < 0) {
                    this.paddingLeft = (int) (20.0F * InputCoreManager.getScale());
                }
                if (this.paddingRight <= 0) {
                    this.paddingRight = (InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft - (int) (20.0F * InputCoreManager.getScale()));
                }
            }

            this.title = text;

            // A null title hides the whole view, and draw also returns early on it.
            if (this.title == null) {
                PermissionTipView.this.setVisibility(View.GONE);
            }
            this.buttonText = InputCoreManager.getApplication().getResources().getString(R.string.logo_permission_guide_button);
            this.height = MenuBarManager.getItemHeightBase();
            this.buttonTextWidth = ((int) this.textPaint.measureText(this.buttonText));
        }


        /**
         * The tap position is not used. Any up-touch asks for the stored permissions, choosing the
         * request code first by array length and then by the first entry.
         */
        public void handleTap(int y) {
            if (this.permissions != null) {
                if (this.permissions.length == 2) {
                    PermissionManager.getInstance().request(this.permissions, 68, null, true);
                    return;
                }
                if (this.permissions[0].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    PermissionManager.getInstance().request(this.permissions, 4, null, true);
                    return;
                }
                if (this.permissions[0].equals("android.permission.READ_CONTACTS")) {
                    PermissionManager.getInstance().request(this.permissions, 64, null, true);
                }
            }

        }

        public void draw(Canvas canvas) {
            if (this.title == null) {
                return;
            }
            // A line in a fixed colour, one pixel above the bottom, marks the row's lower edge.
            this.textPaint.setColor(855638016);
            canvas.drawLine(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom - 1, this.textPaint);

            this.textPaint.setColor(PermissionTipView.this.colorScheme.getUnselectedColor());
            // The baseline sits half the item height plus half the text size down, which roughly
            // centres the text. For example, a height of 40 and a text size of 22 give 31.
            canvas.drawText(this.title, this.paddingLeft, bounds.top + this.height / 2 + this.textPaint.getTextSize() / 2.0F, this.textPaint);

            this.textPaint.setColor(colorScheme.getSelectedColor());
            // The button text ends at paddingRight, so its left edge is paddingRight minus its
            // measured width.
            canvas.drawText(this.buttonText, this.paddingRight - this.buttonTextWidth, bounds.top + this.height / 2 + this.textPaint.getTextSize() / 2.0F, this.textPaint);
        }
    }
}
