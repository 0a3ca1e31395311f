package com.baidu;

public class DictionaryResponse {
    public static class ResponseItem {
    }
}
