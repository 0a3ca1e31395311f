/*
 * Menu item with no content whose execute dispatches action 77 to the IME controller while lazy
 * corpus silent mode is on.
 */
package com.baidu;

import com.baidu.input.lazy.LazyCorpusManger;

/**
 * 菜单空界面
 */
public class EmptyMenuItem extends MenuItemBean {

    protected EmptyMenuItem() {
        // Every superclass argument is null, zero or false.
        super(null, 0, null, null, null, 0, null, null, null, null, 0, false, null, 0,null);
    }

    /**
     * 执行菜单事件
     */
    @Override
    public void execute() {
        if (InputCoreManager.imeService.imeController != null) {
            LazyCorpusManger.setSilentMode(true);
            // 分发空界面菜单对应的code码
            InputCoreManager.imeService.imeController.dispatchAction(77);
            LazyCorpusManger.setSilentMode(false);
        }
    }

    @Override
    public String getLabel() {
        return null;
    }

}
