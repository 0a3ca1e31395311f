/*
 * Builds and fills the cells of an emoji management grid. createView inflates a cell whose square
 * thumbnail is sized from the last setCellWidth call. bindView then attaches the model and the
 * shared click listener, sets padding by column and picks a checkbox background from the model's
 * id. The checked look is the unchecked checkbox bitmap recoloured with a colour filter, and the
 * adapter reports no header or footer rows.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

public class EmojiManageAdapter extends EmojiBaseAdapter {

    /**
     * Written only by setCellWidth and read by createView, so setCellWidth must run before cells
     * are created or thumbnails get a size of 0.
     */
    private int itemSize;

    private Drawable uncheckDrawable = null;

    private Drawable checkedDrawable = null;

    private View.OnClickListener mListener;

    public EmojiManageAdapter(Context context, View.OnClickListener listener) {
        super(context);
        mListener = listener;
        uncheckDrawable = context.getResources().getDrawable(
                R.drawable.circle_checkbox_false);
        checkedDrawable = createCheckDrawable(context.getResources());
    }

    @Override
    public void setCellWidth(int width) {
        // Rounds the width down to a multiple of 16 and then takes seven eighths of it: 100
        // becomes 96, then 672 / 8 = 84.
        itemSize = width / 16 * 16 * 7 / 8;
    }

    @Override
    public View createView() {
        RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.emoji_manage_item, null);
        ViewHolder holder = new ViewHolder();
        holder.thumb = (ImageView) view.findViewById(R.id.thumb);
        holder.thumb.getLayoutParams().width = itemSize;
        holder.thumb.getLayoutParams().height = itemSize;
        // A one-element array; bindView only ever uses index 0.
        holder.checks = new View[1];
        holder.checks[0] = view.findViewById(R.id.check);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, EmojiCollectionItem model) {
        ViewHolder holder = (ViewHolder) view.getTag();

        int padding = 1;
        // model.size taken modulo 3 acts as the column. Remainders 0 and 1 get a 1px right and
        // bottom gap, and remainder 2 gets only the bottom gap, so the third column sits flush
        // with the edge.
        if (model.size % 3 == 0) {
            view.setPadding(0, 0, 1, 1);
        } else if (model.size % 3 == 1) {
            view.setPadding(0, 0, 1, 1);
        } else {
            view.setPadding(0, 0, 0, 1);
        }

        // From size 3 on, a 1px top gap is added while the right and bottom padding set just above
        // are kept.
        if (model.size / 3 >= 1) {
            view.setPadding(0, padding, view.getPaddingRight(),
                    view.getPaddingBottom());
        }

        holder.item = model;
        // The model keeps a reference to this cell's check view; a recycled cell overwrites it on
        // each bind.
        holder.item.checkView = holder.checks[0];
        holder.thumb.setOnClickListener(mListener);
        // Both views carry the model as their tag so that the one shared listener can tell which
        // item was tapped.
        holder.thumb.setTag(model);
        holder.checks[0].setOnClickListener(mListener);
        holder.checks[0].setTag(model);

        // Clears the bitmap left over from a recycled cell before showItem fills the thumbnail
        // again.
        holder.thumb.setImageBitmap(null);

        showItem(holder, -1, 300);

        // id 1 shows the unchecked circle, 2 the tinted one and 0 no checkbox; any other id keeps
        // whatever background the recycled view last had.
        if (model.id == 1) {
            ((ImageView) (holder.checks[0]))
                    .setBackgroundDrawable(uncheckDrawable);
        } else if (model.id == 2) {
            ((ImageView) (holder.checks[0]))
                    .setBackgroundDrawable(checkedDrawable);
        } else if (model.id == 0) {
            ((ImageView) (holder.checks[0])).setBackgroundDrawable(null);
        }
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Decodes the same unchecked circle and applies SRC_IN with an opaque colour, which keeps the
     * image's alpha shape but replaces its colour.
     */
    public Drawable createCheckDrawable(Resources res) {
        Bitmap bm = BitmapFactory.decodeResource(res,
                R.drawable.circle_checkbox_false);
        BitmapDrawable drawable = new BitmapDrawable(res, bm);
        drawable.setColorFilter(0xFF2181D9, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

}
