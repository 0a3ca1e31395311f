package com.baidu;

import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.input.common.utils.RomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts content windows as children of one full-size FrameLayout, keeping child order equal to
 * layer order so higher layers draw above lower ones.
 */
public class FrameWindowManager implements KeymapView
{
    /**
     * Upper bound on ids held at once across all instances: ids run 0 to 63, and addWindow adds
     * no new window once every id is taken.
     */
    private static final int FRAME_SIZE = 64;
    // pool of free window ids, shared by all instances
    private static final List<Integer> freeIds;

    // kept in the same order as the views in frameLayout, sorted by layer
    private ArrayList<WindowEntry> entries = new ArrayList();
    private FrameLayout frameLayout;
    private String debugInfo;

    /**
     * Fills the pool in ascending order, so the first windows get ids 0, 1, 2 and so on.
     */
    static
    {
        freeIds = new ArrayList();
        for (int i = 0; i < FRAME_SIZE; i++)
        {
            freeIds.add(Integer.valueOf(i));
        }
    }

    @Override
    public boolean isMatchingType(PanelPopup candidatePopup, boolean isContentView)
    {
        if (candidatePopup == null)
            return false;

        if (isContentView)
            return candidatePopup instanceof ContentWindow;
        else
            return candidatePopup instanceof OverlayWindow;
    }

    /**
     * The content view can already be a child of other view parent.
     * But when the frameLayout is attach to view, it can only be
     * added matchParent width and height blank. So it will cover any
     * other components, meaning, you have to be careful to place this
     * views, it may influence the parent's layout.
     */
    @Override
    public void attachToView (View whichView)
    {
        // Only a FrameLayout host is accepted; any other view is ignored. Reattaching moves the
        // same frameLayout, so its children and entries carry over to the new host.
        if (whichView instanceof FrameLayout)
        {
            if (frameLayout == null)
            {
                frameLayout = new FrameLayout(whichView.getContext());
            }
            else
            {
                // Detach from the previous host first, since addView throws when the child already
                // has a parent.
                ViewParent parent = frameLayout.getParent();
                if (parent instanceof ViewGroup)
                    ((ViewGroup) parent).removeView(frameLayout);
            }
            ((FrameLayout) whichView).addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * WARNING: the content view's layout param should be the same kind as the
     * updated bounds.
     * Call FrameLayout.getLayoutParams(), same type should be used.
     */
    @Override
    public void addWindow(ContentWindow contentWindow, WindowBounds bounds)
    {
        // Without a frame no id is taken, so calls made before attachToView leave the pool
        // untouched.
        if (!hasFrame()) return;
        View contentView = contentWindow.getContentView();
        ViewParent parent = contentView.getParent();
        if (parent == null)
        {
            // An id is taken only for a new entry; a view already in the frame keeps its entry's id.
            Integer targetId = acquireId();
            if (targetId == null)
                return;

            contentWindow.setWindowId(targetId);
            FrameLayout.LayoutParams lparam =
                    new FrameLayout.LayoutParams(bounds.width, bounds.height);
            lparam.topMargin = bounds.y;
            lparam.leftMargin = bounds.x;
            // NOTE!!! here insert the window with it's sequence from the frameLayout
            insertWindowView(targetId, contentWindow.getLayer(), contentView, lparam);
        }
        else if (contentView.getParent() == frameLayout)
        {
            // Directly update it's layout params is enough.
            FrameLayout.LayoutParams lparam =
                    (FrameLayout.LayoutParams) contentView.getLayoutParams();
            // Only the offsets are applied here; width and height keep their current values,
            // unlike updateWindow.
            lparam.leftMargin = bounds.x;
            lparam.topMargin = bounds.y;
            frameLayout.requestLayout();
        }
        else
        {
            // The parent state is captured before throwing so getDebugInfo can report it
            // afterwards.
            recordDebugInfo(contentView);
            throw new IllegalStateException("The specified window's content view already has "
                + "a " + "parent, you must call removeView() first.");
        }
    }

    private void recordDebugInfo(View contentView)
    {
        ViewParent parent = contentView.getParent();
        StringBuilder sb = new StringBuilder();
        if(RomUtil.CR()){
            sb.append( " inputwindow same:");
            if(contentView.getWindowId() != null && frameLayout != null)
            {
                sb.append(contentView.getWindowId().equals(frameLayout.getWindowId()));
            }else if(contentView.getWindowId() == null){
                sb.append("content windowid null");
            }else if (frameLayout == null){
                sb.append("msoftFrame null");
            }
        }
        sb.append(" parent:" + parent);
        sb.append(" isViewGroup:" + (contentView.getParent() instanceof ViewGroup));
        debugInfo = sb.toString();
    }

    private void insertWindowView(Integer windowId, int layer, View contentView,
                                  FrameLayout.LayoutParams params)
    {
        // Scans back from the end to just after the last entry whose layer is not greater than the
        // new one, so equal layers keep insertion order. Example: layers [0, 2, 5] and a new layer
        // 2 give index 2, before the 5.
        int i = entries.size(); // i = index to be inserted
        // Find the insert position.
        while (i >= 0 && i != 0 && entries.get(i-1).layer > layer)
            i--;
        // insert it to the frameLayout
        if (i == entries.size())
        {
            // The view goes to the same index as its entry, so child index and entry index stay in
            // step while frameLayout holds only views added here.
            frameLayout.addView(contentView, params);
            WindowEntry entry = new WindowEntry(windowId, layer);
            entries.add(entry);
        }
        else
        {
            frameLayout.addView(contentView, i, params);
            WindowEntry entry = new WindowEntry(windowId, layer);
            entries.add(i, entry);
        }
    }

    /**
     * WARNING: the content view's layout param should be the same kind as the updated bounds.
     */
    @Override
    public boolean updateWindow(ContentWindow contentWindow, WindowBounds newBounds)
    {
        if (!hasFrame())
            return false;

        View contentView = contentWindow.getContentView();
        // The params must be FrameLayout.LayoutParams or this cast throws.
        FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // isLayoutChanged returns true for null params, but that case returns false below without
        // touching anything.
        boolean changed = isLayoutChanged(lparam, newBounds);

        if (lparam != null)
        {
            if (changed)
            {
                lparam.leftMargin = newBounds.x;
                lparam.topMargin = newBounds.y;
                lparam.width = newBounds.width;
                lparam.height = newBounds.height;
                // A layout pass is requested only when some field differs. True is returned even
                // when nothing changed.
                frameLayout.requestLayout();
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public void removeWindow(ContentWindow contentWindow)
    {
        if (!hasFrame())
            return;
        // Remove it from the tracked records.
        Integer windowId = contentWindow.getWindowId();
        // The id returns to the shared pool and is kept locally, because the window's own field is
        // cleared next. A null id releases nothing.
        releaseId(windowId);
        contentWindow.setWindowId(null); // reset the content window.
        // Remove it from the attached parent view
        View contentView = contentWindow.getContentView();
        removeWindowView(windowId, contentView);
    }

    private void removeWindowView(Integer windowId, View contentView)
    {
        // Remove it from the attached parent view
        frameLayout.removeView(contentView);
        // Only the first match from the end is removed.
        for (int i = entries.size() -1; i >= 0; i--)
        {
            WindowEntry element = entries.get(i);
            if (element.windowId != null && element.windowId.equals(windowId))
            {
                entries.remove(i);
                break;
            }
        }
    }

    @Override
    public Region getTouchableRegion()
    {
        // Union of every entry's touch region; entries never updated or cleared add nothing, so no
        // entries give an empty region.
        Region accumRegion = new Region();
        for (WindowEntry element: entries)
            accumRegion.op(element.touchRegion, Region.Op.UNION);
        return accumRegion;
    }

    private boolean isLayoutChanged(FrameLayout.LayoutParams lparam, WindowBounds newBounds)
    {
        if (lparam == null)
            return true;

        return lparam.leftMargin != newBounds.x
                || lparam.topMargin != newBounds.y
                || lparam.width != newBounds.width
                || lparam.height != newBounds.height;
    }

    void updateTouchRegion(Integer windowId, WindowBounds data)
    {
        for (WindowEntry element: entries)
        {
            if (element.windowId != null && element.windowId.equals(windowId))
            {
                // Region takes right and bottom edges: x=10, y=20, width=100, height=50 gives
                // (10,20)-(110,70).
                element.touchRegion.set(data.x, data.y,
                        data.x + data.width, data.y + data.height);
                break;
            }
        }
    }

    void clearTouchRegion(Integer windowId)
    {
        for (WindowEntry element: entries)
        {
            if (element.windowId != null && element.windowId.equals(windowId))
            {
                element.touchRegion.setEmpty();
                break;
            }
        }
    }

    private Integer acquireId()
    {
        // Takes the lowest-positioned free id from the front; released ids go to the back, so a
        // freed id is reused only after the others. Null when all 64 are held.
        return freeIds.size() > 0? freeIds.remove(0) : null;
    }

    private void releaseId(Integer id)
    {
        if (id != null)
            freeIds.add(id);
    }

    private boolean hasFrame()
    {
        return frameLayout != null;
    }

    public String getDebugInfo()
    {
        return debugInfo;
    }

    @Override
    public android.content.Context getContext()
    {
        return frameLayout == null ? null : frameLayout.getContext();
    }

    @Override
    public void getLocationInWindow(int[] location)
    {
        if (frameLayout != null)
            frameLayout.getLocationInWindow(location);
    }

    @Override
    public android.os.IBinder getWindowToken()
    {
        return frameLayout == null ? null : frameLayout.getWindowToken();
    }

    @Override
    public boolean isShown()
    {
        return frameLayout != null && frameLayout.isShown();
    }


    /**
     * touchRegion starts empty, so a window is not touchable until updateTouchRegion is called for
     * its id.
     */
    static class WindowEntry
    {
        public final Integer windowId;
        public final int layer;
        public Region touchRegion = new Region();

        WindowEntry(Integer windowId, int layer)
        {
            this.windowId = windowId;
            this.layer = layer;
        }
    }
}
