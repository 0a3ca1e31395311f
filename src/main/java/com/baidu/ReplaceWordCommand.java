/*
 * Wraps an old and new text pair as voice command type 3. Execute hands the pair to the host, and
 * the composing-text result reports whether the host accepted it.
 */
package com.baidu;

/**
 * "在X后面加上Y": X becomes X plus the inserted words (command type 3).
 */
public class ReplaceWordCommand implements VoiceCommand {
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

    public ReplaceWordCommand(VoiceCommand.Host host, String oldText, String newText) {
        this.host = host;
        this.result = new Result(oldText, newText);
    }

    @Override
    public void execute() {
        // The result is 1 only when a host exists and its onCommandResult returns true. A null
        // host gives 0 without any call, and the result also stays 0 until execute runs.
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
        return 3;
    }

    @Override
    public int getComposingTextOperationResult() {
        return operationResult;
    }
}
