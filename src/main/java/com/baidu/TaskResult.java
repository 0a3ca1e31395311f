/*
 * Gives TaskScheduler the creation time it uses to expire cached entries.
 */
package com.baidu;

public interface TaskResult {
    long getTimestamp();
}
