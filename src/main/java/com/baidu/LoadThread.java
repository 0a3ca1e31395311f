package com.baidu;

/**
 * Checks one language file in the background and reports its status to the listener: 0 when it
 * can be loaded, -1 when it is missing, -2 when it is too large.
 */
public final class LoadThread extends BackgroundTask {
    private final String path;

    public LoadThread(UiCallback2 listener, byte code, String path) {
        super(listener, code);
        this.path = path;
    }

    @Override
    protected void execute() {
        listener.toUI(code, FileImportTask.checkFileStatus(path));
    }
}
