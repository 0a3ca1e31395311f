package com.baidu;

/** A unit of work posted to a TaskRunner. */
public abstract class Task implements Runnable {
    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
