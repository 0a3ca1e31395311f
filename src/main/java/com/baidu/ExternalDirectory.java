/*
 * Marks a PathDirectory as lying on shared external storage, adding no behavior of its own.
 */
package com.baidu;

public class ExternalDirectory extends PathDirectory {
    public ExternalDirectory(String path) {
        super(path);
    }
}
