/*
 * Wraps a file path as an ActionItem with an enable flag. createFromPath picks an animated or a
 * frame-file item from the path's extension.
 */
package com.baidu;

public class PathParam implements ActionItem {
    protected String path;
    private boolean enabled = true;

    public PathParam(String path) {
        this.path = path;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static ActionItem createFromPath(String path) {
        if (path == null) {
            return null;
        }

        // The comparison lowercases the path, so the extension matches whatever its case. Paths
        // with any other extension fall through to FrameFileDrawable.
        if (path.toLowerCase().endsWith(SkinResources.extArray[22])) {
            return new AnimatedPathParam(path);
        }
        return new FrameFileDrawable(path);
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public int getDuration() {
        return 0;
    }
}
