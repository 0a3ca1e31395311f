/*
 * Slide-up panel that lists device JPEG and PNG images, lets the user browse them as one combined
 * list or folder by folder, and shares the selected ones to the app being typed into. getContent
 * inflates the views, wires the three buttons to onClick and starts an async load; its result
 * fills both the image list and the folder list. Picking a folder swaps the folder list for that
 * folder's images and shows the back button, and the back button swaps them again. Confirming
 * passes the selected paths to shareImages and then dismisses the panel, whether or not anything
 * was shared.
 */
package com.baidu;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ime.smartreply.imagepick.ImageFolderItem;
import com.baidu.input.ime.smartreply.imagepick.ImageFolderList;
import com.baidu.input.ime.smartreply.imagepick.ImagePickList;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartReplyImagePicker extends SlideUpPanel implements View.OnClickListener {

    /**
     * These views are assigned only in getContent, so the other methods null-check them before
     * use.
     */
    private ImagePickList imagePickList;
    private ImageFolderList folderList;
    private View okButton;
    private View cancelButton;
    private View preButton;

    @Override
    protected View getContent() {

        View contentView = LayoutInflater.from(imeService).inflate(
                R.layout.smart_reply_image_pick_delegate, null);

        imagePickList = (ImagePickList) contentView
                .findViewById(R.id.image_pick_list);
        folderList = (ImageFolderList) contentView
                .findViewById(R.id.image_folder_list);

        // Choosing a folder replaces the folder list with that folder's images.
        folderList.setOnItemClick(new ImageFolderList.ItemClickListener() {
            @Override
            public void onItemClick(ImageFolderItem.Folder folder) {
                showImagesOfFolder(folder);
            }
        });

        TextView textView = contentView.findViewById(R.id.title);
        textView.setText(imeService.getString(R.string.smart_reply_image_pick));

        okButton = contentView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        cancelButton = contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        preButton = contentView.findViewById(R.id.pre_btn);
        preButton.setOnClickListener(this);

        // loadSystemImages runs inside enqueue, and callbackOn delivers onSuccess and onFailure on
        // the main executor, where the views are updated.
        AsyncTaskImpl
                .create(new AsyncSource<List<String>>() {

                    @Override
                    public void enqueue(
                            Callback<List<String>> callback) {
                        List<String> imagePaths = loadSystemImages();
                        // Null means the query gave no cursor or no rows. A list that comes back
                        // empty because every file was missing still counts as success.
                        if (imagePaths == null) {
                            callback.onFailure(
                                    -1,
                                    imeService.getString(R.string.smart_replay_image_pick_get_sys_image_failed));
                            return;
                        }
                        callback.onSuccess(imagePaths);
                    }

                })
                .callbackOn(ThreadPools.getMainExecutor())
                .execute(new Callback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> imagePaths) {
                        showImages(imagePaths);
                    }

                    @Override
                    public void onFailure(int code,
                                          String mssage) {
                        ToastUtil.show(imeService, mssage, Toast.LENGTH_LONG);
                    }

                    // The image list first shows every path. The folder list starts with a
                    // combined "local images" entry holding all paths, followed by one entry per
                    // parent directory.
                    public void showImages(
                            List<String> imagePaths) {
                        imagePickList.refreshAll(imagePaths, false);

                        ArrayList<ImageFolderItem.Folder> folders = new ArrayList<ImageFolderItem.Folder>();

                        HashMap<String, List<String>> folderMap = groupByFolder(imagePaths);

                        ImageFolderItem.Folder localImageFolder = new ImageFolderItem.Folder(
                                imeService.getString(R.string.smart_reply_local_image),
                                imagePaths);
                        folders.add(localImageFolder);

                        // HashMap iteration order is not fixed, so the per-directory entries after
                        // the first appear in no set order. Two directories with the same last
                        // name give two entries with the same title.
                        for (String key : folderMap.keySet()) {
                            folders.add(new ImageFolderItem.Folder(
                                    (new File(key)).getName(), folderMap.get(key)));
                        }

                        folderList.getImageFolderAdapter()
                                .addFolders(folders);
                    }
                });

        return contentView;
    }

    @Override
    protected void onRelease() {

    }

    private void shareImages(final List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Sharing happens only when the editor package is one of two fixed packages; any other
        // target returns without any message.
        if (!InputCoreManager.getEditorPackage().equals("com.tencent.mobileqq") && !InputCoreManager.getEditorPackage().equals("com.tencent.mm")) {
            return;
        }
        // Usage is recorded before branching, so it is counted even when no share activity is
        // found later.
        AppUsageTracker.recordUsage();
        // A single image sent to the second package goes through AppInit.shareImage. Several
        // images, or any number sent to the first package, use a multiple-send intent.
        if (1 == paths.size() && InputCoreManager.getEditorPackage().equals("com.tencent.mm")) {
            AppInit.shareImage(null, paths.get(0), true, null);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("image/*");

            // Looks up the activity class inside the editor package that accepts this intent. An
            // empty result shows a toast naming the app and stops.
            String clsName = ShareIntentResolver.resolveTarget(imeService,
                    intent, InputCoreManager.getEditorPackage());

            if (TextUtils.isEmpty(clsName)) {
                String app = InputCoreManager.getEditorPackage().equals("com.tencent.mobileqq") ? "QQ" : "微信";
                String msg = String.format(imeService.getString(R.string.smart_reply_no_application), app);
                ToastUtil.show(imeService, msg, Toast.LENGTH_LONG);
                return;
            }

            // Paths whose files no longer exist are skipped. If all of them are gone, the intent
            // still starts with an empty stream list.
            final ArrayList<Uri> fileUris = new ArrayList<Uri>();
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    fileUris.add(FileShareUtils.getUri(imeService, file));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    fileUris);
            intent.setClassName(InputCoreManager.getEditorPackage(),
                    clsName);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileShareUtils.addPermission(intent);

            this.imeService.startActivity(intent);
        }
    }

    /**
     * Queries MediaStore for JPEG or PNG images, newest modification first, and reads each path
     * from the DATA column; getColumnIndexOrThrow throws if that column is absent. Returns null
     * when there is no cursor or no rows; otherwise it returns the paths whose files exist, which
     * may be an empty list.
     */
    private List<String> loadSystemImages() {
        List<String> imagePaths = new ArrayList<String>();

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver mContentResolver = imeService
                .getContentResolver();
        Cursor cursor = mContentResolver
                .query(mImageUri
                        , null
                        , MediaStore.Images.Media.MIME_TYPE + "=?"
                                + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        , new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED+" DESC");

        // The cursor is closed before the null return as well as after the loop.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            if (!new File(path).exists()) {
                continue;
            }
            imagePaths.add(path);
        }
        cursor.close();

        return imagePaths;
    }

    /**
     * Groups paths by the absolute path of their parent directory, skipping empty paths and
     * missing files and storing a repeated path only once. Example: "/a/x.jpg", "/a/y.png",
     * "/b/z.jpg" give {"/a": [x, y], "/b": [z]}.
     */
    private HashMap<String, List<String>> groupByFolder(
            List<String> imagePaths) {

        HashMap<String, List<String>> groupImageFolders = new HashMap<String, List<String>>();


        for (final String path : imagePaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);

            if (!file.exists()) {
                continue;
            }

            String dir = file.getParentFile().getAbsolutePath();
            if (groupImageFolders.containsKey(dir)) {
                List<String> list = groupImageFolders.get(dir);
                if (!list.contains(path)) {
                    list.add(path);
                }
            } else {
                // Double-brace initialisation makes an anonymous ArrayList subclass that already
                // holds this first path.
                groupImageFolders.put(dir, new ArrayList<String>() {{
                    add(path);
                }});
            }
        }

        return groupImageFolders;
    }

    /**
     * Switches to the image grid for one folder. The OK button gets weight 1 so it shares the
     * button row with the newly visible back button.
     */
    private void showImagesOfFolder(ImageFolderItem.Folder folder) {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.VISIBLE);
            imagePickList.refreshAll(folder.imagePaths, false);
        }

        if (folderList != null) {
            folderList.setVisibility(View.GONE);
        }

        if (okButton != null) {
            ((LinearLayout.LayoutParams) okButton.getLayoutParams()).weight = 1f;
            okButton.requestLayout();
        }

        if (preButton != null) {
            preButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showImagesOfFolder: hides the image grid, shows the folders, sets the OK weight
     * back to 0 and hides the back button.
     */
    private void showFolderList() {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.GONE);
        }

        if (folderList != null) {
            folderList.setVisibility(View.VISIBLE);
        }

        if (okButton != null) {
            ((LinearLayout.LayoutParams) okButton.getLayoutParams()).weight = 0;
            okButton.requestLayout();
        }

        if (preButton != null) {
            preButton.setVisibility(View.GONE);
        }
    }

    /**
     * OK shares the current selection and dismisses the panel, cancel only dismisses, and back
     * returns to the folder list.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ok_btn:
                if (imagePickList != null) {
                    shareImages(imagePickList.getSelectPaths());
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.pre_btn:
                showFolderList();
                break;
            default:
                break;
        }

    }
}
