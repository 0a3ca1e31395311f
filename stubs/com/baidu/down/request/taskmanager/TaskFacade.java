// Stand-in for the download SDK (not available): hands out the shared download manager.
package com.baidu.down.request.taskmanager;

import android.content.Context;

public class TaskFacade {
    private static TaskFacade instance;
    private BinaryTaskMng binaryTaskMng;

    private TaskFacade() {
    }

    public static synchronized TaskFacade getInstance(Context context) {
        if (instance == null) {
            instance = new TaskFacade();
        }
        return instance;
    }

    public synchronized BinaryTaskMng getBinaryTaskMng() {
        if (binaryTaskMng == null || binaryTaskMng.isReleased()) {
            binaryTaskMng = new BinaryTaskMng();
        }
        return binaryTaskMng;
    }
}
