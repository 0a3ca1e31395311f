/*
 * Picks between a one-handed keyboard mode chooser and a handwriting resource dialog, depending on
 * whether the handwriting file is present. The chooser keeps its state in the static radio button
 * array and keyhandMode. Radio clicks only update keyhandMode through selectMode, and confirming
 * persists it through saveMode to preferences and ImeSettings. The resource dialog either asks the
 * user to wait for a registered task, or copies an asset into the private cache and starts an
 * import task. That task's callback updates core settings, deletes the copy and resets the default
 * layout. Each dialog is stored in Global.themeDialog and, when a view is given, attached to that
 * view's window.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 单手模式选择及手写资源下载对话框
 * 
 */
public class KeyhandDialog {

    private static Context mContext;

    /* 单手模式相关变量 */
    private static RadioButton[] radioButtons;
    /**
     * Mode chosen in the open chooser: 0 for the half button, 1 for full, 2 for none. It is seeded
     * from preferences when the chooser opens, changed by clicks, and written back only on
     * confirm.
     */
    private static int keyhandMode;

    /**
     * 已有手写资源时显示单手模式选择器，否则提示下载手写资源
     */
    public static void show(Context context, SoftView view) {
        mContext = context.getApplicationContext();

        if (Global.hasHandWritingFile()) {
            showChooser(context, view);
        } else {
            InputAlertDialog dialog = new InputAlertDialog(context);
            dialog.setTitle(R.string.bt_hint);
            dialog.setCancelable(false);

            // A task already registered under the default key means an import is running, so the
            // dialog only asks the user to wait and offers one confirm button instead of starting
            // a second import.
            if (TaskRegistry.hasTask(TaskRegistry.defaultKey)) {
                dialog.setMessage(R.string.hw_download_wait);
                dialog.setNegativeButton(R.string.bt_confirm, null);
            } else {
                dialog.setMessage(R.string.hw_download_check);

                dialog.setPositiveButton(R.string.bt_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 先把这个ipt资源复制到私有目录
                        try {
                            // The import task reads from the private cache path passed to it
                            // below, so the asset copy must finish before the task starts. If the
                            // copy fails, the partial file is removed and the task is not started.
                            byte[] iptData = AssetReader.readAsset(Global.getAppContext(), "ipt/"
                                    + ResourceStrings.iptFiles[24]);
                            // A null asset read ends the click before any cache file is created or
                            // any task is started.
                            if (iptData != null) {
                                // The stream opens on the same cache path later handed to the
                                // import task, and the whole array is written from offset 0.
                                FileOutputStream desFos = new FileOutputStream(PathManager.getInstance().getPrivateCachePath(
                                        ResourceStrings.iptFiles[24]));
                                StreamUtils.write(iptData, 0, iptData.length, desFos);
                            } else {
                                return;
                            }
                        } catch (Exception ex) {
                            new File(PathManager.getInstance().getPrivateCachePath(
                                    ResourceStrings.iptFiles[24])).delete();
                            return;
                        }
                        // 启动资源导入任务
                        new DictImportTask(new TaskProgressCallback() {
                            @Override
                            public void toUI(int event, int code) {
                                // The callback acts only on event 2. Code 1 gates only the
                                // settings update; the cleanup and the layout reset run whatever
                                // the code is.
                                if (event == 2) {
                                    // 资源导入成功则更新设置
                                    if (code == 1 && Global.coreSettings != null) {
                                        Global.coreSettings.switchMode(2);
                                        Global.coreSettings.setDirty(true);
                                    }
                                    // 删除复制的ipt
                                    File cloudInputIpt = new File(PathManager.getInstance().getPrivateCachePath(
                                            ResourceStrings.iptFiles[24]));
                                    // The existence check keeps the delete to a file that is still
                                    // there, for example after the task has already consumed it.
                                    if (cloudInputIpt.exists()) {
                                        cloudInputIpt.delete();
                                    }
                                    // The repository is picked for the current orientation, so
                                    // only the portrait or the landscape layouts are reset.
                                    LayoutRepository manager = ComponentRegistry.getInstance()
                                            .getLayoutRepository(Global.isPortrait);
                                    InputType rootInfo = LocaleResolver.findInputTypeByCode(
                                            SubtypeTreeBuilder.buildDefaultLanguage(), (byte) 2);
                                    // An empty layout list gives no layout instead of failing on
                                    // get(0).
                                    InputLayout curLayout = ArrayUtils.isEmpty(rootInfo.getLayouts()) ? null : rootInfo
                                            .getLayouts().get(0);
                                    // The order is: store the layout for the input type, make that
                                    // type the default, then persist both with save.
                                    manager.putLayout(rootInfo, curLayout);
                                    manager.setDefault(rootInfo);
                                    manager.save();
                                }
                            }
                        }, 2, 9,
                                PathManager.getInstance().getPrivateCachePath(
                                        ResourceStrings.iptFiles[24]),
                                 Global.getAppContext()).start();
                    }
                });
                dialog.setNegativeButton(R.string.bt_cancel, null);
            }
            // Both branches of show and showChooser overwrite this shared field, so it references
            // only the most recently built dialog.
            Global.themeDialog = dialog;

            // Without a view the window keeps its default token and type. With one, it is attached
            // to the view's window as an application-attached dialog.
            if (view != null) {
                Window window = Global.themeDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = view.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
            }
            Global.themeDialog.show();
        }
    }

    /**
     * 显示单手模式选择器
     * 
     * @param context
     * @param softView
     */
    private static final void showChooser(Context context, SoftView softView) {
        // With no soft view to attach a dialog to, the chooser is opened through ActivityLauncher
        // with code 41 instead.
        if (softView == null) {
            ActivityLauncher.launchByCode(context, (byte) 41, null);
        } else {
            InputAlertDialog dialog = new InputAlertDialog(context);
            dialog.setTitle(R.string.keyhand_title);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View selectView = inflater.inflate(R.layout.keyhand_chooser, null);
            dialog.setView(selectView);
            // Index order is fixed: 0 half, 1 full, 2 none. Both the click listener and selectMode
            // rely on it.
            radioButtons = new RadioButton[3];
            radioButtons[0] = (RadioButton) selectView.findViewById(R.id.half_radio);
            radioButtons[1] = (RadioButton) selectView.findViewById(R.id.full_radio);
            radioButtons[2] = (RadioButton) selectView.findViewById(R.id.none_radio);
            View.OnClickListener lis = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // Maps the clicked id onto the same indices: full gives 1, half gives 0, and
                    // any other id gives 2. For example, tapping full_radio calls selectMode(1,
                    // true).
                    id = (id == R.id.full_radio) ? 1 : ((id == R.id.half_radio) ? 0 : 2);
                    selectMode(id, true);
                }
            };
            radioButtons[0].setOnClickListener(lis);
            radioButtons[1].setOnClickListener(lis);
            radioButtons[2].setOnClickListener(lis);

            // Defaults to 2 when nothing is stored, so a first opening checks the none button.
            keyhandMode = PrefsHolder.preferences
                    .getInt(PreferenceKeys.getInstance().getText(156), 2);
            selectMode(keyhandMode, false);

            dialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The mode is saved before the soft keyboard is hidden.
                        saveMode(keyhandMode);
                        Global.imeService.hideSoft(true);
                    }
                }
            });

            Global.themeDialog = dialog;
            Global.themeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After dismissal the array is gone, so selectMode can run again only once
                    // showChooser has built new buttons.
                    radioButtons = null;
                }
            });
            Global.themeDialog.setCancelable(false);
            Window window = Global.themeDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = softView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            Global.themeDialog.show();
        }

    }

    /**
     * Checks exactly one of the three buttons, and any value other than 0 or 1 checks none.
     * setCache is false for the initial render, where keyhandMode already holds the stored value.
     */
    private static final void selectMode(int selected, boolean setCache) {
        switch (selected) {
            case 0:
                radioButtons[0].setChecked(true);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(false);
                break;
            case 1:
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(true);
                radioButtons[2].setChecked(false);
                break;
            default:
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(true);
                break;
        }
        if (setCache) {
            keyhandMode = selected;
        }
    }

    private static final void saveMode(final int mode) {
        PreferenceStore prefs = PrefsHolder.preferences;
        // Without a preference store, neither the preference nor ImeSettings.keyhandMode changes.
        // The byte cast holds the values 0 to 2 unchanged.
        if (prefs != null) {
            prefs.putInt(PreferenceKeys.getInstance().getText(156), mode).apply();
            ImeSettings.keyhandMode = (byte) mode;
        }
    }
}
