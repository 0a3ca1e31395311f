/*
 * Lets the user manage keyboard input types: it lists installed and downloadable types, downloads
 * and then installs or updates their dictionaries, picks a layout per type, and reorders types in
 * a separate sort view. User actions do not change the presenter at once; each becomes a Command
 * in pendingOperations, and saveChanges runs that queue on Save, on every onPause, and when an
 * install finishes after finish() was called. Download callbacks go through mHandler by message
 * code, and the handler updates the list fields and adapters. initData builds the views once, then
 * rebuilds them after the remote dictionary state loads; mode 0 shows the lists and mode 1 shows
 * the sort view, whose edits are merged back on leaving it.
 */
package com.baidu.input.ime.international.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.Callback;
import com.baidu.BaseFileUtils;
import com.baidu.ToastUtils;
import com.baidu.KeyboardPopupWindow;
import com.baidu.RemoveCommand;
import com.baidu.AddCommand;
import com.baidu.Command;
import com.baidu.InsertCommand;
import com.baidu.SortCommand;
import com.baidu.InputType;
import com.baidu.DictionarySubtype;
import com.baidu.DictionaryUtils;
import com.baidu.InputLayout;
import com.baidu.ComponentRegistry;
import com.baidu.LayoutProvider;
import com.baidu.DictionaryPresenter;
import com.baidu.DictionaryView;
import com.baidu.DownloadStateListener;
import com.baidu.SortInputTypeView;
import com.baidu.InstalledInputTypeAdapter;
import com.baidu.LayoutListAdapter;
import com.baidu.UninstalledInputTypeAdapter;
import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.NetworkHelper;
import com.baidu.AppContext;
import com.baidu.ImeEnv;
import com.baidu.ActivityLauncher;
import com.baidu.FileCopyUtils;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the DictionaryView for the presenter it creates and as the click listener for the title
 * bar buttons and the Save and Cancel ids.
 */
public class LanguageAndInputTypeSettingActivity extends ImeHomeFinishActivity implements
        View.OnClickListener, DictionaryView<LayoutProvider> {

    /**
     * Both lists start as empty immutable lists until initData or the network load replaces them
     * with mutable copies; clearData can set uninstalledInputTypes back to null.
     */
    private List<InputType> installedInputTypes = Collections.emptyList();
    private List<InputType> uninstalledInputTypes = Collections.emptyList();

    /**
     * 0 shows the installed and uninstalled lists, 1 shows the sort view; it changes only through
     * setMode and is read by the handler, saveChanges and onKeyDown.
     */
    private int mode;
    /**
     * urlMap, nameMap, md5Map and sizeMap are copied in applyState from the state's titles,
     * contents, notices and links; they are read only by the getDict helpers when saveChanges
     * writes preferences.
     */
    private Map<InputType, String> urlMap;
    private Map<InputType, String> nameMap;
    private Map<InputType, String> md5Map;
    private Map<InputType, String> sizeMap;

    /**
     * 是否已上报统计.
     */
    private boolean statsReported = false;

    /**
     * Copied from the state's update versions and handed to installedAdapter as update counts;
     * message 5 removes a type's entry once its update finishes.
     */
    private Map<InputType, Integer> updateVersions;
    /**
     * Copied from the state's locale versions; onCompleted looks up the version to pass with a
     * copied dictionary file.
     */
    private Map<InputType, Integer> versionCodes;
    /**
     * Copied from the state's descriptions; startDownload takes the download URL from here and
     * skips a non-handwriting type that has no entry.
     */
    private Map<InputType, String> downloadUrls;
    /**
     * Copied from the state's extras; shared with both adapters and passed as the md5 to install
     * and update calls.
     */
    private Map<InputType, String> checksums;
    private RecyclerView installedList;
    private InstalledInputTypeAdapter installedAdapter;
    private RecyclerView uninstalledList;
    private UninstalledInputTypeAdapter uninstalledAdapter;
    private RecyclerView layoutList;
    private LayoutListAdapter layoutAdapter;
    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private Button backButton;
    private Button editButton;
    private ScrollView contentScroll;
    private SortInputTypeView sortView;
    /**
     * At most one of each popup is shown; each is set to null when its close button is tapped, and
     * when it is dismissed in onDestroy or onConfigurationChanged.
     */
    private KeyboardPopupWindow selectDialog;
    private KeyboardPopupWindow warnDialog;

    /**
     * Types added during this session, in the order they were added; it is shared with the sort
     * view, and saveChanges scans it from the end to record one type in preferences.
     */
    private ArrayList<InputType> addedInputTypes;

    private DictionaryPresenter presenter;
    /**
     * Filled by installedAdapter, the check listener, the sort view, the layout dialog and the
     * install handler; saveChanges executes the commands in insertion order and then clears the
     * list.
     */
    private List<Command> pendingOperations;

    /**
     * The cast means any LayoutProvider that is not a DictionaryPresenter throws
     * ClassCastException here.
     */
    @Override
    public void setPresenter(LayoutProvider presenter) {
        this.presenter = (DictionaryPresenter) presenter;
    }

    /**
     * Message codes: 1 is progress, 2 is a failed download, 3 is a finished download, 6 is a
     * cancelled download or declined consent, 4 is a type just installed and 5 is a type just
     * updated. Because the Handler is created with the activity, its code runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 carries the value reported by onProgress, and obj is the button to
                    // update.
                    int process = msg.arg1;
                    AbsInputTypeDownloadCompactButton button1 = (AbsInputTypeDownloadCompactButton) msg.obj;
                    button1.setProgress(process);
                    break;
                case 2:
                    AbsInputTypeDownloadCompactButton button2 = (AbsInputTypeDownloadCompactButton) msg.obj;
                    // State 0 resets the button before it is hidden, so a later download starts
                    // from a clean state.
                    button2.setState(0);
                    button2.setVisibility(View.GONE);
                    ToastUtils.show(AppContext.getContext(),
                            getResources().getString(R.string.download_fail),
                            Toast.LENGTH_SHORT);
                    break;
                // Codes 6 and 3 both reset and hide the button without a toast; 3 is posted once
                // the install or update has been started, whether or not it succeeded.
                case 6:
                case 3:
                    AbsInputTypeDownloadCompactButton button = (AbsInputTypeDownloadCompactButton) msg.obj;
                    button.setState(0);
                    button.setVisibility(View.GONE);
                    break;
                case 4:
                    InputType newInstalledInputType = (InputType) msg.obj;
                    // A type already in the installed list is ignored, so a repeated completion
                    // does not add it twice.
                    if (installedInputTypes.contains(newInstalledInputType)) {
                        return;
                    }

                    // Skips messages that arrive before initListViews has built the adapters.
                    if (installedAdapter == null || uninstalledAdapter == null) {
                        return;
                    }

                    uninstalledInputTypes.remove(newInstalledInputType);
                    uninstalledAdapter.removeInputType(newInstalledInputType);

                    // In sort mode the sort view must also get the type, or it would be missing
                    // from the list the user is editing.
                    if (mode == 1) {
                        sortView.restoreInputType(newInstalledInputType);
                    }

                    // Chinese types have no count limit: the adapter gets the type at its
                    // DictionaryUtils.indexOfSubtype position in installedInputTypes (when found)
                    // and through addInputType, and an AddCommand is queued.
                    if (DictionaryUtils.isChinese(newInstalledInputType.getLanguage())) {
                        int indexToInstalledList = DictionaryUtils.indexOfSubtype(
                                installedInputTypes,
                                newInstalledInputType);

                        if (indexToInstalledList >= 0) {
                            installedAdapter.insertInputType(indexToInstalledList,
                                    newInstalledInputType);
                        }

                        installedAdapter.addInputType(newInstalledInputType);

                        AddCommand command = new AddCommand(presenter, newInstalledInputType);
                        pendingOperations.add(command);

                        addedInputTypes.add(newInstalledInputType);

                    } else {
                        // Other languages are inserted at index -1, and the adapter's count of
                        // other types decides whether they are enabled. With 5 already counted the
                        // warning dialog opens, and no AddCommand is queued and nothing goes into
                        // addedInputTypes. With 4, the type is added and the count becomes 5.
                        installedAdapter.insertInputType(-1, newInstalledInputType);

                        final int otherTypesCount = installedAdapter.getOtherInputTypes().size();
                        if (otherTypesCount >= 5) {
                            showWarnDialog(newInstalledInputType, true);
                        } else {
                            installedAdapter.addInputType(newInstalledInputType);

                            AddCommand command = new AddCommand(presenter, newInstalledInputType);
                            pendingOperations.add(command);
                            addedInputTypes.add(newInstalledInputType);
                        }
                    }
                    ToastUtils.show(AppContext.getContext(),
                            LanguageAndInputTypeSettingActivity.this.getResources().getString(R.string.download_suc),
                            Toast.LENGTH_SHORT);
                    // An install that ends after finish() was called saves at once, so the
                    // AddCommand just queued is still executed.
                    if (isFinishing()) {
                        saveChanges();
                    }
                    break;
                case 5:
                    // Removing the type from updateVersions and passing the map again lowers the
                    // update count the installed list shows; the refresh runs even when the map is
                    // null.
                    InputType dictionarySubtype = (InputType) msg.obj;
                    if (updateVersions != null) {
                        updateVersions.remove(dictionarySubtype);
                        installedAdapter.setUpdateCounts(updateVersions);
                    }
                    installedAdapter.notifyDataSetChanged();
                    ToastUtils.show(AppContext.getContext(),
                            getResources().getString(R.string.update_suc),
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Looks up a vendor theme by resource name; 0 means the device lacks it, and then a Holo
        // Light theme is used only on ROMs matched by RomUtil.CM(). The theme is set before
        // super.onCreate and before any view is inflated.
        int id = this.getResources().getIdentifier("androidhwext:style/Theme.Emui.NoTitleBar", null, null);
        if (id != 0)
            setTheme(id);
        else if (RomUtil.CM()){
            setTheme(android.R.style.Theme_Holo_Light);
        }
        super.onCreate(savedInstanceState);
        // The activity closes unless the launching intent carries key_uid equal to the expected
        // constant; a missing extra reads as 0 and fails the check.
        int uid = getIntent().getIntExtra("key_uid", 0);
        if (uid != 48424) {
            finish();
            return;
        }
        // requestWindowFeature must come before setContentView, which loadView calls from
        // initData, so the order of these calls must stay.
        if (id == 0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mode = 0;
        initData();

    }

    private void initData() {

        // The command and added lists exist before the presenter and adapters are built, because
        // the adapters and the sort view keep references to them. The installed list is a new
        // ArrayList copied from the presenter's subtypes.
        pendingOperations = new ArrayList<>();
        addedInputTypes = new ArrayList<>();
        presenter = new DictionaryPresenter(this,
                ComponentRegistry.getInstance().getInputTypes(true));

        //init InstallInputTypeList
        installedInputTypes = new ArrayList<InputType>(presenter.getSubtypes());

        //init host response info
        downloadUrls = new HashMap<>();
        // Empty maps let startDownload and the adapters run before the remote state arrives.
        checksums = new HashMap<>();

        // The view is built before the network check, so installed types show even offline. With
        // networkState at 0 or below only a toast appears and no remote data loads, so the
        // uninstalled list stays empty.
        NetworkHelper.refresh(AppContext.getContext());
        NetworkHelper.init(AppContext.getContext());
        loadView();

        if(AppContext.networkState <= 0 ){
            ToastUtils.show(AppContext.getContext(),
                    getResources().getString(R.string.network_nonetwork),
                    Toast.LENGTH_SHORT);
        }else{
            // On success applyState copies every map; a null state or a failure clears them. In
            // every case loadView rebuilds the whole screen, and the adapters are created again
            // from the current fields.
            presenter.loadDictionaries(new Callback<DictionaryPresenter.DictionaryState>() {
                @Override
                public void onSuccess(DictionaryPresenter.DictionaryState result) {
                    applyState(result);
                }

                @Override
                public void onFailure(int code, String error) {
                    clearData();
                    loadView();
                }

                public void applyState(DictionaryPresenter.DictionaryState state) {

                    if (state == null) {
                        clearData();
                    } else {
                        // The state's collections are copied, so the removals done by the handler
                        // for codes 4 and 5 do not change the state object.
                        uninstalledInputTypes = new ArrayList<InputType>(state.getUserSubtypes());
                        updateVersions = new HashMap<InputType, Integer>(state.getUpdateVersions());
                        downloadUrls = new HashMap<InputType, String>(state.getDescriptions());
                        versionCodes = new HashMap<InputType, Integer>(state.getLocaleVersions());
                        checksums = new HashMap<InputType, String>(state.getExtras());
                        urlMap = new HashMap<InputType, String>(state.getTitles());
                        nameMap = new HashMap<InputType, String>(state.getContents());
                        md5Map = new HashMap<InputType, String>(state.getNotices());
                        sizeMap = new HashMap<InputType, String>(state.getLinks());
                    }

                    loadView();
                }
            });
        }
    }

    /**
     * Sets the uninstalled list and every remote map to null. startDownload, initListViews, the
     * handler and the getDict helpers check these fields for null before use.
     */
    private void clearData() {
        uninstalledInputTypes = null;
        updateVersions = null;
        downloadUrls = null;
        versionCodes = null;
        checksums = null;
        urlMap = null;
        nameMap = null;
        md5Map = null;
        sizeMap = null;
    }

    /**
     * Each call inflates a new root layout and replaces the content view, so every view and
     * adapter field is replaced; the current mode is not applied again here.
     */
    private void loadView() {
        rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_language_inputtype_setting, null, false);

        initTitleBar();
        initListViews();
        setContentView(rootLayout);
    }

    private void initTitleBar() {
        // The buttons are looked up inside the title bar of the newly inflated root, so old
        // listeners are not carried over.
        titleBar = (RelativeLayout) rootLayout.findViewById(R.id.input_type_setting_title);

        backButton = (Button) titleBar.findViewById(R.id.backButton);
        editButton = (Button) titleBar.findViewById(R.id.editButton);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void initListViews() {
        contentScroll = (ScrollView) rootLayout.findViewById(R.id.content);

        //init InstalledList
        installedList = (RecyclerView) contentScroll.findViewById(R.id.installed_languages);
        // Each list is made non-focusable and its layout manager refuses vertical scrolling, so
        // the enclosing ScrollView does all scrolling and the lists lay out at full height.
        installedList.setFocusable(false);
        installedAdapter = new InstalledInputTypeAdapter(installedInputTypes, presenter,
                checksums, pendingOperations);

        // Update counts are passed only when the map has entries; with a null or empty map the
        // adapter keeps its default.
        if (updateVersions != null && updateVersions.size() > 0) {
            installedAdapter.setUpdateCounts(updateVersions);
        }

        installedAdapter.setActionListener(new InstalledInputTypeAdapter.ActionListener() {
            @Override
            public void onLayoutClicked(InputType dictionarySubtype, String layout) {
                showLayoutDialog(dictionarySubtype, layout);
            }

            @Override
            public boolean onCheckChanging(InputType dictionarySubtype, boolean isChecked) {
                // Returning false vetoes the checkbox change. Enabling an other-language type when
                // more than 5 are already counted opens the international warning. Any change with
                // fewer than 2 pinned types opens the other warning. Otherwise an Add or Remove
                // command is queued. For example, with 6 others checking is refused, but
                // unchecking passes the first test.
                final int otherInputTypes = installedAdapter.getOtherInputTypes().size();
                if (otherInputTypes > 5 && isChecked) {
                    showWarnDialog(dictionarySubtype, true);
                    return false;
                }

                final int pinnedInputTypes = installedAdapter.getPinnedInputTypes().size();
                if (pinnedInputTypes < 2) {
                    showWarnDialog(null, false);
                    return false;
                }

                if(isChecked){
                    AddCommand addCommand = new AddCommand(presenter, dictionarySubtype);
                    pendingOperations.add(addCommand);
                }else{
                    RemoveCommand removeCommand = new RemoveCommand(presenter, dictionarySubtype);
                    pendingOperations.add(removeCommand);
                }
                return true;
            }

            @Override
            public void onDownloadRequested(InputType dictionarySubtype, AbsInputTypeDownloadCompactButton button) {
                // Types that are already installed download as updates (isUpdate true), while the
                // uninstalled list below passes false for a fresh install.
                startDownloadWithNetCheck(dictionarySubtype, button, true);
            }

        });

        installedList.setLayoutManager(
                new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

        installedList.setAdapter(installedAdapter);

        //init UninstalledList
        uninstalledList = (RecyclerView) contentScroll.findViewById(R.id.uninstall_languages);
        uninstalledList.setFocusable(false);
        uninstalledList.setLayoutManager(
                new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });


        // The uninstalled adapter gets only the list and the checksums; it reports download clicks
        // back here and keeps no command queue.
        uninstalledAdapter = new UninstalledInputTypeAdapter(uninstalledInputTypes,
                checksums);

        uninstalledAdapter.setDownloadClickListener(new UninstalledInputTypeAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(InputType subtype, AbsInputTypeDownloadCompactButton button) {
                startDownloadWithNetCheck(subtype, button, false);
            }
        });

        uninstalledList.setAdapter(uninstalledAdapter);

    }

    /**
     * On first run a consent screen is launched and a static listener is registered on
     * ImeUserExperienceActivity. Agreeing starts the download with the same arguments, and
     * cancelling posts message 6 so the button is reset. Otherwise the download starts at once.
     */
    public void startDownloadWithNetCheck(final InputType subtype, final AbsInputTypeDownloadCompactButton button, final boolean isUpdate){
        NetworkHelper.refresh(this);
        if(AppContext.isFirstRun()){
            ActivityLauncher.launchByCode(this, (byte)37, "33");
            ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.UserExperienceListener() {
                @Override
                public void onAgree(byte source) {
                    startDownload(subtype,button,isUpdate);
                }

                @Override
                public void onCancel(byte source) {
                    mHandler.sendMessage(mHandler.obtainMessage(6, 0, 0, button));
                }
            };
        }else {
            startDownload(subtype, button, isUpdate);
        }
    }

    /**
     * Each call creates a new SortInputTypeView with weight 1, so it fills the space left in
     * rootLayout. Every reorder queues a SortCommand with the whole new order, so replaying the
     * queue leaves the order from the last change.
     */
    private void initSortView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        sortView = new SortInputTypeView(this, presenter, installedInputTypes, addedInputTypes);
        sortView.setSortListener(new SortInputTypeView.SortListener() {
            @Override
            public void onListChanged(List<InputType> subtypes) {
                SortCommand sortCommand = new SortCommand(subtypes, presenter);
                pendingOperations.add(sortCommand);
            }

            @Override
            public void onSortFinished() {

            }
        });

        sortView.setLayoutParams(layoutParams);

    }

    /**
     * A type with no URL is skipped unless DictionaryUtils reports it as handwriting; a
     * handwriting type can therefore start a download with a null URL. The temporary file is named
     * by the current time in milliseconds under the private cache's intl_dict folder.
     */
    private void startDownload(final InputType subtype,
                               final AbsInputTypeDownloadCompactButton button,
                               final boolean isUpdate){

        if ((downloadUrls == null ||
                downloadUrls.get(subtype) == null) &&
                !DictionaryUtils.isHandwriting((DictionarySubtype) subtype)) {
            return;
        }

        String fileName = String.valueOf(System.currentTimeMillis());
        final File temp = new File(PathManager.getInstance().getPrivateCachePath("/intl_dict/" + fileName));

        String url = downloadUrls != null ? downloadUrls.get(subtype) : null;

        // Each callback becomes a handler message carrying the button (or the type), so UI changes
        // happen in handleMessage.
        button.setIDownloadState(new DownloadStateListener() {

            @Override
            public void onProgress(int process) {
                mHandler.sendMessage(mHandler.obtainMessage(1, process, 0, button));
            }

            @Override
            public void onCanceled() {
                // A cancelled download deletes the partial temporary file before the button is
                // reset.
                if(temp != null && temp.exists()){
                    BaseFileUtils.delete(temp);
                }
                mHandler.sendMessage(mHandler.obtainMessage(6, 0, 0, button));
            }

            @Override
            public void onFailed() {
                mHandler.sendMessage(mHandler.obtainMessage(2, 0, 0, button));

            }

            @Override
            public void onCompleted() {
                // A RealInputTypeDownloadButton means a file was fetched. It is copied to the
                // locale's dictionary path for non-Chinese types or to the private files directory
                // for Chinese ones, and then handed to the presenter with its version. Other
                // buttons call the presenter with version -1 and a null path.
                final String md5 = checksums != null ? checksums.get(subtype) : null;

                if (button instanceof RealInputTypeDownloadButton) {
                    File installFile;
                    if (!DictionaryUtils.isChinese(subtype.getLanguage())) {
                        String path = DictionaryUtils.getDictionaryPath(subtype.getLocale());
                        installFile = new File(path);
                    } else {
                        installFile = new File(PathManager.getInstance().getPrivateFilesDir());
                    }

                    // When the copy fails, the presenter is not called; the button is still reset
                    // by message 3 below.
                    if (copyFile(temp, installFile)) {
                        BaseFileUtils.delete(temp);
                        String targetPath = installFile.getPath();
                        final int versionCode = versionCodes.get(subtype);

                        // After an update, message 5 is posted whatever result the callback
                        // reports. After an install, message 4 is posted only when the result is
                        // Boolean.TRUE. Neither onFailure posts anything.
                        if (isUpdate) {
                            presenter.updateDictionary((DictionarySubtype) subtype,
                                    versionCode,
                                    targetPath,
                                    md5,
                                    new Callback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            handleResult(result);
                                        }

                                        public void handleResult(Boolean result) {
                                            mHandler.sendMessage(mHandler.obtainMessage(5,
                                                    0,
                                                    0,
                                                    subtype));
                                        }

                                        @Override
                                        public void onFailure(int code, String error) {

                                        }
                                    });
                        } else {
                            presenter.installDictionary((DictionarySubtype) subtype,
                                    versionCode,
                                    targetPath,
                                    md5,
                                    new Callback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            handleResult(result);
                                        }

                                        public void handleResult(Boolean result) {
                                            if (!Boolean.TRUE.equals(result)) {
                                                return;
                                            }
                                            mHandler.sendMessage(mHandler.obtainMessage(4,
                                                    0,
                                                    0,
                                                    subtype));
                                        }

                                        @Override
                                        public void onFailure(int code, String error) {

                                        }
                                    });
                        }

                    }
                } else {
                    // Without a copied file the same update and install rules apply, using version
                    // -1 and a null path.
                    if (isUpdate) {
                        presenter.updateDictionary((DictionarySubtype) subtype,
                                -1,
                                null,
                                md5,
                                new Callback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        handleResult(result);
                                    }

                                    public void handleResult(Boolean result) {
                                        mHandler.sendMessage(mHandler.obtainMessage(5,
                                                0,
                                                0,
                                                subtype));
                                    }

                                    @Override
                                    public void onFailure(int code, String error) {

                                    }
                                });
                    } else {
                        presenter.installDictionary((DictionarySubtype) subtype,
                                -1,
                                null,
                                md5,
                                new Callback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        handleResult(result);
                                    }

                                    public void handleResult(Boolean result) {
                                        if (!Boolean.TRUE.equals(result)) {
                                            return;
                                        }
                                        mHandler.sendMessage(mHandler.obtainMessage(4,
                                                0,
                                                0,
                                                subtype));
                                    }

                                    @Override
                                    public void onFailure(int code, String error) {

                                    }
                                });

                    }

                }

                // Posted right after the presenter call is made, so the button is reset even if
                // the install callback has not arrived yet.
                mHandler.sendMessage(mHandler.obtainMessage(3, 0, 0, button));
            }

            @Override
            public void onStarted() {

            }
        });
        // The download writes to the temporary file's path; isUpdate is passed to the button as
        // well.
        button.startDownLoad(url, temp.getPath(), isUpdate);
    }

    /**
     * Returns true only when the temporary file exists and FileCopyUtils.copy returns anything
     * other than -1.
     */
    private boolean copyFile(final File temp, final File installFile) {
        if (temp != null && temp.exists()) {
            int result = FileCopyUtils.copy(temp, installFile);
            if (result != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.editButton:
                setMode(1);
                break;
            case R.id.backButton:
                setMode(0);
                break;
            // saveChanges runs before finish; onPause then calls it again, and by then the queue
            // is empty unless a new command arrived.
            case R.id.save:
                saveChanges();
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            default:
        }
    }

    /**
     * Every mode change goes through here, so the views always match the mode field.
     */
    private void setMode(final int mode) {
        this.mode = mode;
        updateModeViews();
    }

    /**
     * Requires sortView to exist, which means mode 1 was entered at least once. The sort view's
     * edited order is merged into installedInputTypes, and the uninstalled list is rebuilt from
     * the presenter's pending subtypes; each adapter gets its new list when present.
     */
    private void applyEdits() {
        installedInputTypes = mergeInputTypes(installedInputTypes,
                sortView.getEditedInputTypeList());
        if (installedAdapter != null) {
            installedAdapter.setInstalledInputTypes(installedInputTypes);
        }
        uninstalledInputTypes = new ArrayList<InputType>(presenter.getPendingSubtypes());
        if (uninstalledAdapter != null) {
            uninstalledAdapter.setInputTypes(uninstalledInputTypes);
        }
    }

    /**
     * Deleted types are removed in place from the list passed in. Then the Chinese types are kept
     * in their old order, followed by the non-Chinese types in sorted order; null entries are
     * dropped. Example: old [zhA, en, zhB, fr] and sorted [fr, en] give [zhA, zhB, fr, en].
     */
    private List<InputType> mergeInputTypes(List<InputType> oldTypes,
                                                    List<InputType> sortedList) {
        List<InputType> result = new ArrayList<>();

        final List<InputType> deleteList = sortView.getDeletedInputTypes();
        if(deleteList != null && deleteList.size() > 0){
            oldTypes.removeAll(deleteList);
        }

        for (InputType subtype : oldTypes) {
            if (subtype != null && DictionaryUtils.isChinese(subtype.getLanguage())) {
                result.add(subtype);
            }
        }

        for (InputType subtype : sortedList) {
            if (subtype != null && !DictionaryUtils.isChinese(subtype.getLanguage())) {
                result.add(subtype);
            }
        }
        return result;
    }

    /**
     * Mode 0 merges the edits, hides the sort view, hides a list when it is null or empty, and
     * shows the scroll content. Lists hidden here are not made visible again. Mode 1 hides the
     * content and adds a newly built sort view to rootLayout.
     */
    private void updateModeViews() {
        if (mode == 0) {
            backButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            applyEdits();
            if (sortView != null) {
                sortView.setVisibility(View.GONE);
            }
            if (installedInputTypes == null || installedInputTypes.size() == 0) {
                if (installedList != null) {
                    installedList.setVisibility(View.GONE);
                }
            }
            if (uninstalledInputTypes == null || uninstalledInputTypes.size() == 0) {
                if (uninstalledList != null) {
                    uninstalledList.setVisibility(View.GONE);
                }
            }
            contentScroll.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            initSortView();
            rootLayout.addView(sortView);
        }
    }

    /**
     * Does nothing while a layout dialog is showing or when the type has no layouts. The dialog
     * title's text is used as a format string with the type's name.
     */
    private void showLayoutDialog(final InputType subtype, final String layout) {

        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }

        if (subtype.getLayouts().size() <= 0) {
            return;
        }

        final RelativeLayout layoutContainer = new RelativeLayout(this);
        selectDialog = new KeyboardPopupWindow(layoutContainer);

        View.inflate(this, R.layout.layout_select_dialog, layoutContainer);

        TextView title = (TextView) layoutContainer.findViewById(R.id.layout_select_dialog_title);
        title.setText(String.format(((String) title.getText()), subtype.getName()));

        List<InputLayout> layouts = subtype.getLayouts();
        if (layouts != null && layouts.size() > 0) {
            layoutList = (RecyclerView) layoutContainer.findViewById(R.id.support_layouts);
            layoutList.setFocusable(false);
            layoutList.setLayoutManager(
                    new LinearLayoutManager(this) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });

            // The selection is the index of the layout whose name equals the current one; the last
            // match wins, and it stays -1 when none match.
            int selection = -1;
            for (int i = 0; i < layouts.size(); i++) {
                String name = layouts.get(i).getName();
                if (name.equals(layout)) {
                    selection = i;
                }
            }

            layoutAdapter = new LayoutListAdapter(presenter, subtype, selection);
            // Choosing a layout queues an InsertCommand, updates the installed row at once and
            // closes the dialog.
            layoutAdapter.setSelectListener(new LayoutListAdapter.LayoutSelectListener() {
                @Override
                public void onLayoutSelected(InputLayout layout) {
                    InsertCommand insertCommand = new InsertCommand(presenter, subtype, layout);
                    pendingOperations.add(insertCommand);
                    installedAdapter.setLayout(subtype, layout);
                    installedAdapter.notifyDataSetChanged();
                    if (selectDialog != null) {
                        selectDialog.dismiss();
                    }
                    selectDialog = null;
                }
            });

            layoutList.setAdapter(layoutAdapter);
        }

        layoutContainer.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectDialog != null) {
                    selectDialog.dismiss();
                }
                selectDialog = null;
            }
        });

        // The popup covers the whole screen size recorded in AppContext and is centred on the root
        // layout.
        selectDialog.setWidth(AppContext.screenWidth);

        selectDialog.setHeight(AppContext.screenHeight);

        selectDialog.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

    }

    /**
     * Does nothing while the activity is finishing or a warning is already showing. With
     * isInternational false, the pinned-type warning text is shown.
     */
    private void showWarnDialog(final InputType subtype, final boolean isInternational) {
        if (isFinishing()) {
            return;
        }
        if (warnDialog != null && warnDialog.isShowing()) {
            return;
        }
        String message;

        final RelativeLayout layoutContainer = new RelativeLayout(this);
        warnDialog = new KeyboardPopupWindow(layoutContainer);
        View.inflate(this, R.layout.input_type_enable_warn_dialog, layoutContainer);

        final TextView messageTxt = (TextView) layoutContainer.findViewById(R.id.input_type_warning_text);

        if (!isInternational) {
            message = getResources().getString(R.string.input_type_cn_warn_text);
            messageTxt.setText(message);
        } else if (installedAdapter.getOtherInputTypes().size() >= 5) {
            message = getResources().getString(R.string.input_type_intl_warn_text);
            message = String.format(message, subtype.getName());
            messageTxt.setText(message);
        }

        layoutContainer.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (warnDialog != null) {
                    warnDialog.dismiss();
                }
                warnDialog = null;
            }
        });

        warnDialog.setWidth(AppContext.screenWidth);

        // The height is the input method's popup height when that is non-zero, or else the full
        // screen height.
        if(ImeEnv.getPopupHeight() != 0){
            warnDialog.setHeight(ImeEnv.getPopupHeight());
        }else {
            warnDialog.setHeight(AppContext.screenHeight);
        }
        warnDialog.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
    }

    /**
     * In sort mode the edits are merged first, so the queued commands and the lists agree. The
     * commands run in insertion order, and presenter.save runs only when at least one command ran.
     */
    private void saveChanges() {

        //resort if user has not clicked back button
        if(mode == 1){
            applyEdits();
        }

        if (pendingOperations != null && pendingOperations.size() > 0) {
            for (Command cmd : pendingOperations) {
                cmd.execute();
            }
            pendingOperations.clear();
            if (presenter != null) {
                presenter.save();
            }
        }

        // 回退不重新统计增加词库
        if(!statsReported) {
            // Scans from the newest added type and picks the first one the presenter reports as
            // available. Its locale, false, and its url, name, md5 and size strings go into
            // preferences under the numeric keys. statsReported then blocks this for the rest of
            // the activity's life.
            if (addedInputTypes != null && addedInputTypes.size() > 0) {
                for (int i = addedInputTypes.size() - 1; i >= 0; i--) {
                    if (presenter != null) {
                        if (presenter.isAvailable(addedInputTypes.get(i))) {
                            PrefsHolder.prefs.putString(
                                    37,
                                    addedInputTypes.get(i).getLocale())
                                    .putBoolean(
                                            38,
                                            false)
                                    .putString(
                                            39,
                                            getDictUrl(addedInputTypes.get(i)))
                                    .putString(
                                            40,
                                            getDictName(addedInputTypes.get(i)))
                                    .putString(
                                            41,
                                            getDictMd5(addedInputTypes.get(i)))
                                    .putString(
                                            42,
                                            getDictSize(addedInputTypes.get(i)))
                                    .apply();
                            // 仅增加首个可用词库
                            statsReported = true;
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Each getDict helper returns an empty string when its map is null or has no entry for the
     * type, so the preference writes never receive a missing value.
     */
    private String getDictUrl(InputType dictionarySubtype) {
        return (urlMap != null && urlMap.containsKey(dictionarySubtype))? urlMap.get(dictionarySubtype) : "";
    }

    private String getDictName(InputType dictionarySubtype) {
        return (nameMap != null && nameMap.containsKey(dictionarySubtype))? nameMap.get(dictionarySubtype):"";
    }

    private String getDictMd5(InputType dictionarySubtype) {
        return (md5Map != null && md5Map.containsKey(dictionarySubtype))? md5Map.get(dictionarySubtype):"";
    }

    private String getDictSize(InputType dictionarySubtype) {
        return (sizeMap != null && sizeMap.containsKey(dictionarySubtype))? sizeMap.get(dictionarySubtype):"";
    }

    /**
     * In sort mode any key press returns to the list mode and is consumed; in mode 0 the base
     * class handles the key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (mode == 1) {
            setMode(0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each popup that is still showing is dismissed before the activity's window goes away.
     */
    @Override
    public void onDestroy() {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
            selectDialog = null;
        }
        if (warnDialog != null && warnDialog.isShowing()) {
            warnDialog.dismiss();
            warnDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Saving on every pause means queued commands are applied even when the user leaves without
     * tapping Save.
     */
    @Override
    public void onPause() {
        saveChanges();
        super.onPause();
    }

    /**
     * Open popups are closed because their size came from the screen dimensions at the time they
     * were shown.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (warnDialog != null && warnDialog.isShowing()) {
            warnDialog.dismiss();
            warnDialog = null;
        }
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
            selectDialog = null;
        }
    }

    /**
     * Answers true to the base class's shouldFinishWhenHome query.
     */
    @Override
    public boolean shouldFinishWhenHome(){
        return true;
    }
}
