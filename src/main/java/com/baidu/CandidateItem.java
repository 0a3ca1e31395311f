package com.baidu;

public class CandidateItem {
}
