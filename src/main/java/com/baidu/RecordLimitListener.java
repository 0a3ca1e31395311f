package com.baidu;

/**
 * Told when a recording nears or reaches its longest length.
 */
public interface RecordLimitListener {
    void maxRecordTimeNear();

    void maxRecordTimeReached();
}
