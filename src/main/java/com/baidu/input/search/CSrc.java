package com.baidu.input.search;

/**
 * Where a search was started from (the place in the app and how the query was entered); passed on
 * to the search page.
 */
public class CSrc {

    public enum SubdivisionSource {
        CLIPBOARD_NOTI
    }

    public enum InputType {
        AUTO
    }

    private final SubdivisionSource subdivisionSource;
    private final InputType inputType;

    public CSrc(SubdivisionSource subdivisionSource, InputType inputType) {
        this.subdivisionSource = subdivisionSource;
        this.inputType = inputType;
    }

    public SubdivisionSource getSubdivisionSource() {
        return subdivisionSource;
    }

    public InputType getInputType() {
        return inputType;
    }
}
