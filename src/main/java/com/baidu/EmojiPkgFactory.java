/*
 * Manages downloadable emoji packages, each with an archive file at path and an install directory
 * at installDir. install() calls refreshState() to derive state from the file system and skips
 * work when state is 3. Otherwise it runs unpackAndRegister(), which unzips the archive, deletes
 * it, registers the content with the shared emoji package manager and refreshes state again.
 * VersionedEmojiPkg records its version as a "ver_<n>" marker file, so an older installed copy
 * shows as state 4 and is installed again. Outside code can create either package type only
 * through the static factory methods, since both constructors are private.
 */
package com.baidu;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.emojis.EmojiPkgManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class EmojiPkgFactory {

    public static class VersionedEmojiPkg extends EmojiPkg {
        public String sourceKey;
        public int version;
        public String hashValue;

        /**
         * Unlike a plain EmojiPkg, whose pendingInstall defaults to true, versioned packages start
         * with it false.
         */
        private VersionedEmojiPkg(int id) {
            super(id);
            this.pendingInstall = false;
        }

        private VersionedEmojiPkg() {
            super();
            this.pendingInstall = false;
        }

        @Override
        public synchronized boolean install() {
            refreshState();
            if (state == 3) {
                return true;
            }
            // The installing flag makes tryRemove refuse to delete the directory while unpacking
            // runs; install is synchronized, so concurrent installs of one package run one after
            // another.
            setInstalling(true);
            boolean result = unpackAndRegister();

            setInstalling(false);
            // unpackAndRegister ends with refreshState, so this re-check reports true whenever the
            // files now count as installed, even if registration returned false.
            if (state == 3) {
                return true;
            }
            return result;
        }


        @Override
        protected boolean unpackAndRegister() {
            if (this.path == null || this.installDir == null) return false;
            File installDirFile = new File(installDir);
            if (installDirFile.exists()) installDirFile.delete();
            synchronized (this) {
                if (!ZipLoader.unzipPackage(this.path, this.installDir)) {
                    FileStore.delete(this.installDir);
                    return false;
                }

                new File(this.path).delete();

                // The renamed sym.json becomes the uid flag file that refreshState tests; names
                // are joined by plain concatenation, so installDir must end with a separator for
                // these files to land inside it.
                File symbolFileJson = new File(this.installDir + "sym.json");
                symbolFileJson.renameTo(new File(this.installDir + uid));

                // The id returned by each cell install is saved in the install directory through
                // saveIdFile.
                SymbolManager.saveIdFile(SymbolManager.installKeywordCell(this.installDir + "sym.kwd"),
                        SymbolManager.installIdmapCell(this.installDir + "sym.idm"), this.installDir);

                // The shared manager is created lazily on first use, here as in EmojiPkg.
                if (InputCoreManager.emojiPkgManager == null) {
                    InputCoreManager.emojiPkgManager = new EmojiPkgManager(InputCoreManager.imeService);
                }
                // State 4 here was set by the refreshState call at the start of install, so addPkg
                // learns that this replaces an older version.
                boolean updateTag = (state == 4);
                boolean isInstallSuccess = InputCoreManager.emojiPkgManager.addPkg(InputCoreManager.imeService, uid, false, false, 1, updateTag);
                // The version marker is written only after a successful registration; on failure
                // the whole directory is removed.
                if (!isInstallSuccess) {
                    FileStore.delete(installDir);
                } else {
                    syncVersionFile();
                }
                refreshState();
                return isInstallSuccess;
            }
        }

        /**
         * Sets the state: 1 = not installed, 3 = installed, 4 = installed but older than {@link #version}.
         */
        @Override
        public void refreshState() {
            // A present archive means a new download is waiting, so the old install is discarded,
            // except in state 4, where the outdated directory is kept until unpackAndRegister
            // replaces it.
            if (path == null || installDir == null) return;
            synchronized (this) {
                if ((new File(path)).exists()) {
                    if (state != 4) {
                        FileStore.delete(installDir);
                    }
                }
            }
            File flagFile = new File(installDir + uid);
            state = (flagFile.exists() && flagFile.isFile()) ? (byte) 3 : (byte) 1;
            if (state == 3) {
                int installedVersion = readVersion();
                // Example: version 5 with marker ver_3 gives state 4; with no marker readVersion
                // returns 0, so any version above 0 gives 4.
                if (version > installedVersion) {
                    state = 4;
                }
            }
        }

        /**
         * Leaves exactly the marker named for the current version when none or one exists: with no
         * marker it creates ver_<version>, otherwise it renames the first listed one, e.g. ver_2
         * becomes ver_5. Nothing happens if installDir does not exist.
         */
        public void syncVersionFile() {
            File verFile = new File(this.installDir + "ver_" + version);

            File installDirFile = new File(this.installDir);
            File[] verFiles;
            if (installDirFile.exists()) {
                verFiles = installDirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().startsWith("ver_") && file.isFile();
                    }
                });
                if (verFiles == null || verFiles.length == 0) {
                    try {
                        verFile.createNewFile();
                    } catch (IOException ignored) {
                        // error here could be ignored
                    }
                    return;
                }
                verFiles[0].renameTo(verFile);
            }
        }

        /**
         * Example: a marker named ver_7 yields 7; a missing directory, no marker or a non-numeric
         * suffix yields 0.
         */
        public int readVersion() {
            File installDirFile = new File(this.installDir);
            File[] verFiles;
            int version = 0;
            if (installDirFile.exists()) {
                verFiles = installDirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().startsWith("ver_") && file.isFile();
                    }
                });
                if (verFiles == null || verFiles.length == 0) return 0;
                File verFile = verFiles[0];
                if (verFile.exists() && verFile.isFile()) {
                    String name = verFile.getName();
                    try {
                        version = Integer.parseInt(name.replace("ver_", "").trim());
                    } catch (Exception e) {
                        version = 0;
                    }
                } else {
                    version = 0;
                }
            }
            return version;
        }
    }

    public static class PkgTypeParser {
        public Object payload;
        public int mType;
        public String urlList;
        public String urlDetail;
        public String label;

        /**
         * Matching is exact and case-sensitive: null, blank or "detail" give 1, "list" gives 2,
         * and anything else, including " list" with a space, gives 3.
         */
        public static int parseType(String typ) {
            if (typ == null || typ.trim().length() == 0) return 1;
            if ("detail".equals(typ)) return 1;
            else if ("list".equals(typ)) return 2;
            return 3;
        }
    }

    public static class PkgBase extends EmojiCollectionItem {
        public int flags;
        public int viewType;

        public int sortOrder;
        public int level;

        public PkgExtraInfo extraInfo;
    }

    public static class PkgDetail extends PkgBase {
        public String description;
    }

    public static class EmojiPkg extends PkgBase {
        public int type;
        public String displayName;
        public int count = 0;
        public int mark = 0;
        public String installDir = null;
        public String uid = null;
        public String author = null;
        public EmojiCollectionItem[] symbols = null;
        public EmojiCollectionItem[] cells = null;
        public Object tag;
        protected boolean mIsInstalling;
        /**
         * install never reads pendingInstall; only the constructors and field defaults set it.
         */
        public boolean pendingInstall = true;
        public String contentUrl = null;

        private EmojiPkg(){

        }
        private EmojiPkg(int id){
            this.id = id;
        }
        protected boolean isInstalling() {
            return this.mIsInstalling;
        }
        protected void setInstalling(boolean installing) {
            mIsInstalling = installing;
        }

        @Override
        public void refreshState() {
            // A leftover archive is treated as a pending download, so any existing install
            // directory is deleted before the check.
            if (this.path == null || this.installDir == null) return;
            synchronized (this) {
                if ((new File(this.path)).exists()) {
                    FileStore.delete(this.installDir);
                }
            }
            File installFile = new File(this.installDir);
            // A plain package counts as installed (3) whenever its directory holds at least one
            // entry; otherwise state is 1.
            if (installFile.exists() && installFile.isDirectory() && !ArrayUtils.isEmpty(installFile.list())) {
                state = 3;
            } else {
                state = 1;
            }
        }
        /**
         * The download task is looked up by the key built from url and path, so both must match
         * the values used when the download was registered.
         */
        public DownloadTask getContent(){
            DownloadTaskRegistry dm = DownloadTaskRegistry.getInstance();
            return dm.getTask(dm.getTaskKey(this.url, this.path));
        }
        @Override
        public boolean tryRemove(byte mode) {
            if(this.installDir == null) return false;
            // Removal is refused while an install is running, so the directory is never deleted
            // during unpacking.
            if(isInstalling()){
                return false;
            } else {
                File installDirFile = new File(this.installDir);
                if (installDirFile.exists()) FileStore.delete(this.installDir);
                return super.tryRemove(mode);
            }
        }
        public synchronized boolean install() {
            refreshState();
            if (state == 3) {
                return true;
            }
            setInstalling(true);
            boolean result = unpackAndRegister();
            setInstalling(false);
            if (state == 3) {
                return true;
            }
            return result;
        }
        protected boolean unpackAndRegister() {
            if (this.path == null || this.installDir == null) return false;
            synchronized (this) {
                if (ZipLoader.unzipPackage(this.path, this.installDir)) {
                    new File(this.path).delete();
                    byte[] bytes = FileStore.readBytes(this.installDir + File.separatorChar + "emoji.bin", false);
                    if (bytes != null) {
                        int err;
                        synchronized (InputCoreManager.inputCore) {
                            // The native install call runs while holding the shared input core's
                            // lock; a non-negative result is treated as the cell id and saved to
                            // id.txt.
                            err = InputCoreManager.inputCore.PlKeywordCellInstall(null, bytes, bytes.length);
                        }
                        if (err >= 0) {
                            FileStore.writeBytes(this.installDir + File.separatorChar + "id.txt", String.valueOf(err).getBytes());
                        }
                    }
                    if (InputCoreManager.emojiPkgManager == null) {
                        // be uninitialized, initialize now.
                        InputCoreManager.emojiPkgManager = new EmojiPkgManager(InputCoreManager.imeService);
                    }
                    // Plain packages register with type 2 and no update tag; the result of addPkg
                    // is ignored and the method returns true once unzipping succeeded.
                    InputCoreManager.emojiPkgManager.addPkg(InputCoreManager.imeService, this.uid, false, false, 2, false);
                    refreshState();
                    return true;
                } else {
                    FileStore.delete(this.installDir);
                }
            }
            return false;
        }

        /**
         * Only unzips and deletes the archive, without registering anything or changing state.
         */
        public boolean unpack() {
            if (this.path == null || this.installDir == null) return false;
            File installDirFile = new File(this.installDir);
            if (installDirFile.exists()) installDirFile.delete();
            if (!ZipLoader.unzipPackage(this.path, this.installDir)) {
                FileStore.delete(this.installDir);
                return false;
            }
            new File(this.path).delete();
            return true;
        }
    }

    public static final EmojiPkg newEmojiPkg(int id) {
        return new EmojiPkg(id);
    }

    public static final EmojiPkg newEmojiPkg() {
        return new EmojiPkg();
    }

    public static final VersionedEmojiPkg newVersionedPkg(int id) {
        return new VersionedEmojiPkg(id);
    }

    public static final VersionedEmojiPkg newVersionedPkg() {
        return new VersionedEmojiPkg();
    }

    /**
     * Copies only path, uid, url, author, count, cells and id; the cells array is shared with the
     * sample, and fields such as installDir, symbols and state keep their defaults.
     */
    public static final EmojiPkg copyEmojiPkg(EmojiPkg sample) {
        EmojiPkg result = new EmojiPkg();
        result.path = sample.path;
        result.uid = sample.uid;
        result.url = sample.url;
        result.author = sample.author;
        result.count = sample.count;

        result.cells = sample.cells;

        result.id = sample.id;
        return result;
    }
}
