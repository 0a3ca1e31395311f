package com.baidu;

/** State a page module keeps between shows; the reorder page keeps none yet. */
public class AppModule {
}
