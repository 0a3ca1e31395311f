package com.baidu;

/**
 * Marker interface with no methods; PluginRegistry creates and caches its implementations.
 */
public interface Plugin {

}
