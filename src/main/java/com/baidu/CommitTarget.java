package com.baidu;

import com.baidu.input.pub.CoreString;

/**
 * Where a commit of the composing text puts the text to commit.
 */
public class CommitTarget {
    private final CoreString output = new CoreString();

    public CoreString getOutput() {
        return output;
    }
}
