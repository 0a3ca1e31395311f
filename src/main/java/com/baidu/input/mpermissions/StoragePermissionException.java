package com.baidu.input.mpermissions;

public class StoragePermissionException extends Exception {
}
