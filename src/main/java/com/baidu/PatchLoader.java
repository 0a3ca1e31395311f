package com.baidu;

import java.io.File;
import java.io.IOException;

/**
 * Patches of key maps, kept in the private "PatchCandidates/" folder: a file named after a map's
 * index (for example "1.ini") holds key sections ("[KEY]" records as in the map files) that are
 * added to that map when it loads.
 */
public class PatchLoader {
    private static final int KEY = 4932953;

    private File[] files;

    public void loadPatches() {
        File dir = new File(PathManager.getInstance().getPrivateFilesPath("PatchCandidates/"));
        files = dir.listFiles();
    }

    public boolean hasPatches() {
        return files != null && files.length > 0;
    }

    /** Adds the keys of the map's patch file to the map. */
    public void applyPatch(byte mapIndex, final BlockContainer container) {
        if (!hasPatches()) {
            return;
        }
        File patch = null;
        for (File f : files) {
            String name = f.getName();
            int dot = name.indexOf('.');
            if ((dot < 0 ? name : name.substring(0, dot)).equals(String.valueOf(mapIndex))) {
                patch = f;
                break;
            }
        }
        if (patch == null) {
            return;
        }
        byte[] data;
        try {
            data = BinaryLoader.readBytes(BinaryLoader.SOURCE_FILES, patch.getAbsolutePath(), (byte) 0);
        } catch (IOException e) {
            return;
        }
        final SkinContext context = KeyMapSkin.cssDoc;
        new BinaryLoader() {
            private CandidateItem current;

            @Override
            protected void onBeginElement(int tag) {
                current = null;
                if (tag == KEY && container.isArrayBlock(tag)) {
                    BlockElement block = container.createBlock(tag);
                    if (block instanceof CandidateItem) {
                        current = (CandidateItem) block;
                        container.appendBlock(tag, block);
                    }
                }
            }

            @Override
            protected void onCommand(int tag, int attr, int extra, int len) {
                if (current != null) {
                    current.parseEntry(context, attr, buffer, len);
                }
            }
        }.parse(data, false);
    }

    public void clean() {
        files = null;
    }
}
