package com.baidu;

/**
 * One action of a skin animation group: a kind (type), a duration and a loop flag. Implementors
 * name the kind getKind or getType and the loop flag setEnabled or setRepeat; each pair is one value.
 */
public interface ActionItem {
    default int getKind() {
        return getType();
    }

    default int getType() {
        return getKind();
    }

    int getDuration();

    default void setEnabled(boolean enabled) {
    }

    default void setRepeat(boolean repeat) {
        setEnabled(repeat);
    }

    default void setLoop(boolean loop) {
        setRepeat(loop);
    }
}
