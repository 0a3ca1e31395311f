package com.baidu;

/**
 * The next step of a task chain: it receives what a task produced.
 */
public interface TaskContext {
    void onComplete(Object result);
}
