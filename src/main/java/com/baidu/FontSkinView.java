/*
 * A skin tab page holding one font list that fills the page. release frees the base view first,
 * then the list, then calls clean().
 */
package com.baidu;

import android.content.Context;
import android.widget.BaseAdapter;

import com.baidu.input.theme.AbsSkinView;
import com.baidu.input_heisha.R;

/** The fonts page of the skin tab: the keyboard fonts that can be downloaded and used. */
public class FontSkinView extends AbsSkinView<BaseAdapter> {
    private AcgFontListView fontList;

    public FontSkinView(Context context, int index) {
        super(context, index);
    }

    @Override
    public void init() {
        // fontList stays null until init runs, which release checks for.
        fontList = new AcgFontListView(mContext);
        addView(fontList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.font_skin_label);
    }

    @Override
    public void release() {
        super.release();
        if (fontList != null) {
            fontList.release();
            // Dropping the reference keeps a second release from releasing the list again.
            fontList = null;
        }
        clean();
    }
}
