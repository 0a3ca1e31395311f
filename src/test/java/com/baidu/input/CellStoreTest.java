package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.baidu.AppContext;
import com.baidu.InstalledCellListView;
import com.baidu.CellStoreModel;
import com.baidu.NetErrorView;
import com.baidu.input.layout.ciku.cell.CellStoreData;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A downloaded cell installed by the store is listed and can be switched off; the unreachable store shows its error. */
@RunWith(RobolectricTestRunner.class)
public class CellStoreTest {

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent cellManager(int index) {
        return new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class)
                .putExtra("key", 48424).putExtra("index", (byte) index);
    }

    @Test
    public void installedCellIsListedAndSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        // a cell file the store has downloaded
        File file = new File(app.getCacheDir(), "city_names.bcd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("bei'jing 北京\nshang'hai 上海\n".getBytes(StandardCharsets.UTF_8));
        }
        CellStoreModel.CellDescriptor cell = new CellStoreModel.CellDescriptor(1, 7, 2, "city_names.bcd", null, null);
        cell.path = file.getPath();
        assertTrue(cell.checkFile());
        assertEquals(3, cell.state);
        assertTrue(!file.exists());

        ImeCellManActivity activity = Robolectric.buildActivity(ImeCellManActivity.class, cellManager(1)).setup().get();
        InstalledCellListView list = find(activity.getWindow().getDecorView(), InstalledCellListView.class);
        assertNotNull(list);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("city_names.bcd".equals(((CellInfo) list.getAdapter().getItem(i)).name)) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        CellInfo info = (CellInfo) list.getAdapter().getItem(at);
        assertTrue(info.getEnabled());
        assertTrue(((CheckedTextView) list.getAdapter().getView(at, null, list)).isChecked());

        // a tap switches it off in the engine
        list.performItemClick(null, at, at);
        CellInfo fresh = new CellInfo();
        synchronized (AppContext.inputCore) {
            AppContext.inputCore.PlCellGetinfoById(fresh, info.getID());
        }
        assertTrue(!fresh.getEnabled());
    }

    @Test
    public void unreachableStoreShowsError() throws Exception {
        Robolectric.buildService(ImeService.class).create();
        ImeCellManActivity activity = Robolectric.buildActivity(ImeCellManActivity.class, cellManager(3)).setup().get();
        NetErrorView error = find(activity.getWindow().getDecorView(), NetErrorView.class);
        assertNotNull(error);
        for (int i = 0; i < 100 && error.getState() != NetErrorView.STATE_ERROR; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(NetErrorView.STATE_ERROR, error.getState());
    }

    @Test
    public void withoutLaunchKeyClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ImeCellManActivity.class, new Intent()).create().get().isFinishing());
    }

    private static void serve(com.sun.net.httpserver.HttpServer server, String path, String text) {
        server.createContext(path, exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    public void cellDownloadedFromTheStoreKeepsItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        serve(server, "/list", "{\"cells\":[{\"type\":1,\"id\":9,\"count\":2,\"name\":\"江南园林\",\"url\":\""
                + base + "/garden\"}],\"cates\":[]}");
        serve(server, "/garden", "#name 江南园林\nzhuo'zheng'yuan 拙政园\nliu'yuan 留园\n");
        server.start();
        try {
            // a category of the store, as a tap on it opens it (CellClickHandler.openCellDetail)
            Intent category = cellManager(3).putExtra("info", new CellStoreData(2, 100, 1, "园林", null, base + "/list"));
            ImeCellManActivity store = Robolectric.buildActivity(ImeCellManActivity.class, category).setup().get();
            DownloadButton download = null;
            for (int i = 0; i < 300 && (download = find(store.getWindow().getDecorView(), DownloadButton.class)) == null; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            download.performClick();
            CellStoreModel.CellDescriptor row = new CellStoreModel.CellDescriptor(1, 9, 2, "江南园林", null, null);
            for (int i = 0; i < 300 && row.state != 3; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
                row.refresh();
            }
            assertEquals(3, row.state);
        } finally {
            server.stop(0);
        }
        ImeCellManActivity installed = Robolectric.buildActivity(ImeCellManActivity.class, cellManager(1)).setup().get();
        InstalledCellListView list = find(installed.getWindow().getDecorView(), InstalledCellListView.class);
        assertEquals("江南园林", ((CellInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).name);
    }
}
