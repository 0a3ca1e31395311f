/*
 * Called by the tasks with their code and a result value or count.
 */
package com.baidu;

public interface TaskProgressCallback {
    public void toUI(int code, int extInfo);
}
