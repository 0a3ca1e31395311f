package com.baidu;

public class AcsManager {
    public static class AcsSearchResult {
    }
}
