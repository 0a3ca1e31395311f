/*
 * Shows a grid of emoji resources loaded from local files and turns touches on them into two
 * gestures: a tap, which either records the use or opens a share popup, and a press held past 200
 * ms, which shows a preview until the finger lifts. Touch state lives in adapter fields shared by
 * every bound item. ACTION_DOWN records the pressed item and posts a delayed message, the handler
 * runs the long-press check when it arrives, and ACTION_UP or ACTION_CANCEL ends the gesture. The
 * owner must keep setScrolling current so that a scroll does not open a preview.
 */
package com.baidu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input_heisha.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Item types: 111 is a gif, 222 a png, 333 a video.
public class EmojiPanelAdapter extends RecyclerView.Adapter {
    private Context context;
    private PreviewController previewController;
    private List<ArResourceInfo> items;

    /**
     * Press state for the one gesture in progress, shared by all items because only one press is
     * tracked at a time.
     */
    private boolean pressing = false;
    private View pressedView;
    private int pressedPosition;
    private long pressStartTime;
    private boolean scrolling = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; delayed messages with what 111 trigger the long-press check there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111)
                onLongPressTimeout();
        }
    };

    class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView videoFlag;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ar_emoji_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((EmojiViewHolder) holder, position);
    }

    public EmojiPanelAdapter(Context ctx) {
        this.context = ctx;
        this.previewController = new PreviewController();
        items = new ArrayList<>();
    }

    public void setItems(List<ArResourceInfo> items) {
        if (items != null) {
            this.items = items;
        }
    }

    public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(LayoutInflater.from(context).inflate(R.layout.ar_emoji_item_panel, parent, false));
    }

    /**
     * Loads the item's local file into the image, using the same drawable as placeholder and error
     * image, and shows the video badge only for type 333. The touch listener captures the position
     * at bind time.
     */
    public void bindView(final EmojiViewHolder holder, final int position) {
        ImageView image = holder.image;
        if (items == null)
            return;

        ArResourceInfo item = items.get(position);
        ImageOptions opts = new ImageOptions.ImageOptionsBuilder()
                .setPlaceholder(R.drawable.loading_bg_big)
                .centerCrop()
                .setError(R.drawable.loading_bg_big)
                .build();
        ImageLoader.with(context).load(Scheme.FILE.wrap(item.localPath)).apply(opts).into(image);
        if (item.type == 333)
            holder.videoFlag.setVisibility(View.VISIBLE);
        else
            holder.videoFlag.setVisibility(View.GONE);
        // handleTouch returns true for every event, so the image keeps receiving the whole down,
        // move and up sequence.
        holder.image.setOnTouchListener((v, event) -> handleTouch(holder, position, v, event));
    }

    private boolean handleTouch(EmojiViewHolder holder, int position, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = holder.itemView;
                pressedPosition = position;
                pressing = true;
                pressStartTime = System.currentTimeMillis();
                // Fires the long-press preview if the finger is still down after 200 ms
                Message msg = new Message();
                msg.obj = v;
                msg.what = 111;
                handler.sendMessageDelayed(msg, 200);
                break;
            // On release, a press held 200 ms or more closes the preview and a shorter one counts
            // as a tap; e.g. down at 1000 and up at 1150 gives 150, so handleItemClick runs.
            case MotionEvent.ACTION_UP:
                if (isLongClick())
                    stopPreview();
                else
                    handleItemClick(position);
                // Clearing pressing makes a still-queued delayed message find isLongClick false
                // and do nothing.
                pressing = false;
                pressedPosition = -1;
                break;
            // A cancel never counts as a tap; it only closes a preview that may be showing.
            case MotionEvent.ACTION_CANCEL:
                if (isLongClick())
                    stopPreview();
                pressing = false;
                pressedPosition = -1;
                break;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Runs 200 ms after a down and returns at once if the press has ended, the list is scrolling
     * or items is null. The index check covers a list replaced by a shorter one since the press.
     */
    private void onLongPressTimeout() {
        if (!isLongClick() || scrolling || items == null) {
            return;
        }

        if (pressedPosition < items.size() && pressedPosition >= 0) {
            ArResourceInfo item = items.get(pressedPosition);
            previewController.prepare(pressedView);
            // A video gets a video preview only when RomUtil reports support; otherwise a drawable
            // is shown, which for type 333 is a bitmap built from localPath.
            if (item.type == 333 && RomUtil.supportsVideoPreview()) {
                previewController.showVideo(item.url, pressedView);
            } else {
                previewController.show(createDrawable(item), pressedView);
            }
        }
    }

    public void stopPreview() {
        previewController.hide();
        previewController.release();
    }

    /**
     * Type 111 builds an animated drawable from item.url and gives null if that throws
     * IOException; every other type decodes the bitmap at localPath.
     */
    private Drawable createDrawable(ArResourceInfo item) {
        Drawable drawable;
        if (item.type == 111) {
            try {
                drawable = new AnimatedDrawable(item.url);
            } catch (IOException e) {
                drawable = null;
            }
        } else {
            drawable = new BitmapDrawable(context.getResources(), item.localPath);
        }
        return drawable;
    }

    /**
     * Long only while still pressed and at least 200 ms old; e.g. start 1000 and now 1200 gives
     * 200, so true.
     */
    private boolean isLongClick() {
        return pressing && System.currentTimeMillis() - pressStartTime >= 200;
    }

    /**
     * Records a stat with the media kind, where any type other than 111 or 222 is reported as mp4.
     * If the package manager accepts the item for the current editor package, only the click is
     * logged. Otherwise any open popup is dismissed and a share popup for the item is shown at the
     * keymap anchor; no popup is shown when the container is null.
     */
    private void handleItemClick(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            ArResourceInfo info = items.get(position);
            StatManager.getInstance().recordEvent(50182, info.type == 111 ? "gif"
                    : info.type == 222 ? "png" : "mp4");
            if (InputCoreManager.emojiPkgManager.isAvailable(info, InputCoreManager.getEditorPackage())) {
                logClick();
            } else {
                ShareContent data = buildShareInfo(info);
                if (InputCoreManager.popupContainer != null) {
                    InputCoreManager.popupContainer.dismiss();
                    SharePopup popupWindow = new SharePopup(InputCoreManager.popupContainer, data, this::onPopupItemSelected);
                    InputCoreManager.popupContainer.setPopupHandler(popupWindow);
                    InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapAnchor());
                }
            }
        } else if (!EmojiPkgManager.isStorageAvailable()) {
            // Reached only for a null list or an out-of-range position; the toast appears when
            // storage is reported unavailable.
            ToastUtil.show(context, R.string.sdcard_removed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A chosen share target is only logged; the target id itself is not used.
     */
    private void onPopupItemSelected(int shareTarget) {
        logClick();
    }

    private void logClick() {
        StatisticsManager.getInstance().recordClick(802);
    }

    /**
     * Maps item type 111 to share type 5, 222 to 2 and 333 to 3, putting url in the field for that
     * kind and localPath in the thumb. Any other type gives content with no fields set.
     */
    private ShareContent buildShareInfo(ArResourceInfo item) {
        ShareContent shareInfo = new ShareContent();
        if (item.type == 111) {
            shareInfo.setType(5);
            shareInfo.setLocalVideoPath(item.url);
            shareInfo.setThumb(item.localPath);
        } else if (item.type == 222) {
            shareInfo.setType(2);
            shareInfo.setImage(item.url);
            shareInfo.setThumb(item.localPath);
        } else if (item.type == 333) {
            shareInfo.setType(3);
            shareInfo.setVideoUrl(item.url);
            shareInfo.setThumb(item.localPath);
        }
        return shareInfo;
    }
}
