package com.baidu.input.mpermissions;

/** Thrown where external storage is needed but the storage permission is not granted. */
public class StoragePermissionException extends Exception {

    public StoragePermissionException() {
        super();
    }

    public StoragePermissionException(String message) {
        super(message);
    }
}
