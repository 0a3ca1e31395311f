package com.baidu;

/** One entry of the recommended hot-word list (/v5/ss/list). */
public class SsListItem {
    public String content;
}
