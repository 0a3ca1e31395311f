/*
 * Adds nothing to StoragePaths beyond its inherited constants.
 */
package com.baidu;

public interface ExtendedStoragePaths extends StoragePaths {
}
