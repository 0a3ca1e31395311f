package com.baidu;

public class CandidateInfo {
}
