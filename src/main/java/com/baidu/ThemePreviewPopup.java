/*
 * Shows a message item as a banner popup across the top of the screen. init inflates the layout
 * once and builds the image loading options, and setData stores the item and fills its text.
 * setTokenView and setStatusBarHeight should be set before show, which loads the item's image,
 * attaches the popup to the token view's window, positions it and reports a stat event. Tapping
 * the banner marks the item as handled and runs its action, while the cancel icon marks it as
 * done; both record the item as shown and dismiss the popup.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input_heisha.R;

public class ThemePreviewPopup {
    /**
     * Created with zero size; updatePopupPosition gives it its real bounds.
     */
    private PopupWindow popupWindow;
    /**
     * Vertical offset of the banner, so it sits below the status bar.
     */
    private int statusBarHeight = 0;
    private View rootView;
    private RelativeLayout wordContentLayout;
    private View wordItemView;
    private BaseInfo currentItem;
    private ImageOptions imageLoadOptions;
    /**
     * Supplies the window token; the popup is never attached while this is null or not attached to
     * a window.
     */
    private View tokenView;
    private Paint paint;

    public ThemePreviewPopup() {
        init();
    }

    /**
     * The views are built only on the first call, but the image options are rebuilt on every call.
     */
    public void init() {
        if (paint == null) {
            paint = new Paint();
        }
        if (rootView == null) {
            rootView = ((LayoutInflater) AppContext.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.rectangle_msg, null);
            rootView.setBackgroundResource(R.drawable.rectangle_msg_back);
            rootView.setOnClickListener(rootClickListener);

            rootView.findViewById(R.id.icon_cancel).setOnClickListener(cancelClickListener);

            wordContentLayout = (RelativeLayout) rootView.findViewById(R.id.word_content);
            wordItemView = wordContentLayout.findViewById(R.id.word_item);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordItemView.getLayoutParams();
            // Removes the item's own margins, background and "new" icon so it fits inside the
            // banner.
            params.setMargins(0, 0, 0, 0);
            wordItemView.setBackgroundResource(0);
            wordItemView.setLayoutParams(params);
            wordItemView.findViewById(R.id.icon_new).setVisibility(View.GONE);

            // Not touchable until show, so the banner ignores touches before it is displayed.
            popupWindow = new PopupWindow(rootView, 0, 0);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setClippingEnabled(false);
        }
        buildLoadOptions();
    }

    private void buildLoadOptions() {
        imageLoadOptions = new ImageOptions.ImageOptionsBuilder()
                .setPlaceholder(R.drawable.loading_bg_big)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setErrorDrawable(R.drawable.loading_bg_big)
                .setErrorScaleType(ImageView.ScaleType.CENTER_CROP)
                .withDefaults()
                .build();
    }

    /**
     * Stores any item, but text is filled only for GlobalInfo items; other types keep whatever
     * text the view last had.
     */
    public void setData(BaseInfo item) {
        currentItem = item;
        if (wordItemView != null) {
            TextView wordTitle = (TextView) wordItemView.findViewById(R.id.word);
            TextView wordDesc = (TextView) wordItemView.findViewById(R.id.word_desc);
            RoundImageView icon = (RoundImageView) wordItemView.findViewById(R.id.icon);
            if (item != null && item instanceof GlobalInfo) {
                GlobalInfo textItem = (GlobalInfo) item;
                wordTitle.setText(textItem.getTitle());
                wordTitle.setTextColor(0xff454e4a);
                wordDesc.setText(textItem.getDes());
                wordDesc.setTextColor(0xff454e4a);
            }
        }
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setTokenView(final View tokenViewIn) {
        this.tokenView = tokenViewIn;
    }

    /**
     * A null item hides the root view and returns without attaching the popup or reporting a stat.
     */
    public void show() {
        if (rootView == null) {
            return;
        }

        if (currentItem == null) {
            rootView.setVisibility(View.INVISIBLE);
            return;
        }

        if (wordItemView != null) {
            if (currentItem != null) {
                // An ExtraInfo with an image url hides the text row and loads the image as the
                // content background; with an empty url the layout is left as it was.
                if (currentItem instanceof ExtraInfo) {
                    String imageUrl = ((ExtraInfo) currentItem).getExtra();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        wordItemView.setVisibility(View.GONE);
                        ImageLoader.with(AppContext.getApplication()).load(imageUrl).apply(imageLoadOptions).intoBackground(wordContentLayout);
                    }
                } else {
                    wordItemView.setVisibility(View.VISIBLE);
                    wordContentLayout.setBackgroundResource(0);
                    String imageUrl = ((GlobalInfo) currentItem).getExtra();
                    RoundImageView icon = (RoundImageView) wordItemView.findViewById(R.id.icon);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        wordItemView.setVisibility(View.VISIBLE);
                        ImageLoader.with(AppContext.getApplication()).load(imageUrl).apply(imageLoadOptions).into(icon);
                    }
                }
            }
        }

        rootView.setVisibility(View.VISIBLE);
        if (popupWindow != null) {
            // Attaches only when not already showing and the token view is attached and visible;
            // positioning below runs in every case.
            if (!popupWindow.isShowing() && tokenView != null && tokenView.getWindowToken() != null && tokenView.isShown()) {
                popupWindow.showAtLocation(tokenView, Gravity.NO_GRAVITY, 0, 0);
            }
            popupWindow.setTouchable(true);
            updatePopupPosition();
        }

        if (currentItem != null) {
            // Reports event 50070 with the item's id each time show runs with an item.
            StatManager.getInstance().reportEvent(50070, currentItem.getId());
        }
    }

    /**
     * Full screen width, 66 dp high, at y equal to the status bar height; with density 3 the
     * height is 198 pixels.
     */
    public void updatePopupPosition() {
        if (popupWindow != null && tokenView != null) {
            popupWindow.update(0, statusBarHeight, AppContext.screenWidth,
                    (int) (AppContext.density * 66.0F));
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * True once the item has been either dismissed with cancel (done) or clicked (handled).
     */
    public boolean isDownloadable() {
        if (currentItem != null) {
            return currentItem.isDone() || currentItem.isHandled();
        }
        return false;
    }

    public BaseInfo getCurrentItem() {
        return currentItem;
    }

    /**
     * The body click records the item as shown and handled; a "path" type item with no action url
     * skips handleClick. The popup is always dismissed.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.icon_cancel) {
                if (currentItem != null) {
                    MsgCacheManager.getInstance().addShownGlobalInfo(currentItem);
                    currentItem.setHandled(true);
                }

                if (currentItem != null && ("path".equals(currentItem.getClickType())) && TextUtils.isEmpty(currentItem.getActionUrl())) {
                    // a "path" entry without an action url has nothing to open
                } else {
                    if (currentItem != null) {
                        currentItem.handleClick();
                    }
                }
            }
            dismiss();
        }
    };

    /**
     * Records the item as shown and done, then dismisses; it does not call the item's click
     * action.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.icon_cancel) {
                if (currentItem != null) {
                    MsgCacheManager.getInstance().addShownGlobalInfo(currentItem);
                    currentItem.setDone(true);
                }
                dismiss();
            }
        }
    };
}
