package com.baidu.facemoji.input.dictionary.gettter;

import android.content.Context;

import com.baidu.HandwritingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Where a locale's dictionary lies. The word list is the file words.txt in that directory, one
 * word a line, optionally followed by a tab and its frequency.
 */
public class DictionaryProxy {
    public static final String WORD_LIST_FILE = "words.txt";

    public static DictionaryProxy getDefault() {
        return new DictionaryProxy();
    }

    /** The default directory is dict/<locale> in the app's files dir. */
    public String getDictDirPath(Locale locale) {
        Context context = HandwritingService.sContext;
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "dict/" + locale).getPath();
    }

    /** The words of the locale's word list with their frequencies; empty when there is none. */
    public Map<String, Integer> readWords(Locale locale) {
        Map<String, Integer> words = new HashMap<String, Integer>();
        String dir = locale == null ? null : getDictDirPath(locale);
        if (dir == null) {
            return words;
        }
        File file = new File(dir, WORD_LIST_FILE);
        if (!file.isFile()) {
            return words;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\t");
                if (parts[0].length() == 0) {
                    continue;
                }
                int frequency = 1;
                if (parts.length > 1) {
                    try {
                        frequency = Integer.parseInt(parts[1].trim());
                    } catch (NumberFormatException e) {
                        frequency = 1;
                    }
                }
                words.put(parts[0], frequency);
            }
        } catch (Exception e) {
            words.clear();
        }
        return words;
    }
}
