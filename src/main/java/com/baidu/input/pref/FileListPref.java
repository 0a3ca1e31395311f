/*
 * Lets the user pick a keymap file from a private external folder in a list preference. onClick
 * scans the folder and builds the list, with a default entry first, before handing over to
 * CustListPref. doSelf either resets to defaults or shows a progress dialog and posts run. run
 * validates the chosen file, copies a valid one into place and reports an invalid one. The folder
 * path, entry arrays, keyType and progressDialog are shared across these steps, so onClick must
 * fill them before doSelf and run use them.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.baidu.AppContext;
import com.baidu.CloudStrings;
import com.baidu.ExtraKeyMap;
import com.baidu.FileHelper;
import com.baidu.KeyMapTable;
import com.baidu.PathManager;
import com.baidu.SkinResources;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileListPref extends CustListPref implements Runnable {
    private String baseDir;
    private String subDir;
    /**
     * Digit taken from the last character of the preference key; only 4 is handled.
     */
    private byte keyType;
    private ProgressDialog progressDialog;
    private String prefix;
    /**
     * Trimmed names, used as both the shown entries and the stored values; entryLabels keeps the
     * full file names at the same indices.
     */
    private CharSequence[] entryValues;
    private CharSequence[] entryLabels;
    private byte fileType;

    public FileListPref(Context context, AttributeSet t) {
        super(context, t);
        this.defaultValue = getContext().getString(R.string.label_def);
        // The row stays disabled when storage is not ready at construction.
        if (!AppContext.storageReady) {
            setEnabled(false);
        }
        this.selfActionEnabled = true;
        this.fileType = 0;
        this.prefix = null;
    }

    @Override
    public final void run() {
        String msg = null;
        boolean invalid = false;
        String[] fileInfo = new String[5];
        String fileName = null;
        String temp = getValue();
        // Starts at 1 to skip the default entry, and maps the stored trimmed name back to its full
        // file name; with no match, fileInfo[0] keeps the last name tried.
        for (int i = 1; i < this.entryValues.length; i++) {
            fileInfo[0] = this.entryValues[i].toString();
            if (temp.equals(fileInfo[0])) {
                fileInfo[0] = this.entryLabels[i].toString();
                break;
            }
        }
        String path = this.baseDir + fileInfo[0];
        byte[] textFile = FileHelper.readFile(path, false);
        // Keymap files are checked; a valid one is copied raw into the private "keycode" file, and
        // bit 0 of darkThemeState is set.
        if (this.fileType == 3) {
            KeyMapTable.setContext(getContext());
            KeyMapTable keyMap = new KeyMapTable();
            keyMap.load(textFile, true);
            invalid = !keyMap.isEnabled();
            keyMap.clean();
            if (!invalid) {
                FileHelper.writeFile(PathManager.getInstance().getPrivateFilesPath("keycode"), textFile);
                AppContext.darkThemeState |= 1;
            }
        }
        if (this.progressDialog != null) {
            // Dismisses only while the dialog still has a window and window manager; the reference
            // is dropped regardless.
            if (!(this.progressDialog.getWindow() == null || this.progressDialog.getWindow().getWindowManager() == null)) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
        boolean showDialog = false;
        // An invalid keymap is reported as its full path followed by infos[50].
        if (invalid) {
            StringBuilder dialogMsg = new StringBuilder();
            dialogMsg.append(path);
            dialogMsg.append(CloudStrings.infos[50]);
            msg = dialogMsg.toString();
            showDialog = true;
        } else if (fileInfo[2] != null) {
            msg = new StringBuilder(fileInfo[2]).toString();
            showDialog = true;
        }
        if (showDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(CloudStrings.infos[42]);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.bt_confirm, null);
            AppContext.dialog = builder.create();
            AppContext.dialog.show();
        }
    }

    @Override
    protected final void onClick() {
        String currKey = getKey();
        if (currKey == null) {
            this.keyType = 0;
        } else {
            // Subtracting 48, the code of '0', turns the last digit into a number; for example, a
            // key ending in "4" gives 4.
            this.keyType = (byte) (currKey.charAt(currKey.length() - 1) - 48);
        }
        // Other types return without calling super.onClick, so no list opens.
        if (this.keyType != 4) {
            return;
        }
        this.subDir = "skink/";
        this.fileType = 3;
        this.prefix = "keycode";
        this.baseDir = PathManager.getInstance().getPrivateExternalFilesPath(this.subDir);
        List<String> keyList = new ArrayList();
        List<String> valueList = new ArrayList();
        keyList.add(this.defaultValue);
        valueList.add(this.defaultValue);
        String[] fileList = new File(this.baseDir).list();
        // File.list returns null when the folder is missing or unreadable; the list is then not
        // shown.
        if (fileList == null) {
            return;
        }
        int count = fileList.length;
        int extLen = this.fileType > 0 ? SkinResources.extArray[this.fileType].length() : 0;
        // The +1 also drops one separator character after the prefix, so for "keycode" prefixLen
        // is 8.
        int prefixLen = this.prefix != null ? this.prefix.length() + 1 : 0;
        for (int i = 0; i < count; i++) {
            // Keeps files whose suffix index matches fileType and that are long enough to trim.
            // For example, a 20-character name with a 4-character extension is shown as its
            // characters 8 to 15.
            if ((this.fileType <= 0 || CloudStrings.findSuffixIndex(fileList[i]) == this.fileType)
                    && fileList[i].length() >= prefixLen + extLen) {
                int end = fileList[i].length() - extLen;
                keyList.add(fileList[i].substring(prefixLen, end));
                valueList.add(fileList[i]);
            }
        }
        int listSize = keyList.size();
        this.entryValues = new CharSequence[listSize];
        for (int i = 0; i < listSize; i++) {
            this.entryValues[i] = (CharSequence) keyList.get(i);
        }
        setEntries(this.entryValues);
        setEntryValues(this.entryValues);
        this.entryLabels = new String[listSize];
        for (int i = 0; i < listSize; i++) {
            this.entryLabels[i] = (CharSequence) valueList.get(i);
        }
        super.onClick();
    }

    @Override
    protected final void doSelf() {
        // Picking the default entry resets instead: both layout folders are ensured, ExtraKeyMap
        // is reset and bit 1 of darkThemeState is set, with no progress dialog.
        if (getContext().getString(R.string.label_def).equals(getEntry())) {
            FileHelper.ensureDirectory(false, "port/");
            FileHelper.ensureDirectory(false, "land/");
            ExtraKeyMap.reset();
            AppContext.darkThemeState |= 2;
            return;
        }
        String prompt;
        // keyType 4 picks prompt 17; any other value picks prompt 49.
        if (this.keyType == 4) {
            prompt = CloudStrings.getInfoWithWaiting((byte) 17);
        } else {
            prompt = CloudStrings.getInfoWithWaiting((byte) 49);
        }
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setTitle(CloudStrings.infos[42]);
        this.progressDialog.setMessage(prompt);
        this.progressDialog.setCancelable(false);
        AppContext.dialog = this.progressDialog;
        AppContext.dialog.show();
        // run executes about 511 ms later on this thread's Looper, after the progress dialog is
        // up.
        new Handler().postDelayed(this, 511);
    }
}
