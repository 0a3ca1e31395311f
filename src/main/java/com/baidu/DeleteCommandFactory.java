package com.baidu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "删除X" / "删掉X": removes X from the text already in the editor (a correction, as "修改X为Y").
 */
public class DeleteCommandFactory implements VoiceCommand.Factory {
    private static final Pattern DELETE = Pattern.compile("^(?:删除|删掉|去掉)(.+)$");

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        if (text == null) {
            return null;
        }
        Matcher m = DELETE.matcher(text);
        if (!m.matches()) {
            return null;
        }
        return new CorrectCommand(params.listener, m.group(1), "");
    }
}
