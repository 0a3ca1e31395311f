/*
 * Holds a settable timestamp that TaskScheduler reads through TaskResult to judge whether a cached
 * entry is still fresh.
 */
package com.baidu;

public class RequestBase implements TaskResult {
    protected long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override // com.baidu.TaskResult
    public long getTimestamp() {
        return this.timestamp;
    }
}
