/*
 * Drives the module download and install flow for a bound View2. begin picks the screen to show
 * from the installed state. A download click either resumes a task the manager already has running
 * or starts a new one. Progress and completion callbacks are moved to the main executor before
 * they touch the view. Success leads to postDialogCheck, which runs one install check at a time:
 * it shows an installing state, unzips and verifies on the pool executor, and reports back on the
 * main executor. The destroyed flag stops late callbacks after exit or onDestory.
 */
package com.baidu;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class ArPresenter implements ArContract.Presenter {
    /**
     * The constructor binds itself to this view, so the view can call back as soon as the
     * presenter exists.
     */
    private final ArContract.View2 view;

    /**
     * Set when a task is attached or started, and cleared on completion, cancel or destroy. Views
     * read it to decide whether a click cancels or downloads.
     */
    private boolean mIsDownloading = false;
    /**
     * compareAndSet on this flag lets only one install check run at a time. While it is true,
     * download clicks and cancels are ignored.
     */
    private final AtomicBoolean mDialogShow = new AtomicBoolean(false);
    private Cancellable mDownloadTask = null;

    /**
     * Never reset once true; main-thread work that arrives later returns without touching the
     * view.
     */
    private boolean destroyed = false;

    public ArPresenter(ArContract.View2 view) {
        this.view = view;
        this.view.bindPresenter(this);
    }

    @Override
    public void begin() {
        switchForState(ArModuleManager.isArReady());
    }

    public void refresh(){
        // Same switching as begin, except the installed state comes from isSkyReady.
        switchForState(ArModuleManager.isSkyReady());
    }

    private void switchForState(boolean installed) {
        // We don't need to deal with view switching if we are in a floating board.
        if (isFloatingHost()) {
            view.switchView(3); // hint view
            return;
        }

        if (!installed) {
            boolean entered = ArModuleManager.hasEnteredArMakeView();
            view.switchView(entered
                    ? 2   // update view
                    : 1); // download view

            // Module is ready but no download is running: go straight to the install check
            if (!ArModuleManager.isDownloading() && ArModuleManager.isModuleReady()) {
                postDialogCheck();
            }
        } else {
            // Clears the entered mark, which would otherwise make a later not-installed state
            // choose the update view, and records the renderer as loaded.
            ArModuleManager.clearArMakeViewEntered();
            ArModuleManager.setArrenderLoaded(true);
            view.switchView(0); // loaded
        }
    }

    private boolean isFloatingHost() {
        // An Activity host never counts as floating. For any other host, landscape, the layout
        // flag or the mini map makes it floating.
        if (view instanceof Activity) {
            return false;
        } else {
            return !InputCoreManager.isPortrait
                    || InputCoreManager.isLayoutFlagOn()
                    || InputCoreManager.isMiniMapEnabled();
        }
    }

    @Override
    public boolean isDownloading() {
        return mIsDownloading;
    }

    @Override
    public void onDownloadClicked() {
        // Ignored while a download runs or an install check holds mDialogShow. On first run the
        // consent screen comes first, unless another dialog is already showing, and agreeing there
        // calls this method again.
        if (!mIsDownloading && !mDialogShow.get()) {
            if (InputCoreManager.isFirstRun()) {
                if (InputCoreManager.dialog != null && InputCoreManager.dialog.isShowing()) {
                    return;
                }
                view.showOEMFlowAlertDialog();
            } else {
                startDownload();
            }
        }

    }

    private boolean tryResumeDownload() {
        // A non-null handle means the manager already had a download running. The view then shows
        // the downloading state and no second task is started.
        mDownloadTask = ArModuleManager.attachProgressListener(
                (received, toal, unzip) -> onTaskProgress(received, toal, unzip),
                result -> {
                    onTaskComplete(result);
                });
        if (mDownloadTask != null) {
            view.showDownloadStart();
            mIsDownloading = true;
            return true;
        }

        // No running task but the module files are ready, so the download is skipped and the
        // install check runs directly. Returning false tells startDownload to begin a new
        // download.
        if (ArModuleManager.isModuleReady()) {
            postDialogCheck();
            return true;
        }

        return false;
    }

    private void onTaskProgress(final long received, final long total,
                                final boolean unzip) {
        ThreadPools.getMainExecutor().execute(
                () -> notifyProgress(received, total));
    }

    private void notifyProgress(long received, long total) {
        if (mIsDownloading && !destroyed) {
            // Fraction of bytes received; 512 of 2048 gives 0.25, which the view scales to its
            // bar.
            this.view.updateProgress((
                    float) (received * 1.0 / total));
        }
    }

    private void onTaskComplete(Boolean result) {
        // Cleared before branching so the button returns to starting a download on either outcome.
        mIsDownloading = false;
        if (result) {
            postDialogCheck();
        } else {
            ThreadPools.getMainExecutor().execute(() -> view.showDownloadFailed());
        }
    }

    /**
     * The downloading state is set before the task is created so that notifySecondaryProgress
     * accepts the earliest progress callbacks.
     */
    private void startDownload() {
        if (tryResumeDownload()) {
            return;
        }

        mIsDownloading = true;
        view.showDownloadStart();
        mDownloadTask = ArModuleManager.startModuleUpdate(
                (received, toal, unzip) -> onSecondaryProgress(received, toal, unzip),
                result -> {
                    onSecondaryComplete(result);
                });
    }

    private void onSecondaryProgress(final long received, final long total,
                                     final boolean unzip) {
        ThreadPools.getMainExecutor().execute(
                () -> notifySecondaryProgress(received, total));
    }


    private void notifySecondaryProgress(long received, long total) {
        if (mIsDownloading && !destroyed) {
            this.view.updateProgress((float) (received * 1.0 / total));
        }
    }

    private void onSecondaryComplete(Boolean result) {
        mIsDownloading = false;
        if (result) {
            postDialogCheck();
        } else {
            ThreadPools.getMainExecutor().execute(() -> view.showDownloadFailed());
        }
    }

    private void postDialogCheck() {
        ThreadPools.getMainExecutor()
                .execute(() -> showProgressAndCheck());
    }

    private void showProgressAndCheck() {
        // A check posted before destroy is dropped here.
        if (destroyed) {
            return;
        }

        // Only the call that flips false to true shows the installing state and starts the check.
        // Posts from resume, completion or switchForState that arrive meanwhile fall through.
        if (mDialogShow.compareAndSet(false, true)) {
            view.showProgressDialog(true);
            ThreadPools.getPoolExecutor()
                    .execute(() -> checkInstalled());
        }
    }

    private void checkInstalled() {
        final boolean result;
        // The class-level lock keeps two presenters from unzipping and verifying at once. An
        // already-ready module skips both steps, and verification runs only after a successful
        // unzip.
        synchronized (ArPresenter.class) {
            result = ArModuleManager.isArReady()
                    || (ArModuleManager.unzipModule() && ArModuleManager.verifyModuleInstall());
        }

        ThreadPools.getMainExecutor()
                .execute(() -> finishCheck(result));
    }

    private void finishCheck(boolean result) {
        if (destroyed) {
            return;
        }

        // Hides the installing state and shows either the loaded view or the failure hint. It then
        // releases mDialogShow so a later click can run another check.
        view.showProgressDialog(false);
        if (result) {
            view.switchView(0); // loaded
        } else {
            view.showDownloadFailed();
        }
        mDialogShow.set(false);
    }

    @Override
    public void cancelDownload() {
        // Cancel is refused during the install check, because the download has already finished by
        // then.
        if (mDialogShow.get()) {
            return;
        }

        mIsDownloading = false;
        // The canceled state is shown only when there is a task handle to dispose.
        if (mDownloadTask != null) {
            mDownloadTask.dispose();
            view.showDownloadCanceled();
        }
    }

    @Override
    public void exit() {
        // Disposes any task and marks the presenter destroyed so queued main-thread work stops,
        // then lets the view leave.
        if (mDownloadTask != null) {
            mDownloadTask.dispose();
        }
        destroyed = true;
        view.exitAR();
    }

    @Override
    public void onDestory() {
        // destroyed is set first so work already queued on the main executor skips the view. The
        // dialog is hidden here directly because finishCheck will no longer do it.
        destroyed = true;
        mIsDownloading = false;
        /*
         * Hide the temporary dialog first.
         */
        view.showProgressDialog(false);
        if (mDownloadTask != null) {
            mDownloadTask.dispose();
        }
    }
}
