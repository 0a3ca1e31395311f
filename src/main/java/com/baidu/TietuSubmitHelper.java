/*
 * Commits a selected sticker to the current editor, either as text or by sharing an image file.
 * submit picks the path: with the search service on it commits the provider's submit value
 * directly, otherwise resolveSubmitValue decides from the editor's app type and the submit info's
 * mType. That value is passed to submitText, which commits only non-null text. Paths that share a
 * file return null, so nothing is committed. The data provider supplies paths, submit info and the
 * log tag, and the listener is told after each commit or share.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.input.emojis.beans.TietuInfo;

import java.io.File;
import java.io.FileOutputStream;

public class TietuSubmitHelper {

    private Context mContext;
    private SubmitListener submitListener;
    private final TietuDataProvider dataProvider;

    private EmojiPlaceholder popupHolder = null;

    public TietuSubmitHelper(Context context, TietuDataProvider provider, SubmitListener listener) {
        mContext = context;
        dataProvider = provider;
        submitListener = listener;
    }

    public void submit(TietuInfo tietuInfo) {
        if (tietuInfo == null) {
            return;
        }
        // With the search service on, no image work or app-type check is done, and a missing
        // submit info gives null, so nothing is committed.
        if (InputCoreManager.imeService.isSearchServiceOn()) {
            TietuSubmitInfo searchInfo = dataProvider.getSubmitInfo(tietuInfo);
            String value = searchInfo != null ? searchInfo.mValue : null;
            submitText(value);
        } else {
            prepareImage(tietuInfo);
            // resolveSubmitValue returns null for every share or popup path, which makes the next
            // call only record the count.
            final String value = resolveSubmitValue(tietuInfo);
            submitText(value);
        }
    }

    /**
     * The stats count is recorded on every call, even for null text. The listener fires only after
     * text is actually committed, including an empty string.
     */
    public void submitText(final String text) {
        InputCoreManager.statsRecorder.addCount((short) 322);
        if (text != null) {
            InputCoreManager.imeService.imeController.commitText(text);
            if (submitListener != null) {
                submitListener.onSubmit();
            }
        }
    }

    private void prepareImage(TietuInfo tietuInfo) {
        dataProvider.getFilePath(tietuInfo);
    }

    private String resolveSubmitValue(TietuInfo tietuInfo) {
        TietuSubmitInfo submitInfo = dataProvider.getSubmitInfo(tietuInfo);
        // An empty string rather than null, so submitText still commits it and notifies the
        // listener.
        if (submitInfo == null) {
            return "";
        }
        // It stays -1 when there is no current editor or resolver, which falls to the default
        // share-popup branch.
        int appType = -1;
        if (InputCoreManager.getCurrentEditor() != null && InputCoreManager.appTypeResolver != null) {
            appType = InputCoreManager.appTypeResolver.resolveAppType(InputCoreManager.getCurrentEditor());
        }
        switch (appType) {
            case 2:
            case 32:
            case 93:
            case 94:
                // isSubmitBlocked is checked before any submit-info handling. When it returns
                // true, nothing is returned or shared and control reaches the tracking call.
                if (!isSubmitBlocked()) {
                    String filePath = dataProvider.getFilePath(tietuInfo);
                    switch (submitInfo.mType) {
                        case 0:
                            return submitInfo.mValue;
                        case 1:
                            // There is no break, so mType 1 swaps in the white-backed copy and
                            // then runs the mType 2 share logic with that path.
                            filePath = toSubImagePath(filePath);
                        case 2:
                            if (NetworkHelper.isAvailable()) {
                                ShareHelper.createShareManager(mContext).shareFile(3, filePath, null);
                                if (submitListener != null) {
                                    submitListener.onSubmit();
                                }
                            } else {
                                // When offline, the file is not shared. A fallback entry is taken
                                // from the info's own submitInfo map and used only if it is plain
                                // text (mType 0).
                                submitInfo = tietuInfo.submitInfo.get("");
                                if (submitInfo != null && submitInfo.mType == 0) {
                                    return submitInfo.mValue;
                                }
                            }
                            break;
                    }
                }
                break;
            case 5:
                if (!isSubmitBlocked()) {
                    switch (submitInfo.mType) {
                        case 0:
                            return submitInfo.mValue;
                        case 1:
                            // Here mType 1 commits the copy's file path as text, unlike the branch
                            // above, which shares the file.
                            return toSubImagePath(dataProvider.getFilePath(tietuInfo));
                        case 2:
                            // The main file is sent as the video path and the secondary path as
                            // the thumbnail.
                            sendImageInfo(dataProvider.getFilePath(tietuInfo), dataProvider.getSecondaryPath(tietuInfo));
                            if (submitListener != null) {
                                submitListener.onSubmit();
                            }
                            break;
                    }
                }
                break;
            default:
                // other apps get a share popup; a .gif next to the image is preferred
                ShareContent shareContent = new ShareContent();
                String filePath = dataProvider.getFilePath(tietuInfo);
                // Replaces the first dot plus three word characters at a word boundary anywhere in
                // the path. For example, /s/a12.png becomes /s/a12.gif.
                String videoPath = filePath.replaceFirst("\\.(\\w){3}\\b", ".gif");
                if (new File(videoPath).exists()) {
                    shareContent.setType(5)
                            .setLocalVideoPath(videoPath);
                } else {
                    String previewPath = toSubImagePath(filePath);
                    shareContent.setType(2)
                            .setImage(previewPath);
                }
                // With no popup container, the popup is skipped, yet tracking still runs and null
                // is returned.
                if (InputCoreManager.popupContainer != null) {
                    InputCoreManager.popupContainer.dismiss();
                    SharePopup sharePopup = new SharePopup(InputCoreManager.popupContainer,
                            shareContent, id -> onPopupItemClick(id));
                    InputCoreManager.popupContainer.setPopupHandler(sharePopup);
                    InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                }
                break;
        }
        // Tracking runs for every path that does not return early with text.
        AppUsageTracker.track(1, dataProvider.getLogTag());
        return null;
    }

    private void onPopupItemClick(int id) {
        if (submitListener != null) {
            submitListener.onSubmit();
        }
    }

    private final void sendImageInfo(String imagePath, String previewImagePath) {
        ShareContent shareContent = new ShareContent()
                .setPlatform(1)
                .setType(5)
                .setLocalVideoPath(imagePath)
                .setThumb(previewImagePath);
        ShareHelper.createShareManager(mContext).share(shareContent);
    }

    /**
     * This has side effects before its answer: it may prepare sharing and log the current editor,
     * and it always builds an EmojiGuide on the anchor view. The result of show(false) is
     * returned, and true stops the submit.
     */
    private boolean isSubmitBlocked() {
        AcsManager cloudSwitch = AcsManager.getInstance(InputCoreManager.imeService);
        if (cloudSwitch.isAvailable() && cloudSwitch.isServiceRegistered()) {
            ShareDelegate.prepare();
            LogCollector logCollector = LogCollector.getInstance();
            logCollector.log(50134, InputCoreManager.getCurrentEditor());
        }
        EmojiGuide emojiguide = new EmojiGuide(InputCoreManager.imeService.getKeymapViewManager().getAnchorView());
        return emojiguide.show(false);
    }

    /**
     * Returns dstPath at once if that file already exists, so an earlier copy is reused without
     * redrawing. A source that cannot be decoded gives "".
     */
    private final String saveSubImage(String srcPath, String dstPath) {
        File file = new File(dstPath);
        if (file.exists()) {
            return dstPath;
        }
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            return "";
        }
        // The copy matches the source's size, and the source is drawn over white, so transparent
        // pixels come out white in the PNG.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dst);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        boolean written;
        // On a failed write or close the partial file is removed and "" is returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = dst.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            written = false;
        }
        src.recycle();
        dst.recycle();
        // Both bitmaps are recycled before this check, on success and on failure alike.
        if (!written) {
            file.delete();
            return "";
        }
        return dstPath;
    }

    private String toSubImagePath(String imagePath) {
        StringBuilder subImagePath = new StringBuilder(imagePath);
        // This assumes the last four characters are an extension such as ".png", so the path needs
        // at least four characters. For example, /s/a.png becomes /s/asub.png.
        subImagePath.insert(imagePath.length() - 4, "sub");
        String outPath = subImagePath.toString();
        // "" when the copy can't be made, so no missing file is shared.
        return saveSubImage(imagePath, outPath);
    }

    /**
     * The submit paths call getSubmitInfo and getFilePath for each sticker. getSecondaryPath is
     * called only for mType 2 in the app-type-5 branch, and getLogTag only for tracking.
     */
    public interface TietuDataProvider {
        String getLogTag();

        String getFilePath(TietuInfo tietuInfo);

        String getSecondaryPath(TietuInfo tietuInfo);

        TietuSubmitInfo getSubmitInfo(TietuInfo tietuInfo);
    }

    public interface SubmitListener {
        void onSubmit();
    }
}
