/*
 * Element that always loads and does nothing on play or release.
 */
package com.baidu;

public class SilentElement extends Element {
    @Override
    public void play() {
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public void release() {
    }
}
