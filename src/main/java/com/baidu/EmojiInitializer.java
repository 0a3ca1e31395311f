/*
 * Gathers device, keyboard, version and storage setup for the input method and writes the results
 * into ImeGlobal's shared static fields. updateKeyboardConfig recomputes keyboard type and sizes
 * when the configuration changes. initAppInfo loads version data into the settings store.
 * buildUaParams builds the request query string once under the class lock. generateDeviceSeed
 * keeps a time-based id in the settings and backs both the device id and the rid parameter. The
 * rest are MD5 and hex helpers, storage directory creation guarded by initLock and dirsReady, and
 * a cached NEON check on the CPU info.
 */
package com.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;
import com.baidu.input_heisha.R;
import com.baidu.util.Base64Encoder;
import com.baidu.util.ImeCommonParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class EmojiInitializer {
    /**
     * Filled by buildUaParams: [0] cfrom, [1] reversed device identifier, [2] seed id, [3]
     * model-device name cut to 25 chars, [4] URL-encoded cuid.
     */
    public static String[] uaParts;
    public static String[] extraParams;

    public static final void updateKeyboardConfig(Resources r) {
        boolean previewHidden = true;
        Configuration cfg = r.getConfiguration();
        ImeGlobal.localeDir = ImeGlobal.getLocaleDir(cfg.locale.getLanguage());
        // Standard Configuration values: 1 is no keys and 3 is a 12-key pad. hardKeyboardType
        // becomes 0 for no keys, 1 for a 12-key pad and 2 for anything else.
        switch (cfg.keyboard) {
            case 1:
                ImeGlobal.hardKeyboardType = 0;
                break;
            case 3:
                ImeGlobal.hardKeyboardType = 1;
                break;
            default:
                ImeGlobal.hardKeyboardType = 2;
                break;
        }
        boolean hardKeyboardOn = false;
        // Above API 23 with a live service, the hard keyboard counts as on when the super input
        // view is not shown. Otherwise it counts as on when the configuration reports the hard
        // keyboard as not hidden (value 1).
        if (Build.VERSION.SDK_INT > 23 && ImeGlobal.imeService != null) {
            if (ImeGlobal.imeService.onEvaluateInputViewShownSuper()) {
                previewHidden = false;
            }
            hardKeyboardOn = previewHidden;
        } else if (cfg.hardKeyboardHidden == 1) {
            hardKeyboardOn = true;
        }
        ImeGlobal.hardKeyboardActive = hardKeyboardOn;
        // An active hard keyboard can't keep the no-keys type, so it is promoted to 2.
        if (ImeGlobal.hardKeyboardActive && ImeGlobal.hardKeyboardType == 0) {
            ImeGlobal.hardKeyboardType = 2;
        }
        // Forcing keeps a 12-key type (1) as it is, turns any other type into 2, and always marks
        // the keyboard active.
        if (ImeGlobal.forceHardKeyboard) {
            if (ImeGlobal.hardKeyboardType != 1) {
                ImeGlobal.hardKeyboardType = 2;
            }
            ImeGlobal.hardKeyboardActive = true;
        }
        // The scaled sizes below come from baseScale after initScreen has run. For example,
        // baseScale 2.0 gives stateByteK 5, byteBd 24 and shortBe 300.
        ImeEnv.initScreen(ImeGlobal.getApplication(), r);
        ImeGlobal.stateByteK = (byte) (2.5d * ImeGlobal.baseScale);
        ImeGlobal.byteBd = (byte) (12.0f * ImeGlobal.baseScale);
        ImeGlobal.shortBe = (short) (ImeGlobal.baseScale * 150.0f);
        // The keyboard area is the screen width unless the special ROM mode uses the popup width
        // or the layout flag uses the floating candidate span (right minus left).
        ImeGlobal.keyboardAreaWidth = ImeGlobal.screenWidth;
        if (ImeGlobal.isSpecialRomMode()) {
            ImeGlobal.keyboardAreaWidth = (short) CandidateKeyboardPopup.getWidth();
        } else if (ImeGlobal.isLayoutFlagOn()) {
            ImeGlobal.keyboardAreaWidth = (short) (FloatCandUtil.getRight() - FloatCandUtil.getLeft());
        }
        ImeGlobal.configApplied = true;
    }

    public static final void initAppInfo(Context app) {
        try {
            ImeGlobal.appName = app.getString(R.string.app_name);
            PackageInfo packageInfo = ImeGlobal.getPackageInfo2(app.getPackageName(), 0);
            if (packageInfo != null) {
                ImeGlobal.versionName = packageInfo.versionName;
                ImeGlobal.versionCode = String.valueOf(packageInfo.versionCode);
            } else {
                ImeGlobal.versionName = "8.5.17.36";
                ImeGlobal.versionCode = "194";
            }
        } catch (Exception e) {
            ImeGlobal.versionName = "8.5.17.36";
            ImeGlobal.versionCode = "194";
        }
        // The version is read as versionName and as cachedValueH (DeviceInfo, VoiceInputController,
        // CorpusStorage, ImeApplicationLike's user agent): both hold it.
        ImeGlobal.cachedValueH = ImeGlobal.versionName;
        if (ImeGlobal.coreSettings == null) {
            ImeGlobal.coreSettings = OptionStore.getInstance();
        }
        ImeGlobal.coreSettings.migrateOnVersionChange(ImeGlobal.versionName, app);
        ImeGlobal.coreSettings.loadChannel(app);
    }

    /**
     * Builds ImeGlobal.cachedStringW and uaParts once. The class lock and the empty check make later
     * calls do nothing until urlParams is cleared.
     */
    public static final void buildUaParams(Context context) {
        synchronized (EmojiInitializer.class) {
            // Once cachedStringW is non-empty, every later call skips the whole block.
            if (TextUtils.isEmpty(ImeGlobal.cachedStringW)) {
                // A failed DeviceId lookup stays null and is retried on a later build.
                if (ImeGlobal.deviceId == null) {
                    try {
                        ImeGlobal.deviceId = DeviceId.getDeviceID(context);
                    } catch (Exception e) {
                        ImeGlobal.deviceId = null;
                    }
                }
                if (ImeGlobal.platCode == null) {
                    try {
                        // Without GET_META_DATA, metaData would be missing.
                        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        // A missing metaData bundle or key throws, and the catch below swallows
                        // it, so platCode stays null and is attempted again next time.
                        ImeGlobal.platCode = appInfo.metaData.getString("platcode");
                    } catch (Throwable th) {
                    }
                }
                // Slots: 0 width, 1 height, 2 model-device, 3 version, 4 platcode, 5 reversed
                // device id, 6 channel, 7 seed, 8 cuid, 9 cfrom, 10 OS release, 11 core version,
                // 12 cell system version, 13 mc.
                String[] attributes = new String[14];
                attributes[0] = String.valueOf(ImeGlobal.screenWidth);
                attributes[1] = String.valueOf(ImeGlobal.screenHeight);
                attributes[4] = ImeGlobal.platCode;
                // Spaces, underscores and slashes become '-', because '_' separates the fields
                // inside ua.
                attributes[2] = Build.MODEL + '-' + Build.DEVICE;
                attributes[2] = attributes[2].replace(' ', '-');
                attributes[2] = attributes[2].replace('_', '-');
                attributes[2] = attributes[2].replace('/', '-');
                int spaceIdx = "8.5.17.36".indexOf(32);
                if (spaceIdx < 0) {
                    spaceIdx = 9;
                }
                attributes[3] = "8.5.17.36".substring(0, spaceIdx);
                attributes[3] = attributes[3].replace('.', '-');
                attributes[5] = getDeviceIdentifier(context);
                if (attributes[5] != null) {
                    // Reverses the identifier character by character, e.g. "12345" becomes
                    // "54321".
                    int end = attributes[5].length() - 1;
                    StringBuilder builder = new StringBuilder();
                    for (int i = end; i >= 0; i--) {
                        builder.append(attributes[5].charAt(i));
                    }
                    attributes[5] = builder.toString();
                }
                attributes[7] = generateDeviceSeed();
                // The channel comes from the private files copy first and falls back to the
                // bundled asset. It is trimmed and URL-encoded, and stays null if neither exists.
                byte[] channelBytes = FileUtil.readFile(PathManager.getInstance().getPrivateFilesPath("channel"), false);
                if (channelBytes == null) {
                    channelBytes = AssetReader.readAsset(context, "channel");
                }
                if (channelBytes != null) {
                    attributes[6] = new String(channelBytes).trim();
                    attributes[6] = ImeGlobal.urlEncode(attributes[6]);
                }
                byte[] cfromBytes = FileUtil.readFile(PathManager.getInstance().getPrivateFilesPath("cfrom"), false);
                // Without its own file, cfrom reuses the already encoded channel value.
                if (cfromBytes == null) {
                    attributes[9] = attributes[6];
                } else {
                    attributes[9] = new String(cfromBytes).trim();
                    attributes[9] = ImeGlobal.urlEncode(attributes[9]);
                }
                attributes[10] = Build.VERSION.RELEASE.replace('_', '-');
                // Without the input core, both core version fields are reported as "0".
                if (ImeGlobal.inputCore != null) {
                    attributes[11] = String.valueOf(ImeGlobal.inputCore.PlGetCoreVersion());
                    attributes[12] = String.valueOf(ImeGlobal.inputCore.PlCellGetSysVER());
                } else {
                    attributes[12] = String.valueOf(0);
                    attributes[11] = String.valueOf(0);
                }
                String cuid = null;
                try {
                    cuid = ImeCommonParam.getCUID(context);
                } catch (Exception e2) {
                }
                if (cuid != null) {
                    attributes[8] = ImeGlobal.urlEncode(cuid);
                }
                uaParts = new String[5];
                uaParts[0] = attributes[9];
                uaParts[1] = attributes[5];
                uaParts[2] = attributes[7];
                uaParts[4] = attributes[8];
                // The ua part is cut to 25 characters, while the query version is URL-encoded in
                // full afterwards.
                if (attributes[2].length() > 25) {
                    uaParts[3] = attributes[2].substring(0, 25);
                } else {
                    uaParts[3] = attributes[2];
                }
                attributes[2] = ImeGlobal.urlEncode(attributes[2]);
                try {
                    attributes[13] = MiscUtils.getMcValue(context, false);
                } catch (Exception e3) {
                    attributes[13] = null;
                }
                // Runs last because it reads all 14 slots and the final versionCode.
                buildQueryString(attributes);
            }
        }
    }

    /**
     * Appends ua, uc, the optional cuid, the optional mc, then cfrom, from and rid, with each part
     * led by '&'. ua and uc are base64 of '_'-joined fields; for example ua is "bd_" +
     * width_height_model_version_platcode. cuid is base64 too, but mc, cfrom, from and rid go in
     * as they are. cachedStringX names the encoded parameters only when the encoder reports a
     * version above 0.
     */
    private static final void buildQueryString(String[] params) {
        StringBuilder builder = new StringBuilder();
        if (Base64Encoder.B64GetVersion() > 0) {
            ImeGlobal.cachedStringX = "ua_cuid_uc_mc";
        }
        builder.append('&').append("ua").append('=').append(Base64Encoder.B64Encode("bd_" + params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3] + "_" + params[4], "UTF-8")).append('&').append("uc").append('=').append(Base64Encoder.B64Encode(String.valueOf(ImeEnv.getSdkVersion()) + "_" + params[10] + "_" + params[11] + "_" + params[12] + "_" + ImeGlobal.versionCode, "UTF-8"));
        if (params[8] != null) {
            builder.append('&').append("cuid").append('=').append(Base64Encoder.B64Encode(params[8], "UTF-8"));
        }
        if (params[13] != null && params[13].length() > 0) {
            builder.append('&').append("mc").append('=').append(params[13]);
        }
        builder.append('&').append("cfrom").append('=').append(params[9]).append('&').append("from").append('=').append(params[6]).append('&').append("rid").append('=').append(params[7]);
        ImeGlobal.cachedStringW = builder.toString();
    }

    /**
     * Creates the directories under initLock and then marks them ready, which ends the repeated
     * work in ensureStorageDirs.
     */
    public static final void initStorageDirs(Context context) {
        synchronized (initLock) {
            createStorageDirs();
            dirsReady = true;
        }
    }

    /**
     * Each parent is created before its children, because mkdir doesn't create parents; only the
     * nested .emoji/diy paths and the later ones use mkdirs. External folders are made only when
     * storage reports "mounted" and the external root exists and can be read, or can be made. Any
     * exception ends the work silently.
     */
    private static void createStorageDirs() {
        try {
            File privateDir = new File(PathManager.getInstance().getPrivateConfigDir());
            if (!privateDir.exists()) {
                privateDir.mkdir();
            }
            refreshSdCardState();
            if (ImeGlobal.sdCardMounted) {
                File dir = new File(PathManager.getInstance().getGlobalExternalPath(""));
                boolean dirExists = false;
                if (dir.exists() && dir.canRead()) {
                    dirExists = true;
                }
                if (!dirExists) {
                    dirExists = dir.mkdir();
                }
                if (dirExists) {
                    File dir2 = new File(PathManager.getInstance().getGlobalExternalDir());
                    if (!dir2.exists()) {
                        dir2.mkdir();
                    }
                    File dir3 = new File(PathManager.getInstance().getGlobalExternalPath("skins/"));
                    if (!dir3.exists()) {
                        dir3.mkdir();
                    }
                    File dir4 = new File(PathManager.getInstance().getPrivateExternalFilesPath("skink/"));
                    if (!dir4.exists()) {
                        dir4.mkdir();
                    }
                    File dir5 = new File(PathManager.getInstance().getGlobalExternalPath("theme/"));
                    if (!dir5.exists()) {
                        dir5.mkdir();
                    }
                    File dir6 = new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"));
                    if (!dir6.exists()) {
                        dir6.mkdir();
                    }
                    File dir7 = new File(PathManager.getInstance().getPrivateExternalFilesPath(".freshword/"));
                    if (!dir7.exists()) {
                        dir7.mkdir();
                    }
                    File dir8 = new File(PathManager.getInstance().getGlobalExternalPath(".emoji/diy/gen/"));
                    if (!dir8.exists()) {
                        dir8.mkdirs();
                    }
                    File dir9 = new File(PathManager.getInstance().getGlobalExternalPath(".emoji/diy/templates/"));
                    if (!dir9.exists()) {
                        dir9.mkdirs();
                    }
                    File dir10 = new File(PathManager.getInstance().getGlobalExternalPath("skin_cache/"));
                    if (!dir10.exists()) {
                        dir10.mkdirs();
                    }
                    File dir11 = new File(PathManager.getInstance().getGlobalExternalPath(".font/"));
                    if (!dir11.exists()) {
                        dir11.mkdirs();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked on the volatile dirsReady flag. It never sets the flag itself, so until
     * initStorageDirs runs, each call repeats the directory pass.
     */
    public static void ensureStorageDirs() {
        if (!dirsReady) {
            synchronized (initLock) {
                if (!dirsReady) {
                    createStorageDirs();
                }
            }
        }
    }

    private static void refreshSdCardState() {
        // The same state is read as sdcardMounted (EmojiDownloadDialog, BiWordInstaller, SkinGuideView).
        ImeGlobal.sdCardMounted = AppContext.sdcardMounted = "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Empty or null input is rejected. The result is 32 uppercase hex chars from md5.
     */
    public static final String getMd5(String src) {
        if (TextUtils.isEmpty(src)) {
            throw new IllegalArgumentException(" src can not is null");
        }
        return new String(md5(src));
    }

    public static final char[] md5(String id) {
        return md5(id.getBytes());
    }

    /**
     * Turns the 16-byte digest into 32 uppercase hex chars, two per byte, and gives null if MD5
     * can't be created. A byte below 16 gets a leading '0', so 0x0A becomes "0A".
     */
    public static final char[] md5(byte[] id) {
        char[] md5Data;
        try {
            char[] str = new char[32];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(id);
            byte[] md5 = messageDigest.digest();
            int j = 0;
            while (j < 16) {
                int index = j * 2;
                int t = md5[j] & 255;
                if (t < 16) {
                    str[index] = '0';
                } else {
                    str[index] = getHexchar(t >> 4);
                }
                j++;
                str[index + 1] = getHexchar(t & 15);
            }
            md5Data = str;
        } catch (Exception e) {
            md5Data = null;
        }
        return md5Data;
    }

    /**
     * Returns null for a null or missing file or when the stream can't be opened or read.
     */
    public static final byte[] md5Data(File file) {
        byte[] md5Data = null;
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            md5Data = md5Data(new FileInputStream(file));
        } catch (Exception e) {
        }
        return md5Data;
    }

    /**
     * Feeds the digest in 4096-byte chunks until read returns 0 or -1, and returns the 16 raw
     * bytes. If close throws, the digest already computed is still returned.
     */
    public static final byte[] md5Data(InputStream in) {
        if (in == null) {
            return null;
        }
        byte[] result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            while (true) {
                int byteRead = in .read(buffer);
                if (byteRead <= 0) {
                    break;
                }
                messageDigest.update(buffer, 0, byteRead);
            }
            result = messageDigest.digest();
            in .close();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * The shift on a signed byte extends the sign, but getHexchar keeps only the low 4 bits. For
     * example, 0xAB (-85) >> 4 is -6, which masks to 10, giving 'A', so the output is "AB".
     */
    public static final String md5String(byte[] md5) {
        if (md5 == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < md5.length; i++) {
            builder.append(getHexchar(md5[i] >> 4));
            builder.append(getHexchar(md5[i]));
        }
        return builder.toString();
    }

    /**
     * Falls back to the seed id when the telephony id is null, shorter than 2 characters or
     * unreadable. hasDeviceImei ends up true for any id of at least 2 characters, including a
     * repeated-character one that gets replaced.
     */
    public static final String getDeviceIdentifier(Context context) {
        ImeGlobal.hasDeviceImei = false;
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        if (deviceId == null || deviceId.length() < 2) {
            deviceId = generateDeviceSeed();
        } else {
            int i = 1;
            int length = deviceId.length();
            char firstChar = deviceId.charAt(0);
            // An id made of one repeated character is replaced by the generated seed.
            while (i < length && firstChar == deviceId.charAt(i)) {
                i++;
            }
            if (i >= length) {
                deviceId = generateDeviceSeed();
            }
            ImeGlobal.hasDeviceImei = true;
        }
        return deviceId;
    }

    // Builds a 10-digit id from the current time once and keeps it in the settings (options 8..18).
    private static final String generateDeviceSeed() {
        byte[] sn;
        byte[] sn2 = new byte[10];
        byte i = 0;
        byte offset = 0;
        if (ImeGlobal.coreSettings == null) {
            ImeGlobal.coreSettings = OptionStore.getInstance();
        }
        // Settings are saved before option 8 is checked for the stored flag.
        ImeGlobal.coreSettings.saveOptions(false);
        if (ImeGlobal.coreSettings.getByteOption(8) == 0) {
            String s = Long.toHexString(System.currentTimeMillis());
            String upperHex = s.toUpperCase(Locale.US);
            int slen = upperHex.length();
            // A hex time shorter than 7 chars is padded with random digits, because '0' | n gives
            // '0'..'9' for n below 10.
            if (slen < 7) {
                Random r = new Random();
                for (int k = slen; k < 7; k++) {
                    upperHex = upperHex + ((char) ('0' | r.nextInt(10)));
                }
                slen = upperHex.length();
            }
            int j = 0;
            int b = 0;
            int back = slen - 1;
            int front = 2;
            // Interleaves characters from the end going backward with characters from index 2
            // going forward. For example, with 11 chars the order is 10,2,9,3,8,4,7,5,6,6.
            while (i < 5) {
                sn2[b] = (byte) upperHex.charAt(back);
                back--;
                sn2[b + 1] = (byte) upperHex.charAt(front);
                front++;
                b += 2;
                i = (byte) (i + 1);
            }
            ImeGlobal.coreSettings.setByteOption(8, (byte) 1);
            int optionId = 8;
            while (j < 10) {
                // Non-digits are mapped to a digit from their low 3 bits. For example, 'C' (0x43)
                // becomes '3' and 'F' (0x46) becomes '6'.
                if (sn2[j] < 48 || sn2[j] > 57) {
                    sn2[j] = (byte) (0 | 48 | (sn2[j] & 7));
                }
                optionId++;
                ImeGlobal.coreSettings.setByteOption(optionId, sn2[j]);
                j = (byte) (j + 1);
            }
            sn = sn2;
        } else {
            int optionId = 9;
            while (offset < 10) {
                sn2[offset] = ImeGlobal.coreSettings.getByteOption(optionId);
                optionId++;
                offset = (byte) (offset + 1);
            }
            sn = sn2;
        }
        return new String(sn);
    }

    /**
     * v is the day number in local standard time, since the raw offset ignores daylight saving. A
     * stat request is sent at most once per day for each key. For example, if the stored day is
     * 19000 and today is 19001, it stores 19001 and logs.
     */
    public static final void recordDailyUse(byte argByte, short key) {
        long v = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000;
        if (ImeGlobal.coreSettings.getLongOption(key) < v) {
            ImeGlobal.coreSettings.setLongOption(key, v);
            new StatLogRequest(argByte);
        }
    }

    /**
     * Uses only the low 4 bits: 0..9 become '0'..'9' and 10..15 become 'A'..'F'.
     */
    private static final char getHexchar(int x) {
        int i = x & 15;
        if (i < 10) {
            return (char) (i + 48);
        }
        return (char) ((i + 65) - 10);
    }

    /**
     * 1 means not yet checked, 0 means NEON found and -1 means no NEON or no CPU info.
     */
    private static AtomicInteger neonState = new AtomicInteger(1);

    public static boolean isNeonSupported() {
        return detectNeonSupport(false);
    }

    /**
     * The CPU info is read only on the first call and the outcome is cached. The CPU message goes
     * to the input core only if that first call asks for it.
     */
    public static synchronized boolean detectNeonSupport(boolean sendCpuMsg) {
        if (neonState.get() == 1) {
            String cpuInfo = CpuInfo.readCpuInfo();
            if (cpuInfo == null) {
                neonState.set(-1);
                return false;
            }
            neonState.set(hasNeonFlag(cpuInfo) ? 0 : -1);
            if (sendCpuMsg) {
                synchronized (ImeGlobal.inputCore) {
                    ImeGlobal.inputCore.PlSetCpuMsg(cpuInfo);
                }
            }
        }
        if (neonState.get() != 0) {
            return false;
        }
        return true;
    }

    // "neon" counts only when it is not part of a longer word.
    private static boolean hasNeonFlag(String cpuInfo) {
        // Only the first occurrence is checked. For example, "vfp neon" passes, while "xneon"
        // fails because the letter before it is a neighbour.
        int pos = cpuInfo.indexOf("neon");
        if (pos == -1) {
            return false;
        }
        if (pos > 0) {
            char prev = cpuInfo.charAt(pos - 1);
            if (prev > 'a' && prev < 'z') {
                return false;
            }
            if (prev > 'A' && prev < 'Z') {
                return false;
            }
        }
        if (pos + 4 < cpuInfo.length()) {
            char after = cpuInfo.charAt(pos + 4);
            if (after > 'a' && after < 'z') {
                return false;
            }
            if (after > 'A' && after < 'Z') {
                return false;
            }
        }
        return true;
    }

    /**
     * Guards directory creation, and dirsReady makes it a one-time step once initStorageDirs has
     * run.
     */
    private static final Object initLock = new Object();
    private static volatile boolean dirsReady = false;

    /**
     * Rounds half up. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            // An unknown identifier is 0, which makes the lookup throw, so the method returns 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /** Whether this is the full build (not the lite one). */
    public static boolean isFullVersion() {
        return !SystemInfo.isLiteMode();
    }

    /**
     * Counts as a tablet when flagged or when baseScale is at least 1.5.
     */
    public static final boolean isTablet() {
        if (ImeGlobal.isTablet) {
            return true;
        }
        return ImeGlobal.baseScale >= 1.5d;
    }
}
