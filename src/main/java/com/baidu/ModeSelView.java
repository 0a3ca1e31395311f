/*
 * Abstract ScrollView base that also listens for scroll state and keeps the MenuBarManager given
 * at construction in a protected field for subclasses. Subclasses supply the open and closing
 * state, the view height, long-press detection, the selected index, a show listener and teardown.
 */
package com.baidu;

import android.content.Context;
import android.widget.ScrollView;

abstract public class ModeSelView extends ScrollView implements ScrollStateListener {


    /**
     * Set once by the constructor and left for subclasses to read.
     */
    protected MenuBarManager modeSelModel;

    public ModeSelView(Context context, MenuBarManager modelSel) {
        super(context);
        this.modeSelModel = modelSel;
    }

    abstract public boolean isOpen();

    abstract public void open();

    abstract public boolean isClosing();

    abstract public void setModeSelFlag(boolean isMove);

    /**
     * 获得情景模式选择视图高度
     * 
     * @return 返回情景模式选择视图高度
     */
    abstract public int getModeSelViewHeight();

    /**
     * 判断是否处于长按判断状态
     * 
     * @return 如果可能长按，返回true，否则返回false
     */
    abstract public boolean isLongClick();

    abstract public void setModeSelIndex(int index);

    abstract public void onDestory();
    
    abstract public void setOnModeSelShowListner(RearrangeableCandidateView.ModeSelListener listener);

}
