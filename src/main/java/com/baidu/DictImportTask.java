/*
 * Copies a chosen file into the app's private files and makes the input core use it, by mode. Mode
 * 3 imports symbols from sym.ini. Mode 4 copies to iptFiles[10] after a header check. Modes 7 to 9
 * keep the source file name, and 8 and 9 then refresh grammar or handwriting from the copy. Any
 * other mode detects a dictionary type and picks its system file. Except for modes 3, 8 and 9, the
 * core is closed before copying and rebuilt after. The listener gets 1 for success and 0 for
 * failure.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class DictImportTask extends BackgroundTask {

    private int mode;
    private String filePath;
    private Context mContext;
    
    public DictImportTask(TaskProgressCallback listen, int ext, int mode,
            String filePath, Context context) {
        super(listen, ext);
        this.mode = mode;
        this.filePath = filePath;
        this.mContext = context;
    }

    @Override
    protected final void execute() {
        int status = 1;
        int copied;
        InputCoreManager.dictImporting = true; 

        // Modes 3, 8 and 9 keep the core running. Every other mode closes it here, and the same
        // test below rebuilds it.
        if(mode != 3 && mode != 8 && mode != 9){
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.close();
            }
        } 
        switch (mode) {
            case 3: //Symb
                copied = copyFile(filePath, "sym.ini");
                
                if (copied > 0) {
                    // 导入符号
                    String symFile = PathManager.getInstance().getPrivateFilesPath("sym.ini");
                    // Success requires a positive PlSymImport result.
                    copied = (InputCoreManager.inputCore.PlSymImport(symFile, true) > 0) ? 1 : 0;
                }
                break;
            case 4:
                copied = copyFile(filePath, ResourceStrings.iptFiles[10]);
                break;
            case 7:
            case 8:
            case 9:
                copied = copyFile(filePath,
                        filePath.substring(filePath.lastIndexOf('/') + 1));
                break;
            default:
                // Type 1 selects sysFiles[2] and preference 157; type 2 selects sysFiles[1] and
                // 158. The preference becomes -2 whether or not the copy worked.
                int detectRV = detectFileType(filePath);
                if (detectRV > 0) {
                    // 根据文件类型选择目标文件
                    String importKey;
                    int dstFileID;
                    if (detectRV == 1) {
                        importKey = PreferenceKeys.getPreferences().getKey(157);
                        dstFileID = 2;
                    } else {
                        importKey = PreferenceKeys.getPreferences().getKey(158);
                        dstFileID = 1;
                    }
                    copied = copyFile(filePath, ResourceStrings.sysFiles[dstFileID]);
                    if (dstFileID == 2 && copied > 0) {
                        InputCoreManager.dictFileImported = true;
                    }
                    PrefsHolder.editor.putInt(importKey, -2).apply();
                } else {
                    // 这不是一个有效的词库文件
                    copied = 0;
                }
                break;
        }

        if(mode != 3 && mode != 8 && mode != 9){
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.reinitInputCore(mContext);
            }
            status = copied;
        }
        else {
            // Mode 8 succeeds only when PlGramRefresh returns 0. Mode 9 deletes the copied file
            // when the refresh fails.
            if(mode == 8) {
                String finalPath = PathManager.getInstance().getPrivateFilesPath(
                        filePath.substring(filePath.lastIndexOf('/') + 1));
                int result;
                synchronized (InputCoreManager.inputCore) {
                    result = InputCoreManager.inputCore.PlGramRefresh(finalPath);
                    if(result == 0)
                    {
                        InputCoreManager.gramRefreshed = true;
                    }
                    else {
                        status = 0;
                    }
                }
            } else if (mode == 9) {
                String finalPath = PathManager.getInstance().getPrivateFilesPath(
                        filePath.substring(filePath.lastIndexOf('/') + 1));
                int result = InputCoreManager.refreshHandWriting(mContext, finalPath);
                if (result != 0) {
                    // 刷新失败时删除已复制的文件
                    FileUtil.deleteDictFile(finalPath);
                    status = 0;
                }
            } else {
                status = copied;
            }
        }

        listener.toUI(code, status);

        InputCoreManager.dictImporting = false;   
    }

    /**
     * 把文件的内容复制到指定输出文件中
     * @param filePath 指定读取文件位置
     * @param dstPath 指定文件要导入的名称文件名称
     */
    private final int copyFile(String filePath, String dstPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        int rv = 1;
        boolean isHw = mode == 4;
        byte[] buffer = new byte[2048];
        try {
            fis = new FileInputStream(new File(filePath));
            // available() >> 24 is non-zero from 16,777,216 bytes on, so such files are refused
            // before the destination is opened.
            if (fis.available() >> 24 > 0) {
                rv = 0;
            } else {
                fos = mContext.openFileOutput(dstPath, Context.MODE_PRIVATE);
                int psize;
                while ((psize = fis.read(buffer)) != -1) {
                    // Only the first chunk is checked in mode 4. It must be over 4 bytes long,
                    // start with a byte from 0 to 63 and then three zero bytes. Otherwise nothing
                    // is written and the result is 0.
                    if (isHw) {
                        boolean isv = false;
                        if(psize > 4 && buffer[0] >= 0 && buffer[0] <= 63 && buffer[1] == 0
                                && buffer[2] == 0 && buffer[3] == 0){
                            isv = true;
                        }
                        isHw = false;
                        if (!isv) {
                            rv = 0;
                            break;
                        }
                    }
                    fos.write(buffer, 0, psize);
                }
            }
        } catch (Exception e) {
            rv = 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        // 文件的字节长度进行校验，其中有一个文件的长度为0或者不等长，都不应该读取
        File srcFile = new File(filePath);
        File dstFile = new File(PathManager.getInstance().getPrivateFilesPath(dstPath));
        if (srcFile.length() == 0 || dstFile.length() == 0
                || srcFile.length() != dstFile.length()) {
            dstFile.delete();
            rv = 0;
        }
        return rv;
    }

    /**
     * 检测文件格式
     * @param path 文件路径
     * @return 0非有效文件，1内容为数字，2内容含小写字母
     */
    private final int detectFileType(String path) {
        // 打开某个文件
        byte[] bts = FileUtil.readFile(path, false);
        int rv = 0;// 标识符
        int size = bts.length;
        // Fewer than 3 bytes is never a valid file.
        if (size < 3) {
            return rv;
        }

        // 非0时表示处于注释或[]段内，记录起始字符
        byte firstByte = 0;
        // Inside a # or // comment, bytes are skipped up to the newline; inside [ ], up to ] or a
        // newline. Outside them, CR, space, quote and = are ignored. Digits set 1 and lowercase
        // letters 2, so the last one decides. Any other byte rejects the file. Example: "ab=12\n"
        // gives 1.
        for (int i = 0; i < size; i++) {
            byte linfirst = bts[i];
            if (firstByte != 0 && (linfirst != ']' || firstByte != '[') && linfirst != '\n') {
                continue;
            }
            // A 0xC1 byte must begin 6 GBK bytes equal to the lingshengmu resource, which are
            // skipped together; otherwise the file is rejected.
            if ((linfirst & 0xFF) == 0xC1) {
                if (i + 6 > size) {
                    return 0;
                }
                try {
                    if (!new String(bts, i, 6, "GBK").equals(
                            mContext.getResources().getString(R.string.lingshengmu))) {
                        return 0;
                    }
                } catch (UnsupportedEncodingException e) {
                    return 0;
                }
                i += 5;
            } else if (linfirst == '\n') {
                firstByte = 0;
            } else if (linfirst == '\r' || linfirst == ' ' || linfirst == '\'' || linfirst == '=') {
                // skip
            } else if (linfirst == '#' || linfirst == '[') {
                firstByte = linfirst;
            } else if (linfirst == '/') {
                // A lone slash rejects the file.
                if (i + 1 >= size || bts[i + 1] != '/') {
                    return 0;
                }
                firstByte = linfirst;
            } else if (linfirst == ']') {
                // A ] with no open [ rejects the file.
                if (firstByte == '[') {
                    firstByte = 0;
                } else {
                    return 0;
                }
            } else if (linfirst >= '0' && linfirst <= '9') {
                rv = 1;
            } else if (linfirst >= 'a' && linfirst <= 'z') {
                rv = 2;
            } else {
                return 0;
            }
        }
        return rv;
    }

}
