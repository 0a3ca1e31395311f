/*
 * Adapts MediaBrowserService to ItemCallbackBase. ServiceAdapter passes onGetRoot through
 * unchanged and wraps each onLoadChildren result in a ResultWrapper, so the callback answers with
 * Parcels that hold marshalled media items. sendResult rebuilds the items through
 * MediaItem.CREATOR and recycles each Parcel, so a Parcel must not be used after it has been sent.
 * A List becomes a list of items, a single Parcel becomes one item, and anything else, null
 * included, is sent as null.
 */
package com.baidu;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

import java.util.List;

/**
 * Bridges a media browser service to callbacks that fill their results as Parcels.
 */
public final class MediaCompat {

    private MediaCompat() {
    }

    /** Answers the service's root and children requests. */
    public interface ItemCallbackBase {
        MediaBrowserService.BrowserRoot getRoot(String clientPackage, int clientUid, Bundle hints);

        void loadChildren(String parentId, ResultWrapper<List<Parcel>> result);
    }

    /** Hands a Parcel (or a list of them) to the platform result as media items. */
    public static class ResultWrapper<T> {
        private final MediaBrowserService.Result result;

        public ResultWrapper(MediaBrowserService.Result result) {
            this.result = result;
        }

        @SuppressWarnings("unchecked")
        public void sendResult(T value) {
            if (value instanceof List) {
                List<MediaBrowser.MediaItem> items = new java.util.ArrayList<>();
                for (Object parcel : (List<?>) value) {
                    // Every list element must be a Parcel; any other type throws
                    // ClassCastException.
                    items.add(toItem((Parcel) parcel));
                }
                result.sendResult(items);
            } else if (value instanceof Parcel) {
                result.sendResult(toItem((Parcel) value));
            } else {
                result.sendResult(null);
            }
        }

        /**
         * Lets the callback answer later; the platform then waits until sendResult is called.
         */
        public void detach() {
            result.detach();
        }

        private static MediaBrowser.MediaItem toItem(Parcel parcel) {
            // Reading starts from the beginning, because writing leaves the position at the end of
            // the data.
            parcel.setDataPosition(0);
            MediaBrowser.MediaItem item = MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel);
            // The parcel is recycled here, so the caller no longer owns it.
            parcel.recycle();
            return item;
        }
    }

    /** The platform service, forwarding to the callback. */
    public static class ServiceAdapter extends MediaBrowserService {
        protected final ItemCallbackBase callback;

        public ServiceAdapter(Context context, ItemCallbackBase callback) {
            // The adapter is built with new rather than started by the system, so its base context
            // is attached here.
            attachBaseContext(context);
            this.callback = callback;
        }

        @Override
        public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            return callback.getRoot(clientPackageName, clientUid, rootHints);
        }

        @Override
        public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
            callback.loadChildren(parentId, new ResultWrapper<List<Parcel>>(result));
        }
    }
}
