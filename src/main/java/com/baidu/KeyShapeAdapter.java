/*
 * Feeds key-shape choices to a list or grid: the items are parsed once, in the constructor, from
 * keyshape.json, and each row shows a thumbnail decoded from the item's settings image under
 * diytheme/keyshapes. Thumbnails become nine-patch drawables held in a ten-entry LruCache keyed by
 * that image name, and entries leaving the cache are flagged through setCached(false). The
 * selected position, set by the caller, decides each row's background. The item's keyboard image
 * is reached separately: by name, by reverse lookup, or decoded without the cache through
 * loadShapeBitmap.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input_heisha.R;
import com.baidu.util.CustomNinePatch;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KeyShapeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * -1 means no selection, since row positions start at 0 and none can match it.
     */
    private int selectedPosition = -1;
    private LruCache<String, SkinNinePatchDrawable> bitmapCache;
    List<ThemeConfigParser.ImageItem> keyShapes = new ArrayList<ThemeConfigParser.ImageItem>();

    public KeyShapeAdapter(Context context) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bitmapCache = new LruCache<String, SkinNinePatchDrawable>(10) {
            @Override
            protected void entryRemoved(boolean evicted, String key, SkinNinePatchDrawable oldValue,
                    SkinNinePatchDrawable newValue) {
                // Called on eviction, on replacement under the same key and for each entry in
                // evictAll; clearing the flag tells the drawable the cache no longer holds it.
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            protected void onEntryRemoved(boolean evicted, String key,
                    SkinNinePatchDrawable oldValue,
                    SkinNinePatchDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    oldValue.setCached(false);
                }
            }
        };

        loadKeyShapes();
    }

    private void loadKeyShapes() {
        ThemeConfigParser themeConfigParser = new ThemeConfigParser();
        String items = themeConfigParser.readText(mContext, "diytheme" + File.separator + "keyshapes" +
                File.separator + "keyshape.json");
        // The parsed result replaces the initial empty list; the other methods check for a null
        // result.
        keyShapes = themeConfigParser.parseItems(items);
    }

    @Override
    public int getCount() {
        return keyShapes==null ? 0 : keyShapes.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is guarded; position must lie within the list size.
        return keyShapes==null ? null : keyShapes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A fresh row is inflated and its holder stored as the view's tag; a recycled row reads
        // that holder back instead of looking the image view up again.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.custom_skin_key_shape_item, parent, false);
            holder = new ViewHolder();
            holder.image = (RecyclingImageView) view.findViewById(R.id.img_keyShape_item);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.image.setImageDrawable(getShapeDrawable(position));

        // Both branches set a background because a recycled row still shows the one from the
        // position it displayed before.
        if (position == selectedPosition) {
            view.setBackgroundResource(R.drawable.key_shape_focus);
        } else {
            view.setBackgroundResource(R.drawable.key_shape_normal);
        }
        return view;
    }

    /**
     * Only stores the value; visible rows show the new selection once the list rebinds them, as
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getShapeFileName(int position) {
        if (keyShapes != null && position >= 0 && position < keyShapes.size()) {
            return keyShapes.get(position).getKeyboardImage();
        }
        return null;
    }

    /**
     * Returns 0 when file or the list is null or no name matches, which looks the same as a match
     * at position 0; with duplicate names the first match wins.
     */
    public int indexOfShape(String file) {
        int index = 0;
        if (keyShapes != null && file != null) {
            for (int i = 0; i < keyShapes.size(); i++) {
                if (keyShapes.get(i) != null && keyShapes.get(i).getKeyboardImage() != null
                        && keyShapes.get(i).getKeyboardImage().equals(file)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * evictAll runs entryRemoved on every cached drawable, marking each uncached, and the cleared
     * list makes getCount return 0.
     */
    public void release() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }

        if (keyShapes != null) {
            keyShapes.clear();
        }
    }

    private Drawable getShapeDrawable(int position) {
        if (keyShapes == null || keyShapes.get(position) == null || keyShapes.get(position).getSettingsImage()==null) {
            return null;
        }

        // Items that share a settings image name share one cached drawable.
        SkinNinePatchDrawable skinBmpDrawable = bitmapCache.get(keyShapes.get(position).getSettingsImage());
        if (null != skinBmpDrawable) {
            return skinBmpDrawable;
        } else {
            InputStream is = null;
            Bitmap bitmap = null;
            try {
                is = BaseFileUtils.openAsset(mContext, "diytheme" + File.separator +"keyshapes"+File.separator
                        + keyShapes.get(position).getSettingsImage());
                bitmap = BitmapFactory.decodeStream(is);

                // this shape is shown as a plain bitmap and is not cached
                if (keyShapes.get(position).getKeyboardImage().equals("keyshape_2.png")) {
                    return new ThemeBitmapDrawable(InputCoreManager.getContext()
                            .getResources(), bitmap);
                }

                // The chunk comes from the bitmap's default inner rect: its left, right, top and
                // bottom edges, then its width and height, in that order.
                Rect padding = CustomNinePatch.createDefaultInnerRect(bitmap);

                byte[] nineChunk = Cache.buildNinePatchChunk(padding.left, padding.right,
                        padding.top,
                        padding.bottom,
                        padding.width(),
                        padding.height()
                );

                skinBmpDrawable = new SkinNinePatchDrawable(bitmap, nineChunk, null, null);

            } catch (Exception e) {
            } finally {
                // Exceptions from opening, decoding or building the chunk are dropped, leaving
                // skinBmpDrawable null; the stream is closed on every path, the plain-bitmap
                // return included.
                StreamUtils.close(is);
            }

            if (skinBmpDrawable != null) {
                // Marks the drawable as held by the cache until entryRemoved clears the mark.
                skinBmpDrawable.setCached(true);
            }

            bitmapCache.put(keyShapes.get(position).getSettingsImage(), skinBmpDrawable);

            return skinBmpDrawable;
        }
    }

    /**
     * Decodes the keyboard image with default options on every call, bypassing the cache, and the
     * caller owns the bitmap. Null comes back for a null item or name, or when opening or decoding
     * fails.
     */
    public Bitmap loadShapeBitmap(int position) {
        if (keyShapes == null || keyShapes.get(position) == null || keyShapes.get(position).getKeyboardImage()==null) {
            return null;
        }

        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = BaseFileUtils.openAsset(mContext, "diytheme" + File.separator +"keyshapes"+File.separator
                    + keyShapes.get(position).getKeyboardImage());
            bitmap = BitmapFactory.decodeStream(is);

        } catch (Exception e) {
        } finally {
            StreamUtils.close(is);
        }

        return bitmap;
    }

    static class ViewHolder {
        private RecyclingImageView image;

        private ViewHolder() {
        }
    }
}
