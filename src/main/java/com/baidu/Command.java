/*
 * Single-method action interface implemented by the add, insert, remove and sort commands.
 */
package com.baidu;

public interface Command {
    void execute();
}
