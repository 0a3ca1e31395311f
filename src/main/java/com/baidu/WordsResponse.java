package com.baidu;

import java.util.List;

/** A server answer that carries a list of words (chat scene ids, picked words). */
public class WordsResponse {
    public List<String> data;
}
