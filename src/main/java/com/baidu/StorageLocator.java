/*
 * Declares how to find one root directory and the list of all storage directories.
 */
package com.baidu;

import java.io.File;
import java.util.List;

public interface StorageLocator {

  File getRootDirectory();

  List<File> getStorageDirectories();
}
