/*
 * Marker interface: it declares no methods, so any class may implement it.
 */
package com.baidu;

public interface Listener{
}
