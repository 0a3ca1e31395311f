package com.baidu.input.eventbus;

/** Where a subscriber receives its events: on the posting thread or on the main thread. */
public enum ThreadMode {
    PostThread,
    MainThread
}
