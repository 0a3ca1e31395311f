package com.baidu;

public class DownloadTask extends Downloader {
}
