/*
 * A square grid cell that shows one image scaled with center crop, plus a check box read and
 * written through setBoxChecked and isBoxChecked. The side of the cell is a third of the screen
 * width, matching a three-column grid.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.DisplayUtil;
import com.baidu.ImageLoader;
import com.baidu.ImageOptions;
import com.baidu.input_heisha.R;

public class ImagePickItem extends FrameLayout {

    private ImageOptions imageOptions;
    private String imagePath;
    private ImageView imageView;
    private int itemSize;

    public ImagePickItem(Context context) {
        super(context);
        init();
    }

    public ImagePickItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // E.g. a screen 1080 pixels wide gives cells of 360 pixels; the cast drops any fraction.
        itemSize = (int) (DisplayUtil.getScreenWidth(getContext()) / 3.0F);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added with explicit params, so the root gets the
        // fixed square size.
        View root = inflater.inflate(R.layout.smart_reply_image_pick_item, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemSize, itemSize);
        addView(root, params);

        imageOptions = new ImageOptions.ImageOptionsBuilder().scaleType(ImageView.ScaleType.CENTER_CROP).withDefaults().build();
        imageView = (ImageView) findViewById(R.id.image);
    }

    public void setImagePath(String path) {
        // Skipping an unchanged path avoids reloading the same image on rebind; an empty path
        // leaves the previous image and path in place.
        if (TextUtils.isEmpty(path) || (path.equals(imagePath))) {
            return;
        }
        imagePath = path;
        ImageLoader.with(getContext()).load(ImageLoader.with(getContext()).fromPath(imagePath))
                .apply(imageOptions).into(imageView);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setBoxChecked(boolean isChecked) {
        // Looked up on each call rather than kept in a field, so the check box must exist in the
        // inflated layout.
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);
        checkBox.setChecked(isChecked);
    }

    public boolean isBoxChecked() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);
        return checkBox.isChecked();
    }
}
