/*
 * Empty marker interface implemented by the handlers KeyHandlerManager creates.
 */
package com.baidu;

public interface InputHandler {
}
