/*
 * Task that passes a source file and a target directory to FileCopyUtils.copy. It reports success
 * when the returned size is 0 or more.
 */
package com.baidu;

import java.io.File;

public class UnzipTask extends CodedCallable<Boolean> {

    public UnzipTask(String src, String dst) {
        super(defaultCode);
        mPath = src;
        targetDir = dst;
    }

    private String mPath;
    private String targetDir;

    @Override
    public Boolean call() {
        // A null source fails at once; a null target falls back to the source's parent directory.
        if (mPath == null) {
           return false;
        }
        File src = new File(mPath);
        if (targetDir == null) {
            targetDir = src.getParent();
        }
        long size = FileCopyUtils.copy(src, new File(targetDir));
        return size >= 0;
    }
}
