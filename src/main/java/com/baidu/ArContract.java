/*
 * Pairs a view interface, which shows download, install and exit states, with a presenter
 * interface that reacts to download, cancel and back actions. Each view receives its presenter
 * through bindPresenter.
 */
package com.baidu;

public interface ArContract {
    interface View2 {
        void switchView(int type);

        void showDownloadStart();

        void updateProgress(float rate);

        void showDownloadCanceled();

        void showDownloadFailed();

        void showOEMFlowAlertDialog();

        void showProgressDialog(boolean show);

        void exitAR();

        void bindPresenter(ArContract.Presenter presenter);
    }

    interface Presenter {
        void begin();

        void cancelDownload();

        boolean isDownloading();

        void exit();

        void onDownloadClicked();

        void onDestory();
    }
}
