/*
 * Exports the core's words to the path, passing the task code as the mode byte, and reports the
 * core's return value.
 */
package com.baidu;

public final class PathCheckTask extends BackgroundTask {

    private String path;

    public PathCheckTask(TaskProgressCallback listen, byte ext, String path) {
        super(listen, ext);
        this.path = path;
    }

    @Override
    protected final void execute() {
        int status = AppContext.inputCore.exportWords(path, (byte) code);
        listener.toUI(code, status);
    }
}
