/*
 * Wraps the source and target arrays in a Result and, on execute, hands it to the host, which does
 * the replacing; the host's answer becomes the composing-text result, 1 on success and 0 when
 * refused or without a host.
 */
package com.baidu;

/**
 * Several replacements at once ("把A改成B，把C改成D"), applied in order (command type 8).
 */
public class MultiReplaceCommand implements VoiceCommand {
    public static class Result {
        public final String[] sourceWords;
        public final String[] targetWords;

        public Result(String[] sourceWords, String[] targetWords) {
            // Arrays are kept as passed, not copied; matching source and target words is left to
            // the host.
            this.sourceWords = sourceWords;
            this.targetWords = targetWords;
        }
    }

    private final VoiceCommand.Host host;
    private final Result result;
    /**
     * Reads 0 until execute runs.
     */
    private int operationResult;

    public MultiReplaceCommand(VoiceCommand.Host host, String[] sourceWords, String[] targetWords) {
        this.host = host;
        this.result = new Result(sourceWords, targetWords);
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
        return 8;
    }

    @Override
    public int getComposingTextOperationResult() {
        return operationResult;
    }
}
