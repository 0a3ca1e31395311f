/*
 * Manages dictionary subtypes on top of a CandidateBucket model, which does the actual install,
 * update, disable and sort work, and persists changes through save(). loadDictionaries fetches
 * remote word categories and fills one shared DictionaryState with versions, the pending-subtype
 * list and per-subtype texts; the same object is handed to callers and changed again by later
 * disables. Chinese subtypes are special-cased by numeric type code: one type is installed through
 * DictionaryDownloader, which stages bundled data, may start a batch download, and installs once
 * that finishes. A Handler shows a network-error toast, a keymap-switch dialog or a keyboard
 * refresh on request.
 */
package com.baidu;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LayoutProvider methods accept any InputType but act only on DictionarySubtype (and
 * DictionaryFile for layouts); other types are ignored or give false or null.
 */
public class DictionaryPresenter implements LayoutProvider {
    private final DictionaryView view;
    /**
     * Starts as an immutable empty list and is replaced only by a successful loadDictionaries;
     * disableDictionary reuses it to rebuild the pending list.
     */
    private List<DictionaryResponse.ResponseItem> dictItems = Collections.emptyList();
    private CandidateBucket dictModel;
    /**
     * Created once in the constructor and never replaced, so the object returned from
     * loadDictionaries keeps reflecting later disables and reloads.
     */
    private DictionaryState state;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * messages run there; that thread must have a Looper. Codes other than 1, 2 and 4 fall through
     * and do nothing.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    ToastUtils.show(AppContext.getApplication(), R.string.network_err, 0);
                    break;
                case 2:
                    // Only one dialog is kept in AppContext.themeDialog, so any dialog still
                    // showing is closed before the new one replaces it.
                    if (AppContext.themeDialog != null && AppContext.themeDialog.isShowing()) {
                        AppContext.themeDialog.dismiss();
                    }
                    InputAlertDialog inputAlertDialog = new InputAlertDialog(AppContext.imeService.softKeyboardView.getContext());
                    inputAlertDialog.setTitle(R.string.bt_hint);
                    inputAlertDialog.setMessage(AppContext.getApplication().getString(R.string.hw_download_success) + AppContext.getApplication().
                            getString(R.string.hw_enable));
                    inputAlertDialog.setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The popup is closed first so the keymap switch is not made while the
                            // popup still covers the keyboard.
                            if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
                                AppContext.popupContainer.dismiss();
                            }
                            AppContext.imeService.switchKeymapByOptionId((byte) 2);
                        }
                    });
                    inputAlertDialog.setNegativeButton(R.string.bt_no, null);
                    // With cancel disabled, the dialog closes only through one of its two buttons.
                    inputAlertDialog.setCancelable(false);
                    AppContext.themeDialog = inputAlertDialog;
                    // The dialog comes from the input-method service rather than an activity, so
                    // it is attached to the keyboard view's window token as an attached dialog;
                    // without a valid token, showing it would be rejected by the window manager.
                    Window window = AppContext.themeDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.token = AppContext.imeService.softKeyboardView.getWindowToken();
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(params);
                    AppContext.themeDialog.show();
                    break;
                case 4:
                    // Both the keyboard view and its current panel may be absent, for example when
                    // no keyboard is shown; in that case the message does nothing.
                    if (!(AppContext.imeService.softKeyboardView == null || AppContext.imeService.softKeyboardView.currentPanel == null)) {
                        AppContext.imeService.softKeyboardView.currentPanel.resetTouchState();
                        AppContext.imeService.softKeyboardView.refresh();
                        break;
                    }
                    break;
            }
        }
    };

    /**
     * view.setPresenter runs before state is assigned, so the view must not call
     * getPendingSubtypes from inside setPresenter.
     */
    public DictionaryPresenter(DictionaryView view, CandidateBucket dictModel) {
        this.view = view;
        this.dictModel = dictModel;
        view.setPresenter(this);
        state = new DictionaryState();
    }

    public List<DictionarySubtype> getSubtypes() {
        return this.dictModel.getSubtypes();
    }

    public List<DictionarySubtype> getPendingSubtypes() {
        // Returns the live list, so callers see every later clear and rebuild.
        return this.state.userSubtypes;
    }

    /**
     * Only this method holds the presenter's lock; the other model calls are not synchronized.
     */
    public synchronized boolean isUsable(DictionarySubtype subtype) {
        return this.dictModel.isUsable(subtype);
    }

    public boolean isInstalled(DictionarySubtype subtype) {
        return this.dictModel.isInstalled(subtype);
    }

    /**
     * The callback runs synchronously with the model's result, except for the downloader type,
     * which reports later. Chinese subtypes use the name of their first layout, or an empty name
     * when they have none. Other languages look up the keyboard layout by locale. save() follows
     * every synchronous install.
     */
    public void installDictionary(final DictionarySubtype subtype, final int version, final String path, final String alias, final Callback<Boolean> callback) {
        if (SubtypeTreeBuilder.isChinese(subtype.getLanguage())) {
            String layoutName1 = "";
            if (!ListUtils.isEmpty(subtype.getLayouts())) {
                // Assumes the first layout is a DictionaryFile; any other type throws
                // ClassCastException.
                layoutName1 = ((DictionaryFile) subtype.getLayouts().get(0)).getName();
            }
            // Handwriting data goes through a download flow that installs and saves on completion.
            if (33751040 == subtype.getType()) {
                new DictionaryDownloader(subtype, layoutName1, version, path, alias, callback).download();
                // Nothing is installed yet, so save() is skipped here.
                return;
            } else {
                // The two types below turn StatLogger cells on and reset its engine before the
                // model install.
                if (34078720 == subtype.getType()) {
                    StatLogger.enableCell19();
                    StatLogger.resetEngine();
                } else if (34013184 == subtype.getType()) {
                    StatLogger.enableDefaultCells();
                    StatLogger.resetEngine();
                }
                callback.onSuccess(this.dictModel.installDictionary(subtype, layoutName1, version, path, alias));
            }
        } else {
            callback.onSuccess(this.dictModel.installDictionary(subtype, getKeyboardLayout(subtype.getLanguage().getLocale()), version, path, alias));
        }
        save();
    }

    /**
     * Unlike install, there is no language or type branch: the model updates directly and the
     * result is saved.
     */
    public void updateDictionary(DictionarySubtype subtype, int version, String path, String alias, Callback<Boolean> callback) {
        callback.onSuccess(this.dictModel.updateDictionary(subtype, version, path, alias));
        save();
    }

    /**
     * Takes a locale string and maps it to a subtype, then to that subtype's keyboard layout name.
     */
    private String getKeyboardLayout(String layout) {
        return SubtypeManager.getKeyboardLayoutName(SubtypeManager.getSubtypeByLocale(layout));
    }

    /**
     * Chinese subtypes are handled on the calling thread. Other languages delete their dictionary
     * file on a pool thread, so their callback runs on that executor thread.
     */
    public void removeDictionary(final DictionarySubtype subtype, final Callback<Boolean> callback) {
        if (SubtypeTreeBuilder.isChinese(subtype.getLanguage())) {
            if (33751040 == subtype.getType()) {
                // Removing this type sets the handwriting mode to 2 in the static setting, the
                // preferences and the core settings, refreshes the engine, and then deletes the
                // private copy of the data file.
                ImeSettings.handWritingMode = (byte) 2;
                PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(156), 2).apply();
                AppContext.coreSettings.setFlag(1937, true);
                AppContext.coreSettings.setHandwritingMode((byte) 2);
                AppContext.inputCore.PlHandWritingRefresh(null);
                new File(PathManager.getInstance().getPrivateFilesPath(CloudStrings.iptFiles[24])).delete();
            } else if (34078720 == subtype.getType()) {
                StatLogger.disableCell19();
                StatLogger.resetEngine();
            } else if (34013184 == subtype.getType()) {
                StatLogger.disableDefaultCells();
                StatLogger.resetEngine();
            }
            // Returns right away; no dictionary file is deleted for Chinese subtypes except the
            // handwriting data above.
            callback.onSuccess(disableDictionary(subtype));
            return;
        }
        ExecutorManager.getPoolExecutor().execute(new Runnable() {
            public void run() {
                File dictFile = new File(DictionaryUtils.getDictionaryPath(subtype.getLocale()));
                if (dictFile.exists()) {
                    // On a failed delete the model is left unchanged and onFailure receives code
                    // 0; disableDictionary is not called.
                    if (BaseFileUtils.delete(dictFile)) {
                        callback.onSuccess(DictionaryPresenter.this.disableDictionary(subtype));
                        return;
                    } else {
                        callback.onFailure(0, "\u5220\u9664\u5b57\u5178\u5931\u8d25");
                        return;
                    }
                }
                // A missing file is treated as already removed, and the subtype is still disabled.
                callback.onSuccess(DictionaryPresenter.this.disableDictionary(subtype));
            }
        });
    }

    /**
     * Network caches are cleared and refreshed only on success. Depending on
     * AppContext.stateByteG, the subtype is either appended to the pending list, which can add
     * duplicates, or the list is rebuilt from the last remote items. save() runs even when the
     * model reports failure.
     */
    private boolean disableDictionary(DictionarySubtype subtype) {
        boolean isSucceed = this.dictModel.disableDictionary(subtype);
        if (isSucceed) {
            NetworkHelper.clearCache(AppContext.getApplication());
            NetworkHelper.refreshCache(AppContext.getApplication());
            if (AppContext.stateByteG <= 0) {
                if (!(this.state == null || this.state.userSubtypes == null)) {
                    this.state.userSubtypes.add(subtype);
                }
            } else {
                // If loadDictionaries has not yet succeeded, dictItems is empty and the rebuilt
                // list holds only the three fixed locale names.
                refreshEnabledList(this.dictItems);
            }
            if (!SubtypeTreeBuilder.isChinese(subtype.getLanguage())) {
                // Non-Chinese dictionaries also disable the matching system keyboard subtype, so
                // that language no longer appears for input.
                SubtypeManager.disableSubtype(SubtypeManager.getSubtypeByLocale(subtype.getLocale()));
            }
        }
        save();
        return isSucceed;
    }

    public void setDictionaryFile(DictionarySubtype subtype, DictionaryFile file) {
        this.dictModel.setDictionaryFile(subtype, file);
        // The new file is applied right away only for non-Chinese subtypes in the current
        // language; otherwise it is just recorded in the model.
        if (!SubtypeTreeBuilder.isChinese(subtype.getLanguage()) && ComponentRegistry.getInstance().getCurrentLanguage().equals(subtype.getLanguage())) {
            new ActionRunner(file, this.dictModel).apply();
        }
    }

    public boolean isAvailable(DictionarySubtype subtype) {
        return this.dictModel.isAvailable(subtype);
    }

    public DictionaryFile getDictionaryFile(DictionarySubtype subtype) {
        return this.dictModel.getDictionaryFile(subtype);
    }

    public void sort(List<InputType> subtypes) {
        this.dictModel.sort(subtypes);
    }

    @Override
    public void addInputType(InputType inputType) {
        // Enables the subtype in the model and saves; unlike install, no file is fetched or
        // deleted.
        if (inputType instanceof DictionarySubtype) {
            this.dictModel.enable((DictionarySubtype) inputType);
            save();
        }
    }

    @Override
    public void removeInputType(InputType inputType) {
        if (inputType instanceof DictionarySubtype) {
            // Goes straight to disableDictionary and deletes no files, unlike removeDictionary.
            disableDictionary((DictionarySubtype) inputType);
        }
    }

    @Override
    public boolean isAvailable(InputType inputType) {
        return inputType instanceof DictionarySubtype && isAvailable((DictionarySubtype) inputType);
    }

    @Override
    public InputLayout getLayout(InputType inputType) {
        return inputType instanceof DictionarySubtype ? getDictionaryFile((DictionarySubtype) inputType) : null;
    }

    @Override
    public void setLayout(InputType inputType, InputLayout layout) {
        if (inputType instanceof DictionarySubtype && layout instanceof DictionaryFile) {
            setDictionaryFile((DictionarySubtype) inputType, (DictionaryFile) layout);
        }
    }

    /**
     * ComponentRegistry is committed first, then the model is saved.
     */
    public void save() {
        ComponentRegistry.getInstance().commit();
        this.dictModel.save();
    }

    public int getPosition(DictionarySubtype subtype) {
        return this.dictModel.getPosition(subtype);
    }

    /**
     * A null response or an empty data list maps to null, so the callback receives null and the
     * previous dictItems and state stay as they were. Otherwise the four passes run in order, and
     * the same shared state object is returned.
     */
    public void loadDictionaries(final Callback<DictionaryState> callback) {
        CloudApi.getWordCategories().map(new MapFunction<DictionaryResponse, DictionaryState>() {
            public DictionaryState apply(DictionaryResponse response) throws Exception {
                if (response == null) {
                    return null;
                }
                if (ListUtils.isEmpty(response.getData())) {
                    return null;
                }
                // Kept so disableDictionary can rebuild the pending list later without another
                // request.
                DictionaryPresenter.this.dictItems = response.getData();
                DictionaryPresenter.this.applyLocaleVersions(DictionaryPresenter.this.dictItems);
                DictionaryPresenter.this.refreshEnabledList(DictionaryPresenter.this.dictItems);
                DictionaryPresenter.this.applyTexts(DictionaryPresenter.this.dictItems);
                DictionaryPresenter.this.applyExtras(DictionaryPresenter.this.dictItems);
                return DictionaryPresenter.this.state;
            }
        }).subscribe(callback);
    }

    /**
     * Remote items are matched to subtypes by exact locale string. The first loop, over
     * getSubtypes, also marks an update when the remote version exceeds getPosition and the item
     * has a description; for example, position 3 and remote version 5 gives an update to 5, but
     * remote version 3 does not. Entries are only added or overwritten, never removed, so updates
     * from earlier loads stay in the map.
     */
    private void applyLocaleVersions(List<DictionaryResponse.ResponseItem> remoteItems) {
        for (DictionarySubtype subtype : this.dictModel.getSubtypes()) {
            for (DictionaryResponse.ResponseItem remoteItem : remoteItems) {
                if (remoteItem.getLocale().equals(subtype.getLocale())) {
                    this.state.localeVersions.put(subtype, remoteItem.getVersion());
                    if (remoteItem.getVersion().intValue() > getPosition(subtype) && !(remoteItem.getDescription() == null || remoteItem.getDescription().isEmpty())) {
                        this.state.updateVersions.put(subtype, remoteItem.getVersion());
                    }
                }
            }
        }
        // Records versions for every subtype known to the model, including those the first loop
        // skipped; where both loops match, the same value is written twice.
        for (DictionarySubtype subtype2 : this.dictModel.getAllSubtypes()) {
            for (DictionaryResponse.ResponseItem item : remoteItems) {
                if (item.getLocale().equals(subtype2.getLocale())) {
                    this.state.localeVersions.put(subtype2, item.getVersion());
                }
            }
        }
    }

    /**
     * The three fixed locale names are always added. Any other subtype is added once for each
     * remote item with its locale and a non-empty description, so two such items for one locale
     * add it twice.
     */
    private void refreshEnabledList(List<DictionaryResponse.ResponseItem> remoteItems) {
        this.state.userSubtypes.clear();
        for (DictionarySubtype subtype : this.dictModel.getAllSubtypes()) {
            if (subtype.getLocale().equals("手写") || subtype.getLocale().equals("五笔") || subtype.getLocale().equals("笔画")) {
                this.state.userSubtypes.add(subtype);
            } else {
                for (DictionaryResponse.ResponseItem item2 : remoteItems) {
                    if (item2.getLocale().equals(subtype.getLocale()) && item2.getDescription() != null && !item2.getDescription().isEmpty()) {
                        this.state.userSubtypes.add(subtype);
                    }
                }
            }
        }
    }

    /**
     * For each selectable subtype, each of the five texts is put when the matching remote field is
     * non-empty and removed when it is empty, so stale text is cleared. If several items share a
     * locale, the last one wins. Subtypes with no matching item keep their old entries.
     */
    private void applyTexts(List<DictionaryResponse.ResponseItem> remoteItems) {
        for (DictionarySubtype subtype : this.dictModel.getSelectableSubtypes()) {
            for (DictionaryResponse.ResponseItem item : remoteItems) {
                if (item.getLocale().equals(subtype.getLocale())) {
                    if (item.getDescription() == null || item.getDescription().isEmpty()) {
                        this.state.descriptions.remove(subtype);
                    } else {
                        this.state.descriptions.put(subtype, item.getDescription());
                    }
                    if (TextUtils.isEmpty(item.getTitle())) {
                        this.state.titles.remove(subtype);
                    } else {
                        this.state.titles.put(subtype, item.getTitle());
                    }
                    if (TextUtils.isEmpty(item.getContent())) {
                        this.state.contents.remove(subtype);
                    } else {
                        this.state.contents.put(subtype, item.getContent());
                    }
                    if (TextUtils.isEmpty(item.getNotice())) {
                        this.state.notices.remove(subtype);
                    } else {
                        this.state.notices.put(subtype, item.getNotice());
                    }
                    if (TextUtils.isEmpty(item.getLink())) {
                        this.state.links.remove(subtype);
                    } else {
                        this.state.links.put(subtype, item.getLink());
                    }
                }
            }
        }
    }

    /**
     * Same rule as the texts: a non-empty extra is stored, and an empty or null one clears the
     * entry.
     */
    private void applyExtras(List<DictionaryResponse.ResponseItem> remoteItems) {
        for (DictionarySubtype subtype : this.dictModel.getSelectableSubtypes()) {
            for (DictionaryResponse.ResponseItem item : remoteItems) {
                if (item.getLocale().equals(subtype.getLocale())) {
                    if (item.getExtra() == null || item.getExtra().isEmpty()) {
                        this.state.extras.remove(subtype);
                    } else {
                        this.state.extras.put(subtype, item.getExtra());
                    }
                }
            }
        }
    }

    public void start() {
    }

    /**
     * An inner class, so each instance belongs to the presenter that built it. Its getters return
     * the live maps, which only the presenter fills. It is keyed by DictionarySubtype, so lookups
     * depend on that type's equals and hashCode.
     */
    public class DictionaryState {
        private Map<DictionarySubtype, String> contents = new HashMap();
        private Map<DictionarySubtype, String> descriptions = new HashMap();
        private Map<DictionarySubtype, String> extras = new HashMap();
        private Map<DictionarySubtype, String> links = new HashMap();
        private Map<DictionarySubtype, Integer> localeVersions = new HashMap();
        private Map<DictionarySubtype, String> notices = new HashMap();
        private Map<DictionarySubtype, String> titles = new HashMap();
        private Map<DictionarySubtype, Integer> updateVersions = new HashMap();
        private List<DictionarySubtype> userSubtypes = new ArrayList();

        DictionaryState() {
        }

        public List<DictionarySubtype> getUserSubtypes() {
            return this.userSubtypes;
        }

        public Map<DictionarySubtype, Integer> getUpdateVersions() {
            return this.updateVersions;
        }

        public Map<DictionarySubtype, String> getTitles() {
            return this.titles;
        }

        public Map<DictionarySubtype, String> getContents() {
            return this.contents;
        }

        public Map<DictionarySubtype, String> getNotices() {
            return this.notices;
        }

        public Map<DictionarySubtype, String> getLinks() {
            return this.links;
        }

        public Map<DictionarySubtype, String> getDescriptions() {
            return this.descriptions;
        }

        public Map<DictionarySubtype, String> getExtras() {
            return this.extras;
        }

        public Map<DictionarySubtype, Integer> getLocaleVersions() {
            return this.localeVersions;
        }
    }

    /**
     * download() stages the bundled data in the cache path and starts an installer that calls back
     * into toUI(int, String[]). A remote result there can start a batch download; its completion
     * reaches onStateChange, which runs the installer again on the downloaded file. toUI(int, int)
     * finishes by installing or by reporting an error.
     */
    class DictionaryDownloader implements UiCallback, DownloadItem.StateListener, TaskProgressCallback {
        private DictionarySubtype subtype;
        private String locale;
        private int version;
        private String path;
        private String alias;
        private Callback<Boolean> callback;

        /**
         * installDictionary passes the first layout's name as the locale argument; it is forwarded
         * unchanged to the model's install.
         */
        DictionaryDownloader(DictionarySubtype subtype, String locale, int version, String path, String alias, Callback<Boolean> callback) {
            this.subtype = subtype;
            this.locale = locale;
            this.version = version;
            this.path = path;
            this.alias = alias;
            this.callback = callback;
        }


        // Copies the bundled handwriting data to the cache path before checking it.
        public void download() {
            // Any read or write failure is swallowed, and the installer still starts on whatever
            // file is at the cache path.
            try {
                byte[] tmpData = AssetReader.readAsset(AppContext.getApplication(), "ipt/" + CloudStrings.iptFiles[24]);
                if (tmpData != null) {
                    IoUtils.copy(tmpData, 0, tmpData.length, new FileOutputStream(PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[24])));
                }
            } catch (Exception e) {
            }
            new DownloadedFileInstaller(this, 2, 9, PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[24]), AppContext.getApplication()).start();
        }

        @Override
        public void toUI(int errorcode, String[] param) {
            // Only code 89 is handled. Without "T" in param[0], including a null param,
            // handwriting is enabled locally and installed, or message 1 is posted on
            // failure. With "T", param[1..3] build the download request, with param[3] parsed as
            // an int. The request is started only if no task is running under
            // TaskRegistry.defaultKey.
            if (errorcode == 89) {
                if (param == null || !"T".equals(param[0])) {
                    if (AppContext.tryEnableHandWriting()) {
                        DictionaryPresenter.this.mHandler.sendEmptyMessage(3);
                        callback.onSuccess(DictionaryPresenter.this.dictModel.installDictionary(subtype, locale, version, path, alias));
                        DictionaryPresenter.this.save();
                    } else {
                        DictionaryPresenter.this.mHandler.sendEmptyMessage(1);
                    }
                } else if (!TaskRegistry.hasTask(TaskRegistry.defaultKey)) {
                    // The downloaded file goes to the same cache path the installer reads.
                    // param[3] must be a decimal integer, or parseInt throws and no request is
                    // started.
                    BatchDownloadRequest.FileInfo info = new BatchDownloadRequest.FileInfo(param[1], PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[24]));
                    info.md5 = param[2];
                    info.size = Integer.parseInt(param[3]);
                    BatchDownloadRequest downloadDialog = new BatchDownloadRequest();
                    downloadDialog.setRequest(info);
                    // This object is registered as the state listener so a finished download
                    // reaches onStateChange.
                    downloadDialog.setStateListener(this);
                    downloadDialog.setTag(this);
                    downloadDialog.startTask(TaskRegistry.defaultKey);
                }
            }
        }

        @Override
        public void toUI(int code, int downloadId) {
            // Only code 2 is handled, and the cache file is deleted in both branches. Any
            // downloadId other than 1 deletes the private copy and posts the network-error toast.
            // A value of 1 switches the core settings mode to 2, marks them dirty, installs and
            // saves.
            if (code == 2) {
                new File(PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[24])).delete();
                if (downloadId != 1) {
                    new File(PathManager.getInstance().getPrivateFilesPath(CloudStrings.iptFiles[24])).delete();
                    DictionaryPresenter.this.mHandler.sendEmptyMessage(1);
                    return;
                }
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.switchMode(2);
                    AppContext.coreSettings.setDirty(true);
                }
                callback.onSuccess(DictionaryPresenter.this.dictModel.installDictionary(subtype, locale, version, path, alias));
                DictionaryPresenter.this.save();
            }
        }

        @Override
        public void onStateChange(DownloadItem downloadTask, int state) {
            // Only state 3 with a successful task proceeds; the downloaded cache file is handed to
            // a new installer with this object as its callback.
            if (state == 3 && downloadTask.isSuccess()) {
                new DownloadedFileInstaller(this, 2, 9, PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[24]), AppContext.getApplication()).start();
            }
        }
    }
}
