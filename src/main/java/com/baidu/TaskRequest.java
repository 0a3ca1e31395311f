/*
 * Pairs a cached TaskResult with the callback TaskScheduler notifies for its key.
 */
package com.baidu;

public class TaskRequest {
    public DownloadCallback listener;
    public TaskResult source;
}
