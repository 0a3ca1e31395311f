package com.baidu.input.aremotion.framework;

/**
 * Receives the actions that an AR material triggers (for example play a sound), with their JSON
 * data.
 */
public interface ITriggerAction {
    void onAction(int type, String data);
}
