/*
 * A white panel with a two-tab bar (hot and latest cells) above a CellStoreModel content view.
 * Choosing a tab calls onTabSelected, which sets the content's category from presetTabs at the
 * same index and logs a per-tab event when core settings are present. The tab names and presetTabs
 * must keep the same order and length, because the tab index is used directly as the array index.
 * update() asks the bar to select the first tab, and clean() releases the content view.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.CellStoreModel.CellDescriptor;
import com.baidu.TabBar.OnTabSelectedListener;
import com.baidu.input.ImeCellManActivity;
import com.baidu.input_heisha.R;

import java.util.HashMap;

public class CellStorePanel extends RelativeLayout implements
        OnTabSelectedListener {

    private CellStoreModel contentView;

    // 全宽的布局参数
    private static final LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);

    private TabBar tabBar;

    // 页面展开即拥有的tab type
    private static final CellDescriptor presetTabs[] = new CellDescriptor[] {
            ImeCellManActivity.hotCellType, ImeCellManActivity.lastCellType,
    };

    /**
     * 页面构造函数
     */
    public CellStorePanel(Context context, HashMap<String, CellDataSource> actionTabMap) {
        // Builds a padded content layout, then adds the tab bar view with the shared full-width,
        // wrap-height params, then the content view inside the padded layout.
        super(context);

        // 设置背景为白色
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        // 新建一个线性布局
        LinearLayout contentLayout = new LinearLayout(context);

        // 设置该布局的顶部留白
        contentLayout.setPadding(0, (int) (30 * InputCoreManager.density), 0, 0);

        // The content layout carries a top padding of 30 × density, leaving space for the tab bar
        // added over it.
        LayoutParams contentLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 该页面整体是个相对布局，因此将contentLayout当作普通view来做处理，加到CellStorePanel全局页面
        addView(contentLayout, contentLayoutParam);

        // tab条boder部分布局
        LinearLayout tabBorder = new LinearLayout(context);

        // 创建tab条
        tabBar = TabBar.create(context, tabBorder);

        // 设置展示tab条文字
        tabBar.setTabNames(new int[] { R.string.zh_cate_hot,
                R.string.zh_cate_last, });

        // 将tab条添加到CellStorePanel中
        addView(tabBar.getView(), fullWidthParams);

        // 设置一个监听器
        tabBar.setOnTabSelectedListener(this);

        // 新建一个商城页的内容对象
        contentView = new CellStoreModel(context);

        // 将contentView 添加到 contentLayout中
        contentLayout.addView(contentView, contentLayoutParam);
    }

    /**
     * 刷新界面
     */
    public void update() {
        // Selecting index 0 picks the first preset category, the hot tab.
        tabBar.setSelection(0);
    }

    /**
     * Delegates to the content view without changing the selected category.
     */
    public void refresh() {
        contentView.refresh();
    }

    /**
     * Safe to call more than once; it only forwards to the content view when one exists.
     */
    public void clean(){
        if(contentView != null){
            contentView.clean();
        }
    }

    /**
     * 点击TAB时触发
     */
    @Override
    public void onTabSelected(TabBar tabbar, int tabIndex) {

        // 判断tab索引
        if (tabIndex >= 0 && tabIndex < presetTabs.length) {

            // 将资源展示到页面
            contentView.setCategory(presetTabs[tabIndex], false, false);
            // 点击计数
            if (InputCoreManager.coreSettings != null) {
                // Indexes outside presetTabs are ignored above; tab 0 logs event 614 and any other
                // valid tab logs 618, only when coreSettings is non-null.
                if (tabIndex == 0) {
                    InputCoreManager.coreSettings.logEvent((short) 614);
                } else {
                    InputCoreManager.coreSettings.logEvent((short) 618);
                }
            }
        }
    }

    /**
     * 询问contentview是否加载失败
     * 
     */
    public boolean isShowingError() {
        // Reports the content view's state only; the panel keeps no error state of its own.
        return contentView.isShowingError();
    }

    public AdInfo getLoadingAdInfo() {
        return contentView.getLoadingAdInfo();
    }

    public NetErrorView getLoadingView() {
        return contentView.getNetErrorView();
    }

}
