package com.baidu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "删除X" / "删掉X": removes X from the recognised text.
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
        return new ReplaceCommand(params.listener, Pattern.quote(m.group(1)), "");
    }
}
