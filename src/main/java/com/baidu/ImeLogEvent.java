package com.baidu;

/**
 * The input statistics log under the name some callers use: the same log as {@link InputStatLogger}.
 */
public final class ImeLogEvent extends InputStatLogger {
}
