package com.baidu;

public class DownloadManager2 {
}
