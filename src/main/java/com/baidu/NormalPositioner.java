/*
 * Default positioner. It is in visible mode whenever the layout flag is on or the service's mock
 * mode is on. Its offsets come from FloatCandUtil's current float position: left plus nine-patch
 * left padding for X, and the negated top for Y.
 */
package com.baidu;

import android.view.View;

public class NormalPositioner implements CandPositioner{
    private final AnchorPopupWindow owner;

    public NormalPositioner(AnchorPopupWindow owner){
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
        return InputCoreManager.isLayoutFlagOn()
                || (InputCoreManager.imeService != null && InputCoreManager.imeService.isMockOn());
    }

    @Override
    public int getOffsetX(View anchor) {
        return owner.isAdjustEnabled() ? getLeftOffset(anchor) : 0;
    }

    @Override
    public int getOffsetY(View anchor) {
        return  owner.isAdjustEnabled() ? getTopOffset(anchor) :
                isCandShowing() ? 0 : -InputCoreManager.candTopMargin - InputCoreManager.candTopPadding ;
    }


    private int getLeftOffset(View anchor){
        // For example, a float left of 40 with 12 px of left padding gives an X offset of 52.
        return FloatCandUtil.getLeft()
                + FloatCandUtil.getNinePatchPadding().left;
    }

    private int getTopOffset(View anchor){
        return -FloatCandUtil.getTop();
    }
}
