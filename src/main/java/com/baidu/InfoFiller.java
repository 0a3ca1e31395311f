package com.baidu;

/**
 * Completes a report record with what the reporting module knows.
 */
public abstract class InfoFiller<T extends ReportInfo> {

    public abstract T fillInfo(T info, ModuleContext moduleContext);
}
