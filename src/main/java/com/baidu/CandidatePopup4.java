package com.baidu;

public interface CandidatePopup4 {
}
