package com.baidu;

public abstract class CandidateBar {
    public static class HitTarget {
    }
}
