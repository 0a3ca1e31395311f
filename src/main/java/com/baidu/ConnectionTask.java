/*
 * Base class for one read on an input connection, identified by source, meaning which connection
 * to use, and by mode. Equality and hashing use only the concrete class, source and mode, so the
 * class serves as a cache key that ignores any other parameter.
 */
package com.baidu;

import android.view.inputmethod.InputConnection;

public abstract class ConnectionTask<T> {
    int source;
    int mode;

    public ConnectionTask(int source, int mode) {
        this.source = source;
        this.mode = mode;
    }

    public boolean isSameTask(ConnectionTask connectionTask) {
        return equals(connectionTask);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ConnectionTask connectionTask = (ConnectionTask) obj;
        if (this.source != connectionTask.source) {
            return false;
        }
        if (this.mode != connectionTask.mode) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Source 1 with mode 0 hashes to 31, and with mode 1 to 32.
        return (this.source * 31) + this.mode;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    abstract T convertResult(Object obj);

    abstract T execute(InputConnection inputConnection);
}
