/*
 * A vertical RecyclerView that lists image folders, one ImageFolderItem per row. Folders are
 * appended through FolderAdapter.addFolders, and a tap on a row is passed to the ItemClickListener
 * with that row's Folder. The adapter is created in the constructor and the listener is stored on
 * it, so setOnItemClick works only while that FolderAdapter is the adapter.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderList extends RecyclerView {
    public ImageFolderList(Context context) {
        super(context);
        init();
    }

    public ImageFolderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public interface ItemClickListener {
        void onItemClick(ImageFolderItem.Folder data);
    }

    private void init() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        setLayoutManager(manager);
        setAdapter(new FolderAdapter());
    }

    public void setOnItemClick(ItemClickListener listener) {
        getImageFolderAdapter().setClickListener(listener);
    }

    /**
     * Casts the current adapter, so it throws ClassCastException if an adapter of another type has
     * been set.
     */
    public FolderAdapter getImageFolderAdapter() {
        return (FolderAdapter) super.getAdapter();
    }

    public static class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        private ArrayList<ImageFolderItem.Folder> folders = new ArrayList<>();
        private ImageFolderList.ItemClickListener clickListener;

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageFolderItem itemView = new ImageFolderItem(parent.getContext());
            FolderViewHolder holder = new FolderViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final FolderViewHolder viewHolder, int i) {
            final ImageFolderItem.Folder folder = folders.get(i);
            viewHolder.init(folder);
            // The listener is set on every bind because the holder's view is reused for different
            // folders; the folder captured here is the one just bound.
            viewHolder.folderItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap does nothing; the listener is read at tap time, so
                    // it can be set or changed after binding.
                    if (clickListener != null) {
                        clickListener.onItemClick(folder);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        public void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        /**
         * Appends rather than replaces and notifies only the new range; e.g. with 4 folders shown,
         * adding 3 inserts positions 4 to 6. Null or empty input is ignored.
         */
        public void addFolders(List<ImageFolderItem.Folder> dataList) {
            if (dataList != null && dataList.size() > 0) {
                int priorCount = folders.size();
                folders.addAll(dataList);
                notifyItemRangeInserted(priorCount, dataList.size());
            }
        }
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageFolderItem folderItem;

        public FolderViewHolder(ImageFolderItem itemView) {
            super(itemView);
            folderItem = itemView;
        }

        public void init(ImageFolderItem.Folder data) {
            if (folderItem != null) {
                folderItem.init(data);
            }
        }
    }

}
