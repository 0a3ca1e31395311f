package com.baidu.input.network.task;

public class NotificationTask extends com.baidu.DownloadItem {
}
