/*
 * Wraps Glide to load images from web addresses, files or URIs into an ImageView, into a view's
 * background, or to a cached file. The static methods clear or trim Glide's caches. Request is a
 * builder: its setters only store values, and nothing is loaded until into, intoBackground or
 * fetch runs. These call build, which swaps in the model to use and turns the stored options into
 * Glide RequestOptions. Results go to the optional DrawableLoadCallback, or for fetch to an
 * ImageFetchCallback.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.Map;

/**
 * Loads images (web addresses, file paths, URIs) into views or to files, on top of Glide.
 * {@code with(context)} starts a request; options, placeholder, thumbnail, transformation and a
 * listener are added before {@code into}, {@code intoBackground} or {@code fetch}.
 */
public final class ImageLoader {

    /**
     * Volatile so a set made on one thread is seen by readers on others; init only sets it, and
     * nothing in this class reads it besides isInitialized.
     */
    private static volatile boolean initialized;

    private ImageLoader() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** Drops the images kept in memory. */
    public static void clear(Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /** Drops the images kept in memory and, on a worker thread, on disk. */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        // Glide requires the disk cache to be cleared off the main thread, so that part runs on a
        // new thread while the memory cache is cleared on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }, "image-cache-clear").start();
    }

    /** Called when a screen goes away: its images leave memory. */
    public static void release(Context context) {
        // This clears Glide's whole memory cache, not only the images of the given context.
        clear(context);
    }

    public static void trimMemory(Context context, int level) {
        if (context != null) {
            Glide.get(context).trimMemory(level);
        }
    }

    /** One image request. */
    public static final class Request {
        private final Context context;
        private Object model;
        private ImageOptions options;
        private int placeholderRes;
        private Request thumbnail;
        private DrawableLoadCallback listener;
        private Transformation<Bitmap> transformation;

        Request(Context context) {
            this.context = context;
        }

        public Request load(Object model) {
            this.model = model;
            return this;
        }

        /** The address of a local file, for {@link #load}. */
        public String fromPath(String path) {
            // Returns a file URI string and does not set the model; the caller still passes it to
            // load. A null path gives null.
            return path == null ? null : Uri.fromFile(new File(path)).toString();
        }

        public Request apply(ImageOptions options) {
            this.options = options;
            return this;
        }

        public Request options(ImageOptions options) {
            return apply(options);
        }

        public Request placeholder(int res) {
            // Applied before the options, so a placeholder set in ImageOptions, when present,
            // replaces this one.
            this.placeholderRes = res;
            return this;
        }

        public Request thumbnail(Request thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Request listener(DrawableLoadCallback listener) {
            this.listener = listener;
            return this;
        }

        public Request transform(Transformation<Bitmap> transformation) {
            this.transformation = transformation;
            return this;
        }

        private Object resolvedModel() {
            Object m = model;
            // An existing regular file at options.localPath wins over the model given to load, so
            // a local copy is read instead of the network.
            if (options != null && options.localPath != null && new File(options.localPath).isFile()) {
                m = new File(options.localPath);
            }
            // Headers are added only to String models starting with "http", which includes https.
            // A file chosen above is a File, so it gets none.
            if (m instanceof String && options != null && !options.headers.isEmpty()
                    && ((String) m).startsWith("http")) {
                LazyHeaders.Builder headers = new LazyHeaders.Builder();
                for (Map.Entry<String, String> e : options.headers.entrySet()) {
                    headers.addHeader(e.getKey(), e.getValue());
                }
                m = new GlideUrl((String) m, headers.build());
            }
            return m;
        }

        private RequestOptions requestOptions() {
            RequestOptions ro = new RequestOptions();
            if (placeholderRes != 0) {
                ro = ro.placeholder(placeholderRes);
            }
            if (options != null) {
                if (options.placeholderDrawable != null) {
                    ro = ro.placeholder(options.placeholderDrawable);
                } else if (options.placeholderRes != 0) {
                    ro = ro.placeholder(options.placeholderRes);
                }
                if (options.errorRes != 0) {
                    ro = ro.error(options.errorRes);
                }
                if (options.fallbackRes != 0) {
                    ro = ro.fallback(options.fallbackRes);
                }
                if (options.cacheKey != null) {
                    // The cache key becomes Glide's signature, so the same address with a
                    // different key is cached as a separate image.
                    ro = ro.signature(new ObjectKey(options.cacheKey));
                }
            }
            if (transformation != null) {
                ro = ro.transform(transformation);
            }
            return ro;
        }

        RequestBuilder<Drawable> build() {
            RequestBuilder<Drawable> rb = Glide.with(context).load(resolvedModel()).apply(requestOptions());
            if (thumbnail != null) {
                // The thumbnail request is built with its own model and options, and Glide shows
                // it until the main image is ready.
                rb = rb.thumbnail(thumbnail.build());
            }
            return rb;
        }

        public void into(final ImageView view) {
            if (view == null) {
                return;
            }
            // Keeps the options reference held when into is called, for use by the callbacks that
            // come later.
            final ImageOptions o = options;
            build().into(new DrawableImageViewTarget(view) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Each stage sets its own scale type: placeholder while loading, error or
                    // fallback on failure, and the normal one on success. A null type leaves the
                    // view's scale type as it is.
                    if (o != null && o.placeholderScaleType != null) {
                        view.setScaleType(o.placeholderScaleType);
                    }
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (o != null && (o.errorScaleType != null || o.fallbackScaleType != null)) {
                        // The error scale type is preferred, and the fallback type is used when
                        // only that one is set.
                        view.setScaleType(o.errorScaleType != null ? o.errorScaleType : o.fallbackScaleType);
                    }
                    super.onLoadFailed(errorDrawable);
                    // The listener field is read when the callback fires, not when into was
                    // called.
                    if (listener != null) {
                        listener.onLoadFailure(errorDrawable);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (o != null && o.scaleType != null) {
                        view.setScaleType(o.scaleType);
                    }
                    super.onResourceReady(resource, transition);
                    if (listener != null) {
                        listener.onLoadSuccess(resource);
                    }
                }
            });
        }

        /** Shows the image as the view's background. */
        public void intoBackground(View view) {
            if (view == null) {
                return;
            }
            build().into(new CustomViewTarget<View, Drawable>(view) {
                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    // On clear the placeholder, which may be null, replaces the background, so a
                    // released image does not stay drawn.
                    getView().setBackground(placeholder);
                }

                @Override
                protected void onResourceLoading(Drawable placeholder) {
                    // A null placeholder leaves the existing background in place while loading.
                    if (placeholder != null) {
                        getView().setBackground(placeholder);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (errorDrawable != null) {
                        getView().setBackground(errorDrawable);
                    }
                    if (listener != null) {
                        listener.onLoadFailure(errorDrawable);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    getView().setBackground(resource);
                    if (listener != null) {
                        listener.onLoadSuccess(resource);
                    }
                }
            });
        }

        /** Downloads the image to the cache and reports the file. */
        public void fetch(final ImageFetchCallback callback) {
            // A missing callback, or a null or empty String model, returns without loading, so no
            // callback is made at all.
            if (callback == null || model == null || (model instanceof String && ((String) model).isEmpty())) {
                return;
            }
            // asFile makes Glide download into its disk cache and hand back that cached file
            // rather than a decoded image.
            Glide.with(context).asFile().load(resolvedModel()).apply(requestOptions()).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    // The cached file carries no format, so GIF or plain image is decided from its
                    // first bytes.
                    callback.onLoaded(resource, isGif(resource) ? ImageType.GIF : ImageType.IMAGE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    callback.onFailed();
                }
            });
        }

        private boolean isGif(File file) {
            byte[] head = new byte[4];
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                // GIF files begin with the bytes "GIF8". A file shorter than 4 bytes, or a read
                // error, counts as a plain image.
                return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
            } catch (java.io.IOException e) {
                return false;
            }
        }

        public void fetchFile(ImageFetchCallback callback) {
            fetch(callback);
        }
    }
}
