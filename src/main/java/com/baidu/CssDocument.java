package com.baidu;

/** The loading context of the shared style sheet: its folders and the relative sizes of map 0. */
public class CssDocument implements Context2 {
    private final SkinLayout sheet;
    private RelativeSize[] relativeSizes;

    public CssDocument(SkinLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public String getPathPrefix() {
        return sheet.basePath;
    }

    @Override
    public String getRootPath() {
        return sheet.getSourcePath();
    }

    @Override
    public RelativeSize[] getRelativeSizes() {
        return relativeSizes;
    }

    @Override
    public void setRelativeSizes(RelativeSize[] sizes) {
        relativeSizes = sizes;
    }
}
