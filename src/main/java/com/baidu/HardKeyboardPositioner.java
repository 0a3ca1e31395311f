/*
 * Positioner for the hard keyboard candidate state. It redirects only while that state's popup
 * controller is showing, taking the X offset from the controller's x and the Y offset from its
 * negated y.
 */
package com.baidu;

import android.view.View;

public class HardKeyboardPositioner implements CandPositioner{
    private final AnchorPopupWindow owner;

    public HardKeyboardPositioner(AnchorPopupWindow owner){
        this.owner = owner;
    }

    @Override
    public boolean isVisibleMode() {
        return isCandShowing();
    }

    @Override
    public boolean shouldRedirect(View anchor) {
        return isVisibleMode();
    }

    @Override
    public boolean isCandShowing() {
        PopupController controller = getHardKeyboardPopup();
        return controller != null &&
                controller.isShowing();
    }

    @Override
    public int getOffsetX(View anchor) {
        return owner.isAdjustEnabled() ? getLeftOffset(anchor) : 0;
    }

    @Override
    public int getOffsetY(View anchor) {
        // For example, a controller at y = 120 gives a Y offset of -120 when adjusting is on.
        return owner.isAdjustEnabled() ? getTopOffset(anchor) :
                isCandShowing() ? 0 : -InputCoreManager.candTopMargin - InputCoreManager.candTopPadding ;
    }

    private int getLeftOffset(View anchor){
        PopupController controller = getHardKeyboardPopup();
        return controller == null ? 0 : controller.getX();
    }

    private int getTopOffset(View anchor){
        PopupController controller = getHardKeyboardPopup();
        return controller == null ? 0 : -controller.getY();
    }

    private PopupController getHardKeyboardPopup(){
        if(InputCoreManager.imeService != null &&
                InputCoreManager.imeService.isHardKeyboardCandState()) {
            // Assumes the current state is a CancelCandController whenever the service reports
            // hard keyboard candidate state.
            CancelCandController state = (CancelCandController)
                    InputCoreManager.imeService.getCurentState();
            if(state == null){
                return null;
            }
            return state.getPopup();
        }
        return null;
    }
}
