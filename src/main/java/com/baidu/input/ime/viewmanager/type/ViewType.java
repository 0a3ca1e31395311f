package com.baidu.input.ime.viewmanager.type;

/**
 * What the keyboard area shows: the keyboard itself, a panel in its place, or a full-screen view.
 */
public enum ViewType {
    KEYBOARD,
    PANEL,
    FULLSCREEN
}
