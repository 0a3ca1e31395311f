package com.baidu;

public class CandidateHelper {
}
