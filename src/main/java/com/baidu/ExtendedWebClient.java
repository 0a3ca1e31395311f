/*
 * Marker subtype of SailorClientListener that declares no methods of its own.
 */
package com.baidu;

public interface ExtendedWebClient extends SailorClientListener {
}
