/*
 * Adds nothing to BaseCallback; it only gives app-switch callbacks their own type.
 */
package com.baidu;

public interface AppSwitchCallback extends BaseCallback {
};
