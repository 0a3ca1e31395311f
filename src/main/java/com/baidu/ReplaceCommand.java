package com.baidu;

/**
 * "把X改成Y" / "删除X": replaces (or removes) X in the recognised text (command type 1).
 */
public class ReplaceCommand implements VoiceCommand {
    public static class Result {
        public final String oldText;
        public final String newText;

        public Result(String oldText, String newText) {
            this.oldText = oldText;
            this.newText = newText;
        }
    }

    private final VoiceCommand.Host host;
    private final Result result;
    private int operationResult;

    public ReplaceCommand(VoiceCommand.Host host, String oldText, String newText) {
        this.host = host;
        this.result = new Result(oldText, newText);
    }

    @Override
    public void execute() {
        operationResult = host != null && host.onCommandResult(result) ? 1 : 0;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void remove() {
    }

    @Override
    public int getCommandType() {
        return 1;
    }

    /** 1 when the text was changed (the composing text then stays for more edits). */
    @Override
    public int getComposingTextOperationResult() {
        return operationResult;
    }

    @Override
    public String getKeyword() {
        return result.oldText;
    }
}
