/*
 * Declares how a floating panel's position is read and stored: left, right, top and height, a
 * reset of every value for one orientation, and display flags and hooks that implementations may
 * ignore.
 */
package com.baidu;

public interface FloatPosition {
    int getLeft();

    void setLeft(int left);

    int getRight();

    void setRight(int right);

    float getHeight();

    void setHeight(float height);

    void setTop(float top);

    void setDebugFlag(boolean enabled);

    void setAlphaValue(int alpha);

    int getTop();

    boolean isFloatEnabled();

    int getDefaultMode();

    void resetAll(boolean portrait, OptionStore settings, boolean clear);

    String getResourceDir();

    boolean isPersistent();

    void onVisibilityChanged(boolean visible);

    String getTip(boolean enabled);
}
