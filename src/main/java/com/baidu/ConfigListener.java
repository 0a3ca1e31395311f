package com.baidu;

import java.util.Map;

/**
 * A registered configuration (white list, corpus, switch) that the registry asks to reload and
 * tells of new server params. Implementors write one name of each pair of methods: getData or
 * getConfigData; onRefresh, initialize or loadSync; onParamsUpdated, onConfigChanged or onUpdate.
 */
public interface ConfigListener {
    default Object getData() {
        return getConfigData();
    }

    default Object getConfigData() {
        return getData();
    }

    default void onRefresh(boolean isInit) {
        initialize(isInit);
    }

    default void initialize(boolean async) {
        loadSync(async);
    }

    default void loadSync(boolean force) {
        onRefresh(force);
    }

    default void onParamsUpdated(Map<String, ?> params) {
        onConfigChanged(params);
    }

    default void onConfigChanged(Map<String, ?> params) {
        onUpdate(params);
    }

    default void onUpdate(Map<String, ?> params) {
        onParamsUpdated(params);
    }
}
