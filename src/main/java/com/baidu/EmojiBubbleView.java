/*
 * Shows a horizontal strip of emoji images followed by an add cell, inside the timed bubble from
 * BubbleBaseView. showEmojis() and requestDismiss() only post messages 1 and 2. BubbleHandler then
 * stores the array and calls show(), or calls cancel(). Tapping an emoji loads its image to a
 * file, hands it to Sharer for the current editor app and closes the bubble. Tapping the add cell
 * opens a camera-backed panel. The bubble width grows with the item count until three cells are
 * visible.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.R;
import com.baidu.util.PixelUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiBubbleView extends BubbleBaseView {
    private RecyclerView recyclerView;
    private RelativeLayout rootView;
    private ShadowView shadowView;
    private Handler handler;
    private ArResourceInfo[] emojiInfos;
    private ShareController shareView;
    /**
     * Pixel gap between cells. getViewWidth() uses the same value, so the measured width matches
     * SpaceItemDecoration.
     */
    private int itemSpacing = (int) PixelUtil.toPixelFromDIP(6);
    private float horizontalPaddingDp = 6;
    private float verticalPaddingDp = 3.3f;
    private float imageHeightDp = 76f;
    private float viewHeightDp = 88f;

    private ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
            .placeholderScaleType(ImageView.ScaleType.FIT_XY).placeholder(R.drawable.loading_bg_big)
            .fallbackScaleType(ImageView.ScaleType.CENTER_CROP).fallback(R.drawable.loading_bg_big)
            .imageScaleType(ImageView.ScaleType.CENTER_CROP).forBubble().build();


    public EmojiBubbleView(Context context) {
        super(context);
        // The right and bottom padding use the same dp values that getViewWidth() and
        // getViewHeight() add on.
        setPadding(0,
                0,
                (int) PixelUtil.toPixelFromDIP(horizontalPaddingDp),
                (int) PixelUtil.toPixelFromDIP(verticalPaddingDp));
        handler = new BubbleHandler(this);
        shareView = createShareView(getContext());
    }

    private ShareController createShareView(Context context) {
        ShareController controller = new Sharer(context);
        ((Sharer)controller).setOnPointReleaseListener(new ShareListPopup.OnPointReleaseListener() {
            @Override
            public void onClick() {
                closeShareView();
            }
        });
        return controller;
    }

    private void closeShareView() {
        shareView.closeShareView();
    }

    /**
     * show emoji infos to bubble view
     * @param emojis
     */
    public void showEmojis(ArResourceInfo[] emojis) {
        // A queued dismiss is dropped so it cannot close the bubble right after this show. The
        // array travels in the message and is stored by the handler.
        getBubuleHandler().removeMessages(2);
        getBubuleHandler().sendMessage(getBubuleHandler().obtainMessage(1, emojis));
    }

    /**
     * asks the bubble view to be dismissed
     */
    public void requestDismiss() {
        // Acts only while the popup is showing. A queued show is dropped so it does not undo this
        // dismiss.
        if (isPopupShowing()) {
            getBubuleHandler().removeMessages(1);
            getBubuleHandler().sendMessage(getBubuleHandler().obtainMessage(2));
        }
    }

    private void setArEmojiInfos(ArResourceInfo[] infos) {
        emojiInfos = infos;
    }

    private Drawable getContentBackground() {
        return getResources().getDrawable(R.drawable.ar_emotion_bg);
    }

    @Override
    public View createContentView() {
        // The layout is inflated on the first call only. Later calls reuse the same tree, refresh
        // the adapter and scroll back to the first cell.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (RelativeLayout) inflater.inflate(R.layout.ar_bubble, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setClipToPadding(false);
            // An IndexOutOfBoundsException from the base layout pass is swallowed, which leaves
            // that pass incomplete instead of crashing.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        // index errors during layout are ignored
                    }

                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
            recyclerView.setAdapter(new BubbleAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
        // The shadow overlay follows the night-mode setting each time the content is built.
        setShadowVisible(ImeSettings.nightMode);
        return rootView;
    }

    private void setShadowVisible(boolean visible) {
        if (visible) {
            // The shadow is created on first use and added over the whole root. After that it is
            // only shown or hidden.
            if (shadowView == null) {
                shadowView = new ShadowView(getContext());
                rootView.addView(shadowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            shadowView.setVisibility(VISIBLE);
        } else {
            if (shadowView != null) {
                shadowView.setVisibility(GONE);
            }
        }
    }



    @Override
    protected void cancel() {
        // Also closes the share view, even when the popup was not showing.
        super.cancel();
        closeShareView();
    }

    private void shareEmoji(final ArResourceInfo info) {
        // Sharing happens only for the two editor package names checked here. For any other
        // editor, this method does nothing.
        if (InputCoreManager.getEditorPackageName().equals("com.tencent.mm") || InputCoreManager.getEditorPackageName().equals("com.tencent.mobileqq"))
            // only WeChat, QQ support now
            loadImage(info.url, new ImageFetchCallback() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded(final File file, final ImageType imageType) {
                    // Once the image file is ready, the network state is requested. An open state
                    // builds share info and sends it to the target matching the editor. A closed
                    // state shows a timeout toast. Load failures are ignored.
                    NetworkStateReceiver.requestNetworkState(new StateCallback() {
                        @Override
                        public void onOpen() {
                            ShareInfo sharerInfo = buildShareInfo(file.getAbsolutePath(), imageType);
                            if (sharerInfo != null) {
                                if (InputCoreManager.getEditorPackageName().equals("com.tencent.mobileqq"))
                                    ((Sharer)shareView).shareToQQ(sharerInfo);
                                else
                                    ((Sharer)shareView).shareToWX(sharerInfo);
                            }
                        }

                        @Override
                        public void onClose() {
                            ToastUtil.show(getContext(), R.string.sapi_common_loading_timeout, Toast.LENGTH_SHORT);
                        }
                    });

                }
            });
    }

    private ShareInfo buildShareInfo(String path, ImageType imageType) {
        // Returns null for a null or empty path, or when the JSON cannot be built. The path goes
        // under key image for ImageType.IMAGE and under gif for any other type. The JSON text is
        // then parsed by ShareInfoParser.
        if (path == null || path.isEmpty())
            return null;
        JSONObject object = new JSONObject();
        try {
            if (imageType == ImageType.IMAGE) {
                object.put("image", path);
            } else {
                object.put("gif", path);
            }
            return new ShareInfoParser().parse(object.toString());
        } catch (JSONException e) {

        }
        return null;
    }

    private void loadImage(String url, ImageFetchCallback callback) {
        // With no callback or an empty url, nothing is loaded and the callback is never called.
        if (callback == null) {
            return; // callback must be specified
        }

        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(getContext())
                    .load(url)
                    .fetch(callback);
        }
    }

    private int getCount() {
        // A null or empty array counts as zero. The adapter always adds one more cell for the add
        // button.
        return ArrayUtils.isEmpty(emojiInfos) ? 0 : emojiInfos.length;
    }

    private int getImageWidth() {
        // Cells are three quarters as wide as they are tall, so 76 dp of height gives 57 dp of
        // width.
        return (int) (getImageHeight() * 0.75);
    }

    private int getImageHeight() {
        return (int) PixelUtil.toPixelFromDIP(imageHeightDp);
    }

    @Override
    public int getViewWidth() {
        Rect contentBgPadding = new Rect();
        getContentBackground().getPadding(contentBgPadding);
        // Units are the emoji cells plus the add cell, with spacing on both outer edges as
        // SpaceItemDecoration applies it. With cell width W, spacing S and padding P, one emoji
        // gives 2 units and 2W + 3S + P. Three units give 3W + 4S + P. Four or more are capped at
        // 3W + 5S + P and the rest scroll. Background padding is added in every case.
        int recyclerUnitCount = getCount() + 1;
        if (recyclerUnitCount <= 3)
            return (int) (getImageWidth() * recyclerUnitCount + itemSpacing * (recyclerUnitCount + 1) +
                    PixelUtil.toPixelFromDIP(horizontalPaddingDp))
                    + contentBgPadding.left + contentBgPadding.right;
        return (int) (getImageWidth() * 3 + itemSpacing * (3 * 2 - 1) +
                PixelUtil.toPixelFromDIP(horizontalPaddingDp))
                + contentBgPadding.left + contentBgPadding.right;
    }

    @Override
    public int getViewHeight() {
        // The fixed content height plus the bottom padding set in the constructor.
        return (int) PixelUtil.toPixelFromDIP(viewHeightDp + verticalPaddingDp);
    }

    @Override
    public Handler getBubuleHandler() {
        return handler;
    }

    @Override
    public long getDelayOfDismissTime() {
        // Six seconds before auto-dismiss, restarted on each touch.
        return 6000L;
    }

    class BubbleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BubbleAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // A new ImageView has no layout params yet, so both view types get the same fixed cell
            // size here.
            if (layoutParams == null) {
                // set layout params of imageView, cuz it won't be set automatically
                if (viewType == 0)
                    layoutParams = new ViewGroup.LayoutParams(getImageWidth(), getImageHeight());
                else layoutParams = new ViewGroup.LayoutParams(getImageWidth(), getImageHeight());
            }
            imageView.setLayoutParams(layoutParams);

            if (viewType == 0) {
                return new EmojiViewHolder(imageView);
            } else {
                return new AddEmojiViewHolder(imageView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only emoji cells are bound. The add cell's image is set once, in its holder
            // constructor.
            if (getItemViewType(position) == 0) {
                ((EmojiViewHolder)holder).bindEmoji(getEmojiAt(position));
            }
        }

        private ArResourceInfo getEmojiAt(int position) {
            if (getItemViewType(position) == 0) {
                return emojiInfos[position];
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position, just past the emojis, is the add cell (type 1). For example, with
            // 4 emojis, positions 0 to 3 are emojis and 4 is the add cell.
            return position == getCount() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return getCount() + 1;
        }
    }

    // last item
    class AddEmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddEmojiViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            if (itemView instanceof ImageView)
                ((ImageView)itemView).setImageResource(R.drawable.ar_emotion_create);
        }

        @Override
        public void onClick(View v) {
            // Without camera permission, it only requests it with code 16 and leaves the bubble
            // open. With permission, it writes setting 2592, switches the keyboard to panel 7,
            // records the stat and closes the bubble.
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.CAMERA)) {
                PermissionManager.getInstance().request(Manifest.permission.CAMERA, 16, null, true);
            } else {
                InputCoreManager.coreSettings.setInt(2592, 3);
                InputCoreManager.imeService.softKeyboardView.switchToPanel(7);
                InputCoreManager.imeService.softKeyboardView.update();
                StatManager.getInstance().record(50189, "entrance");

                cancel();
            }
        }
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ArResourceInfo emojiInfo;
        public EmojiViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        private void bindEmoji(ArResourceInfo info) {
            // Binds only when the item view is an ImageView, which onCreateViewHolder always
            // creates. The info is kept for the click handler.
            if (itemView instanceof ImageView) {
                this.emojiInfo = info;
                ImageView imageView = (ImageView) itemView;

                ImageLoader.with(getContext())
                        .load(info.url)
                        .apply(imageOptions)
                        .into(imageView);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks before any bind are ignored. Otherwise the emoji is shared, marked used by
            // name and counted, and the bubble closes.
            if (emojiInfo != null) {
                shareEmoji(emojiInfo);
                EmojiManager.getInstance(getContext()).markUsed(emojiInfo.name);

                StatManager.getInstance().record(50189, "emoji");
                cancel();
            }
        }
    }

    /**
     * this only supports horizontal lists
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int itemSpacing;
        public SpaceItemDecoration(int space) {
            itemSpacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first cell gets spacing on the left and every cell gets it on the right, so n
            // cells have n + 1 gaps.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = itemSpacing;
            }
            outRect.right = itemSpacing;
        }
    }

    static class BubbleHandler extends TypedWeakHandler<EmojiBubbleView> {

        public BubbleHandler(EmojiBubbleView bubbleView) {
            super(bubbleView);
        }

        @Override
        protected void onTypedMessage(Message msg, EmojiBubbleView bubbleView) {
            // Message 1 carries the emoji array in obj: the array is stored, the bubble shown and
            // counter 786 incremented. Message 2 cancels at once. Other codes are ignored.
            super.onTypedMessage(msg, bubbleView);

            switch (msg.what) {
                case 1: {   // show bubble view
                    bubbleView.setArEmojiInfos((ArResourceInfo[]) msg.obj);
                    bubbleView.show();
                    StatisticsManager.getInstance().increment(786);
                } break;
                case 2: {
                    bubbleView.cancel(); // dismiss bubble view immediately
                } break;
            }
        }
    }
}
