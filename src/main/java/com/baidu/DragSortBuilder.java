/*
 * Configures a DragSortListView through a fluent builder. The constructor checks the view, the
 * setters record the listener, adapter and drag handle id, and build() checks the id, then
 * installs a float view manager, touch listener and drag state listener. During a drag the manager
 * puts the row's float view into an inflated frame and shows the frame, then clears and hides it
 * when the drag ends. Drag start can vibrate, and both drag events are forwarded to the
 * DragListener when one is set.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input_heisha.R;
import com.baidu.util.MiVibrateUtil;

/**
 * Wires a DragSortListView with a float view manager, a drag listener and an optional adapter.
 * Call setDragHandleId with a positive id before build().
 */
@SuppressLint("InflateParams")
public final class DragSortBuilder {

    private DragSortListView listView;
    private BaseAdapter adapter;
    private DragListener listener;
    private FloatViewManager floatViewManager;
    /**
     * The default of -1 makes build() throw until a positive id is set.
     */
    private int dragHandleId = -1;
    private boolean vibrateOnDrag = true;
    private View floatFrame;
    private FrameLayout floatContainer;

    /**
     * Each callback skips forwarding when no DragListener is set.
     */
    private DragSortListView.DragStateListener dragStateListener = new DragSortListView.DragStateListener() {
        @Override
        public void onDragStarted(int index) {
            if (vibrateOnDrag) {
                MiVibrateUtil.vibrate(listView, 50L);
            }
            if (listener != null) {
                listener.onDragStarted(index);
            }
        }

        @Override
        public void onItemMoved(int from, int to) {
            if (listener != null) {
                listener.onItemMoved(from, to);
            }
        }
    };

    /**
     * Takes a plain View and rejects null or any class that is not a DragSortListView.
     */
    public DragSortBuilder(View listView) {
        if (listView == null) {
            throw new IllegalArgumentException("listview 对象不能为空");
        }
        if (!(listView instanceof DragSortListView)) {
            throw new IllegalArgumentException("listview 必须继承自DragSortListView");
        }
        this.listView = (DragSortListView) listView;
    }

    /**
     * Applies at once, while the other setters take effect only in build().
     */
    public DragSortBuilder enableDrag(boolean enable) {
        listView.setDragEnabled(enable);
        return this;
    }

    public DragSortBuilder setListener(DragListener listener) {
        this.listener = listener;
        return this;
    }

    public DragSortBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DragSortBuilder setDragHandleId(int id) {
        dragHandleId = id;
        return this;
    }

    public DragSortBuilder build() {
        if (dragHandleId <= 0) {
            throw new IllegalArgumentException("触发拖动的id，一定需要设置，可以调用： setDragHandleId(int dragHandlerId)。" +
                    "id为listview的item中的某个控件的id，通过这个view去控制拖动事件");
        }
        applyConfig();
        return this;
    }

    /**
     * Copies the handle id at creation, so setDragHandleId has to come first. The manager allows
     * sorting but not removal.
     */
    public FloatViewManager createFloatViewManager(DragSortListView listview) {
        FloatViewManager floatViewManager = new ContainerFloatViewManager(listview);
        floatViewManager.setDragHandleId(dragHandleId);
        floatViewManager.setRemoveEnabled(false);
        floatViewManager.setSortEnabled(true);
        floatViewManager.setDragInitMode(0);
        return floatViewManager;
    }


    private void applyConfig() {
        // The manager and frame are created only on the first build. Later builds reuse them, so a
        // handle id changed afterwards is not picked up.
        if (floatViewManager == null) {
            floatViewManager = createFloatViewManager(listView);
            floatFrame = LayoutInflater.from(ImeEnv.getApplication()).inflate(R.layout.dslv_sort_frame, null);
            floatContainer = (FrameLayout) floatFrame.findViewById(R.id.container);
        }
        listView.setFloatViewManager(floatViewManager);
        listView.setOnTouchListener(floatViewManager);
        listView.setDragStateListener(dragStateListener);
        // Without an adapter, the list keeps whatever adapter it already has.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    public class ContainerFloatViewManager extends FloatViewManager {
        public ContainerFloatViewManager(DragSortListView dslv) {
            super(dslv);
        }

        @Override
        public View onCreateFloatView(int position) {
            View origin = super.onCreateFloatView(position);
            // The container is cleared so it holds only the current row's view. The frame is shown
            // and returned even when super gives null.
            if (origin != null) {
                floatContainer.removeAllViews();
                floatContainer.addView(origin);
            }
            floatFrame.setVisibility(View.VISIBLE);
            return floatFrame;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // Clears the container and hides the frame rather than discarding it, so the next drag
            // reuses it.
            floatContainer.removeAllViews();
            floatFrame.setVisibility(View.GONE);
        }
    }

    public interface DragListener {
        void onDragStarted(int index);

        void onItemMoved(int from, int to);
    }

}
