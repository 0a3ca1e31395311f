/*
 * Shows a list of images in a full-screen popup pager where the user can swipe between them and
 * share or save the current one. The host calls setImages with page-aligned full and thumbnail URL
 * lists, may call setPosition, then showPreview; dismissPreview closes the popup and release drops
 * every view reference. Each page loads its full image with the thumbnail as a placeholder and
 * records success in the adapter's loaded flags. Those flags decide when the share bar may appear,
 * on load, on tap and on swipe. Sharing fetches the current page's full image as a file, falls
 * back to its thumbnail if that fails, and passes the file to shareImage.
 */
package com.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.widget.OverscrollViewPager;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeImagePreview {
    private ImageView closeButton;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Must exist before setupShareList runs, which returns without adding any icons when this is
     * null.
     */
    private ShareIconBar shareHelper;
    private OverscrollViewPager viewPager;
    private View scrollHint;
    private View shareBar;
    /**
     * Created on the first setImages call and reused afterwards; the click, page and load
     * callbacks all read it, so they assume images were set first.
     */
    private ImagePagerAdapter adapter;
    /**
     * Set only by showPreview; until then a finished load does not reveal the share bar, though a
     * tap still can.
     */
    private boolean shareBarEnabled;
    /**
     * One listener serves every share icon and the save button; the clicked view's id is later
     * passed to shareImage to choose the action.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            final int viewId = view.getId();
            // The id and page index are captured before the fetch so the async callbacks share the
            // page that was current at click time, even if the user swipes meanwhile.
            final int index = ((ViewPager)viewPager.getOverscrollView()).getCurrentItem();
            final String url = adapter.getUrls().get(index);
            ImageLoader.with(context).load(url).fetchFile(
                    new ImageFetchCallback() {
                        public void onLoaded(final File imageFile, final ImageType type) {
                            shareImage(imageFile, type, viewId);
                        }

                        // 原图获取失败时改用缩略图分享
                        public void onFailed() {
                            // The thumbnail URL is null when there is no thumbnail list or it is
                            // empty, and the fallback is then abandoned.
                            final String thumbUrl;
                            if (adapter.getThumbUrls() != null
                                    && adapter.getThumbUrls().size() != 0) {
                                thumbUrl = adapter
                                        .getThumbUrls().get(index);
                            } else {
                                thumbUrl = null;
                            }
                            if (TextUtils.isEmpty(thumbUrl)) {
                                return;
                            }
                            ImageOptions options;
                            // Only http(s) thumbnails outside the img.cdn.example host get an
                            // explicit Referer header; local paths and that host use default
                            // options.
                            if (thumbUrl.startsWith("http")
                                    && !thumbUrl.contains("img.cdn.example")) {
                                options = new ImageOptions.ImageOptionsBuilder().header("Referer", "portal.example").build();
                            } else {
                                options = ImageOptions.defaultOptions();
                            }
                            ImageLoader.with(context).load(thumbUrl).options(options).fetchFile(
                                    new ImageFetchCallback() {
                                        public void onLoaded(final File imageFile, final ImageType type) {
                                            shareImage(imageFile, type, viewId);
                                        }

                                        // If the thumbnail also fails, nothing is shared and the
                                        // user is given no message.
                                        public void onFailed() {
                                        }
                                    });
                        }
                    });
        }
    };
    /**
     * Reacts only to page selection; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        public void onPageSelected(final int position) {
            // The first swipe hides the hint and sets flag
            // 2857, which stops the constructor from showing it again.
            if (scrollHint.getVisibility() == View.VISIBLE) {
                scrollHint.setVisibility(View.GONE);
                InputCoreManager.coreSettings.setFlag(2857, true);
            }
            // A newly selected page whose image has not loaded hides the bar; a loaded page leaves
            // it as it was, so a hidden bar stays hidden until tapped.
            if (shareBar.getVisibility() == View.VISIBLE && !isCurrentSelected()) {
                shareBar.setVisibility(View.GONE);
            }
            // Counted on every page selection, including selections made through setPosition.
            StatisticsManager.getInstance().recordCount(492);
        }

        public void onPageScrollStateChanged(final int state) {
        }
    };

    public LargeImagePreview(Context context) {
        this.context = context;
        this.shareHelper = new ShareIconBar();
        this.popupWindow = new PopupWindow();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.large_image_preview, null);
        // Share icons are added to the inflated layout before it becomes the popup's content, and
        // shareHelper was created above so this call does not return early.
        setupShareList(layout);
        this.popupWindow.setContentView(layout);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent width and height make the popup cover the window it is shown over.
        this.popupWindow.setClippingEnabled(true);
        this.viewPager = layout.findViewById(R.id.preview_viewpager);
        this.viewPager.getOverscrollView().setOnPageChangeListener(this.pageChangeListener);
        this.scrollHint = layout.findViewById(R.id.image_scroll_hint);
        this.shareBar = layout.findViewById(R.id.share_bar);
        this.closeButton = layout.findViewById(R.id.close_large_image_preview_btn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPreview();
            }
        });
        // With no core settings loaded the hint stays in its layout state, so a first-time hint
        // depends on those settings being available.
        if(InputCoreManager.coreSettings != null &&
                !InputCoreManager.coreSettings.getFlag(2857)) {
            this.scrollHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the file path in JSON under "image" for static images or "gif" for anything else,
     * parses it into a ShareInfo, then runs the action for viewId.
     */
    private void shareImage(File file, ImageType imageType, int viewId) {
        JSONObject object = new JSONObject();
        try {
            if(imageType == ImageType.IMAGE) {
                object.put("image", file.getAbsolutePath());
            } else {
                object.put("gif", file.getAbsolutePath());
            }
            ShareInfo shareInfo = new ShareInfoParser().parse(object.toString());
            // Only ids 0 to 3 do anything; any other id returns without sharing or recording. Save
            // is the only case that gives the user feedback.
            switch (viewId) {
                default:
                    return;
                case 0:
                    shareHelper.shareToWeixin(shareInfo);
                    StatManager.getInstance().recordEvent(50098, "Weixin");
                    return;
                case 1:
                    shareHelper.shareToQq(ImeEnv.getApplication(), shareInfo);
                    StatManager.getInstance().recordEvent(50098, "QQ");
                    return;
                case 2:
                    shareHelper.shareToWeixinCircle(shareInfo);
                    StatManager.getInstance().recordEvent(50098, "WeixinTimeline");
                    return;
                case 3:
                    boolean result = shareHelper.saveImageToGallery(shareInfo);
                    // Shows the save result as a success or failure hint string.
                    HintPopup.showHint(result ? context.getResources().getString(R.string.search_image_save_ok) : context.getResources().getString(R.string.search_image_save_fail), false);
                    StatManager.getInstance().recordEvent(50098, "Save");
                    break;
            }

        } catch (final JSONException e) {
        }
    }

    /**
     * The share icons go into the root layout, and the save button is appended to the
     * search_share_list row inside it.
     */
    private void setupShareList(View root) {
        if (shareHelper == null) {
            return;
        }
        shareHelper.addShareIcons(context, root, this.shareClickListener, false, null);
        LinearLayout shareBar = root.findViewById(R.id.search_share_list);
        shareHelper.addSaveButton(context, shareBar, this.shareClickListener, R.drawable.preview_save);
    }

    /**
     * Reads the loaded flag of the page now showing; a page never loaded has no entry and
     * SparseBooleanArray returns false for it.
     */
    private boolean isCurrentSelected() {
        int position = ((ViewPager)viewPager.getOverscrollView()).getCurrentItem();
        return adapter.getLoadedFlags().get(position);
    }

    /**
     * The first call builds the adapter; later calls swap both lists, clear the loaded flags so
     * the share bar waits for fresh loads, and notify the pager. Index i of thumbs must match
     * index i of urls and hold at least as many entries, because instantiateItem reads both at
     * each position.
     */
    public void setImages(final ArrayList<String> urls, final ArrayList<String> thumbs) {
        if (adapter == null) {
            adapter = new ImagePagerAdapter(urls, thumbs);
            if (viewPager != null) {
                viewPager.getOverscrollView().setAdapter(adapter);
            }
        } else {
            adapter.setUrls(urls);
            adapter.setThumbUrls(thumbs);
            adapter.getLoadedFlags().clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void showPreview(final View root) {
        shareBarEnabled = true;
        // Anchored at the top-left with zero offset; combined with match-parent sizing this fills
        // the window.
        popupWindow.showAtLocation(root, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Returns true only when a visible popup was actually closed, so the caller can tell whether
     * anything was dismissed.
     */
    public boolean dismissPreview() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void setPosition(int position) {
        viewPager.getOverscrollView().setCurrentItem(position);
    }

    /**
     * Dismisses first, then nulls every reference and clears the image loader for this context;
     * the instance should not be used again afterwards.
     */
    public void release() {
        if (popupWindow != null) {
            dismissPreview();
            popupWindow = null;
        }
        ImageLoader.clear(context);
        viewPager = null;
        adapter = null;
        shareHelper = null;
        scrollHint = null;
        shareBar = null;
        closeButton = null;
    }

    /**
     * Pages are built and destroyed on demand by the pager; loadedFlags maps a position to true
     * once its full image has loaded.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> thumbUrls;
        private ArrayList<String> urls;
        private SparseBooleanArray loadedFlags;
        /**
         * Tapping a page hides the hint without setting the stored flag, unlike swiping, so the
         * hint can return in a later preview. It also toggles the share bar, but shows it only if
         * the current page is loaded.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                if (scrollHint.getVisibility() == View.VISIBLE) {
                    scrollHint.setVisibility(View.GONE);
                }
                if (shareBar.getVisibility() == View.GONE) {
                    if(isCurrentSelected()) {
                        shareBar.setVisibility(View.VISIBLE);
                    }
                } else if (shareBar.getVisibility() == View.VISIBLE) {
                    shareBar.setVisibility(View.GONE);
                }
            }
        };

        public ImagePagerAdapter(final ArrayList<String> urls, final ArrayList<String> thumbUrls) {
            this.urls = urls;
            this.thumbUrls = thumbUrls;
            this.loadedFlags = new SparseBooleanArray();
        }

        public void setUrls(final ArrayList<String> urls) {
            this.urls = urls;
        }

        public ArrayList<String> getUrls() {
            return this.urls;
        }

        public ArrayList<String> getThumbUrls() {
            return this.thumbUrls;
        }

        public void setThumbUrls(final ArrayList<String> thumbUrls) {
            this.thumbUrls = thumbUrls;
        }

        public SparseBooleanArray getLoadedFlags() {
            return this.loadedFlags;
        }

        public int getCount() {
            return this.urls.size();
        }

        public int getItemPosition(final Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which
            // setImages relies on when it swaps the lists.
            return -2;
        }

        public boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        public Object instantiateItem(final ViewGroup container, final int position) {
            final View view = LayoutInflater.from(context).inflate(R.layout.preview_image, null);
            view.setOnClickListener(this.itemClickListener);
            final ImageView imageView = view.findViewById(R.id.image_preview);
            final ImageView loadingView = view.findViewById(R.id.image_loading);
            container.addView(view);
            // The spinner is also stored as the view's tag so destroyItem can stop it if the page
            // is removed while still loading.
            final LoadingDrawable loadingDrawable = this.createLoadingDrawable(loadingView);
            loadingView.setImageDrawable(loadingDrawable);
            loadingDrawable.start();
            view.setTag(loadingDrawable);
            final String url = this.urls.get(position);
            final String thumbUrl = this.thumbUrls.get(position);
            // The thumbnail request acts as a placeholder while the full URL loads; the callback
            // reports on the full request.
            ImageLoader.with(context).load(url).thumbnail(ImageLoader.with(context).load(thumbUrl)).listener(new DrawableLoadCallback() {
                public void onLoadSuccess(final Drawable loadedDrawable) {
                    loadingDrawable.stop();
                    loadingView.setVisibility(View.GONE);
                    // Records success for this position, not the current one, so a neighbouring
                    // page preloading can trigger the check below.
                    loadedFlags.put(position, true);
                    if (shareBarEnabled && shareBar != null && isCurrentSelected()) {
                        shareBar.setVisibility(View.VISIBLE);
                    }
                }

                // A failed load leaves the flag unset, so this page never enables the share bar.
                public void onLoadFailure(final Drawable loadedDrawable) {
                    loadingDrawable.stop();
                    loadingView.setVisibility(View.GONE);
                }
            }).into(imageView);
            return view;
        }

        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            final View view = (View) object;
            final LoadingDrawable drawable = (LoadingDrawable) view.getTag();
            if (drawable != null) {
                drawable.stop();
            }
            container.removeView(view);
        }

        private LoadingDrawable createLoadingDrawable(final View target) {
            final LoadingDrawable drawable = new LoadingDrawable(context, target);
            // -1 as an ARGB int is opaque white.
            drawable.setColorSchemeColors(-1);
            drawable.setAlpha(255);
            drawable.setShowArrow(false);
            drawable.setDimensions(36.7, 36.7, 15.600000381469727, 2.5999999046325684, 0.0f, 0.0f);
            return drawable;
        }
    }
}
