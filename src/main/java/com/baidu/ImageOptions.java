/*
 * Holds the settings an image load is shown with, built through a self-typed builder. BaseBuilder
 * stores each setter's value in package-private fields and returns itself cast to B, so a chain
 * started on Builder or ImageOptionsBuilder keeps its own type to the end. build() copies every
 * field into the final fields of a new ImageOptions through the private constructor. An id of 0 or
 * a null reference means the setting is unset.
 */
package com.baidu;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.input_heisha.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How {@link ImageLoader} shows an image: placeholder, error and fallback images with their scale
 * types, the image's scale type, extra request headers, a cache key and a local file to prefer.
 */
public final class ImageOptions {

    public final int placeholderRes;
    public final Drawable placeholderDrawable;
    public final int errorRes;
    public final int fallbackRes;
    public final ImageView.ScaleType scaleType;
    public final ImageView.ScaleType placeholderScaleType;
    public final ImageView.ScaleType errorScaleType;
    public final ImageView.ScaleType fallbackScaleType;
    public final Map<String, String> headers;
    public final String cacheKey;
    public final String localPath;

    /**
     * Only build() reaches this constructor, so every instance comes from a builder's current
     * fields.
     */
    private ImageOptions(BaseBuilder<?> b) {
        placeholderRes = b.placeholderRes;
        placeholderDrawable = b.placeholderDrawable;
        errorRes = b.errorRes;
        fallbackRes = b.fallbackRes;
        scaleType = b.scaleType;
        placeholderScaleType = b.placeholderScaleType;
        errorScaleType = b.errorScaleType;
        fallbackScaleType = b.fallbackScaleType;
        // Copying before wrapping keeps the headers in the order they were added. It also means
        // addHeader calls made on the same builder after build() do not reach an instance already
        // built.
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
        cacheKey = b.cacheKey;
        localPath = b.localPath;
    }

    /** No placeholder, no headers, the view's own scale type. */
    public static ImageOptions defaultOptions() {
        // No setter runs here, so all resource ids are 0 and every scale type, the cache key and
        // the local path are null.
        return new Builder().build();
    }

    /** The builder; every setter returns the builder itself. */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        int placeholderRes;
        Drawable placeholderDrawable;
        int errorRes;
        int fallbackRes;
        ImageView.ScaleType scaleType;
        ImageView.ScaleType placeholderScaleType;
        ImageView.ScaleType errorScaleType;
        ImageView.ScaleType fallbackScaleType;
        /**
         * put replaces an earlier value for the same name, so adding a header twice keeps the last
         * value.
         */
        final Map<String, String> headers = new LinkedHashMap<>();
        String cacheKey;
        String localPath;

        public B placeholder(int res) {
            placeholderRes = res;
            // The unchecked cast holds because each concrete builder binds B to its own class.
            return (B) this;
        }

        /**
         * The drawable and placeholderRes are kept side by side, and neither setter clears the
         * other.
         */
        public B placeholder(Drawable drawable) {
            placeholderDrawable = drawable;
            return (B) this;
        }

        /**
         * These aliases and the ones below all write the same field as the method they call, so
         * the last call in a chain wins.
         */
        public B setPlaceholder(int res) { return placeholder(res); }
        public B setLoadingImage(int res) { return placeholder(res); }
        public B setLoadingResId(int res) { return placeholder(res); }
        public B showImageOnLoading(int res) { return placeholder(res); }

        public B error(int res) {
            errorRes = res;
            return (B) this;
        }

        public B setError(int res) { return error(res); }
        public B setErrorImage(int res) { return error(res); }
        public B setErrorDrawable(int res) { return error(res); }
        public B setErrorResId(int res) { return error(res); }
        public B showImageOnFail(int res) { return error(res); }

        public B fallback(int res) {
            fallbackRes = res;
            return (B) this;
        }

        public B scaleType(ImageView.ScaleType type) {
            scaleType = type;
            return (B) this;
        }

        public B setScaleType(ImageView.ScaleType type) { return scaleType(type); }
        public B imageScaleType(ImageView.ScaleType type) { return scaleType(type); }

        public B placeholderScaleType(ImageView.ScaleType type) {
            placeholderScaleType = type;
            return (B) this;
        }

        public B setPlaceholderScaleType(ImageView.ScaleType type) { return placeholderScaleType(type); }

        public B setErrorScaleType(ImageView.ScaleType type) {
            errorScaleType = type;
            return (B) this;
        }

        public B fallbackScaleType(ImageView.ScaleType type) {
            fallbackScaleType = type;
            return (B) this;
        }

        public B centerCrop() {
            return scaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /** Grid cells: every image cropped to fill its cell. */
        public B forGrid() {
            // All four scale types are overwritten. A scaleType call placed after forGrid changes
            // only the image's scale type, while one placed before it is lost.
            scaleType = ImageView.ScaleType.CENTER_CROP;
            placeholderScaleType = ImageView.ScaleType.CENTER_CROP;
            errorScaleType = ImageView.ScaleType.CENTER_CROP;
            fallbackScaleType = ImageView.ScaleType.CENTER_CROP;
            return (B) this;
        }

        /** Bubbles: the whole image shown inside the bubble. */
        public B forBubble() {
            // Only the image's scale type changes; the placeholder, error and fallback scale types
            // keep what was set before.
            scaleType = ImageView.ScaleType.FIT_CENTER;
            return (B) this;
        }

        /** Fills what is unset with the common loading image. */
        public B withDefaults() {
            // A placeholder drawable counts as set, so placeholder(drawable).withDefaults() leaves
            // placeholderRes at 0. fallbackRes is never filled in here.
            if (placeholderRes == 0 && placeholderDrawable == null) {
                placeholderRes = R.drawable.loading_bg_big;
            }
            if (errorRes == 0) {
                errorRes = R.drawable.loading_bg_big;
            }
            return (B) this;
        }

        public B addHeader(String name, String value) {
            // A header with a null name or value is dropped without notice, and the chain goes on.
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return (B) this;
        }

        public B header(String name, String value) { return addHeader(name, value); }

        public B cacheKey(String key) {
            cacheKey = key;
            return (B) this;
        }

        public B setLocalPath(String path) {
            localPath = path;
            return (B) this;
        }

        public ImageOptions build() {
            // Each call makes a fresh instance, so one builder can produce several option sets.
            return new ImageOptions(this);
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
    }

    public static class ImageOptionsBuilder extends BaseBuilder<ImageOptionsBuilder> {
    }
}
