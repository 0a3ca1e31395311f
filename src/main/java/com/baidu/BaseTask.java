package com.baidu;

public abstract class BaseTask {
    public interface StateListener {
        void onStateChange(BaseTask task, int state);
    }
}
