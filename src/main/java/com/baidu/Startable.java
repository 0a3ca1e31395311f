package com.baidu;

/** Something that is started once it is set up. */
public interface Startable {
    void start();
}
