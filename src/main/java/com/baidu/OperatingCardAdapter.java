/*
 * Shows a single promotional image card in a RecyclerView, scaled to fit the screen width and the
 * height the host card asks for. The image is a local file looked up from the bean id. Binding
 * reads the image's pixel size, computes a fitted size, then loads the file with ImageLoader. Taps
 * on the image and on the close button are forwarded to the host card.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;

import java.io.File;

public class OperatingCardAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OperatingBean operatingBean;
    /**
     * The host card: it supplies the target height and receives the click and remove events.
     */
    private OperatingCard listener;

    public OperatingCardAdapter(Context ctx, OperatingBean bean, OperatingCard operatingCard) {
        mContext = ctx;
        operatingBean = bean;
        listener = operatingCard;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.voice_operating_act_card, parent, false);
        return new OperatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        OperatingViewHolder holder = (OperatingViewHolder) rawHolder;
        // If no local file or no readable size is found, binding stops early and the view gets
        // neither listeners nor an image.
        String operatingImagePath = FilePaths.getLocalPath((byte) 2, operatingBean.getId());
        if (TextUtils.isEmpty(operatingImagePath)) {
            return;
        }
        int[] wh = BitmapUtils.getBitmapWH(operatingImagePath);
        if (wh == null) {
            return;
        }
        ImageView operatingView = holder.getOperatingImage();
        operatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCardClicked();
            }
        });
        // The result is null only when there is no listener; in that case the size from the
        // inflated layout is kept.
        int[] cardSize = computeCardSize(wh);
        if (cardSize != null) {
            ViewGroup.LayoutParams layoutParams = operatingView.getLayoutParams();
            layoutParams.width = cardSize[0];
            layoutParams.height = cardSize[1];
            operatingView.setLayoutParams(layoutParams);
        }
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.remove(); }
        });
        // FIT_CENTER keeps the aspect ratio within the computed bounds.
        operatingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Uri imageUri = Uri.fromFile(new File(operatingImagePath));
        ImageLoader.with(operatingView.getContext()).load(imageUri).into(operatingView);
    }

    /**
     * Builds a CENTER rect-to-rect matrix, which scales by the smaller of the width and height
     * ratios, then reads its X and Y scale. Example: a 400x200 image, a 1080-pixel-wide screen and
     * a 300-pixel target height give a scale of 1.5, so the card is 600x300.
     */
    private int[] computeCardSize(int[] bitmapWH) {
        if (bitmapWH == null || listener == null) {
            return null;
        }
        int sw = bitmapWH[0];
        int sh = bitmapWH[1];
        int destWidth = InputCoreManager.screenWidth;
        int destHeight = listener.getRawRequiredHeight();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, sw, sh), new RectF(0, 0, destWidth, destHeight),
                Matrix.ScaleToFit.CENTER);
        float[] values = new float[9];
        matrix.getValues(values);
        // Adding 0.5 before the cast rounds to the nearest pixel.
        int width = (int)(sw * values[0] + 0.5f);
        int height = (int)(sh * values[4] + 0.5f);
        return new int[] {width, height};
    }

    @Override
    public int getItemCount() {
        // The adapter always shows exactly one card.
        return 1;
    }

    class OperatingViewHolder extends RecyclerView.ViewHolder {
        private ImageView operatingImage;
        private ImageView closeButton;
        public OperatingViewHolder(View v) {
            super(v);
            operatingImage = (ImageView) v.findViewById(R.id.operating_view);
            closeButton = (ImageView) v.findViewById(R.id.card_close);
        }

        public ImageView getOperatingImage() {
            return operatingImage;
        }
    }
}
