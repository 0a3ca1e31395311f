/*
 * Imports words from a file into the input core. It checks that the file exists and is not too
 * large, derives an encoding code from the bytes, and rewrites a UTF-16 little-endian file in
 * place to one byte per character. It then calls importWords, optionally deletes the file and
 * reports the import result. A failed check reports its negative status instead.
 */
package com.baidu;

import java.io.File;
import java.io.FileOutputStream;

public final class FileImportTask extends BackgroundTask {

    private String path;
    private boolean deleteAfter;

    public FileImportTask(TaskProgressCallback listen, byte ext, String path, boolean deleteTargetFile) {
        super(listen, ext);
        this.path = path;
        this.deleteAfter = deleteTargetFile;
    }

    @Override
    protected final void execute() {
        byte status = checkFileStatus(path);
        if (status >= 0) {
            byte[] input = FileUtil.readFile(path, false);
            if (input != null && input.length >= 4) {
                // 从第4个字节起全为单字节字符时为2，否则为1
                int enc = 2;
                for (int k = 3; k < input.length; k++) {
                    if ((input[k] & 0x80) != 0) {
                        enc = 1;
                        break;
                    }
                }

                // 若为UTF-16小字序编码，只保留每个字符的低字节
                if (enc == 2
                        && (input[0] & 0xff) == 0xff
                        && (input[1] & 0xff) == 0xfe) {
                    int len = input.length >> 1;
                    File logFile = new File(path);
                    File tmpFile = null;
                    FileOutputStream outStream = null;
                    try {
                        tmpFile = File.createTempFile("import", ".tmp",
                                logFile.getAbsoluteFile().getParentFile());
                        // 创建或打开给定名称的文件用于输出数据
                        outStream = new FileOutputStream(tmpFile);
                        // Writes the low byte of each character after the 0xFF 0xFE mark. A
                        // 10-byte file gives len 5 and writes bytes 2, 4, 6 and 8; an odd last
                        // byte is dropped.
                        for (int i = 2, k = 0, end = len - 1; k < end; i += 2, k++) {
                            outStream.write(input[i]);
                        }
                        outStream.close();
                        outStream = null;
                        // The temp file in the same folder replaces the original. If renaming
                        // fails, the original is deleted and the rename tried again.
                        if (!tmpFile.renameTo(logFile)) {
                            if (logFile.exists()) {
                                logFile.delete();
                            }
                            tmpFile.renameTo(logFile);
                        }
                    } catch (Exception e) {
                        // On failure the original is imported unchanged.
                        if (tmpFile != null) {
                            tmpFile.delete();
                        }
                    } finally {
                        StreamUtils.closeQuietly(outStream);
                    }
                }
                
                int result = AppContext.inputCore.importWords(path, enc);

                if (deleteAfter) {
                    FileUtil.delete(path);
                }

                listener.toUI(code, result);
                return;
            }
        }
        // Reached for -1, -2, or 0 when the file is unreadable or shorter than 4 bytes.
        listener.toUI(code, (int) (status));
    }
    
    /**
     * 检查导入文件的状态
     * @param path 文件路径
     * @return 0正常，-1文件找不到，-2文件过大
     */
    public static final byte checkFileStatus(String path)
    {
        byte flag = 0;
        File sku = new File(path);
        if (sku.exists()) {
            flag = 0;// 正常
            // 计算文件大小是否超过最大限制
            try {
                // Shifting by 23 flags files of 8 MiB or more when ImeEnv.baseScale is at least
                // 1.5; otherwise shifting by 22 flags 4 MiB.
                if ((sku.length() >> (ImeEnv.baseScale >= 1.5f ? 23 : 22)) > 0) {
                    flag = -2;
                }
            } catch (Exception e) {
            }
        } else {
            flag = -1;// 文件找不到
        }
        return flag;
    }
}
