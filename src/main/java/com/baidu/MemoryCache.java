/*
 * Defines a class with no members, which ServiceRegistry instantiates during init.
 */
package com.baidu;

public class MemoryCache {

}
