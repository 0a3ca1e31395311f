/*
 * Shows an operating bean as a horizontally scrolling list in a card whose height comes from a
 * stored image, clamped to the dock. execute wires the RecyclerView to OperatingCardAdapter and
 * then posts show to the main thread, and a click opens the bean's url in a browse page.
 */
package com.baidu;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;
import com.baidu.util.ColorPicker;

public class OperatingCard extends BaseCardView{

    private OperatingBean operatingBean = null;

    public OperatingCard(Rect dockRect, ViewGroup viewGroup, VoiceCommand.Host callback, OperatingBean bean) {
        super(dockRect, viewGroup.getContext(), viewGroup, callback);
        operatingBean = bean;
        cardType = 256;
    }

    @Override
    protected void addBackground() {
        // Non-default skins get a colored child view sized by getRequiredHeight, which also
        // records rawHeight; the default skin uses a drawable background.
        if(!isDefaultSkin()){
            View view = new View(getContext());
            view.setBackgroundColor(ColorPicker.getFloatColor());
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, getRequiredHeight());
        }else{
            setBackgroundResource(R.drawable.bg_voice_card_normal);
        }
    }

    @Override
    protected void initLayout() {
        inflate(mContainer.getContext(), R.layout.voice_card_operating_acts, this);
    }

    @Override
    public void execute() {
        super.execute();
        RecyclerView operatingCardRv = (RecyclerView) findViewById(R.id.iv_card_recycler);
        operatingCardRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        operatingCardRv.setAdapter(new OperatingCardAdapter(getContext(), operatingBean, this));
        // show runs on a later main-thread pass and is skipped if by then the card was cancelled
        // or has no input view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(!mCancel && inputView != null){
                    show();

                }
            }
        });
    }

    /**
     * Last clamped image height, before any theme padding; it is 0 until getRequiredHeight runs
     * with a bean.
     */
    private int rawHeight = 0;
    @Override
    protected int getRequiredHeight() {
        if(operatingBean != null){
            final byte type = 2;
            final int[] wh = BitmapUtils.getBitmapWH(FilePaths.getPath(type, operatingBean.getId()));
            // A missing size gives 0, which the clamp raises to the minimum; e.g. a 600-pixel dock
            // gives a range of 198 to 300, so a 500-pixel image becomes 300.
            int height = wh != null ? wh[1] : 0;
            // clamp the image height to a third up to a half of the dock height
            final int minHeight = (int)((dockRect.bottom - dockRect.top) * 0.33f);
            final int maxHeight = (int)((dockRect.bottom - dockRect.top) * 0.5f);
            if(height < minHeight) height = minHeight;
            else if(height > maxHeight) height = maxHeight;
            rawHeight = height;

            // Theme skins add 8 dp on top of the clamped height.
            if(SkinManager.getInstance().isThemeSkin()){
                return (int) (height + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, InputCoreManager.getAppContext().getResources()
                        .getDisplayMetrics()));
            }else{
                return height;
            }
        }
        // Without a bean the base height is used and rawHeight is left unchanged.
        return super.getRequiredHeight();
    }

    public int getRawRequiredHeight() {
        return rawHeight;
    }

    @Override
    public void onCardClick() {
        super.onCardClick();
        BrowseParam.Builder builder = new BrowseParam.Builder(1)
                .setUrl(operatingBean.getUrl())
                .setTitle(operatingBean.getName())
                .setId(operatingBean.getId());
        ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, builder.build());
    }

    @Override
    public int getCommandType() {
        return 0;
    }

    @Override
    protected void release() {

    }

    protected void initHeader() {
    }

    @Override
    public int getComposingTextOperationResult() {
        return 0;
    }

}
