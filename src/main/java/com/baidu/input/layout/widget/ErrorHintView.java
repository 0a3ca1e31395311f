/*
 * LinearLayout for loading and error pages that fills its inflated child views imageView, hintText
 * and btn with an image, a hint and an optional button. showADWithZone looks up an ad for a zone
 * once, then shows the ad's image through updateContent or falls back to init with a drawable. The
 * five-argument init shows the button and wraps the caller's listener so that clicks first log ad
 * and zone statistics. Child views are looked up lazily and cached, so setTextPadding, setTextSize
 * and setTextColor need hintText cached by an earlier show or init call.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.AdManager;
import com.baidu.AdInfo;
import com.baidu.InputCoreManager;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;
import com.baidu.EventLog;
import com.baidu.StatisticsManager;

public class ErrorHintView extends LinearLayout {
    /**
     * Ad found for the first zone requested; once set it is kept, so later showADWithZone calls
     * with another zone reuse it.
     */
    private AdInfo adInfo;
    private ImageView imageView;
    protected TextView hintText;
    protected Button button;

    /**
     * Ad zone type, used for click statistics
     */
    private byte adType = -1;

    /**
     * Whether loading failed
     */
    private boolean loadingFailed;

    public ErrorHintView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Falls back to the loading drawable when no ad exists for the zone; otherwise shows the ad's
     * image path. Both branches use the net-loading text.
     */
    public void showADWithZone(final byte zone) {
        final AdManager adManager = AdManager.getInstance();
        if (this.adInfo == null) {
            this.adType = zone;
            this.adInfo = adManager.findAdInfo(zone);
        }

        if (this.adInfo == null) {
            init(false, R.drawable.loading, getContext().getString(R.string.net_loading));
        } else {
            updateContent(false, this.adInfo.getImagePath(), getContext().getString(R.string.net_loading));
        }
    }

    /**
     * The caller's image and hint are used only when no ad is found; with an ad, this overload
     * uses the local image path and always shows the net-loading text.
     */
    public void showADWithZone(final byte zone, final int errorImageId, final String hint) {
        final AdManager adManager = AdManager.getInstance();
        if (this.adInfo == null) {
            this.adType = zone;
            this.adInfo = adManager.findAdInfo(zone);
        }

        if (this.adInfo == null) {
            init(false, errorImageId, hint);
        } else {
            updateContent(false, this.adInfo.getLocalImagePath(), getContext().getString(R.string.net_loading));
        }
    }

    /**
     * Decodes the image file at a reduced size into imageView, shows the hint, and hides the
     * button; imageView's visibility is left as it was.
     */
    private void updateContent(final boolean loadingFailedParam, final String imagePath, final String hintStr) {
        this.loadingFailed = loadingFailedParam;

        if (this.imageView == null) {
            this.imageView = (ImageView) findViewById(R.id.imageView);
        }
        if (imagePath != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the dimensions, so the sample size can be chosen without
            // loading pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            final int h = opts.outHeight, w = opts.outWidth;
            int inSampleSize = 1;
            if (h > InputCoreManager.screenHeight || w > InputCoreManager.screenWidth) {
                final int halfHeight = h / 2;
                final int halfWidth = w / 2;
                // Doubles the sample size until half the image fits the screen. Example: a 4000
                // wide by 3000 high image on a 1080 by 1920 screen gives halves 2000 and 1500;
                // 2000 exceeds 1080, so the size goes to 2, where 1000 and 750 fit.
                while ((halfHeight / inSampleSize) > InputCoreManager.screenHeight || (halfWidth / inSampleSize) > InputCoreManager.screenWidth) {
                    inSampleSize *= 2;
                }
            }
            opts.inSampleSize = inSampleSize >= 1 ? inSampleSize : 1;
            opts.inJustDecodeBounds = false;
            this.imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, opts));
        }

        if (this.hintText == null) {
            // The cast requires the layout's hintText view to be an ImeTextView.
            this.hintText = (ImeTextView) findViewById(R.id.hintText);
        }

        if (hintStr != null) {
            this.hintText.setText(hintStr);
        }
        this.hintText.setVisibility(VISIBLE);

        if (this.button == null) {
            this.button = (Button) findViewById(R.id.btn);
        }
        this.button.setVisibility(GONE);
    }

    /**
     * @param failed        whether loading failed
     * @param imageId       image resource id
     * @param hintStr       hint text
     * @param btnStr        button text
     * @param clickListener button click listener
     */
    public void init(final boolean failed, final int imageId, final String hintStr, final String btnStr, final OnClickListener clickListener) {
        // An imageId of 0 or less keeps the current image, and a null hint or button text keeps
        // the existing text.
        this.loadingFailed = failed;
        if (this.imageView == null) {
            this.imageView = (ImageView) findViewById(R.id.imageView);
        }
        if (imageId > 0) {
            this.imageView.setImageResource(imageId);
        }
        this.imageView.setVisibility(VISIBLE);

        if (this.hintText == null) {
            this.hintText = (ImeTextView) findViewById(R.id.hintText);
        }
        if (hintStr != null) {
            this.hintText.setText(hintStr);
        }
        this.hintText.setVisibility(VISIBLE);

        if (this.button == null) {
            this.button = (Button) findViewById(R.id.btn);
        }
        // A null listener leaves any listener set earlier on the button in place.
        if (clickListener != null) {
            this.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean visible = ErrorHintView.this.getVisibility() == VISIBLE;
                    // loadingFailed is read at click time, so setLoadingFailed after init changes
                    // whether clicks are counted; the caller's listener runs in every case.
                    if (visible && !loadingFailed) {
                        if (adInfo != null) {
                            EventLog.getInstance().logEvent(1, adInfo.getZone(), adInfo.getPosId(), adInfo.getAdId(), null);
                        }
                        // Only zones 7, 9, 13 and 16 add a statistics counter; other zones log
                        // just the ad event.
                        switch (adType) {
                            case 7:
                                StatisticsManager.getInstance().addCount(90);
                                break;
                            case 9:
                                StatisticsManager.getInstance().addCount(12);
                                break;
                            case 13:
                                StatisticsManager.getInstance().addCount(16);
                                break;
                            case 16:
                                StatisticsManager.getInstance().addCount(42);
                                break;
                        }
                    }
                    clickListener.onClick(v);
                }
            });
        }
        if (btnStr != null) {
            this.button.setText(btnStr);
        }
        this.button.setVisibility(VISIBLE);
    }

    /**
     * Same image and hint handling as the five-argument init, but it hides the button and leaves
     * loadingFailed unchanged.
     */
    public void init(final boolean plain_request, final int imageId, final String hint) {
        if (this.imageView == null) {
            this.imageView = (ImageView) findViewById(R.id.imageView);
        }
        if (imageId > 0) {
            this.imageView.setImageResource(imageId);
        }
        this.imageView.setVisibility(VISIBLE);
        if (this.hintText == null) {
            this.hintText = (ImeTextView) findViewById(R.id.hintText);
        }
        if (hint != null) {
            this.hintText.setText(hint);
        }
        this.hintText.setVisibility(VISIBLE);

        if (this.button == null) {
            this.button = (Button) findViewById(R.id.btn);
        }
        this.button.setVisibility(GONE);
    }

    /**
     * Looks the image view up directly, so it works before imageView is cached; the new params
     * replace any size and margins from the layout.
     */
    public void setImageView(final int marginTop, final int width, final int height) {
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, height);
        layoutParam.topMargin = marginTop;
        ((ImageView) findViewById(R.id.imageView)).setLayoutParams(layoutParam);
    }

    public void setTextPadding(final int left, final int top, final int right, final int bottom) {
        this.hintText.setPadding(left, top, right, bottom);
    }

    public void setTextSize(final int textSize) {
        // The value is interpreted in dp.
        this.hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setTextColor(final String textColor) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse;
        // setBackground parses the same way.
        this.hintText.setTextColor(Color.parseColor(textColor));
    }

    public void setBackground(final String bgColor) {
        super.setBackgroundColor(Color.parseColor(bgColor));
    }

    public AdInfo getAdInfo() {
        return this.adInfo;
    }

    public boolean isLoadingFailed() {
        return this.loadingFailed;
    }

    /**
     * Also changes whether later button clicks are counted by the listener installed in the
     * five-argument init.
     */
    public void setLoadingFailed(final boolean failed) {
        this.loadingFailed = failed;
    }
}
