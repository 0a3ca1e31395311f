package com.baidu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "在X后面加上Y" / "在X前面加上Y": inserts Y next to X in the text already in the editor (a
 * correction, as "修改X为Y").
 */
public class InsertCommandFactory implements VoiceCommand.Factory {
    private static final Pattern INSERT = Pattern.compile("^在(.+?)(后面|前面)(?:加上|插入|添加)(.+)$");

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        if (text == null) {
            return null;
        }
        Matcher m = INSERT.matcher(text);
        if (!m.matches()) {
            return null;
        }
        String word = m.group(1);
        String added = m.group(3);
        String replaced = "后面".equals(m.group(2)) ? word + added : added + word;
        return new CorrectCommand(params.listener, word, replaced);
    }
}
