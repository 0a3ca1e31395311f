/*
 * Maps named storage areas to path strings through StorageDirectories.directories.getDir: private
 * internal files, cache and config, global external, and private external files and cache. It is
 * shared as one lazily created instance. The path builders strip one leading separator from the
 * given relative path and append it to the area's path, and the is* checks test whether a path
 * string starts with an area's path. getPrivateExternalCacheFile falls back to the internal cache
 * when the external cache is missing or unusable.
 */
package com.baidu;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;

public class PathManager implements StoragePaths{
	
	private volatile static PathManager instance;
	
	private PathManager(){
		
	}
	
	/**
	 * Double-checked locking on the volatile field gives one shared instance across threads.
	 */
	public static PathManager getInstance(){
		if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {

                    instance = new PathManager();
                }
            }
        }
        return instance;
	}
	
	public String getPrivateFilesPath(String path) {
        // The area's path and the stripped relative path are joined as strings, with nothing
        // inserted between them.
        return StorageDirectories.directories.getDir("private_internal_files").
                getPath() + stripSeparator(path);
    }

    private String stripSeparator(String path) {
        // Only one leading separator is removed: "/a" and "a" both give "a", while "//a" gives
        // "/a". The path must not be null.
        if (path.startsWith(File.separator)) {
            return path.substring(File.separator.length());
        } else {
            return path;
        }
    }

    public boolean isPrivateFilesPath(String filepath) {
        String filesdir =  StorageDirectories.directories.getDir("private_internal_files").
                getPath();
        // A null or empty path is never inside the area; otherwise a plain string prefix test
        // decides.
        return !TextUtils.isEmpty(filepath) && filepath.startsWith(filesdir);
    }

    public String getPrivateFilesDir() {
        return StorageDirectories.directories.getDir("private_internal_files").
                getPath();
    }

    public String getPrivateCachePath(String path) {
        return StorageDirectories.directories.getDir("private_internal_cache").
                getPath() + stripSeparator(path);
    }

    public boolean isPrivateCachePath(String filepath) {
        String cachedir = StorageDirectories.directories.getDir("private_internal_cache").
                getPath();
        return !TextUtils.isEmpty(filepath) && filepath.startsWith(cachedir);
    }

    public String getPrivateCacheDir() {
        return StorageDirectories.directories.getDir("private_internal_cache").
                getPath();
    }

    public String getPrivateConfigPath(String path) {
        return StorageDirectories.directories.getDir("private_internal_config").
                getPath() + stripSeparator(path);
    }

    public String getPrivateConfigDir() {
        return StorageDirectories.directories.getDir("private_internal_config").
                getPath();
    }

    public String getGlobalExternalDir() {
        return StorageDirectories.directories.getDir("global_external").
                getPath();
    }

    public String getGlobalExternalPath(String path)
            throws StoragePermissionException {
        return StorageDirectories.directories.getDir("global_external").
                getPath() + stripSeparator(path);
    }

    public String getGlobalExternalPathChecked(String path)
            throws StoragePermissionException {
        // Builds the path the same way as getGlobalExternalPath.
        return StorageDirectories.directories.getDir("global_external").
                getPath() + stripSeparator(path);
    }

    public boolean isExternalPath(String filepath) {
        // Matches either the platform's external storage path or the literal /sdcard/ prefix.
        return !TextUtils.isEmpty(filepath) && (filepath.startsWith(Environment.getExternalStorageDirectory().getPath()) || filepath.startsWith("/sdcard/"));
    }

    public String getPrivateExternalFilesPath(String path) {
        return StorageDirectories.directories.getDir("private_external_files").
                getPath() + stripSeparator(path);
    }

    public String getPrivateExternalCachePath(String path) {
        return StorageDirectories.directories.getDir("private_external_cache").
                getPath() + stripSeparator(path);
    }

    public File getPrivateExternalCacheFile(String file) {
        Directory externalCache = StorageDirectories.directories.getDir("private_external_cache");
        String externalCachePath = externalCache == null ? null : externalCache.getPath();
        // This reads as: no external cache path, or storage that is both not mounted and
        // removable; either case switches to the internal cache. Storage that is unmounted but not
        // removable keeps the external path.
        if (externalCachePath == null || !Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            externalCachePath = StorageDirectories.directories.getDir("private_internal_cache").
                    getPath();
        }
        return new File(externalCachePath + stripSeparator(file));
    }

    public static File getTrackLogTestFile(Context context) {
        // Uses the context's own external cache directory rather than the directory map the other
        // methods use.
        return new File(context.getExternalCacheDir() , "tracklog_test.txt");
    }
}
