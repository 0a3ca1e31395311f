package com.baidu;

public interface DownloadCallback2 {
}
