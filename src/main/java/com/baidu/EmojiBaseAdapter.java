package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes and binds the cells of an emoji grid (EmojiListAdapter lays them out in rows): a cell shows
 * the item's picture and its check marks.
 */
public abstract class EmojiBaseAdapter {
    protected final Context mContext;

    public EmojiBaseAdapter(Context context) {
        mContext = context;
    }

    /** The width one cell may take. */
    public abstract void setCellWidth(int width);

    public abstract View createView();

    public abstract void bindView(View view, EmojiCollectionItem model);

    public abstract void onPageChanged(int page);

    public abstract int getFooterCount();

    public abstract int getHeaderCount();

    /**
     * Shows the picture of the holder's item, scaled down to at most maxSize pixels; index -1 means
     * the item's own path.
     */
    protected void showItem(ViewHolder holder, int index, int maxSize) {
        if (holder == null || holder.item == null || holder.thumb == null) {
            return;
        }
        String path = holder.item.path;
        if (path == null) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (maxSize > 0 && (opts.outWidth / sample > maxSize || opts.outHeight / sample > maxSize)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            holder.thumb.setImageBitmap(bitmap);
        }
    }

    /** The views of one cell and the item bound to it. */
    public static class ViewHolder {
        public ImageView thumb;
        public View[] checks;
        public EmojiCollectionItem item;
    }
}
