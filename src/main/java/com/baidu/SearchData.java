package com.baidu;

/** Data part of the answer to a search form post (/v5/search/data). */
public class SearchData {
}
