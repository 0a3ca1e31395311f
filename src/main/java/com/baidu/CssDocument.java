package com.baidu;

/** The loading context of the shared style sheet: its folders and the relative sizes of map 0. */
public class CssDocument implements SkinContext {
    private final StyleSheet sheet;
    private RelativeSize[] relativeSizes;

    public CssDocument(StyleSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public String getPathPrefix() {
        return sheet.basePath;
    }

    @Override
    public String getRootPath() {
        return sheet instanceof SkinLayout ? ((SkinLayout) sheet).getSourcePath() : sheet.getBasePath();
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
