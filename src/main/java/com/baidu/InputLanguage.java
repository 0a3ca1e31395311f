package com.baidu;

/** The input language as the dictionaries see it (Language is one). */
public interface InputLanguage {
    String getLocale();
}
