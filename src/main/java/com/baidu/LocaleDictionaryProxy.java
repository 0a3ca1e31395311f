/*
 * Dictionary proxy that resolves a dictionary directory from the locale's string form, such as
 * zh_CN, through DictionaryUtils.
 */
package com.baidu;

import com.baidu.facemoji.input.dictionary.gettter.DictionaryProxy;

import java.util.Locale;

public class LocaleDictionaryProxy extends DictionaryProxy {
    @Override
    public String getDictDirPath(Locale locale) {
        String subtypeDictionaryPath = DictionaryUtils.getDictionaryPath(locale.toString());
        return subtypeDictionaryPath;
    }
}
