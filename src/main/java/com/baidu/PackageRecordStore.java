/*
 * Set-like store of package names with a membership check and an add.
 */
package com.baidu;

public interface PackageRecordStore {

    boolean hasPackage(String pkg);

    void addPackage(String pkg);
}
