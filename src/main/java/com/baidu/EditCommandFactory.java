package com.baidu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A correction of text already in the editor, said after the trigger word: "修改X为Y".
 */
public class EditCommandFactory implements VoiceCommand.Factory {
    private static final Pattern EDIT = Pattern.compile("^修改(.+?)为(.+)$");

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        if (text == null) {
            return null;
        }
        Matcher m = EDIT.matcher(text);
        if (!m.matches()) {
            return null;
        }
        return new CorrectCommand(params.listener, m.group(1), m.group(2));
    }
}
