/*
 * Displays one image folder as a thumbnail and a name, inflated from a layout into this
 * FrameLayout, with the thumbnail loaded from the folder's first image path. Folder is a plain
 * holder that pairs a display name with its list of image paths.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ImageLoader;
import com.baidu.input_heisha.R;

import java.util.List;

public class ImageFolderItem extends FrameLayout {

    private ImageView thumbView;
    private TextView nameView;

    public static class Folder {
        public String name;
        public List<String> imagePaths;

        public Folder(String name, List<String> imagePaths) {
            this.name = name;
            this.imagePaths = imagePaths;
        }
    }

    public ImageFolderItem(Context context) {
        super(context);
        init();
    }

    public ImageFolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.smart_reply_image_folder_item, this);
        thumbView = (ImageView) findViewById(R.id.thumb);
        nameView = (TextView) findViewById(R.id.name);
    }

    /**
     * A folder with no paths or an empty name is skipped without clearing the views, so a reused
     * item keeps whatever it showed before.
     */
    public void init(Folder folder) {
        if (folder.imagePaths == null || folder.imagePaths.isEmpty() || TextUtils.isEmpty(folder.name)) {
            return;
        }
        ImageLoader.with(getContext()).load(ImageLoader.with(getContext()).fromPath(folder.imagePaths.get(0))).into(thumbView);
        nameView.setText(folder.name);
    }

}
