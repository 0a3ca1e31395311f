/*
 * Subtype of SailorClientCallback that declares no members of its own.
 */
package com.baidu;

public interface ThemeSwitchListener extends SailorClientCallback {
}
