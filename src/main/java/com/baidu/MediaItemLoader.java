/*
 * Adapts the platform MediaBrowserService item-loading callback to an ItemLoadCallback by wrapping
 * the platform Result in a MediaCompat.ResultWrapper. createAdapter hands the adapter back typed
 * as a plain Object.
 */
package com.baidu;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

public class MediaItemLoader
{
    public interface ItemLoadCallback extends MediaCompat.ItemCallbackBase
    {
        void loadItem(String itemId, MediaCompat.ResultWrapper<Parcel> result);
    }

    static class ItemLoadAdapter extends MediaCompat.ServiceAdapter
    {
        ItemLoadAdapter(Context context, ItemLoadCallback callback)
        {
            super(context, callback);
        }

        /**
         * The cast relies on the ItemLoadCallback given to super in the constructor being the
         * stored callback.
         */
        @Override
        public void onLoadItem(String item, MediaBrowserService.Result<MediaBrowser.MediaItem> result)
        {
            ((ItemLoadCallback)this.callback).loadItem(item, new MediaCompat.ResultWrapper<>(result));
        }
    };

    public static Object createAdapter(Context context, ItemLoadCallback callback)
    {
        return new ItemLoadAdapter(context, callback);
    }
}
