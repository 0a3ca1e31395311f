/*
 * Hosts one of several cell pages under a title bar: an InstalledCellListView, a CikuOptmizerView,
 * or a CellStoreModel opened on a given descriptor. The byte "index" extra picks the page.
 * onCreate rejects launches without the expected key, sets up shared input-core state, builds the
 * title and content layouts, reads serialized store data from the intent and calls initView.
 * initView swaps the content view and records mIndex, which then steers onActivityResult, onResume
 * and goBack. Static helpers reach the live activity through a weak instance reference, set by
 * onCreate and onResume and cleared by onDestroy, so other code can show dialogs or start the
 * installer without holding the activity.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.AdInfo;
import com.baidu.InstalledCellListView;
import com.baidu.CellStoreModel;
import com.baidu.CloudStrings;
import com.baidu.EmojiInitializer;
import com.baidu.EventLog;
import com.baidu.FontUtils;
import com.baidu.InputCoreManager;
import com.baidu.AppLog;
import com.baidu.NotiItem;
import com.baidu.NotificationStore;
import com.baidu.StatisticsManager;
import com.baidu.input.layout.ciku.CikuOptmizerView;
import com.baidu.input.layout.ciku.cell.CellStoreData;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.R;

import java.lang.ref.WeakReference;

public final class ImeCellManActivity extends ImeHomeFinishActivity {
    /**
     * These descriptors pass null for the first two arguments and use a URI built from
     * CloudStrings.uris. initView opens the store on defaultCellType when there is no info extra,
     * on hotCellType for page 6 and on lastCellType for page 7.
     */
    public static final CellStoreModel.CellDescriptor defaultCellType;
    public static final CellStoreModel.CellDescriptor hotCellType;
    public static final CellStoreModel.CellDescriptor lastCellType;
    /**
     * Weak, so the string array can be collected and then reloaded on demand by getAssetMessage.
     */
    private static WeakReference<String[]> s_assetMessageCache;
    /**
     * Read by every static helper; null before the first onCreate and after the registered
     * instance is destroyed.
     */
    private static WeakReference<ImeCellManActivity> s_instanceRef;
    private CellStoreData cellInfo;
    private CellStoreModel cellStoreView;
    private InstalledCellListView cellListView;
    private CikuOptmizerView optimizerView;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private ActivityTitle titleBar;
    /**
     * Filled from the cellCount/cellInfoN and cateCount/cateInfoN extras, and passed to the store
     * only on pages 6 and 7.
     */
    private CellStoreData[] cellInfos;
    private CellStoreData[] cateInfos;
    /**
     * The page last passed to initView, recorded even when that value made the activity finish.
     */
    private int mIndex;
    /**
     * Set by showProgress and cleared by dismissProgress or onDestroy.
     */
    private ProgressDialog progressDialog;
    private Handler mHandler = new Handler();

    static {
        // Built once when the class loads, so CloudStrings.uris must already hold entries 3 and 7
        // at that point.
        hotCellType = CellStoreModel.CellDescriptor.create((String) null, (String) null, CloudStrings.uris[3] + "hot");
        lastCellType = CellStoreModel.CellDescriptor.create((String) null, (String) null, CloudStrings.uris[3] + "last");
        defaultCellType = CellStoreModel.CellDescriptor.create((String) null, (String) null, CloudStrings.uris[7]);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered before the key check, so getInstance returns this activity from onCreate on,
        // even for a rejected launch until it is destroyed.
        s_instanceRef = new WeakReference<>(this);
        // Only launches carrying the expected key are accepted
        if (getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        // Resources, storage, keyboard config, app info and the input core are set up before any
        // page view is created.
        CloudStrings.initResources(this, true);
        EmojiInitializer.initStorageDirs(this);
        EmojiInitializer.updateKeyboardConfig(getResources());
        EmojiInitializer.initAppInfo(this);
        InputCoreManager.initInputCore(this);
        EmojiInitializer.buildUaParams(this);
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.titleBar = (ActivityTitle) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.activity_title, null);
        AppLog.w("ImeCellManActivity");
        this.titleBar.setImage(R.drawable.app_tabaction_banner_logo_1);
        // Only a click on the banner_back id finishes the activity; every other click is just
        // logged with its id.
        View.OnClickListener bannerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.w("click");
                String str = "id: ";
                AppLog.w(str + view.getId());
                if (view.getId() == R.id.banner_back) {
                    AppLog.w("finish");
                    ImeCellManActivity.this.finish();
                }
            }
        };
        this.titleBar.setListener(bannerListener);
        // The title bar gets android.R.id.title so contentLayout can be placed below it by that
        // id.
        this.titleBar.setId(android.R.id.title);
        this.rootLayout.addView(this.titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, android.R.id.title);
        this.rootLayout.addView(this.contentLayout, layoutParams);
        setContentView(this.rootLayout);
        boolean fromSetting = true;
        int count;
        int cateIndex = 0;
        // A missing index defaults to 0, and initView treats 0 as unknown and finishes. A page-0
        // launch therefore only performs the resets below and then closes.
        byte pageIndex = getIntent().getByteExtra("index", (byte) 0);
        // fromsetting is read only for page 0; every other page gets false.
        boolean fromSettingExtra = pageIndex == (byte) 0 ? getIntent().getBooleanExtra("fromsetting", false) : false;
        // Page 0 clears core settings 2151 and 2162, state value 2 and flag 2859, marks special
        // notification 10 as read and saves the notifications.
        if (pageIndex == (byte) 0) {
            InputCoreManager.coreSettings.setInt(2151, 0);
            InputCoreManager.coreSettings.setInt(2162, 0);
            InputCoreManager.stateValues[2] = 0;
            NotiItem specialItem = NotificationStore.getInstance().getSpecialItem(10);
            if (specialItem != null) {
                specialItem.markRead();
            }
            NotificationStore.getInstance().saveItems(false);
            InputCoreManager.coreSettings.setFlag(2859, false);
        }
        // May be null, in which case page 3 opens defaultCellType.
        this.cellInfo = (CellStoreData) getIntent().getSerializableExtra("info");
        count = getIntent().getIntExtra("cellCount", 0);
        this.cellInfos = new CellStoreData[count];
        // Each entry is read under its own key; a count of 2 reads cellInfo0 and cellInfo1. A
        // missing count gives an empty array, and a missing entry stays null.
        for (int cellIndex = 0; cellIndex < count; cellIndex++) {
            this.cellInfos[cellIndex] = (CellStoreData) getIntent().getSerializableExtra("cellInfo" + cellIndex);
        }
        count = getIntent().getIntExtra("cateCount", 0);
        this.cateInfos = new CellStoreData[count];
        // Same pattern as the cell entries, using cateCount and the cateInfoN keys.
        while (cateIndex < count) {
            this.cateInfos[cateIndex] = (CellStoreData) getIntent().getSerializableExtra("cateInfo" + cateIndex);
            cateIndex++;
        }
        if (!fromSettingExtra) {
            fromSetting = false;
        }
        initView(pageIndex, fromSetting);
    }

    /**
     * Returns the cellman string array from the weak cache. When the cache is empty or its array
     * was collected, it reloads the array from the app context's resources and caches it again.
     * The returned strong reference keeps the array alive while the caller uses it.
     */
    public static String[] getAssetMessage() {
        String[] messages;
        WeakReference weakReference = s_assetMessageCache;
        if (weakReference == null) {
            messages = null;
        } else {
            messages = (String[]) weakReference.get();
        }
        if (messages == null) {
            messages = InputCoreManager.getAppContext().getResources().getStringArray(R.array.cellman);
            s_assetMessageCache = new WeakReference<>(messages);
        }
        return messages;
    }

    /**
     * Null when no instance was registered, after it was cleared on destroy, or after it was
     * collected.
     */
    public static ImeCellManActivity getInstance() {
        WeakReference<ImeCellManActivity> weakReference = s_instanceRef;
        return weakReference == null ? null : weakReference.get();
    }

    /**
     * Empties contentLayout, adds the view for pageIndex at full size and records mIndex. Views
     * are created lazily and then reused, so returning to a page shows the same instance. Pages 1
     * and 5 share the installed list. Pages 3, 6 and 7 share cellStoreView, which keeps whichever
     * constructor created it first. Any other value finishes the activity.
     */
    public final void initView(int pageIndex, boolean fromSetting) {
        LinearLayout linearLayout = this.contentLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AdInfo loadingAdInfo;
        switch (pageIndex) {
            case 1:
            case 5:
                if (this.cellListView == null) {
                    this.cellListView = new InstalledCellListView(this);
                }
                this.contentLayout.addView(this.cellListView, layoutParams);
                // The installed list is refreshed every time it is shown, not only when it is
                // created.
                this.cellListView.update();
                break;
            case 2:
                if (this.optimizerView == null) {
                    this.optimizerView = new CikuOptmizerView(this, null);
                }
                this.contentLayout.addView(this.optimizerView, layoutParams);
                break;
            case 3:
                if (this.cellStoreView == null) {
                    this.cellStoreView = new CellStoreModel(this, false);
                    this.cellStoreView.setActivity(this);
                }
                // When the store has a loading ad, statistic 12 is counted and event 1 is logged
                // with the ad's zone, position and ad id; a null ad info skips only the log.
                if (this.cellStoreView.hasLoadingAd()) {
                    StatisticsManager.getInstance().addCount(12);
                    loadingAdInfo = this.cellStoreView.getLoadingAdInfo();
                    if (this.cellStoreView.getLoadingAdInfo() != null) {
                        EventLog.getInstance().logEvent(1, loadingAdInfo.getZone(), loadingAdInfo.getPosId(), loadingAdInfo.getAdId(), null);
                    }
                }
                this.contentLayout.addView(this.cellStoreView, layoutParams);
                // With no info extra, the store opens the default descriptor and is updated.
                // Otherwise it opens a descriptor built from the info's type, id, count, name, des
                // and url, with no update call.
                CellStoreData storeData = this.cellInfo;
                if (storeData == null) {
                    this.cellStoreView.open(defaultCellType, false, false);
                    this.cellStoreView.update();
                    break;
                }
                this.cellStoreView.open(new CellStoreModel.CellDescriptor(storeData.type, this.cellInfo.id, this.cellInfo.count, this.cellInfo.name, this.cellInfo.des, this.cellInfo.url), false, false);
                break;
            case 6:
                setTitle(getString(R.string.ciku_hotcell));
                if (this.cellStoreView == null) {
                    this.cellStoreView = new CellStoreModel(this);
                    this.cellStoreView.setActivity(this);
                }
                this.contentLayout.addView(this.cellStoreView, layoutParams);
                // The arrays from the intent are handed to the store before the hot descriptor is
                // opened; page 7 follows the same order.
                this.cellStoreView.setData(this.cellInfos, this.cateInfos);
                this.cellStoreView.open(hotCellType, false, false);
                break;
            case 7:
                setTitle(getString(R.string.ciku_lastcell));
                if (this.cellStoreView == null) {
                    this.cellStoreView = new CellStoreModel(this);
                    this.cellStoreView.setActivity(this);
                }
                this.contentLayout.addView(this.cellStoreView, layoutParams);
                this.cellStoreView.setData(this.cellInfos, this.cateInfos);
                this.cellStoreView.open(lastCellType, false, false);
                break;
            default:
                finish();
                break;
        }
        // Recorded even for an unknown page, after finish has been requested.
        this.mIndex = pageIndex;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page 3 finishes when the input core is gone and otherwise updates the store; page 2
        // refreshes the optimizer. Every other page ignores results. Request 12 from
        // installCellFromStore, for example, only refreshes anything when page 3 is showing.
        if (this.mIndex == 3) {
            CellStoreModel cellStoreModel = this.cellStoreView;
            if (cellStoreModel != null) {
                if (InputCoreManager.inputCore == null) {
                    finish();
                } else {
                    cellStoreModel.update();
                }
            }
        } else if (this.mIndex == 2) {
            CikuOptmizerView cikuOptmizerView = this.optimizerView;
            if (cikuOptmizerView != null) {
                cikuOptmizerView.update();
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The page back on top is the live one again after another instance replaced the reference.
        s_instanceRef = new WeakReference<>(this);
        // Page 5 finishes when the input core is null; page 1 shows the same list but is not
        // checked. Page 2 refreshes the optimizer on every resume.
        if (this.mIndex == 5 && InputCoreManager.inputCore == null) {
            finish();
        } else {
            if (this.mIndex == 2) {
                CikuOptmizerView cikuOptmizerView = this.optimizerView;
                if (cikuOptmizerView != null) {
                    cikuOptmizerView.update();
                }
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points here, so destroying an older
        // instance does not drop a newer one.
        if (getInstance() == this) {
            s_instanceRef = null;
        }
        // The dialog is dismissed because a dialog still showing when its activity is destroyed
        // leaks its window.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        InstalledCellListView cellListView2 = this.cellListView;
        if (cellListView2 != null) {
            // The installed list, if it was ever created, is cleaned on destroy whatever page was
            // last shown.
            cellListView2.clean();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * On page 3 the store handles Back first; if it declines, the page switches to the installed
     * list (page 1) instead of finishing. Every other page finishes. initView creates
     * cellStoreView before mIndex can become 3.
     */
    public void goBack() {
        if (this.mIndex == 3) {
            if (!this.cellStoreView.handleBack()) {
                initView(1, false);
            }
            return;
        }
        finish();
    }

    public void setTitle(String title) {
        // Sets the heading text on the title bar; initView uses it for pages 6 and 7.
        this.titleBar.setHeading(title);
    }

    public void initSearch() {
        CellStoreModel cellStoreModel = this.cellStoreView;
        if (cellStoreModel != null && cellStoreModel.isShown()) {
            return;
        }
    }

    public void hintSearch(String hint) {
        CellStoreModel cellStoreModel = this.cellStoreView;
        if (cellStoreModel != null && cellStoreModel.isShown()) {
            this.cellStoreView.hintSearch(hint);
        }
    }

    public void showSearch(String keyword) {
        CellStoreModel cellStoreModel = this.cellStoreView;
        // TextUtils.isEmpty rejects both null and empty keywords, so only a visible store with a
        // real keyword runs a search.
        if (cellStoreModel != null && cellStoreModel.isShown() && !TextUtils.isEmpty(keyword)) {
            this.cellStoreView.showSearch(keyword);
        }
    }

    public void quitSearch() {
        CellStoreModel cellStoreModel = this.cellStoreView;
        if (cellStoreModel != null && cellStoreModel.isShown()) {
            return;
        }
    }

    /**
     * Starts ImeUpdateActivity for request 12 with type 6 and the link and name as extras. Does
     * nothing when there is no live instance or it is finishing.
     */
    public static void installCellFromStore(String name, String downloadLink) {
        ImeCellManActivity instance = getInstance();
        if (instance != null && !instance.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("type", (byte) 6);
            intent.putExtra("dlink", downloadLink);
            intent.putExtra("name", name);
            intent.setClass(instance, ImeUpdateActivity.class);
            instance.startActivityForResult(intent, 12);
        }
    }

    public static void alertError(String title, String message) {
        ImeCellManActivity instance = getInstance();
        if (instance != null && !instance.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(R.drawable.noti);
            builder.setNeutralButton(R.string.bt_confirm, null);
            // Shown through FontUtils rather than Dialog.show; the neutral confirm button has no
            // listener and only closes the dialog.
            FontUtils.showDialog(builder.create());
        }
    }

    public Handler getmHandler() {
        return this.mHandler;
    }

    /**
     * Builds label-value lines from cellman strings 5, 6, 7, 8 and 1 for name, author, version,
     * count and keywords, appends string 9, and uses string 2 as the title. Versions 1, 2 and 3
     * give a version line ending in 1.2.3. The update and uninstall buttons share onClickListener
     * and are told apart by the button value; neutral Back has no listener.
     */
    public static void alertCell(CellInfo cellInfo, DialogInterface.OnClickListener onClickListener) {
        ImeCellManActivity instance = getInstance();
        if (instance != null && !instance.isFinishing()) {
            String[] assetMessage = getAssetMessage();
            String label = assetMessage[5];
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(label);
            String lineBreak = "\n";
            stringBuilder.append(cellInfo.name);
            stringBuilder.append(lineBreak);
            String message = stringBuilder.toString();
            stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(assetMessage[6]);
            stringBuilder.append(cellInfo.author);
            stringBuilder.append(lineBreak);
            message = stringBuilder.toString();
            label = assetMessage[7];
            stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(label);
            stringBuilder.append(cellInfo.ver1);
            String versionDot = ".";
            stringBuilder.append(versionDot);
            stringBuilder.append(cellInfo.ver2);
            stringBuilder.append(versionDot);
            stringBuilder.append(cellInfo.ver3);
            stringBuilder.append(lineBreak);
            message = stringBuilder.toString();
            label = assetMessage[8];
            stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(label);
            stringBuilder.append(cellInfo.ci_count);
            stringBuilder.append(lineBreak);
            message = stringBuilder.toString();
            label = assetMessage[1];
            stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(label);
            stringBuilder.append(cellInfo.keywords);
            stringBuilder.append(lineBreak);
            message = stringBuilder.toString();
            label = assetMessage[9];
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setTitle(assetMessage[2]);
            builder.setMessage(message + label);
            builder.setIcon(R.drawable.noti);
            builder.setPositiveButton(R.string.bt_update, onClickListener);
            builder.setNeutralButton(R.string.bt_back, null);
            builder.setNegativeButton(R.string.bt_unins, onClickListener);
            FontUtils.showDialog(builder.create());
        }
    }

    /**
     * Not cancelable, so only the neutral (-3) cancel button or dismissProgress() closes it. The
     * waiting text always follows message on a new line.
     */
    public static final void showProgress(String title, String message, DialogInterface.OnClickListener onClickListener) {
        ImeCellManActivity instance = getInstance();
        if (instance != null && !instance.isFinishing()) {
            // A new dialog replaces the reference on every call.
            instance.progressDialog = new ProgressDialog(instance);
            instance.progressDialog.setTitle(title);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append("\n");
            stringBuilder.append(CloudStrings.waitingText);
            instance.progressDialog.setMessage(stringBuilder.toString());
            instance.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, instance.getString(R.string.bt_cancel), onClickListener);
            instance.progressDialog.setCancelable(false);
            FontUtils.showDialog(instance.progressDialog);
        }
    }

    public static final void dismissProgress() {
        ImeCellManActivity instance = getInstance();
        if (instance != null) {
            // Only a dialog that is still showing is dismissed and cleared. A dialog already
            // closed by its cancel button keeps its reference until the next showProgress or
            // onDestroy.
            ProgressDialog progressDialog = instance.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                instance.progressDialog.dismiss();
                instance.progressDialog = null;
            }
        }
    }

    public boolean requestInputFocus() {
        return false;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
