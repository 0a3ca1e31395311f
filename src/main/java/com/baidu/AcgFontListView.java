/*
 * Shows a single-column, paged list of ACG fonts, fetched 12 at a time from CloudApi, with an
 * error view laid over it and a cache file to fall back on. loadPage sends the request on a thread
 * pool. PageCallback then posts the raw JSON to the Handler built in the constructor, where
 * parseFontPage builds AcgFontInfo entries, feeds the adapter and writes the cache. pageIndex,
 * isLoaded and useCacheFallback are shared across these steps. The first parsed page sets
 * isLoaded, which blocks a second load of page 0, switches cache writes to append and keeps later
 * errors from changing the error view. Reaching the bottom of the grid refreshes the font download
 * link and requests the next page.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.AcgFontInfo;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.PullToRefreshHeaderGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcgFontListView extends RelativeLayout  {
    private PullToRefreshHeaderGridView refreshGrid;
    private AcgFontAdapter adapter;
    private Context mContext;
    private OnBottomLoadGridView gridView;
    private int pageIndex;
    /**
     * Cleared after the cache has been used once, so a failing request loads the cached fonts into
     * the adapter at most once per view.
     */
    private boolean useCacheFallback = true;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view; all adapter and grid changes from network results go through it.
     */
    private Handler mHandler;
    public NetErrorView netErrorView;
    /**
     * Set by the first page that parseFontPage fully processes; never reset inside this class.
     */
    private boolean isLoaded;
    private static byte requestCode = 126;

    public AcgFontListView(Context context) {
        super(context);
        isLoaded = false;
        mHandler = new Handler();
        mContext = context;
        init();
    }

    private void init() {
        // Pull-to-refresh is switched off right after creation, so new data arrives only through
        // loadPage and the bottom-load listener.
        refreshGrid = new PullToRefreshHeaderGridView(mContext, 1);
        refreshGrid.setPullToRefreshEnabled(false);
        gridView = (OnBottomLoadGridView) refreshGrid.getRefreshableView();
        gridView.setSelector(new ColorDrawable(0));
        gridView.setScrollingCacheEnabled(false);
        LoadMoreListener loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchAcgFontFile();
                loadPage(pageIndex * 12);
            }
        };
        StoreLoadFooterView loadFootView = new StoreLoadFooterView(mContext);
        gridView.init(loadFootView, loadMoreListener);
        adapter = new AcgFontAdapter(mContext);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);
        // Hidden until a page is parsed or an error is handled; both paths make it visible again.
        gridView.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1, -1);
        addView(refreshGrid, layoutParams);
        initNetErrorView();
    }

    private void fetchAcgFontFile() {
        AcgDownloader.download(3,
                new UiCallback() {
                    @Override
                    public void toUI(int flag, String[] content) {
                        // Only content[0] is checked; the string "true" counts as success and any
                        // other value shows the network toast.
                        if ("true".equals(content[0])) {
                            if (AcgDownloader.getDownloadBean() != null && adapter != null) {
                                adapter.setAcgFontLink(AcgDownloader
                                        .getDownloadBean().file);
                            }
                        } else {
                            ThemeUtils
                                    .showNetworkErrorToast(getContext());
                        }
                    }
                });
    }

    /**
     * Builds the error view once and centers it over the grid; later calls leave the existing
     * instance alone.
     */
    public void initNetErrorView() {
        if (netErrorView == null) {
            netErrorView = new NetErrorView(mContext, (byte) 0);
            LayoutParams layoutParams = new LayoutParams(-2, -2);
            layoutParams.addRule(13);
            netErrorView.setLayoutParams(layoutParams);
            netErrorView.setVisibility(View.VISIBLE);
            addView(netErrorView, layoutParams);
        }
    }

    public void loadPage(int pageStart) {
        // Start 0 is the initial load: it is ignored once a page has loaded, otherwise it resets
        // pageIndex and the grid's paging state before requesting.
        if (pageStart == 0) {
            if (isLoaded) return;
            pageIndex = 0;
            if (gridView != null) {
                gridView.reset();
            }
        }
        // The grid's has-more flag ends paging; it is cleared by a short page, an empty page or
        // the cache fallback.
        if (gridView != null && !gridView.hasMore()) {
            return;
        }
        final PageCallback pageCallback = new PageCallback(
                pageIndex * 12);
        CloudApi.getRange(pageStart, 12)
                .subscribeOn(ThreadPools.getPoolExecutor())
                .enqueue(new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                       parseResponse((ResponseBody) data);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // A failed request and a body that cannot be read both pass null, which
                        // sends PageCallback into its fallback and error path.
                        pageCallback.toUI(requestCode, null);
                    }

                    void parseResponse(ResponseBody body){
                        if (pageCallback != null && body != null)
                            try {
                                String[] data = new String[1];
                                data[0] = body.string();
                                pageCallback.toUI(requestCode, data);
                            } catch (IOException e) {
                                pageCallback.toUI(requestCode, null);
                            }
                    }
                });
    }

    class PageCallback implements UiCallback {
        private int index = 0;

        public PageCallback(int index) {
            this.index = index;
        }

        @Override
        public void toUI(int flag, final String[] json) {
            // Results tagged with any flag other than requestCode are ignored.
            if (flag == requestCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null data, an empty array or a parse failure all count as errors; an
                        // empty JSON array is not an error, because parseFontPage returns true for
                        // it.
                        if (json == null || json.length == 0
                                || !parseFontPage(index, json[0])) {
                            // fall back to the cached font list once
                            if (useCacheFallback) {
                                if (adapter != null && gridView != null) {
                                    adapter.addFonts(readCachedFonts(), false);
                                    gridView.setHasMore(false);
                                }
                                useCacheFallback = false;
                            }
                            handleError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks the grid as failed and ends its pending load. The error view's state and the grid's
     * visibility change only while no page has loaded yet, so a failing later page leaves the view
     * as it was.
     */
    private void handleError() {
        if (gridView != null) {
            gridView.setHasError(true);
            gridView.loadComplete();
        }

        if (isLoaded) {
            return;
        }
        if (netErrorView != null) {
            netErrorView.setState((byte) 1);
            if (gridView != null) {
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true once the page is shown and false when the view has been released or any step
     * throws. For example, a missing or non-numeric "id" makes Integer.valueOf throw; the catch
     * then returns false, and the caller falls back to the cache.
     */
    public boolean parseFontPage(int index, String json) {
        if (gridView == null) {
            return false;
        }
        try {
            JSONArray fontArray = new JSONArray(json);
            // An empty array ends paging without touching the cache, the adapter or isLoaded.
            if (fontArray.length() == 0) {
                showNoMore();
                return true;
            }
            // The first loaded page replaces the cache file, and each later page is appended to
            // it.
            if (isLoaded) {
                writeCache(json, true);
            } else {
                writeCache(json, false);
            }
            int len = fontArray.length();
            ArrayList<AcgFontInfo> pageFonts = new ArrayList<AcgFontInfo>(len);
            for (int i = 0; i < len; i++) {
                AcgFontInfo info = new AcgFontInfo();
                JSONObject fontJson = fontArray.optJSONObject(i);
                info.downloadLink = fontJson.optString("download_link");
                info.bannerUrl = fontJson.optString("banner_pic");
                info.name = fontJson.optString("description");
                info.id = Integer.valueOf(fontJson.optString("id"));
                info.fontToken = fontJson.optString("font_file_token");
                info.fileSize = fontJson.optString("font_file_size");
                pageFonts.add(info);
            }

            // Before the first page is added, the adapter is released and refreshed. This runs
            // only while isLoaded is still false, which is set further down.
            if (adapter != null && !isLoaded) {
                adapter.release();
                adapter.notifyDataSetChanged();
            }

            if (adapter != null) {
                // The page is added only when the callback's index equals the adapter count minus
                // two, or the adapter is empty. For example, a callback made with index 12 adds
                // its page when getCount() is 14, and pageIndex then advances.
                if (index == adapter.getCount() - 2 || adapter.getCount() == 0) {
                    adapter.addFonts(pageFonts, pageIndex > 0);
                    pageIndex++;
                }
            }

            // A page shorter than the page size is the last one; for example, 7 entries stop
            // paging. A full page of 12 leads to one more request, which may return an empty array
            // and end paging through showNoMore.
            if (len < 12) {
                gridView.setHasMore(false);
            }
            if (netErrorView != null) {
                netErrorView.setState((byte) 1);
            }
            gridView.setVisibility(View.VISIBLE);
            // Set only after the adapter has been filled, so the first-page branch above runs
            // exactly once.
            isLoaded = true;
            gridView.loadComplete();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Ends paging and shows the grid in the same way a short page does, but leaves isLoaded
     * unchanged.
     */
    private final void showNoMore() {
        gridView.setHasMore(false);
        gridView.loadComplete();
        if (netErrorView != null) {
            netErrorView.setState((byte) 1);
        }
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the raw JSON text in the .font/fontcache file under the external path. IO and
     * storage-permission failures are swallowed, so a failed cache write never stops the page from
     * showing.
     */
    private void writeCache(String json, boolean isAppend) {
        try {
            File file = null;
            String acgFontCachePath = PathManager.getInstance().getGlobalExternalPath(".font/");
            file = new File(acgFontCachePath, "fontcache");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file, isAppend);
            try {
                StreamUtils.writeChars(json.toCharArray(), 0, json.length(), writer);
            } finally {
                writer.close();
            }
        } catch (IOException ioe) {

        } catch (StoragePermissionException spe) {

        }
    }

    /**
     * Returns an empty list when storage permission is denied, the file is missing or its content
     * does not parse. If parsing fails partway through, the entries built before the failure are
     * still returned.
     */
    public ArrayList<AcgFontInfo> readCachedFonts() {
        File file = null;
        try {
            String acgFontCachePath = PathManager.getInstance().getGlobalExternalPath(".font/");
            file = new File(acgFontCachePath, "fontcache");
        } catch (StoragePermissionException spe) {
            file = null;
        }
        ArrayList<AcgFontInfo> fonts = new ArrayList<AcgFontInfo>();
        if (file != null && file.exists()) {
            InputStream stream = null;
            try {
                stream  = new StreamUtils.BufferedStream(new FileInputStream(file));
                // The read length comes from available() on the freshly opened stream.
                byte[] input_data = StreamUtils.readBytes(stream, 0, stream.available(), 1024);
                String response = new String(input_data);
                JSONArray fontArray = new JSONArray(response);
                int len = fontArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        AcgFontInfo info = new AcgFontInfo();
                        JSONObject fontJson = fontArray.optJSONObject(i);
                        info.downloadLink = fontJson.optString("download_link");
                        info.bannerUrl = fontJson.optString("banner_pic");
                        info.name = fontJson.optString("description");
                        info.id = Integer.valueOf(fontJson.optString("id"));
                        info.fontToken = fontJson.optString("font_file_token");
                        info.fileSize = fontJson.optString("font_file_size");
                        fonts.add(info);
                    }
                }
            } catch (Exception e) {

            } finally {
                IoUtils.closeQuietly(stream);
            }
        }
        return fonts;
    }

    /**
     * After this the grid references are null: parseFontPage returns false, and handleError skips
     * the grid for any callback that arrives later.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
        gridView = null;
        refreshGrid = null;
    }
}
