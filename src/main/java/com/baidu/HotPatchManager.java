/*
 * Drives the hot patch lifecycle through static state. install registers the patch reporters with
 * Tinker once. schedulePatchCheck records a timestamp and, after a random delay, fetches patch
 * info through checkUpdate. That leads to downloadPatch, which saves the file to a fixed private
 * cache path. applyPatch checks the MD5 and stores id, version and timestamp in preferences. It
 * then passes the file to Tinker. The patchLoaded flag is set by the load reporter and gates
 * getPatchVersion; checkTimestamp is shared between scheduling and the preference writes.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.hotpatch.HotPatchResultService;
import com.baidu.util.ScreenStatusUtils;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HotPatchManager {
    private static boolean installed = false;
    private static boolean upgradeInProgress = false;
    private static boolean patchLoaded = false;
    /**
     * -1 until schedulePatchCheck runs; written to preference slot 20 by applyPatch and by
     * checkUpdate.
     */
    private static long checkTimestamp = -1;

    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void disableTinkerLog() {
        TinkerLog.setTinkerLogImp(null);
    }

    public static void install(ApplicationLike approvedHotpatch) {
        // Repeated calls are no-ops once a first install has completed.
        if (installed) {
            return;
        }
        TinkerInstaller.install(approvedHotpatch,
                new PatchLoadReporter(approvedHotpatch.getApplication()),
                new PatchResultReporter(approvedHotpatch.getApplication()),
                new PatchCheckListener(approvedHotpatch.getApplication()),
                HotPatchResultService.class,
                new HotPatchUpgrade());

        installed = true;
    }

    public static void receiveUpgradePatch(String imeFileName) {
        TinkerInstaller.onReceiveUpgradePatch(AppContext.getContext(), imeFileName);
    }

    public static void setUpgradeInProgress(boolean flag) {
        upgradeInProgress = flag;
    }

    /**
     * Acts only when HotPatchResultService.needKillProcess is set. It waits on save2Core before
     * killing, so core data is saved before the process ends.
     */
    public static void saveAndRestart() {
        if (HotPatchResultService.needKillProcess) {
            if (AppContext.imeService != null) {
                AppContext.imeService.save2Core(true, true).await();
            }
            killProcess();
        }
    }

    /**
     * Stored id and version default to -1. With stored id 5 and version 3, an offer of (5, 4)
     * proceeds, while (6, 4) and (5, 3) are reported and dropped. With no stored id, any id passes
     * if its version is above the stored one.
     */
    public static void downloadPatch(final int id, final int version, final String md5,  final String url) {
        PreferenceStore cloudPrefs = PrefsHolder.prefs;
        long hotpatchId = cloudPrefs.getLong(2, -1);
        long hotpatchVersion = cloudPrefs.getLong(1, -1);
        if ((hotpatchId != id && hotpatchId != -1) || hotpatchVersion >= version) {
            ErrorLogger.report(1027, "|" + hotpatchId + "|" + id + "|" + hotpatchVersion + "|" + version);
            return;
        }
        final String filePath = PathManager.getInstance().getPrivateCachePath("imepatch.apk");
        File origPatch = new File(filePath);
        // Clears a leftover file at the fixed path before the new download writes there.
        if (origPatch.exists() && origPatch.canWrite())
            FileUtils.delete(origPatch);

        CloudApi.checkDownload(url, filePath).subscribe(new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                // Only a true result applies the patch; false leads to no report.
                if (o)
                    applyPatch(id, version, md5, filePath);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                ErrorLogger.report(1028, "|" + msg + "|");
            }
        });
    }

    /**
     * Preferences are written only after the MD5 matches, and before Tinker receives the file.
     */
    public static void applyPatch(int id, int version, String md5, String filePath) {
        if (verifyPatchMd5(id, version, md5)) {
            PreferenceStore cloudPrefs = PrefsHolder.prefs;
            cloudPrefs.putLongAt(2, id);
            cloudPrefs.putLongAt(1, version);
            cloudPrefs.putLongAt(20, checkTimestamp);
            cloudPrefs.apply();
            receiveUpgradePatch(filePath);
        }
    }

    /**
     * Reads the file at the fixed cache path. An empty expected MD5 or any mismatch deletes the
     * file and returns false, so a bad download cannot be retried from disk.
     */
    private static boolean verifyPatchMd5(int id, int version, String md5) {
        String filePath = PathManager.getInstance().getPrivateCachePath("imepatch.apk");
        File patchFile = new File(filePath);

        if (TextUtils.isEmpty(md5)) {
            FileUtils.delete(patchFile);
            return false;
        }

        String patchMd5 = SharePatchFileUtil.getMD5(patchFile);
        if (TextUtils.isEmpty(patchMd5) || !patchMd5.equals(md5)) {
            FileUtils.delete(patchFile);
            ErrorLogger.report(1029, "md5 fail");
            return false;
        }
        return true;
    }

    /**
     * Returns null unless a load succeeded; otherwise reads patch_version from Tinker's load
     * result.
     */
    public static String getPatchVersion() {
        if (patchLoaded)
            return Tinker.with(AppContext.getContext()).getTinkerLoadResultIfPresent().getPackageConfigByName("patch_version");
        return null;
    }

    public static void setPatchLoaded(boolean patchLoaded) {
        HotPatchManager.patchLoaded = patchLoaded;
    }
    public static boolean isPatchLoaded() {
        return patchLoaded;
    }

    /**
     * Clears preference slot 13 and always returns false.
     */
    public static boolean resetPatchFlag() {
        PreferenceStore cloudPrefs = PrefsHolder.prefs;
        cloudPrefs.putBooleanAt(13, false).apply();
        return false;
    }

    public static void schedulePatchCheck(long timestamp, final long itemId, final long version) {
        checkTimestamp = timestamp;
        // Each call uses its own Timer; the task cancels it first, which ends the timer thread
        // after this single run.
        final Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                // Skip the check while the screen is locked or off.
                if (ScreenStatusUtils.isLockOrScreenOff()) {
                    return;
                }
                NetworkHelper.updateNetType(AppContext.getContext());
                // Refreshes the network type first, then checks only when it is positive.
                if (InputCoreManager.netType > 0) checkUpdate(itemId, version);
            }
        };

        // a random delay of up to 15 minutes
        long hotpatchTimeOut = new Random(System.currentTimeMillis()).nextInt(900000);
        // nextInt's bound is exclusive, so the delay is 0 to 899999 ms.
        t.schedule(task, hotpatchTimeOut);
    }

    private static void checkUpdate(long itemId, long version) {
        CloudApi.fetchItem(version, itemId).subscribe(new RequestCallback<HotpatchResponse>() {
            @Override
            public void onSuccess(HotpatchResponse response) {
                // An empty response, an empty list or an entry missing its MD5 or file all count
                // as a completed check and save the timestamp.
                if (response == null) {
                    PrefsHolder.prefs.putLongAt(20, checkTimestamp);
                    PrefsHolder.prefs.apply();
                    return;
                }
                List<HotpatchResponse.Entry> result = response.getData();
                if (ArrayUtils.isEmpty(result)) {
                    PrefsHolder.prefs.putLongAt(20, checkTimestamp);
                    PrefsHolder.prefs.apply();
                    return;
                }
                // Only the first entry is considered.
                HotpatchResponse.Entry hotpatch = result.get(0);
                if (hotpatch == null || TextUtils.isEmpty(hotpatch.getMd5()) || TextUtils.isEmpty(hotpatch.getFile())) {
                    PrefsHolder.prefs.putLongAt(20, checkTimestamp);
                    PrefsHolder.prefs.apply();
                    return;
                }
                int id = hotpatch.getId();
                int version = hotpatch.getVersion();
                String md5 = hotpatch.getMd5();
                String url = hotpatch.getFile();
                // An id and version of -1 is reported, but the flow still goes on to download.
                if (id == -1 && version == -1) {
                    ErrorLogger.report(1025, "check hotpatch info error， id = -1 version -1");
                }

                int need = hotpatch.getRequiredNet();
                NetworkHelper.updateNetType(AppContext.getContext());
                // A required type of 0 means no requirement. Otherwise, with need 2 and current
                // type 1, the check is reported and returns without saving the timestamp.
                if (need != 0 && need > InputCoreManager.netType) {
                    ErrorLogger.report(1026, "net:" + (int) InputCoreManager.netType + " need:" + need);
                    return;
                }
                HotPatchManager.downloadPatch(id, version, md5, url);
            }

            @Override
            public void onFailure(int errorCode, String responseMessage) {
                ErrorLogger.report(1025, "update check error， " + responseMessage);
            }
        });
    }

}
