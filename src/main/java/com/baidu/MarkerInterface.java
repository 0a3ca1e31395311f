package com.baidu;

/**
 * Declares no members. Implementing it adds nothing to a class.
 */
public interface MarkerInterface {
}
