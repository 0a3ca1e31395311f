/*
 * Shows a guide popup whose content is an inflated view hierarchy added to the popup container,
 * not drawn on the canvas: a close icon, a setting button and an animated GIF demo. The setting
 * button's text and action depend on whether AcsManager reports the service available. When it is,
 * a click dismisses the popup and has a SearchAcsController check the state; otherwise the click
 * launches an activity by code. The first drawContent call writes a core setting flag, and
 * onRelease frees the GIF. measureBodyHeight returns 0 and the touch and layout hooks are empty,
 * so the inherited canvas body has no height.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.layout.widget.ImeGifView;
import com.baidu.input_heisha.R;

import java.io.IOException;

public class AcsGuidePopup extends ArrowPopupBase {

    private Context mContext;
    private ImageView closeButton;
    private ImeGifView guideGif;
    private Button settingButton;
    /**
     * Set after the first drawContent, so the core setting flag is written once per instance
     * instead of on every draw.
     */
    private boolean flagApplied;

    public AcsGuidePopup(ImePopupContainer container) {
        super(container);
        mContext = container.getContext();
        // Needs mContext, so it must follow that assignment; the base constructor has already run
        // the onCreateViews hook, which is empty here.
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.acs_guide, null);
        closeButton = (ImageView) layout.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the shared AppContext container, and only when one is set.
                if (AppContext.popupContainer != null) {
                    AppContext.popupContainer.dismiss();
                }
            }
        });
        settingButton = (Button) layout.findViewById(R.id.acs_setting);
        // The black skin background takes precedence; otherwise the themed-ROM background is
        // applied, and if neither holds, the layout's own background stays.
        if (ThemeColors.isBlackSkinAvailable()) {
            settingButton.setBackgroundResource(ThemeColors
                    .getLayoutResource(22));

        } else {
            if (DeviceUtil.isRomThemed()) {
                settingButton.setBackgroundResource(ImeLayoutHelper
                        .getUnsetValue(4));
            }
        }
        if (AcsManager.getInstance(mContext).isAvailable()) {
            settingButton.setText(mContext.getString(R.string.search_service_acs_try));
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup is dismissed before the state check starts.
                    popup.dismiss();

                    SearchAcsController acs = new SearchAcsController(ImeEnv.getApplication(),
                            ImeEnv.getEditorPackage());
                    acs.checkAcsState();
                }
            });
        } else {
            settingButton.setText(mContext.getString(R.string.search_service_acs_open_permission));
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.launchByCode(mContext, (byte) 89,
                            null);
                }
            });
        }

        final ImageView playGif = (ImageView) layout.findViewById(R.id.playGif);
        playGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guideGif is assigned further down, but this listener reads it only on click,
                // after initView has finished.
                playGif.setVisibility(View.INVISIBLE);
                guideGif.reStartGif();
            }
        });
        guideGif = (ImeGifView) layout.findViewById(R.id.gif);
        guideGif.addOnGIFShowListner(new ImeGifView.OnGifShowListener() {

            @Override
            public void onGifStart() {
                // The play icon is shown again each time the GIF reports a start.
                playGif.setVisibility(View.VISIBLE);

            }

            @Override
            public void onGifFrame(int frame) {

            }
        });
        try {
            guideGif.setGIFRes(mContext.getResources(), R.raw.acs_guide);
        } catch (IOException e) {
            // A load failure is only printed; the sizing below still runs.
            e.printStackTrace();
        }

        // Width is 233 density-scaled pixels and height keeps the GIF's aspect ratio: with density
        // 2 and a 300 by 200 drawable, width is 466 and height 466*200/300 = 310 after truncation.
        int width = (int) (233 * ImeEnv.density);
        AnimatedDrawable gifDrawable = guideGif.getGifDrawable();
        int height = (int) (gifDrawable.getIntrinsicHeight() * width * 1.0f / gifDrawable
                .getIntrinsicWidth());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        guideGif.setLayoutParams(params);

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout fills the container, which is the view the base class returns from getView.
        popup.addView(layout, p);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (!flagApplied) {
            AppContext.coreSettings.setFlag(2812, true);
            flagApplied = true;
        }
    }

    @Override
    protected void onRelease() {
        if (guideGif != null) {
            guideGif.release();
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected int measureBodyHeight(int arrowBottomDiff) {
        // Zero body height makes the base init set popupRect.bottom equal to its top, since the
        // visible content comes from the added layout.
        return 0;
    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void onPointerDown(MotionEvent me) {
    }

    @Override
    protected void onPointerMove(MotionEvent me) {
    }

    @Override
    protected void onPointerUp(MotionEvent me) {
    }

    @Override
    protected void onUpAt(int x, int y) {

    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

}
