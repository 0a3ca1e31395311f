package com.baidu;

public class DownloadRequest2 extends DownloadItem {
    public static class FileInfo {
    }

    public static class DownloadItem extends FileInfo {
    }

    public static class Entry extends FileInfo {
    }

    public static class FileEntry extends FileInfo {
    }

    public static class DownloadRequest extends FileInfo {
    }
}
