package com.baidu;

import java.util.List;

/**
 * The server's list of voice correction hints: {"hints": ["...", ...]}.
 */
public class HintListBean {
    private List<String> hints;

    public List<String> getHints() {
        return hints;
    }
}
