/*
 * A further SailorClientListener subtype that declares no members of its own.
 */
package com.baidu;

public interface SecondaryWebClient extends SailorClientListener {
}
