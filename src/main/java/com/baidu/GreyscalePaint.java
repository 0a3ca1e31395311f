package com.baidu;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A paint that turns every colour set on it to its grey value while the device shows in greyscale.
 */
public class GreyscalePaint extends Paint {

    public GreyscalePaint() {
        super();
    }

    @Override
    public void setColor(int color) {
        if (DeviceUtil.isGreyscaleMode()) {
            int grey = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            color = Color.argb(Color.alpha(color), grey, grey, grey);
        }
        super.setColor(color);
    }
}
