package com.baidu;

public class DownloadRequest {
    public static class DownloadRequestBuilder {
    }

    public static class Builder {
    }

    public static class DownloadResult {
    }

    public static class Result {
    }
}
