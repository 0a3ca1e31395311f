/*
 * A three-column grid of ImagePickItem cells for choosing images by path, with gaps added by
 * GridSpacingDecoration. The adapter keeps the path list and a list of selected paths; tapping a
 * cell toggles its path in that list, clearing the list first in single-choice mode, then rebinds
 * all cells so each check box matches it. refreshAll puts in a fresh adapter, which drops any
 * earlier selection, and getSelectPaths reads the selection from whichever adapter is current.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.util.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickList extends RecyclerView {
    public ImagePickList(Context context) {
        super(context);
        init();
    }

    public ImagePickList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(manager);
        // Spacing of 4 dp with edges included, so the outer border matches the gaps between cells.
        addItemDecoration(new GridSpacingDecoration(3, (int) PixelUtil.toPixelFromDIP(4), true));
        setAdapter(new ImagePickAdapter());
    }

    public void refreshAll(List<String> paths, boolean isSingleChoosed) {
        // A new adapter starts with an empty selection, so earlier picks are discarded; null or
        // empty paths leave it with no items.
        ImagePickAdapter imagePickAdapter = new ImagePickAdapter();
        imagePickAdapter.setSingleChoice(isSingleChoosed);
        imagePickAdapter.setPaths(paths);
        setAdapter(imagePickAdapter);
    }

    public List<String> getSelectPaths() {
        ImagePickAdapter imagePickAdapter = (ImagePickAdapter) super.getAdapter();
        // Returns the adapter's own list rather than a copy, so later taps change it.
        return imagePickAdapter.getSelectedPaths();
    }

    public static class ImagePickAdapter extends RecyclerView.Adapter<ImagePickAdapter.ImagePickHolder> {

        private ArrayList<String> paths = new ArrayList<>();
        private ArrayList<String> selectedPaths = new ArrayList<>();
        private boolean singleChoice;

        @Override
        public ImagePickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImagePickItem itemView = new ImagePickItem(parent.getContext());
            ImagePickHolder holder = new ImagePickHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ImagePickHolder viewHolder, int i) {
            viewHolder.setImagePath(paths.get(i));
            final ImagePickItem itemView = viewHolder.itemView;
            // The check state comes from selectedPaths rather than the reused view, so recycled
            // cells show the right state.
            itemView.setBoxChecked(selectedPaths.contains(viewHolder.getImagePath()));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected path deselects it even in single-choice mode; selecting a
                    // new one in that mode first removes the previous one.
                    if (selectedPaths.contains(itemView.getImagePath())) {
                        selectedPaths.remove(itemView.getImagePath());
                    } else {
                        if (singleChoice) {
                            selectedPaths.clear();
                        }
                        selectedPaths.add(itemView.getImagePath());
                    }
                    // Rebinds every cell because in single-choice mode a different, earlier
                    // selected cell may also have to clear its check box.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public void setPaths(List<String> paths) {
            // Null or empty input is ignored and the old paths are kept.
            if (paths == null || paths.size() <= 0) {
                return;
            }
            this.paths.clear();
            this.paths.addAll(paths);
        }

        public ArrayList<String> getSelectedPaths() {
            return selectedPaths;
        }

        public void setSingleChoice(boolean isSingleChoosed) {
            this.singleChoice = isSingleChoosed;
        }

        static class ImagePickHolder extends RecyclerView.ViewHolder {

            private ImagePickItem itemView;

            public ImagePickHolder(ImagePickItem itemView) {
                super(itemView);
                this.itemView = itemView;
            }

            public String getImagePath() {
                return itemView.getImagePath();
            }

            public void setImagePath(String path) {
                itemView.setImagePath(path);
            }
        }

    }

    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A span count of zero would divide by zero below, so no offsets are set.
            if (spanCount == 0) {
                return;
            }

            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // With edges, only the first row gets top space and every row gets bottom space;
                // without edges, every row except the first gets top space.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
