/*
 * Keeps the input method's numbered options in a PreferenceStore opened as "option_log", plus a
 * separate in-memory buffer of 16-bit counters that is saved as record 2 through AssetInstaller,
 * all behind one process-wide instance. The constructor writes first-run defaults when the store
 * is empty. migrateOnVersionChange, given the app's version name, either reloads the counter
 * record for an unchanged version or resets and rewrites many options, deletes cached files and
 * records the new version code. Callers read and write options by numeric offset, mostly through
 * alias methods that forward to a few byte, short, long, flag and counter accessors. Counter calls
 * do nothing until the buffer exists, and saveOptions writes the options and, when due, the
 * buffer.
 */
package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.IOException;

public final class OptionStore {
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile OptionStore instance;

    public static OptionStore getInstance() {
        if (instance == null) {
            synchronized (OptionStore.class) {
                if (instance == null) {
                    instance =  new OptionStore();
                }
            }
        }
        return instance;
    }

    /**
     * Every option lives here under a numeric offset; the typed put and get calls must agree on
     * the type used at each offset.
     */
    private final PreferenceStore optionLog;
    /**
     * Counts counter writes since the buffer was last written, not a position: saveOptions writes
     * the buffer once this passes 128, and resetDataBuffer sets it to 3072 so the next save writes
     * the new buffer.
     */
    private short bufferOffset;
    /**
     * Little-endian 16-bit counters. It stays null until migrateOnVersionChange loads record 2 or
     * allocates it, and until then counter reads return 0 and counter writes are dropped.
     */
    private byte[] dataBuffer;

    /**
     * Set true only by setDefaultFlags, so it stays false in a process whose store already held
     * options when the instance was built.
     */
    public boolean initialized = false;

    private OptionStore() {
        // Loaded here because migrateOnVersionChange reads sysFiles[0] when no counter record was
        // loaded.
        if (CloudStrings.sysFiles == null) {
            CloudStrings.initResources(AppContext.getApplication(), false);
        }

        markStartTime();

        optionLog = ServiceRegistry.preferences.open("option_log");

        // Defaults go only into an empty store, so existing settings survive a restart; resetFlags
        // clears the store and reruns them.
        if (optionLog.isEmpty()) {
            setDefaults();
        }
    }

    /**
     * One-way remap: 5→14, 7→13, 6→12, 8→5, and every other code is returned unchanged, so 14
     * stays 14 and is not mapped back to 5.
     */
    public static int remapChannelCode(int currentCode) {
        return currentCode == 5 ? 14 :
                currentCode == 7 ? 13 :
                        currentCode == 6 ? 12 :
                                currentCode == 8 ? 5 : currentCode;
    }

    /**
     * Thresholds are checked from the top down. For example 2.0 gives 5, 1.7 and 1.6 both give 4,
     * 1.2 gives 3 and 0.5 gives 2, so any ratio above 0.625 and below 1.58 gives 3.
     */
    public final byte quantizeRatio(float ratio) {
        if (ratio >= 1.75) {
            return 5;
        } else if (ratio >= 1.64) {
            return 4;
        } else if (ratio >= 1.58) {
            return 4;
        } else {
            return (byte) (ratio <= 0.625 ? 2 : 3);
        }
    }

    public long parseVersionCode(String versionString) {
        long major = 0;
        int part = 0;
        int len = versionString.length();
        for (int i = 0; i < len; i++) {
            int ch = versionString.charAt(i);
            if (ch >= 48 && ch <= 57) {
                part = 10 * part + (ch - 48);
            } else {
                if (ch == 46) {
                    major = 2048 * major + part;
                    part = 0;
                }
            }
        }

        return major * 2048 + part;
    }

    /**
     * Compares the given version with the code stored at offset 0 and chooses between loading the
     * counter record and running the full migration; the final check allocates a counter buffer
     * whenever neither path left one.
     */
    public final void migrateOnVersionChange(String versionName, Context context) {
        long newVersion = parseVersionCode(versionName);
        // Offset 0 holds the version code written by the last migration; 0 means none has been
        // recorded yet.
        long oldVersion = this.optionLog.getLong(0, 0);

        // First run or downgrade: clears timestamp slot 3, stores the current time at 2794 and
        // resyncs the slide flags. The full migration below runs as well, because the versions
        // differ.
        if (oldVersion == 0 || oldVersion > newVersion) {
            AppContext.timestampTable[3] = 0;
            optionLog.putLongAt(2794, System.currentTimeMillis());
            SlideConfig.getInstance().syncFlags();
        }

        // Because of the &&, resetPatchFlag is called only when the versions match; if it returns
        // true, the full migration runs although the version is unchanged.
        if (oldVersion == newVersion && !HotPatchManager.resetPatchFlag()) {
            if (dataBuffer == null) {
                // Loaded at most once per process; a later call keeps the buffer already in
                // memory.
                dataBuffer = AssetInstaller.readRecord((byte) 2);
            }
        } else {
            GuideSwitchUtil.clearGuideSwitch(context);
            UpdateNotiHelper.resetNotiState(context);
            UpdateNotiHelper.clearVersionPrefs(context);

            UpgradeHelper.getInstance(context.getApplicationContext()).onUpgrade();
            TouchAreaCorrector.getInstance().reset();
            // Zeroes bytes 256 to 1940 except 1802, which covers all 14 blocks that setFlagByIndex
            // addresses (256 to 1487).
            for (int i = 256; i <= 1940; ++i) {
                if (1802 != i) {
                    optionLog.putByteAt(i, (byte) 0);
                }
            }

            // Only for an upgrade from a recorded version, not for a fresh install.
            if (oldVersion != 0) {
                optionLog.putBooleanAt(2483, true);
                optionLog.putBooleanAt(2756, true);
                // Global int 15 is set to 3 at the end of every call, so this sets global flag 11
                // only when the global store has not yet been through this method.
                if (3 > PrefsHolder.globalPrefs.getInt(15, 0)) {
                    PrefsHolder.globalPrefs.putBooleanAt(11, true).apply();
                }
            }

            int max = 5;
            optionLog.putByteAt(1801, (byte) 1);
            optionLog.putByteAt(1891, (byte)max);
            optionLog.putByteAt(1885, (byte) 5);
            optionLog.putByteAt(1886, (byte) 5);
            optionLog.putByteAt(2476, (byte) 3);
            optionLog.putByteAt(1889, (byte) 5);
            optionLog.putByteAt(1702, (byte)0);
            optionLog.putBooleanAt(1936, false);
            optionLog.putBooleanAt(1890, true);
            optionLog.putByteAt(1834, (byte) 1);
            optionLog.putShortAt(1892, (short) 360);
            long currTime = System.currentTimeMillis();
            // 480 hours is 1,728,000,000 ms, so the stored time is 20 days before now.
            optionLog.putLongAt(1864, (long) (currTime - (480 * 60 * 60 * 1000)));
            optionLog.putByteAt(1836, (byte) 1);
            optionLog.putByteAt(1835, (byte) 3);
            optionLog.putByteAt(1839, (byte) 1);
            optionLog.putByteAt(1880, (byte) 1);
            optionLog.putByteAt(1838, (byte) 1);
            optionLog.putByteAt(1811, (byte) 1);
            optionLog.putByteAt(1817, (byte) 0);
            optionLog.putByteAt(1813, (byte) 0);
            optionLog.putByteAt(1814, (byte) 1);
            optionLog.putByteAt(1815, (byte) 1);
            optionLog.putByteAt(1808, (byte) 30);
            optionLog.putByteAt(1809, (byte) 0);

            optionLog.putByteAt(1806, (byte) 30);
            optionLog.putByteAt(1807, (byte) 0);

            optionLog.removeStringAt(2150);
            optionLog.putBooleanAt(2517, false);
            migrateFlags(context);
            if (!AppContext.isRestrictedBuild() && ModeConfig.mode != 2) {
                optionLog.putBooleanAt(1934, true);
            }
            optionLog.putBooleanAt(1712, true);
            optionLog.putBooleanAt(1713, false);
            optionLog.putBooleanAt(1736, true);
            optionLog.putBooleanAt(2813, false);
            loadSChannel(context);
            String[] deleteFiles = context.getResources().getStringArray(R.array.DELFILES);
            int limit = deleteFiles.length;
            // The seconds timestamp at 34 is written only while it is 0. When it is unset, every
            // DELFILES entry is deleted; otherwise the last two are kept (for example, 5 entries
            // delete the first 3). With fewer than two entries the limit is negative and nothing
            // is deleted.
            if (optionLog.getLong(34, 0) == 0) {
                optionLog.putLongAt(34, currTime / 1000);
                // 2430 and 2429 are seeded only while flag 2439 is unset.
                if (!optionLog.getBoolean(2439, false)) {
                    optionLog.putLongAt(2430, currTime);
                    optionLog.putByteAt(2429, (byte) 0);
                }
            } else {
                limit -= 2;
            }


            for (int i = 0; i < limit; ++i) {
                context.deleteFile(deleteFiles[i]);
            }
            optionLog.putBooleanAt(1938, false);
            PrefsHolder.userPrefs.putLong(EmojiPrefKeys.notiEmojiUpdateTimeKey, 0).apply();

            File fastUpdateFile = context.getFileStreamPath("ime.apk");
            if (fastUpdateFile != null && fastUpdateFile.exists()) {
                fastUpdateFile.delete();
            }
            fastUpdateFile = new File(PathManager.getInstance().getPrivateFilesPath("guideswitch.apk"));
            if (fastUpdateFile.exists()) {
                fastUpdateFile.delete();
            }
            File emojiOrderFile = new File(PathManager.getInstance().getPrivateFilesPath("emojiorder.txt"));
            if (emojiOrderFile.exists()) {
                emojiOrderFile.delete();
            }
            fastUpdateFile = context.getFileStreamPath("ime.apk_autodown_buffer");
            if (fastUpdateFile != null && fastUpdateFile.exists()) {
                fastUpdateFile.delete();
            }
            fastUpdateFile = context.getFileStreamPath("ime.apk_noti_buffer");
            if (fastUpdateFile != null && fastUpdateFile.exists()) {
                fastUpdateFile.delete();
            }
            fastUpdateFile = context.getDatabasePath("settings_search_20170927.db");
            if (fastUpdateFile != null && fastUpdateFile.exists()) {
                // The settings database is deleted only on the ROM that RomUtil.isTargetRom
                // accepts; elsewhere it is left in place.
                if (RomUtil.isTargetRom()) {
                    SQLiteDatabase.deleteDatabase(fastUpdateFile);
                }
            }
            fastUpdateFile = context.getDatabasePath("chuck.db");
            if (fastUpdateFile != null && fastUpdateFile.exists()) {
                fastUpdateFile.delete();
            }

            // Runs on AsyncTask's background executor, so the migration goes on before the
            // directory is gone.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String emojiRecommendSymPackage = PathManager.getInstance().getPrivateExternalFilesPath("/.emoji/") + "newEmoji/";
                    if (new File(emojiRecommendSymPackage).exists()) {
                        AssetInstaller.deleteDirectory(emojiRecommendSymPackage);
                    }
                }
            });
            // Moves corpus.ini by copying it and then deleting the source. If the copy throws
            // IOException, the whole per-corpus directory under the global path is deleted
            // instead; a StoragePermissionException skips the step.
            try {
                String filePath = PathManager.getInstance().getGlobalExternalPath(".corpus/");
                final String corpusFileName = "corpus.ini";

                filePath = filePath + LazyCorpusManger.DefaultLazy.LAZY_MY.getId();
                File corpusFile = new File(filePath, corpusFileName);
                File corpusDir = new File(LazyCorpusManger.getCorpusPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()));

                if (corpusFile.exists()) {
                    try {
                        BaseFileUtils.copy(corpusFile, corpusDir);
                        BaseFileUtils.delete(corpusFile);
                    } catch (IOException e) {
                        BaseFileUtils.delete(new File(filePath));
                    }
                }
            } catch (StoragePermissionException ignored) {}

            // Must come before the write to offset 0: it keeps the previous version code at 1926
            // before offset 0 takes the new one.
            optionLog.putLongAt(1926, optionLog.getLong(0, 0));

            optionLog.putLongAt(0, newVersion);
            optionLog.putLongAt(1784, currTime);
            optionLog.putBooleanAt(1800, true);
            optionLog.putBooleanAt(2607, true);
            optionLog.putBooleanAt(2554, false);
            optionLog.putBooleanAt(2555, false);
            optionLog.putBooleanAt(2556, false);
            Long currMilis = System.currentTimeMillis();
            optionLog.putLongAt(2557, currMilis);
            optionLog.putLongAt(2421, 0);

            optionLog.putBooleanAt(2625, false);
            optionLog.putBooleanAt(2626, false);

            // Fresh install only: picks the AR setting from ArSupportChecker and records the
            // hot-symbol emoji index.
            if (oldVersion == 0) {
                if (ArSupportChecker.isSupported()) {
                    optionLog.putByteAt(2592, (byte) 3);
                    PrefsHolder.globalPrefs.putBooleanAt(85, true)
                            .putIntAt(81, 2)
                            .putIntAt(82, 0)
                            .apply();
                } else {
                    optionLog.putByteAt(2592, (byte) 1);
                }

                // The loop has no break, so the last matching index wins; the index is cast to a
                // byte.
                for (int i = 0; i < EmojiPkgManager.defaultEmojis.length; i++) {
                    if (EmojiPkgManager.defaultEmojis[i].equals(EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT)) {
                        optionLog.putByteAt(2599, (byte) i);
                    }
                }
            }
            if (EmojiPkgManager.extraPkgs.length == 2 && !PrefsHolder.globalPrefs.getBoolean("pref_key_tietu_recommend_has_shown", false)) {
                optionLog.putByteAt(2600, (byte) 1);
            }

            optionLog.putBooleanAt(2710, !context.getResources().getBoolean(R.bool.is_oem));

            // On this path the buffer is still null unless an earlier call in this process loaded
            // it.
            if (dataBuffer == null) {
                AssetInstaller.delete(PathManager.getInstance().getPrivateFilesPath(CloudStrings.sysFiles[0]));
            }

            AppContext.timestampTable[3] = 0;
            optionLog.putLongAt(2794, System.currentTimeMillis());

            optionLog.putBooleanAt(2856, false);

            // The options are applied here, before reloadFlags runs and before the global and user
            // stores are touched.
            optionLog.apply();


            if (oldVersion != 0) {
                SlideConfig.getInstance().reloadFlags();
            }

            PreferenceStore prefStoreGlobal = PrefsHolder.globalPrefs;
            prefStoreGlobal.putLongAt(2, -1);
            prefStoreGlobal.putLongAt(1, -1);
            prefStoreGlobal.apply();

            PrefsHolder.userPrefs.putLongAt(260, 0);
            BaseFileUtils.delete(PathManager.getInstance().getPrivateFilesPath("voice_pid_whitelist"));
            VoiceEntryManager.getInstance().reset();
            PrefsHolder.userPrefs.putBooleanAt(165, false).apply();
            if (oldVersion != 0 && oldVersion < parseVersionCode("8.2.0.0")) {
                prefStoreGlobal.putBooleanAt(115, AppContext.isTrialEnabled());
                prefStoreGlobal.apply();
                if(this.optionLog.getBoolean(2481, false)) {
                    PrefsHolder.userPrefs.putStringAt(329, String.valueOf(1)).apply();
                }
            }
            OfflineVoiceManager.getInstance().cleanupAsync();
            PrefsHolder.userPrefs.putBoolean(PreferenceKeys.getInstance().getKey(74), true);
            PrefsHolder.globalPrefs.putLongAt(23, 0);
            PrefsHolder.globalPrefs.putLongAt(60, 0).apply();
            ArModuleManager.clearModuleVersion();
        }

        // Reached on both paths: without a loaded record, a zeroed buffer is created, and its
        // bufferOffset of 3072 makes the next saveOptions write it.
        if (dataBuffer == null) {
            resetDataBuffer();
        }

        // Written on every call; the check before global flag 11 depends on this.
        PrefsHolder.globalPrefs.putIntAt(15, 3).apply();
    }

    private void markStartTime(){
        AppContext.timestampTable[3] = System.currentTimeMillis();
    }

    /**
     * Does nothing once a channel is set in this process. Otherwise it sets AppContext.channel
     * from the URL-encoded, trimmed "channel" asset, copies the asset into private files and
     * rewrites "cfrom" when that differs. If the asset is missing, or its first eight bytes are
     * all 102, the channel becomes "1000e" and no file is written.
     */
    public final void loadChannel(Context context) {
        if (!TextUtils.isEmpty(AppContext.channel)) {
            return;
        }

        byte[] channel = AssetReader.readAsset(context, "channel");

        if (channel != null) {
            // Set before the marker check; the else branch replaces it with "1000e" when the first
            // eight bytes are all 102.
            AppContext.channel = AppContext.urlEncode(new String(channel).trim());

            int limit;
            // Counts leading bytes equal to 102, stopping at 8; a count of 8 takes the marker
            // branch.
            for (limit = 0; limit < 8 && channel[limit] == 102; ++limit)
                ;

            if (limit != 8) {
                String fileName =  PathManager.getInstance().getPrivateFilesPath("channel");
                File channelFile = new File(fileName);

                if (!channelFile.exists()) {
                    AssetInstaller.writeFile(fileName, channel);
                }

                fileName =  PathManager.getInstance().getPrivateFilesPath("cfrom");

                // The stored copy goes through the same trim and URL encoding, so only a different
                // channel value counts as a change.
                byte[] storedChannel = AssetInstaller.readFile(fileName, false);
                boolean needsUpdate;

                if (storedChannel == null) {
                    needsUpdate = true;
                } else {
                    String decodedStored = AppContext.urlEncode(new String(storedChannel).trim());
                    needsUpdate = !AppContext.channel.equals(decodedStored);
                }

                if (needsUpdate) {
                    AssetInstaller.writeFile(fileName, channel);
                    // Raises the same flag 2607 that the migration sets.
                    optionLog.putBooleanAt(2607, true);
                }
            } else {
                AppContext.channel = "1000e";
            }
        } else {
            AppContext.channel = "1000e";
        }
    }

    /**
     * Copies the "schannel" asset into the private config path only if no copy exists there yet;
     * an existing file is never overwritten. As in loadChannel, an asset whose first eight bytes
     * are all 102 is not written.
     */
    private final void loadSChannel(Context context) {
        String fileName = PathManager.getInstance().getPrivateConfigPath("schannel");
        File channelFile = new File(fileName);

        if (!channelFile.exists()) {
            byte[] channel = AssetReader.readAsset(context, "schannel");
            if (channel != null) {
                int limit;
                for (limit = 0; limit < 8 && channel[limit] == 102; ++limit)
                    ;

                if (limit != 8) {
                    AssetInstaller.writeFile(fileName, channel);
                }
            }
        }
    }

    /**
     * With sync true the options are committed; otherwise they are applied.
     */
    public final void saveOptions(boolean sync) {
        if (sync) {
            optionLog.commit();
        } else {
            optionLog.apply();
        }
        // The counter record is written on every sync save, but on an async save only after more
        // than 128 counter writes since the last write.
        if (this.dataBuffer != null && (sync || this.bufferOffset > 128)) {
            this.bufferOffset = 0;
            AssetInstaller.writeRecord((byte) 2, this.dataBuffer);
        }
    }

    /**
     * Blocks of 88 start at 256 for flagIndex 1 to 14; indexes outside that range do nothing. Only
     * the low 16 bits of paramIndex count. For example, flagIndex 3 with paramIndex 5 removes
     * offset 256+88*2+5 = 437.
     */
    public final void setFlagByIndex(byte flagIndex, int paramIndex) {
        if (flagIndex <= 0 || flagIndex > 14) {
            return;
        }

        int flagByteOffset = 256 + 88 * (flagIndex - 1);
        flagByteOffset += paramIndex & 65535;
        optionLog.removeStringAt(flagByteOffset);
    }

    /**
     * Decrements a positive byte and reports true; a zero or negative byte is left as it is and
     * gives false.
     */
    public final boolean consumeCounter(int counterIndex) {
        byte value = optionLog.getByteAt(counterIndex, (byte) 0);

        if (value > 0) {
            optionLog.putByteAt(counterIndex, (byte) (value - 1));
            return true;
        }

        return false;
    }

    /**
     * At 32000 the write is rejected, so the counter stays at 32000.
     */
    public final void incrementCounter(short counterOffset) {
        int current = readCounter(counterOffset);
        writeCounter(counterOffset, current + 1);
    }

    public final void addToCounter(short counterOffset, int delta) {
        int current = readCounter(counterOffset);
        writeCounter(counterOffset, current + delta);
    }

    /**
     * Little-endian: bytes 0x34, 0x12 at offset and offset+1 read as 0x1234 = 4660. Both bytes
     * must lie within the 3072-byte buffer.
     */
    public final int readCounter(short offset) {
        if (this.dataBuffer == null) {
            return 0;
        }

        int lowByte = dataBuffer[offset] & 255;
        int highByte = dataBuffer[offset + 1] & 255;
        return (highByte << 8) | lowByte;
    }

    /**
     * Values outside 0 to 32000 are dropped silently and do not count toward the 128-write save
     * threshold.
     */
    public final void writeCounter(short offset, int value) {
        if (this.dataBuffer == null) {
            return ;
        }

        if (value < 0 || value > 32000) {
            return;
        }

        dataBuffer[offset] = (byte) (value);
        dataBuffer[offset + 1] = (byte) (value >> 8);
        this.bufferOffset++;
    }

    /**
     * Writes the first-run options, sizes some from the current screen, and runs
     * FloatCandUtil.applyConfig for both of its first-argument values. It does not save; a later
     * apply or commit does.
     */
    public final void setDefaults() {
        setDefaultFlags();

        optionLog.putBooleanAt(26, true);
        optionLog.putByteAt(27, (byte) 3);

        optionLog.putByteAt(24, (byte) 111);
        optionLog.putByteAt(25, (byte) 15);

        if (AppContext.isPortrait) {
            // Portrait stores height/width at 30 and width/height at 31, and landscape swaps the
            // divisions. On a 1080x2160 portrait screen, 30 gets 2.0 → 5 and 31 gets 0.5 → 2.
            float ratio = (float) AppContext.screenHeight / (float) AppContext.screenWidth;
            optionLog.putByteAt(30, quantizeRatio(ratio));
            ratio = (float) AppContext.screenWidth / (float) AppContext.screenHeight;
            optionLog.putByteAt(31, quantizeRatio(ratio));
        } else {
            float ratio = (float) AppContext.screenWidth / (float) AppContext.screenHeight;
            optionLog.putByteAt(30, quantizeRatio(ratio));
            ratio = (float) AppContext.screenHeight / (float) AppContext.screenWidth;
            optionLog.putByteAt(31, quantizeRatio(ratio));
        }

        // Both copies read the int at 156. The later byte write at 164 then replaces what was
        // copied there.
        optionLog.putIntAt(160, optionLog.getInt(156, 0));
        optionLog.putIntAt(164, optionLog.getInt(156, 0));

        optionLog.putByteAt(166, (byte) 33);

        optionLog.putByteAt(164, (byte) 32);

        int i;
        for (i = 0; i < 17; ++i) {
            optionLog.putByteAt(180 + i, (byte) 0);
        }

        for (i = 0; i < 4; ++i) {
            optionLog.putByteAt(68 + i, (byte) 0);
        }

        optionLog.putByteAt(2496, (byte) 2);
        // 29% of the screen width, using integer division: 1080 gives 31320/100 = 313.
        optionLog.putShortAt(2498, (short) (AppContext.screenWidth * 29 / 100));
        optionLog.putShortAt(2500, AppContext.screenWidth);
        optionLog.putShortAt(2502, (short) 0);
        optionLog.putShortAt(2504, (short) 7100);

        if (ArSupportChecker.isSupported()) {
            optionLog.putByteAt(2592, (byte) 3);
            PrefsHolder.globalPrefs.putIntAt(81, 2)
                    .putIntAt(82, 0)
                    .apply();
        } else {
            optionLog.putByteAt(2592, (byte) 1);
        }

        for (i = 0; i < EmojiPkgManager.defaultEmojis.length; i++) {
            if (EmojiPkgManager.defaultEmojis[i].equals(EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT)) {
                optionLog.putByteAt(2599, (byte) i);
            }
        }
        optionLog.putByteAt(2600, (byte) 1);
        FloatCandUtil.applyConfig(true, this, true);
        FloatCandUtil.applyConfig(false, this, true);
    }

    /**
     * Seeds the keyboard bytes 128 to 139 and the type mask at 168 (63, every type on), then marks
     * the instance as initialized.
     */
    private void setDefaultFlags() {
        if (AppContext.isTablet) {
            optionLog.putByteAt(128, (byte) 17);
        } else {
            optionLog.putByteAt(128, (byte) 16);
        }

        optionLog.putByteAt(129, (byte) 17);
        optionLog.putByteAt(130, (byte) 0);
        optionLog.putByteAt(131, (byte) 1);
        optionLog.putByteAt(132, (byte) 0);
        optionLog.putByteAt(133, (byte) 0);
        optionLog.putByteAt(134, (byte) 17);
        optionLog.putByteAt(135, (byte) 17);
        optionLog.putByteAt(136, (byte) 0);
        optionLog.putByteAt(137, (byte) 1);
        optionLog.putByteAt(138, (byte) 0);
        optionLog.putByteAt(139, (byte) 0);

        optionLog.putShortAt(168, (short) 63);

        PreferenceStore store = PrefsHolder.globalPrefs;
        byte left;
        // Global ints 48 to 51 are seeded only while they are 0, so values already set there are
        // kept.
        if (store.getInt(49, 0) == 0) {
            left = 32;
            store.putIntAt(49, left);
        }

        if (store.getInt(51, 0) == 0) {
            left = 33;
            store.putIntAt(51, left);
        }

        if (store.getInt(48, 0) == 0) {
            left = 32;
            store.putIntAt(48, left);
        }

        if (store.getInt(50, 0) == 0) {
            left = 33;
            store.putIntAt(50, left);
        }

        store.apply();
        initialized = true;
    }

    /**
     * Carries older options forward during migration. It widens the type mask at 168 and seeds
     * global ints 49, 51, 48 and 50 from option bytes 156, 158, 160 and 162 where those ints are
     * still 0.
     */
    private void migrateFlags(Context context) {
        int enabledTypes = 0;
        enabledTypes = optionLog.getShortAt(168, (short) enabledTypes);
        // If neither bit 1 nor bit 2 is set, the mask becomes 63; otherwise bits 4 and 32 are
        // added, so 3 becomes 39.
        if ((enabledTypes & 3) == 0) {
            optionLog.putShortAt(168, (short) 63);
        } else {
            enabledTypes |= 4 | 32;
            optionLog.putShortAt(168, (short) enabledTypes);
        }

        PreferenceStore store = PrefsHolder.globalPrefs;
        byte left;
        if (store.getInt(49, 0) == 0) {
            left = optionLog.getByteAt(156, (byte) 0);
            store.putIntAt(49, left);
        }

        if (store.getInt(51, 0) == 0) {
            left = optionLog.getByteAt(158, (byte) 0);
            store.putIntAt(51, left);
        }

        if (store.getInt(48, 0) == 0) {
            left = optionLog.getByteAt(160, (byte) 0);
            store.putIntAt(48, left);
        }

        if (store.getInt(50, 0) == 0) {
            left = optionLog.getByteAt(162, (byte) 0);
            store.putIntAt(50, left);
        }
        store.apply();
    }

    /**
     * Replaces any buffer with 3072 zero bytes, which drops the counters held in memory. The
     * offset of 3072 makes the next saveOptions write the buffer.
     */
    public final void resetDataBuffer() {
        this.bufferOffset = 3072;
        this.dataBuffer = new byte[this.bufferOffset];
    }

    /**
     * Types 0, 1 and 5 are always enabled; 2, 3 and 4 need mask bits 4, 16 and 8; 6, 7 and
     * anything outside 0 to 7 give false.
     */
    public final boolean isTypeEnabled(int typeId) {
        short mask = this.optionLog.getShortAt(168, (short) 0);

        if (typeId < 0 || typeId >= 8) {
            return false;
        }

        switch (typeId) {
            case 0:
            case 1:
            case 5:
                return true;

            case 2:
                if ((mask & 4) == 0) return false;
                break;

            case 3:
                if ((mask & 16) == 0) return false;
                break;

            case 4:
                if ((mask & 8) == 0) return false;
                break;

            default:
                return false;
        }

        return true;
    }


    /**
     * Only types 2, 3 and 4 have a bit; any other type returns without writing the mask.
     */
    public void enableType(int typeId) {
        short mask = optionLog.getShortAt(168, (short) 0);

        switch (typeId) {
            case 2:
                mask |= 4;
                break;

            case 3:
                mask |= 16;
                break;

            case 4:
                mask |= 8;
                break;

            default:
                return;
        }
        optionLog.putShortAt(168, (short) mask);
    }

    /**
     * Clears the same bits that enableType sets; other types leave the mask untouched.
     */
    public void disableType(byte typeId) {
        short mask = optionLog.getShortAt(168, (short) 0);

        switch (typeId) {
            case 2:
                mask &= ~4;
                break;

            case 3:
                mask &= ~16;
                break;

            case 4:
                mask &= ~8;
                break;

            default:
                return;
        }
        optionLog.putShortAt(168, (short) mask);
    }

    public final void setLongOption(short offset, long value) {
        optionLog.putLongAt(offset, value);
    }

    public final long getLongOption(short offset) {
        return optionLog.getLong(offset, 0);
    }

    public final void setFlag(int offset, boolean b) {
        optionLog.putBooleanAt(offset, b);
    }

    public final boolean getFlag(int offset) {
        return optionLog.getBoolean(offset, false);
    }

    public final void setByteOption(int offset, int value) {
        optionLog.putByteAt(offset, (byte) value);
    }

    public final byte getByteOption(int offset) {
        return optionLog.getByteAt(offset, (byte) 0);
    }

    /**
     * Removes the entry through removeFloatAt, while clearOption uses removeStringAt.
     */
    public final void removeOption(int offset) {
        optionLog.removeFloatAt(offset);
    }

    public final void setShortOption(int offset, int value) {
        optionLog.putShortAt(offset, (short) value);
    }

    public final int getShortOption(int offset) {
        return optionLog.getShortAt(offset, (short) 0);
    }

    public final void clearOption(int offset) {
        optionLog.removeStringAt(offset);
    }

    // ---- Names the rest of the code uses for the same store. Offsets cast to short address the
    // 16-bit counters (statistics) or, for the long options, the option store; int offsets
    // address one-byte options and flags (a flag is a byte that is not 0). ----

    private boolean browsing;

    /** Counts one more use of the statistic at offset. */
    public final void recordEvent(short offset) {
        incrementCounter(offset);
    }

    public final void addCount(short offset) {
        incrementCounter(offset);
    }

    public final void recordAction(short offset) {
        incrementCounter(offset);
    }

    public final void recordStat(short offset) {
        incrementCounter(offset);
    }

    public final void recordUsage(short offset) {
        incrementCounter(offset);
    }

    public final void addStat(short offset) {
        incrementCounter(offset);
    }

    public final void record(short offset) {
        incrementCounter(offset);
    }

    public final void sendCode(short offset) {
        incrementCounter(offset);
    }

    public final void sendShortCode(short offset) {
        incrementCounter(offset);
    }

    public final void applyCommand(short offset) {
        incrementCounter(offset);
    }

    public final void applySetting(short offset) {
        incrementCounter(offset);
    }

    public final void updateSetting(short offset) {
        incrementCounter(offset);
    }

    public final void sendKeyEvent(short offset) {
        incrementCounter(offset);
    }

    public final void sendCommand(short offset) {
        incrementCounter(offset);
    }

    public final void logEvent(short offset) {
        incrementCounter(offset);
    }

    /**
     * The one-argument form with a short offset marks an event in the counter buffer, as every
     * other short-offset call here does.
     */
    public final void setFlag(short offset) {
        incrementCounter(offset);
    }

    public final byte getFlags(int offset) {
        return getByteOption(offset);
    }

    /**
     * Overloads depend on the offset's static type: a short offset writes a counter, while an int
     * offset (including a plain int literal) picks setValue(int, int) and writes a byte option.
     */
    public final void setValue(short offset, int value) {
        writeCounter(offset, value);
    }

    public final long getLong(short offset) {
        return getLongOption(offset);
    }

    public final long getLongValue(short offset) {
        return getLongOption(offset);
    }

    /**
     * The cast keeps the low 16 bits, so an offset above 32767 wraps; 40000 becomes -25536.
     */
    public final long getLongValue(int offset) {
        return getLongOption((short) offset);
    }

    public final long getLongSetting(short offset) {
        return getLongOption(offset);
    }

    public final long getTimestamp(int offset) {
        return getLongOption((short) offset);
    }

    public final void putLong(short offset, long value) {
        setLongOption(offset, value);
    }

    public final void setLong(short offset, long value) {
        setLongOption(offset, value);
    }

    /**
     * The int is stored as a long option, so getLongOption reads it back; getInt(int) at the same
     * offset reads a byte instead.
     */
    public final void putInt(short offset, int value) {
        setLongOption(offset, value);
    }

    /**
     * Returns the stored byte sign-extended: a value stored as 200 reads back as -56.
     */
    public final int getInt(int offset) {
        return getByteOption(offset);
    }

    public final void setInt(int offset, int value) {
        setByteOption(offset, value);
    }

    public final int getValue(int offset) {
        return getByteOption(offset);
    }

    public final void setValue(int offset, int value) {
        setByteOption(offset, value);
    }

    /** A value that fits a byte is kept as one; a larger one (a size in pixels) as a short. */
    public final void putInt(int offset, int value) {
        // -5 is kept as a byte and 300 as a short, so the reader must use getByteOption or
        // getShortOption to match the size of what was stored.
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            setByteOption(offset, value);
        } else {
            setShortOption(offset, value);
        }
    }

    public final void putValue(int offset, int value) {
        setByteOption(offset, value);
    }

    public final byte getByteValue(int offset) {
        return getByteOption(offset);
    }

    public final byte getByte(int offset) {
        return getByteOption(offset);
    }

    public final byte readByte(int offset) {
        return getByteOption(offset);
    }

    public final byte getSettingValue(int offset) {
        return getByteOption(offset);
    }

    public final byte getFlagByte(int offset) {
        return getByteOption(offset);
    }

    public final int getFlagState(int offset) {
        return getByteOption(offset);
    }

    public final int getKeyValue(int offset) {
        return getByteOption(offset);
    }

    public final int getHeightSetting(int offset) {
        return getByteOption(offset);
    }

    public final void setByteValue(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void setByte(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void writeByte(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void setState(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void setFlagValue(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void setHeightSetting(int offset, int value) {
        setByteOption(offset, value);
    }

    /**
     * Writes a byte option, unlike recordStat(short), which adds one to a counter.
     */
    public final void recordStat(int offset, int value) {
        setByteOption(offset, value);
    }

    public final void clearByte(int offset) {
        setByteOption(offset, 0);
    }

    /** Sets the byte option at offset to 1. */
    public final void markKey(int offset) {
        setByteOption(offset, 1);
    }

    /** Adds one to the byte option at offset, stopping at 127. */
    public final void incrementInt(int offset) {
        byte value = getByteOption(offset);
        if (value < Byte.MAX_VALUE) {
            setByteOption(offset, value + 1);
        }
    }

    public final void incrementStat(int offset) {
        incrementInt(offset);
    }

    public final void incrementCount(int offset) {
        incrementInt(offset);
    }

    public final void setIntSetting(int offset, int value) {
        setShortOption(offset, value);
    }

    public final int getIntValue(int offset) {
        return getShortOption(offset);
    }

    public final boolean getBoolean(int offset) {
        return getFlag(offset);
    }

    public final boolean isFlagSet(int offset) {
        return getFlag(offset);
    }

    public final boolean hasFlag(int offset) {
        return getFlag(offset);
    }

    public final boolean isSwitchOn(int offset) {
        return getFlag(offset);
    }

    public final boolean isFeatureEnabled(int offset) {
        return getFlag(offset);
    }

    public final boolean isEnabled(int offset) {
        return getFlag(offset);
    }

    public final boolean isSet(int offset) {
        return getFlag(offset);
    }

    public final void markFlag(int offset) {
        setFlag(offset, true);
    }

    public final void resetFlag(int offset) {
        setFlag(offset, false);
    }

    public final void save(boolean sync) {
        saveOptions(sync);
    }

    public final void saveSettings(boolean sync) {
        saveOptions(sync);
    }

    public final void sync(boolean sync) {
        saveOptions(sync);
    }

    public final void flush(boolean sync) {
        saveOptions(sync);
    }

    public final void saveFlags(boolean sync) {
        saveOptions(sync);
    }

    /** Saves at once when something changed. */
    public final void markChanged(boolean changed) {
        // Uses the async save, so the counter record is written only after more than 128 counter
        // writes.
        if (changed) {
            saveOptions(false);
        }
    }

    public final void setDirty(boolean dirty) {
        markChanged(dirty);
    }

    /** Writes the options after a reset. */
    public final void update(boolean sync) {
        saveOptions(sync);
    }

    /** Back to the first-run options. */
    public final void resetFlags() {
        // Clears every offset and reruns the defaults, which sets initialized to true. Nothing is
        // saved here.
        optionLog.clear();
        setDefaults();
    }

    /** The handwriting mode, kept in option 1801. */
    public final void setHandwritingMode(byte mode) {
        setByteOption(1801, mode);
    }

    public final void switchMode(int mode) {
        setByteOption(1801, mode);
    }

    /** Whether the search page is open, for hiding the keyboard. */
    public final void setBrowsing(boolean browsing) {
        // Held only in memory, so every new process starts with false.
        this.browsing = browsing;
    }

    public final boolean isBrowsing() {
        return browsing;
    }

    /** The default keyboard height step for a height/width ratio. */
    public final byte getDefaultIndex(float ratio) {
        return quantizeRatio(ratio);
    }
}
