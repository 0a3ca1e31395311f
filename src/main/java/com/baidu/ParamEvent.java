package com.baidu;

/**
 * An event of the skin's event file that takes parameters: getParamKey names the keys it reads,
 * setParam receives the value found for the key at keyIndex.
 */
public interface ParamEvent {
    String[] getParamKey();

    void setParam(int keyIndex, int high, int low);
}
