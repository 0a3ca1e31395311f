package com.baidu;

/** A listener the in-app web pages' client can be handed; it declares no calls of its own. */
public interface SailorClientCallback {
}
