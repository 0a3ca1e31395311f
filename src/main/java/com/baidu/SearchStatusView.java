/*
 * Drives a status area made of one image and one text view, swapping between a spinning loading
 * drawable, a Lottie brand intro followed by a looping Lottie loading animation, and error or
 * not-found pictures with a message. Both Lottie compositions load asynchronously from assets in
 * the constructor, so playing them before loading finishes shows nothing. Each show method makes
 * the root visible and stops whatever animation it replaces. hide stops the animations, restores
 * the larger image size set by setLargeSize and hides the root, deferring that until a running
 * brand intro ends.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class SearchStatusView {
    private View rootView;
    private ImageView imageView;
    private TextView textView;
    private int unselectedColor;
    /**
     * Created lazily on the first showLoading and reused after that, so its colors are fixed by
     * the skin active at that first call.
     */
    private LoadingDrawable loadingDrawable;
    private LottieDrawable brandAnimation;
    private LottieDrawable loadingAnimation;

    public SearchStatusView(View rootView) {
        this.rootView = rootView;
        imageView = rootView.findViewById(R.id.search_err_pic);
        textView = rootView.findViewById(R.id.search_err_txt);
        unselectedColor = ColorPicker.getUnSelectedColor();
        textView.setTextColor(unselectedColor);
        initAnimations();
    }

    private void initAnimations() {
        brandAnimation = new LottieDrawable();
        LottieComposition.Factory
                .fromAssetFileName(rootView.getContext(), "lottie/vidy_brand.json", new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition result) {
                        brandAnimation.setComposition(result);
                    }
                });

        loadingAnimation = new LottieDrawable();
        LottieComposition.Factory
                .fromAssetFileName(rootView.getContext(), "lottie/video_loading.json", new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition result) {
                        loadingAnimation.setComposition(result);
                        // Looping keeps the loading animation running until hide or an error state
                        // cancels it.
                        loadingAnimation.loop(true);
                    }
                });
    }

    /**
     * Returns early while the spinner already runs, so repeated calls neither restart it nor
     * change the view.
     */
    public void showLoading() {
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            return;
        }
        // show stops the spinner before it is restarted below, and the text is hidden so only the
        // spinner is visible.
        show();
        textView.setVisibility(View.GONE);
        if (loadingDrawable == null) {
            loadingDrawable = new LoadingDrawable(rootView.getContext(), imageView);
            // The default skin gets a two-color scheme, with the first color from the theme picker
            // or fixed blue; other skins use one color from the unselected text color.
            if (SkinManager.getInstance().isDefaultSkin()) {
                if (ThemeColors.isBlackSkinAvailable()) {
                    loadingDrawable.setColorSchemeColors(new int[] {ColorPicker.getDefaultSelectedColor(), 0xFFF66364});
                } else {
                    if (!DeviceUtil.isCustomColorEnabled()) {
                        loadingDrawable.setColorSchemeColors(0xFF478CFF, 0xFFF66364);
                    } else {
                        loadingDrawable.setColorSchemeColors(new int[] {ColorPicker.getDefaultSelectedColor(), 0xFFF66364});
                    }
                }
            } else {
                // OR-ing in 0xFF000000 forces full opacity, e.g. 0x80FFFFFF becomes 0xFFFFFFFF.
                loadingDrawable.setColorSchemeColors(0xFF000000 | unselectedColor);
            }
            loadingDrawable.setAlpha(0xff);
            loadingDrawable.setShowArrow(false);
            loadingDrawable.setDimensions(36.7, 36.7, 15.600000381469727, 2.5999999046325684, 0.0f, 0.0f);
        }
        imageView.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
    }

    /**
     * Shrinks the image to the small size and either plays the brand intro first or goes straight
     * to the looping loading animation.
     */
    public void showWithIntro(boolean intorShowAnimation) {
        rootView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        setSmallSize();
        if (intorShowAnimation) {
            imageView.setImageDrawable(brandAnimation);
            // The listener removes itself when the intro ends so later plays do not stack
            // handlers, then switches the image to the loading animation.
            brandAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    brandAnimation.removeAnimatorListener(this);
                    imageView.setImageDrawable(loadingAnimation);
                    loadingAnimation.playAnimation();
                }
            });
            // The intro state is cleared before the intro plays.
            SearchState.setShowIntro(false);
            brandAnimation.playAnimation();
        } else {
            imageView.setImageDrawable(loadingAnimation);
            loadingAnimation.playAnimation();
        }
    }

    private void setSmallSize() {
        // Converts 84 by 66 dp to pixels, truncating; at density 3 this gives 252 by 198.
        int width = (int) (84 * ImeEnv.density);
        int height = (int) (66 * ImeEnv.density);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        params.width = width;
        imageView.setLayoutParams(params);
    }

    /**
     * Restores the size used by the error pictures, 75.7 by 59.3 dp; at density 3, 227.1 and 177.9
     * truncate to 227 by 177.
     */
    private void setLargeSize() {
        double denisty = ImeEnv.density;
        int width = (int) (75.7 * denisty);
        int height = (int) (59.3 * denisty);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        params.width = width;
        imageView.setLayoutParams(params);
    }

    /**
     * Network error and socket error share a picture and differ only in their message.
     */
    public void showNetError() {
        show();
        stopAnimations();
        Drawable drawable = getDrawable(R.drawable.search_net_error);
        imageView.setImageDrawable(drawable);
        textView.setVisibility(View.VISIBLE);
        textView.setText(rootView.getResources().getString(R.string.search_net_error));
    }

    public void showSocketError() {
        show();
        stopAnimations();
        Drawable drawable = getDrawable(R.drawable.search_net_error);
        imageView.setImageDrawable(drawable);
        textView.setVisibility(View.VISIBLE);
        textView.setText(rootView.getResources().getString(R.string.search_socket_error));
    }

    /**
     * Search type 5 gets the translate message; every other type gets the search message.
     */
    public void showNotFound() {
        show();
        stopAnimations();
        Drawable drawable = getDrawable(R.drawable.search_not_found);
        imageView.setImageDrawable(drawable);
        textView.setVisibility(View.VISIBLE);
        if (SearchState.getSearchType() != 5) {
            textView.setText(rootView.getResources().getString(R.string.search_not_found));
        } else {
            textView.setText(rootView.getResources().getString(R.string.translate_not_found));
        }

    }

    /**
     * The default skin uses the resource unchanged; any other skin tints it with the unselected
     * text color so it matches the text.
     */
    private Drawable getDrawable(int resId) {
        Context context = rootView.getContext();
        return SkinManager.getInstance().isDefaultSkin() ? ResourceDrawables.getDrawable(context, resId) :
                CardStyler.getTintedDrawable(context, resId, unselectedColor);
    }

    public void hide() {
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
        }
        // While the brand animation plays, hiding is deferred to its end, where the loading
        // animation it started is stopped.
        if (brandAnimation != null && brandAnimation.isAnimating()) {
            brandAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    brandAnimation.removeAnimatorListener(this);
                    if (loadingAnimation != null && loadingAnimation.isAnimating()) {
                        loadingAnimation.cancelAnimation();
                    }
                    setLargeSize();
                    rootView.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.cancelAnimation();
        }
        setLargeSize();
        rootView.setVisibility(View.GONE);
    }

    private void show() {
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    private void stopAnimations() {
        if (brandAnimation != null && brandAnimation.isAnimating()) {
            brandAnimation.cancelAnimation();
        }
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.cancelAnimation();
        }
    }

    /**
     * Stops and drops only the spinner, so a later showLoading builds a new one with the colors of
     * the current skin.
     */
    public final void release() {
        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
    }

    /** A card could not be made: the network is missing, or the server could not be reached. */
    public void showError() {
        // Network type 0 leads to the network error, any other value to the socket error.
        if (InputCoreManager.networkType == 0) {
            showNetError();
        } else {
            showSocketError();
        }
    }
}
