package com.baidu;

/**
 * What a reporting module tells about itself: its context, id and version.
 */
public interface ModuleContext {
    Object getContext();

    int getModuleId();

    String getVersion();
}
