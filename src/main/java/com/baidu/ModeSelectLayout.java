/*
 * Builds the mode selection panel: a mode bar header, a download bar hidden in the same slot, a
 * pager with one guide page per mode, and a drawn close button at the top right. Swiping pages or
 * calling setMode keeps the pager, the bar and the mode field in step. Storing the mode is left to
 * ModeController. The panel also serves as the controller's ProgressListener and forwards progress
 * and cancellation to the Acg page. showGuide and hideGuide switch state 1 on and off and expand
 * or collapse the candidate view passed in.
 */
package com.baidu;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.layout.widget.ViewPager;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;

public class ModeSelectLayout extends RelativeLayout implements View.OnClickListener, ModeController.ProgressListener {

    private ModeBar modeBar;
    private LinearLayout downloadPanel;
    private View closeButton;

    private ViewPager viewPager;
    /**
     * Pages in pager order: the Acg view first, the classic view second; setMode finds them with
     * indexOf.
     */
    private ArrayList<UserModeGuideView> modeViews;
    /**
     * Stays null when building the skin background throws, and the mode bar then falls back to a
     * computed solid colour.
     */
    private Drawable backgroundDrawable;

    private Paint paint = new SystemFontTextPaint();

    private MenuBarManager skin;
    private Context mContext;

    public ModeController modeController;

    /**
     * 1 means Acg; setMode treats any other value as classic.
     */
    private int mode = 0;
    /**
     * 1 means the guide is open and the close button shows; any other value hides the button.
     */
    private int state = 0;
    private UserModeGuideView acgView;
    private UserModeGuideView classicView;
    private RearrangeableCandidateView listener;

    public ModeSelectLayout(Context context, RearrangeableCandidateView listener, MenuBarManager menuBarManager) {
        super(context);
        skin = menuBarManager;

        modeController = new ModeController(context);
        modeController.setProgressListener(this);
        this.listener = listener;
        mContext = context;
        // Reads the saved mode and builds the child views, ending with setMode and setState so
        // that pager, bar and button start in step.
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only the bar and the pager change; the download panel and close button keep their
     * visibility.
     */
    public void setContentVisible(int visibility) {
        if (modeBar != null) {
            modeBar.setVisibility(visibility);
        }
        if (viewPager != null) {
            viewPager.setVisibility(visibility);
        }
    }

    private void initViews() {
        // 设置背景
        try {
            Drawable drawable;
            // Unlocked skins scale the logo bitmap to the display width and the max menu height.
            // It is then shifted up by maxHeight minus headerHeight so only its bottom header-high
            // strip shows. With maxHeight 300 and header 100, it moves up 200 pixels.
            if (ThemeState.isSkinUnlocked()) {
                drawable = new ShapeDrawable(new RectShape());
                if (skin != null && skin.logoBitmap != null) {
                    BitmapShader bitmapShader = new BitmapShader(skin.logoBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) (InputCoreManager.displayRight - InputCoreManager.displayLeft) / skin.logoBitmap.getWidth(), (float) MenuBarManager.getMaxHeight() / skin.logoBitmap.getHeight());
                    matrix.postTranslate(0, -MenuBarManager.getMaxHeight() + MenuBarManager.getHeaderHeight());
                    bitmapShader.setLocalMatrix(matrix);
                    ((ShapeDrawable) drawable).getPaint().setShader(bitmapShader);
                    // Each colour channel is halved and then lowered by 13, so a channel of 200
                    // becomes 200 × 0.5 − 13 = 87; alpha is untouched.
                    if (ImeSettings.nightMode) {
                        ColorMatrix cm = new ColorMatrix();
                        float mixFactor = 0.5f;  //混合因子，取值为[0, 1]
                        int translate = 13;
                        float array[] = {mixFactor, 0, 0, 0, -translate,
                                0, mixFactor, 0, 0, -translate,
                                0, 0, mixFactor, 0, -translate,
                                0, 0, 0, 1, 0};
                        cm.set(array);
                        ((ShapeDrawable) drawable).setColorFilter(new ColorMatrixColorFilter(cm));
                    }
                }
            } else {
                drawable = new ColorDrawable(skin.getBackColor());
            }
            // Keeps the unselected colour's RGB and forces alpha to 0x20, so 0xFF336699 becomes
            // 0x20336699, a faint overlay on the background.
            Drawable tint = new ColorDrawable(ColorPicker.getUnSelectedColor() & 0x00FFFFFF | 0x20000000);
            backgroundDrawable = new LayerDrawable(new Drawable[]{drawable, tint});
        } catch (Exception e) {
            // 创建失败时下面改用纯色背景
        }

        // 获取当前使用模式
        mode = PrefsHolder.prefs.getInt(218, 0);
        if (modeBar == null) {
            // 创建模式栏
            modeBar = new ModeBar(getContext(), this);
            modeBar.setOrientation(LinearLayout.HORIZONTAL);
            // The pager's BELOW rule refers to id 1, which places the pager under this bar.
            modeBar.setId(1);
            // 设置模式栏背景颜色
            if (backgroundDrawable != null) {
                modeBar.setBackgroundDrawable(backgroundDrawable);
            } else {
                // For image skins, each channel of the painter's back colour is darkened by 13, or
                // by 4 at night, and clamped at 0. A red of 10 in day mode gives −3 and is stored
                // as 0. Other skins use the float colour.
                final int def = ImeSettings.nightMode ? -4 : -13;
                final int bgColor = skin.getBackgroundPainter().getBackColorValue();
                int y = Color.red(bgColor) + def;
                int x = Color.green(bgColor) + def;
                int i = Color.blue(bgColor) + def;
                modeBar.setBackgroundColor(ThemeColors.getInstance().isImageSkin() ?
                        Color.argb(Color.alpha(bgColor), y < 0 ? 0 : y, x < 0 ? 0 : x, i < 0 ? 0 : i)
                        : ColorPicker.getFloatColor());
            }

            int height = MenuBarManager.getHeaderHeight();
            // The bar is attached only when the input core reports its layout as not busy.
            if (!InputCoreManager.isLayoutBusy()) {
                addView(modeBar, LayoutParams.MATCH_PARENT, height);
            }

            //添加download UI
            downloadPanel = new BottomBar(getContext(), skin);
            // The download bar takes the same height and top slot as the mode bar and starts
            // invisible; showDownloadPanel swaps the two.
            addView(downloadPanel, LayoutParams.MATCH_PARENT, height);
            downloadPanel.setVisibility(View.INVISIBLE);
        }

        if (modeViews == null) {
            modeViews = new ArrayList<UserModeGuideView>();
            acgView = new UserModeGuideView(getContext(), this, 1);
            classicView = new UserModeGuideView(getContext(), this, 0);
            modeViews.add(acgView);
            modeViews.add(classicView);
        }
        if (viewPager == null) {
            viewPager = new ViewPager(InputCoreManager.getAppContext());
            LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            viewPagerParams.addRule(RelativeLayout.BELOW, 1);
            addView(viewPager, viewPagerParams);

            viewPager.setAdapter(new ModePagerAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The selected page decides the mode. setMode runs only on a change, so the
                    // setCurrentItem inside setMode does not repeat the statistics and download
                    // check for a page already shown.
                    if (position < 0 || position >= modeViews.size()) {
                        return;
                    }
                    if (modeViews.get(position) == classicView) {
                        if (mode != 0) ModeSelectLayout.this.setMode(0);
                    } else {
                        if (mode != 1) ModeSelectLayout.this.setMode(1);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        if (closeButton == null) {
            // Draws an X from corner to corner, inset by 7 dp with a 1 dp stroke, in the
            // unselected colour or its night variant.
            closeButton = new View(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    if (ImeSettings.nightMode) {
                        paint.setColor(GraphicsLibrary.changeToNightMode(ColorPicker.getUnSelectedColor()));
                    } else {
                        paint.setColor(ColorPicker.getUnSelectedColor());
                    }

                    paint.setStrokeWidth(InputCoreManager.getDensity());
                    float offset = 7 * InputCoreManager.getDensity();
                    canvas.drawLine(offset, offset, getWidth() - offset, getHeight() - offset, paint);
                    canvas.drawLine(offset, getHeight() - offset, getWidth() - offset, offset, paint);
                }
            };
            closeButton.setId(2);
            // A 23 dp square pinned to the parent's right edge; onClick recognises it by id 2.
            LayoutParams param = new LayoutParams((int) (23 * InputCoreManager.getDensity()), (int) (23 * InputCoreManager.getDensity()));
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            addView(closeButton, param);
            // setState at the end of initViews overrides this and hides the button unless state is
            // 1.
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(this);
        }

        setMode(mode);
        setState(state);
    }

    /**
     * Moves the pager and bar and records the mode, without saving it to preferences. Statistic
     * 384 or 382 is counted only when launchEntry is 1.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            viewPager.setCurrentItem(modeViews.indexOf(acgView));
            // 如果acg模式包可能需要下载，则检查是否需要更新并下载
            checkAcgStatus();
            if (InputCoreManager.launchEntry == 1) {
                StatisticsManager.getInstance().addCount(384);
            }
        } else {
            viewPager.setCurrentItem(modeViews.indexOf(classicView));
            if (InputCoreManager.launchEntry == 1) {
                StatisticsManager.getInstance().addCount(382);
            }
        }
        modeBar.setMode(mode);
    }

    /**
     * The state is recorded even when the button or the bar does not exist yet.
     */
    public void setState(int state) {
        if (closeButton != null && modeBar != null) {
            switch (state) {
                case 1:
                    closeButton.setVisibility(View.VISIBLE);
                    modeBar.setState(state);
                    break;
                default:
                    closeButton.setVisibility(View.INVISIBLE);
                    modeBar.setState(state);
                    break;
            }
        }
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // Every close click counts statistic 350, but the guide only closes while state is 1.
        if (v.getId() == 2) {
            if (state == 1) {
                hideGuide();
            }
            StatisticsManager.getInstance().addCount(350);
        }
    }

    /**
     * Reloads the stored mode, so a page only previewed in the pager and never applied snaps back
     * before the candidate view collapses.
     */
    public void hideGuide() {
        setState(0);
        mode = PrefsHolder.prefs.getInt(218, 0);
        setMode(mode);
        listener.collapse();
    }

    public void showGuide() {
        setState(1);
        listener.expand();
    }

    /**
     * Hiding the panel restores the mode bar but leaves the close button hidden until the next
     * setState.
     */
    public void showDownloadPanel(boolean visible) {
        if (visible) {
            downloadPanel.setVisibility(VISIBLE);
            modeBar.setVisibility(INVISIBLE);
            closeButton.setVisibility(INVISIBLE);
        } else {
            downloadPanel.setVisibility(INVISIBLE);
            modeBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Forwarded only to the Acg page, since ModeController downloads only for mode 1.
     */
    @Override
    public void onProgress(int progress) {
        if (acgView != null) {
            acgView.onProgress(progress);
        }
    }

    @Override
    public void onCancel() {
        if (acgView != null) {
            acgView.onCancel();
        }
    }

    public void checkAcgStatus() {
        // Runs only when option flag 2439 is set and the Acg package still needs downloading. A
        // first result of "false" shows the network toast through post, so it runs on this view's
        // thread.
        if (OptionStore.getInstance().getFlag(2439) && ThemeUtils.needsAcgDownload()) {
            AcgDownloader.download(ThemeUtils.getAcgFileState(), new UiCallback() {
                @Override
                public void toUI(int msgId, String[] content) {
                    if (content != null && "false".equals(content[0])) {
                        ModeSelectLayout.this.post(new Runnable() {
                            @Override
                            public void run() {
                                ThemeUtils.showNetworkErrorToast(getContext());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Serves the fixed modeViews list as pages. Each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    class ModePagerAdapter extends PagerAdapter {
        private ModePagerAdapter() {
        }

        @Override
        public int getCount() {
            return modeViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added on every instantiation and removed again in
            // destroyItem.
            container.addView(modeViews.get(position));
            return modeViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
