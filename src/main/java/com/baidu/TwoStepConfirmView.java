/*
 * Shows a confirmation popup the size of the keyboard panel, with an image, a description and a
 * confirm button, plus a split-line arrow view. setMode must be called before the popup is
 * prepared, because onPrepare reads mode once to fill in the texts and image, and onClick reads it
 * again when the button is pressed. In mode 0 the button stores a preference, shows a toast,
 * refreshes the controller and dismisses the popup; a release above the panel line also dismisses
 * it. Most drawing and pointer hooks are left empty, since the inflated views do the work.
 */
package com.baidu;

import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class TwoStepConfirmView extends ArrowPopupBase implements View.OnClickListener {
    private ImageView imageView;
    private TextView descriptionText;
    private TextView confirmButton;
    /**
     * Only 0 has texts, an image and a button action in this class; other values leave the
     * layout's own content and make the confirm button do nothing.
     */
    private int mode = 0;
    
    private View confirmView;
    
    public TwoStepConfirmView(ImePopupContainer popup) {
        super(popup);
    }
    
    @Override
    protected void onRelease() {
        
    }
    
    @Override
    protected void onCreateViews() {
        
    }
    
    @Override
    protected void onPrepare() {
        clipEnabled = false;
        
        confirmView = InputCoreManager.imeService.getLayoutInflater().inflate(R.layout.two_step_confirm_layout, null);
        
        // When the mini map is on, the navigation bar height is taken off the panel height and
        // used as the bottom margin, so the view sits just above that bar. Example: panel 800 and
        // bar 100 give a 700-pixel view with a 100-pixel bottom margin.
        int height = InputCoreManager.panelHeight;
        int navbarHeight = 0;
        if(InputCoreManager.isMiniMapEnabled()) {
            height -= NavigationBar.getBottom();
            navbarHeight = NavigationBar.getBottom();
        }
        RelativeLayout.LayoutParams confirmViewLayoutParams = 
            new RelativeLayout.LayoutParams(
                    InputCoreManager.panelRight - InputCoreManager.panelLeft,
                    height
            );
        confirmViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The left and right margins line the view up with the panel's horizontal extent inside
        // the container.
        int rightMargin = InputCoreManager.containerWidth - InputCoreManager.panelRight;
        confirmViewLayoutParams.setMargins(InputCoreManager.panelLeft, 0, rightMargin, navbarHeight);
        popup.addView(confirmView, confirmViewLayoutParams);
        confirmView.setBackgroundColor(ColorPicker.getFloatColor());
        
        imageView = (ImageView)confirmView.findViewById(R.id.two_step_confirm_imageview);
        descriptionText = (TextView)confirmView.findViewById(R.id.two_step_confirm_description);
        confirmButton = (TextView)confirmView.findViewById(R.id.two_step_confirm_confirm_button);
        confirmButton.setOnClickListener(this);

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)this.imageView.getLayoutParams();
        // Sizes are fractions of the view height, with the image's top margin capped at 28
        // font-size units. Example at height 700: top margin min(28 units, 91), image height 168,
        // description margins 60 above and 87 below.
        double spaceLimit = InputCoreManager.getFontSize() * 28.0f;
        imageParams.setMargins(0, (int)Math.min(spaceLimit, height * 0.13) , 0, 0);
        imageParams.height = (int)(height * 0.241);
        
        LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams)descriptionText.getLayoutParams();
        descriptionParams.setMargins(0, (int)(height*0.086), 0, (int)(height*0.125));

        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getFontSize() * 9.0f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getFontSize() * 11.0f);
        confirmButton.setPadding(
            (int)(InputCoreManager.getFontSize() * 10.0f),
            (int)(InputCoreManager.getFontSize() * 5.5),
            (int)(InputCoreManager.getFontSize() * 10.0f),
            (int)(InputCoreManager.getFontSize() * 5.5)
        );
        int desColor = ColorPicker.getUnSelectedColor();
        
        descriptionText.setTextColor(desColor);
        
        if(mode == 0) {
            confirmButton.setText(InputCoreManager.getApplication().getResources().getString(R.string.two_step_confirm_emoji_confirm_button));
            descriptionText.setText(InputCoreManager.getApplication().getResources().getString(R.string.two_step_confirm_emoji_description));
            imageView.setImageResource(R.drawable.two_step_confirm_emoji);
        }
        
        int arrowXPos = InputCoreManager.panelLeft;
        int arrowWidth = InputCoreManager.panelRight - InputCoreManager.panelLeft;
        
        int navigationBarHeight = InputCoreManager.panelHeight;
        if(InputCoreManager.isMiniMapEnabled()) {
            navigationBarHeight -= NavigationBar.getBottom();
        }
        
        SplitLineView arrow = new SplitLineView(InputCoreManager.getApplication(), false, backgroundPaint, null);
        RelativeLayout.LayoutParams arrowLayoutParams = 
                new RelativeLayout.LayoutParams(
                        arrowWidth, 
                        arrow.getArrowHeight()
        );
        arrowLayoutParams.leftMargin = arrowXPos;
        // The arrow's top is placed one arrow height above bodyHeight minus the panel height,
        // using the same mini-map subtraction as the view height above.
        arrowLayoutParams.topMargin = MenuBarManager.getBodyHeight() - navigationBarHeight - arrow.getArrowHeight();
        
        popup.addView(arrow, arrowLayoutParams);
    }
    
    @Override
    protected void onLayout() {
        
    }
    
    @Override
    protected int measureBodyHeight(int suggestedHeight) {
        return 0;
    }
    
    @Override
    protected void onPointerDown(MotionEvent event) {
        
    }
    
    @Override
    protected void onPointerMove(MotionEvent event) {
        
    }
    
    @Override
    protected void onPointerUp(MotionEvent event) {
        
    }
    
    @Override
    protected void onDownAt(int x, int y) {
        
    }
    
    @Override
    protected void onMoveAt(int x, int y) {
        
    }
    
    @Override
    protected void onUpAt(int x, int y) {
        // Releases with y greater than screenHeight - panelHeight + panelOffsetY are ignored;
        // releases at or above that line dismiss. Example: 2000, 800 and 0 give a line at 1200, so
        // y = 1300 keeps the popup and y = 1100 closes it.
        if (y > InputCoreManager.screenHeight - InputCoreManager.panelHeight + InputCoreManager.panelOffsetY) {
            return;
        }
        InputCoreManager.popupContainer.dismiss();
    }
    
    private void sendEmojiInvertToast() {
        // Each char pair is a UTF-16 surrogate pair making one character; the two strings become
        // the format arguments of the toast text.
        char[] face = {'\ud83d', '\ude04'};
        String faceWithColon = String.valueOf(face);
        char[] thumbUp = {'\ud83d', '\udc4c'};
        String thumbUpWithColon = String.valueOf(thumbUp);
        // The preference write and the toast happen even when there is no popup container; only
        // the refresh and dismiss depend on it.
        PrefsHolder.extraPrefs.putBoolean(224, true).apply();
        
        String toastString = imeService.getString(R.string.toast_menuicon_emoji_inver_open);
        ToastUtil.show(imeService, String.format(toastString, thumbUpWithColon, faceWithColon), 0);
        
        if(InputCoreManager.popupContainer != null) {
            ImeController.getInstance().refresh();
            InputCoreManager.popupContainer.dismiss();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        
    }
    
    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.two_step_confirm_confirm_button: {
                if(mode == 0) {
                    sendEmojiInvertToast();
                    StatisticsManager.getInstance().count(418);
                }
            }
            break;
            default: {
                // Any other clicked view just closes the popup when a container exists.
                ImePopupContainer popupWindow = InputCoreManager.popupContainer;
                if(popupWindow != null) {
                    popupWindow.dismiss(); 
                }
            }
            break;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
