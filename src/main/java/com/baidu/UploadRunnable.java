/*
 * Deferred upload step: when run, it starts the uploader's background task with tag 1, the bytes
 * and the upload type, in the order doInBackground reads them.
 */
package com.baidu;

class UploadRunnable implements Runnable {
    final MonitorDataUploader uploader;
    final byte[] data;
    final String uploadType;

    UploadRunnable(MonitorDataUploader uploader, byte[] data, String uploadType) {
        this.uploader = uploader;
        this.data = data;
        this.uploadType = uploadType;
    }

    @Override
    public void run() {
        this.uploader.executeTask(Integer.valueOf(1), this.data, this.uploadType);
    }
}
