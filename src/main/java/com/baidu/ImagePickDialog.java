/*
 * Slide-up panel that lets the user pick one local JPEG or PNG image and hands its path to an
 * ImagePathSetter. Building the content view starts a background load of gallery images, after a
 * storage permission check. The result fills the image grid and is also grouped by parent
 * directory into a folder list, whose first entry holds every image. Choosing a folder shows that
 * folder's images in the grid and reveals a back button that returns to the folder list. The OK
 * button reports the first selected path, while cancel and the pre-dismiss hook report null.
 */
package com.baidu;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.ime.smartreply.imagepick.ImageFolderItem;
import com.baidu.input.ime.smartreply.imagepick.ImageFolderList;
import com.baidu.input.ime.smartreply.imagepick.ImagePickList;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImagePickDialog extends SlideUpPanel implements View.OnClickListener, ImageFolderList.ItemClickListener {
    /**
     * Receives the chosen path, or null on cancel and dismiss; it may be unset, so each call site
     * checks for null.
     */
    private ImagePathSetter listener;
    private ImagePickList imagePickList;
    private View okButton;
    private View cancelButton;
    private View prevButton;
    private ImageFolderList folderList;

    @Override
    protected View getContent() {
        // Inflated without a parent; initViews wires the views and starts the image load before
        // the view is returned.
        View view = LayoutInflater.from(imeService).inflate(R.layout.view_ime_ar_image_picker, null, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        imagePickList = view.findViewById(R.id.image_pick_list);
        folderList = view.findViewById(R.id.image_folder_list);
        folderList.setOnItemClick(this);
        TextView title = view.findViewById(R.id.title);
        title.setText(imeService.getString(R.string.smart_reply_image_pick));
        okButton = view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        prevButton = view.findViewById(R.id.pre_btn);
        prevButton.setOnClickListener(this);

        // loadImages runs as the background work, with callbacks routed to the main executor so
        // showImages and the failure toast can touch views.
        AsyncTaskImpl.create(this::loadImages).callbackOn(ThreadPools.getMainExecutor())
            .execute(new Callback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is the list built by queryGalleryImages, so the cast to
                    // List<String> holds.
                    showImages((List<String>) result);
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.show(imeService, message, 1);
                }

                // Fills the grid with every image, then builds the folder list: first an entry
                // labelled as local images holding the full list, then one entry per parent
                // directory. Example: /a/x.jpg, /a/y.png and /b/z.jpg give three entries, the full
                // list of three, then "a" and "b" in HashMap iteration order.
                public void showImages(List<String> result) {
                    imagePickList.refreshAll(result, true);
                    ArrayList<ImageFolderItem.Folder> folders = new ArrayList<>();
                    HashMap<String, List<String>> groups = groupByFolder(result);
                    folders.add(new ImageFolderItem.Folder(imeService.getString(R.string.smart_reply_local_image), result));
                    Set<String> keys = groups.keySet();
                    for (String key : keys) {
                        // Entries are labelled by the last path segment only, so two directories
                        // with the same name in different places show the same label.
                        folders.add(new ImageFolderItem.Folder(new File(key).getName(), groups.get(key)));
                    }
                    folderList.getImageFolderAdapter().addFolders(folders);
                }

            });

    }

    /**
     * Without storage permission this only fires a permission request with code 10010 and never
     * invokes the callback, so neither onSuccess nor onFailure runs for this load.
     */
    private void loadImages(Callback callback) {
        if(PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // The MediaStore query and file checks run on a background executor, away from the
            // calling thread.
            ThreadPools.getSingleExecutorD().submit(() -> {
                fetchImages(callback);
            });
        }else {
            PermissionManager.getInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    10010,null,true);
        }

    }


    /**
     * A null query result becomes onFailure with code -1 and a message. A non-null but empty list,
     * as when every listed file has been deleted, still goes to onSuccess.
     */
    private void fetchImages(Callback callback) {
        List<String> images = queryGalleryImages();
        if (images == null) {
            callback.onFailure(-1, imeService.getString(R.string.smart_replay_image_pick_get_sys_image_failed));
            return;
        }
        callback.onSuccess(images);
    }

    @Override
    public void onItemClick(ImageFolderItem.Folder folder) {
        showFolder(folder);
    }

    /**
     * Returns null when the cursor is null or has no rows, so a gallery with no JPEG or PNG rows
     * counts as a failure. Otherwise it returns paths newest first, ordered by DATE_MODIFIED
     * descending, and leaves out rows whose file is gone.
     */
    private List<String> queryGalleryImages() {
        List<String> result = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = imeService.getContentResolver();
        //只查询jpeg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                //获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File file = new File(path);
                //过滤掉已不存在的文件
                if (file.exists()) {
                    result.add(path);
                }
            }
            mCursor.close();
        } else {
            if (mCursor != null) {
                mCursor.close();
            }
            return null;
        }
        return result;
    }

    /**
     * Groups paths by the absolute path of their parent directory, skipping empty strings and
     * files that no longer exist and keeping each path at most once per group. Paths inside a
     * group keep their input order; group order is whatever HashMap iteration gives.
     */
    private HashMap<String, List<String>> groupByFolder(List<String> images) {
        HashMap<String, List<String>> groups = new HashMap<>();
        for (String image : images) {
            if (TextUtils.isEmpty(image)) {
                continue;
            }
            File file = new File(image);
            if (file.exists()) {
                File folder = file.getParentFile();
                String key = folder.getAbsolutePath();
                if (groups.containsKey(key)) {
                    List<String> imagePaths = groups.get(key);
                    if (!imagePaths.contains(image)) {
                        imagePaths.add(image);
                    }
                } else {
                    // Anonymous ArrayList subclass seeded with the first image found in a new
                    // folder.
                    groups.put(key, new ArrayList<String>() {{
                        add(image);
                    }});
                }
            }
        }
        return groups;
    }

    /**
     * Switches to one folder's images: grid visible with that folder's paths, folder list hidden,
     * back button shown, and OK given layout weight 1 so it takes a share of the button row's
     * spare space. Each view is null-checked because it comes from findViewById.
     */
    private void showFolder(ImageFolderItem.Folder folder) {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.VISIBLE);
            imagePickList.refreshAll(folder.imagePaths, true);
        }
        if (folderList != null) {
            folderList.setVisibility(View.GONE);
        }
        if (okButton != null) {
            ((LinearLayout.LayoutParams) (okButton.getLayoutParams())).weight = 1;
            okButton.requestLayout();
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showFolder: the grid is hidden, the folder list shown, OK's weight drops to 0 so it
     * no longer stretches, and the back button is hidden.
     */
    private void showFolderList() {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.GONE);
        }
        if (folderList != null) {
            folderList.setVisibility(View.VISIBLE);
        }
        if (okButton != null) {
            ((LinearLayout.LayoutParams) (okButton.getLayoutParams())).weight = 0;
            okButton.requestLayout();
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the first selected path is used. With no selection a toast is shown and null
            // goes to the listener, and the panel is dismissed either way; if imagePickList is
            // null the click does nothing.
            case R.id.ok_btn: {
                if (imagePickList != null) {
                    List<String> paths = imagePickList.getSelectPaths();
                    String path = null;
                    if (paths != null && paths.size() > 0) {
                        path = paths.get(0);
                    } else {
                        ToastUtil.show(imeService, R.string.aremoji_no_image_pick, 1);

                    }
                    if (listener != null) {
                        listener.setImagePath(path);
                    }
                    dismiss();
                }
                break;
            }
            case R.id.cancel_btn: {
                if (listener != null) {
                    listener.setImagePath(null);
                }

                dismiss();
                break;
            }
            // Back button, visible only after a folder was opened, returns to the folder list.
            case R.id.pre_btn:
                showFolderList();
                break;
        }
    }

    @Override
    protected void onBeforeDismiss() {
        if (listener != null) {
            listener.setImagePath(null);
        }
    }

    @Override
    protected void onRelease() {
    }

    /**
     * The path is delivered only if a listener is set here before a button is clicked.
     */
    public void setListener(ImagePathSetter listener) {
        this.listener = listener;
    }
}
