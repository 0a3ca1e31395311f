package com.baidu;

/**
 * Reads spoken editing commands ("删除", "换行", ...) at the end of recognised text.
 */
public class VoiceCommandParser {
    private static final String[] COMMANDS = {
            "删除", "删掉", "清空", "换行", "撤销", "发送", "句号", "逗号", "问号", "感叹号"
    };

    /**
     * The command text that ends the spoken text with its surrounding punctuation and blanks
     * removed, or "" when the text ends with no command.
     */
    public static String cleanSpeechText(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.replaceAll("[\\s，。？！,.?!]+$", "").trim();
        for (String command : COMMANDS) {
            if (trimmed.equals(command)) {
                return command;
            }
        }
        return "";
    }
}
