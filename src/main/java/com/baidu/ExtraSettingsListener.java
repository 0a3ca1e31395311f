/*
 * Another subtype of SailorClientListener that adds no members itself.
 */
package com.baidu;

public interface ExtraSettingsListener extends SailorClientListener {
}
