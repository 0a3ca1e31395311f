package com.baidu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "把X改成Y" (one or more, joined by "，") as a replace command.
 */
public class ReplaceCommandFactory implements VoiceCommand.Factory {
    private static final Pattern PAIR = Pattern.compile("把(.+?)(?:改成|换成|替换成|改为)([^，,]+)");

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        if (text == null || !text.startsWith("把")) {
            return null;
        }
        List<String> sources = new ArrayList<>();
        List<String> targets = new ArrayList<>();
        Matcher m = PAIR.matcher(text);
        while (m.find()) {
            sources.add(m.group(1));
            targets.add(m.group(2));
        }
        if (sources.isEmpty()) {
            return null;
        }
        if (sources.size() == 1) {
            // One pair is a correction of the text already in the editor, as "修改X为Y".
            m.reset().find();
            return new CorrectCommand(params.listener, m.group(1), targets.get(0));
        }
        return new MultiReplaceCommand(params.listener, sources.toArray(new String[0]), targets.toArray(new String[0]));
    }
}
