package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * The title bar of the store screens (layout activity_title): a back button (banner_back), a
 * heading (banner_heading) and an image (banner_imageview).
 */
public class ActivityTitle extends RelativeLayout {

    private View back;
    private TextView heading;
    private ImageView image;

    public ActivityTitle(Context context) {
        super(context);
    }

    public ActivityTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        back = findViewById(R.id.banner_back);
        heading = (TextView) findViewById(R.id.banner_heading);
        image = (ImageView) findViewById(R.id.banner_imageview);
    }

    /** Listens to the back button. */
    public void setListener(View.OnClickListener listener) {
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }

    public void setHeading(String text) {
        if (heading != null) {
            heading.setText(text);
        }
    }

    public void setImage(int resId) {
        if (image != null) {
            image.setImageResource(resId);
        }
    }
}
