package com.baidu;

/**
 * The input engine as other modules reach it; initialized once the input core runs.
 */
public final class InputApi {
    private static final InputApi instance = new InputApi();

    private InputApi() {
    }

    public static InputApi getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return AppContext.inputCore != null;
    }
}
