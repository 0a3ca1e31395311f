/*
 * One source serves one request descriptor. loadPage runs fetch on a new thread; fetch adds page
 * and keyword parameters, reads the body, and parses its "cells" and "cates" arrays into
 * descriptors. A successful fetch advances the page counter, sets index to 1 and caches both
 * arrays. Every outcome is posted to the main looper, where each registered listener's onResult
 * gets the success flag, the arrays and the request. loadCachedPage replays the cached arrays the
 * same way, and setIndex(0) restarts paging at page 0.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the pages of one store request from the server (request url, page number and keyword as
 * parameters). The answer is JSON: {"cells":[...], "cates":[...]}, each entry with type, id,
 * count, name, des and url. The last page is kept so it can be shown again (index 1).
 */
public class CellDataSource {
    private final CellStoreModel.CellDescriptor request;
    /**
     * Copy-on-write lets listeners be added or removed while deliver is iterating on the main
     * thread.
     */
    private final CopyOnWriteArrayList<CellStoreModel.Listener> listeners = new CopyOnWriteArrayList<CellStoreModel.Listener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private int page;
    /**
     * The arrays of the last successful page, null until a page succeeds.
     */
    private CellStoreModel.CellDescriptor[] cachedCells;
    private CellStoreModel.CellDescriptor[] cachedCates;

    public CellDataSource(CellStoreModel.CellDescriptor request) {
        this.request = request;
    }

    public void addListener(CellStoreModel.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(CellStoreModel.Listener listener) {
        listeners.remove(listener);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        if (index == 0) {
            page = 0;
        }
    }

    public boolean hasCachedData() {
        return cachedCells != null || cachedCates != null;
    }

    public void loadCachedPage() {
        // With nothing cached, listeners get false and two nulls.
        deliver(hasCachedData(), cachedCells, cachedCates);
    }

    /** Fetches the next page on a worker thread; listeners hear the result on the main thread. */
    public void loadPage() {
        // The page number is copied before the thread starts, so the request and the later advance
        // to pageNo + 1 use the same number.
        final int pageNo = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CellStoreModel.CellDescriptor[][] result = fetch(pageNo);
                // A failure leaves page and the cache as they were, so the next loadPage asks for
                // the same page again.
                if (result != null) {
                    page = pageNo + 1;
                    index = 1;
                    cachedCells = result[0];
                    cachedCates = result[1];
                }
                deliver(result != null, result == null ? null : result[0], result == null ? null : result[1]);
            }
        }).start();
    }

    private void deliver(final boolean ok, final CellStoreModel.CellDescriptor[] cells,
            final CellStoreModel.CellDescriptor[] cates) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CellStoreModel.Listener l : listeners) {
                    l.onResult(ok, cells, cates, request);
                }
            }
        });
    }

    private CellStoreModel.CellDescriptor[][] fetch(int pageNo) {
        if (request == null || request.url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // A url that already has a query gets "&page=2" appended; one without gets "?page=2".
            String url = request.url + (request.url.indexOf('?') < 0 ? "?" : "&") + "page=" + pageNo;
            if (request.keyword != null) {
                url += "&keyword=" + URLEncoder.encode(request.keyword, "UTF-8");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A status other than 200 and any exception below both end as null, which listeners
            // see as failure.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A missing "cells" or "cates" array becomes an empty array, not null.
            return new CellStoreModel.CellDescriptor[][] {parse(json.optJSONArray("cells")), parse(json.optJSONArray("cates"))};
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static CellStoreModel.CellDescriptor[] parse(JSONArray array) {
        ArrayList<CellStoreModel.CellDescriptor> list = new ArrayList<CellStoreModel.CellDescriptor>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // A missing type defaults to 1, the other numbers to 0 and the strings to "".
                list.add(new CellStoreModel.CellDescriptor(o.optInt("type", 1), o.optInt("id"), o.optInt("count"),
                        o.optString("name"), o.optString("des"), o.optString("url")));
            }
        }
        return list.toArray(new CellStoreModel.CellDescriptor[list.size()]);
    }
}
