/*
 * Grid adapter for emoji items. It keeps the selection behaviour of SelectableImageAdapter and
 * supplies only the item layout and image options. onCreateViewHolder hands off to createHolder,
 * which inflates R.layout.ar_emoji_item without attaching it to the parent. createOptions sets a
 * grid placeholder and a fallback drawable without any scale types.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input_heisha.R;

import java.util.List;

public class EmojiAdapter extends SelectableImageAdapter<ImageView> {

    @Override
    public ImageViewHolder<ImageView> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EmojiAdapter(Context context, List infos){
        super(context, infos);
    }

    @Override
    public ImageViewHolder<ImageView> createHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder<>(LayoutInflater.from(context).inflate(R.layout.ar_emoji_item, parent, false));
    }

    @Override
    protected ImageOptions createOptions() {
        return new ImageOptions.ImageOptionsBuilder().placeholder(R.drawable.loading_bg_big).forGrid()
                .fallback(R.drawable.loading_bg_big).build();
    }

}
