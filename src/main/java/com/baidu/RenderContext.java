package com.baidu;

/**
 * The renderer a skin element draws in; elements react to input only while it is active.
 */
public interface RenderContext {
    boolean isActive();

    boolean isComposing();
}
