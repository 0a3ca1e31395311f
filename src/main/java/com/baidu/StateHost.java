/*
 * Shared by CandController and CandStateHelper; the shown controllers forward both calls to the
 * helper.
 */
package com.baidu;

public interface StateHost
{
    boolean isStateActive();
    
    void updateState();
}
