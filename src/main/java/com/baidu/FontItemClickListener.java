/*
 * Handles taps on a font row's button. A font that is installed or has no download link is loaded
 * through FontUtils by its token, and the adapter is then refreshed with the token read back from
 * preferences. Any other font starts a download-and-install runner that writes a zip into the
 * external .font/ folder, with the button as its listener.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.input_heisha.R;

import com.baidu.input.acgfont.AcgFontButton;
import com.baidu.input.acgfont.AcgFontDownInstallRunner;
import com.baidu.input.acgfont.AcgFontInfo;
import com.baidu.input.mpermissions.StoragePermissionException;

/**
 * Click on a font row's button: an installed font (or the system/default one) is applied, a
 * missing one is downloaded into .font/.
 */
public class FontItemClickListener implements View.OnClickListener {
    private final Context context;
    private final AcgFontAdapter adapter;

    public FontItemClickListener(Context context, AcgFontAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof AcgFontButton)) {
            return;
        }
        AcgFontButton button = (AcgFontButton) v;
        AcgFontInfo info = button.getFontInfo();
        // State 1 is the state set below when a download starts, so further taps during a download
        // are ignored.
        if (info == null || button.getState() == 1) {
            return;
        }
        // With no download link there is nothing to fetch, so the font is applied like an
        // installed one.
        if (info.downloadLink == null || info.getInstallStatus() == AcgFontInfo.InstallStatus.INSTALL) {
            if ("systemfontoken".equals(info.fontToken)) {
                FontUtils.useDefaultTypeface(context);
            } else if ("acgfont".equals(info.fontToken)) {
                FontUtils.loadAcgFontFile(context);
            } else {
                FontUtils.loadFontByToken(context, info.fontToken, info.name);
            }
            // the font the program now uses (a font that failed to load leaves it as it was)
            adapter.setCurrentFontToken(PrefsHolder.prefs.getString(220, "systemfontoken"));
            adapter.notifyDataSetChanged();
            return;
        }
        String zipPath;
        try {
            // The zip is named after the token; for example token "abc" gives "<external
            // path>.font/abc.zip". Missing storage permission shows a toast and starts nothing.
            zipPath = PathManager.getInstance().getGlobalExternalPath(".font/") + info.fontToken + ".zip";
        } catch (StoragePermissionException e) {
            ToastUtil.show(context, R.string.sdcard_removed, 0);
            return;
        }
        AcgFontDownInstallRunner runner = new AcgFontDownInstallRunner(info, zipPath, 0);
        // The runner is stored under the token, and the button is registered, before start(), so
        // the listener is in place for the runner's first events.
        AcgFontDownloadManager.getInstance().putRunner(info.fontToken, runner);
        runner.registerListener(button);
        button.setState(1);
        runner.start();
    }
}
