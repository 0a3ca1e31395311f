/*
 * Grid adapter for material items. It keeps SelectableImageAdapter's selection and supplies its
 * own item layout and image options. onCreateViewHolder hands off to createHolder, which inflates
 * R.layout.ar_material_item without attaching it to the parent, since RecyclerView adds item views
 * itself. Unlike the emoji grid, createOptions sets the placeholder, the fallback and the loaded
 * image all to centre-crop.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input_heisha.R;

import java.util.List;

public class MaterialAdapter extends SelectableImageAdapter<ImageView> {

    @Override
    public ImageViewHolder<ImageView> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MaterialAdapter(Context context, List info) {
        super(context, info);
    }

    @Override
    public ImageViewHolder<ImageView> createHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder<>(LayoutInflater.from(context).inflate(R.layout.ar_material_item, parent, false));
    }

    @Override
    protected ImageOptions createOptions() {
        return new ImageOptions.ImageOptionsBuilder().placeholder(
                R.drawable.loading_bg_big).forGrid().placeholderScaleType(
                        ImageView.ScaleType.CENTER_CROP).fallbackScaleType(
                                ImageView.ScaleType.CENTER_CROP).imageScaleType(
                                        ImageView.ScaleType.CENTER_CROP).fallback(
                                                R.drawable.loading_bg_big).build();
    }

}
