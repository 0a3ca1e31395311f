/*
 * Exports one of several data files to external storage as soon as the dialog is built, then shows
 * an alert with the outcome. The constructor stores the backup type in a field and calls
 * exportFile, which reads that field to pick a file name. For types other than 3 and 5, exportFile
 * checks that a private copy exists and then copies it byte by byte. For types 3 and 5 the shared
 * input core writes the file instead. The filename, path and ext fields are shared between calls
 * and are cleared in shouldFinish when the alert closes.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BackupDialog extends ProgressAlertTask {
    /**
     * @param ctx the Context.
     * @param backupType type used to backup.
     * @param title title string used to show the title.
     */
    public BackupDialog(Context ctx, byte backupType, String title) {
        super(ctx);
        StringBuilder backupMessage = new StringBuilder();
        // The type must be stored before exportFile runs, because exportFile switches on this
        // field rather than taking a parameter.
        type = backupType;

        int result = exportFile();

        // Type 2 also exports the type-6 file by switching the field and calling again, which
        // overwrites filename, path and ext; only the first result chooses the message.
        if (type == 2) {
            type = 6;
            exportFile();
        }
        // Result 1 appends the success text and the external directory; 4 uses its own text; 2, 3
        // and any other value fall to the default text.
        switch (result) {
        case 1:
            backupMessage.append(ResourceStrings.infos[52]);
            backupMessage.append('\n');
            backupMessage
                    .append(PathManager.getInstance().getGlobalExternalDir());
            backupMessage.append(ResourceStrings.infos[51]);
            break;
        case 4:
            backupMessage.append(ResourceStrings.infos[9]);
            break;
        default:
            backupMessage.append(ResourceStrings.infos[24]);
            break;
        }
        showAlert(title, backupMessage.toString(), null, 0, 0, R.string.bt_confirm);
    }

    @Override
    protected boolean shouldFinish(int buttonId) {
        // Any button clears the stored paths, and returning true lets the dialog finish.
        filename = null;
        path = null;
        ext = null;

        return true;
    }

    /** path string of the source file. */
    private String path;
    /** type of the backup file. */
    private int type;
    private String filename;
    private String ext;

    /**
     * @return 1 on success, 2 on a failed copy, 3 for an unknown type, 4 when
     *         the source is missing or the storage is not accessible.
     */
    private final int exportFile() {
        // Unknown types return 3 before any field is set; types 3 and 5 use fixed file names
        // rather than resource lists.
        switch (type) {
        case 2:
            filename = ResourceStrings.sysFiles[1];
            break;
        case 3:
            filename = "sym.ini";
            break;
        case 4:
            filename = ResourceStrings.iptFiles[10];
            break;
        case 5:
            filename = "cphrase.ini";
            break;
        case 6:
            filename = ResourceStrings.sysFiles[2];
            break;
        default:
            return 3;
        }

        // 判断文件是否存在。
        if (type != 5 && type != 3) {
            path = "" + PathManager.getInstance()
                    .getPrivateFilesPath(filename);
            File f = new File(path);
            if (!f.exists()) {
                return 4;
            }
        }

        // 写到SDCARD。
        try {
            // A storage permission failure is reported as 4, the same code as a missing source.
            ext = PathManager.getInstance().getGlobalExternalPath(filename);
        } catch (StoragePermissionException e) {
            return 4;
        }

        // begin file delete and create.
        File file = new File(ext);
        // An existing target is removed first, so the copy or core export writes a fresh file.
        if (file.exists()) {
            file.delete();
        }

        if (type == 5) {
            // Calls into the shared input core lock on that object, so they cannot interleave with
            // other code that synchronizes on it.
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlPhraseExport(ext, 0);
            }
        } else if (type != 3) {
            byte[] inputBuffer = new byte[4096];
            FileOutputStream bos = null;
            FileInputStream bis = null;
            try {
                bis = new FileInputStream(path);
                // files of 16 MB or more are not copied.
                if ((bis.available() >> 24) > 0) {
                    // Shifting by 24 divides by 16,777,216: 20,000,000 available bytes gives 1 and
                    // returns 2, while 16,777,215 gives 0 and the copy proceeds.
                    return 2;
                }
                bos = new FileOutputStream(ext);
                int bytesRead;
                // Only bytesRead bytes are written each pass, so a final partial 4096-byte chunk
                // is not padded with stale buffer data.
                while ((bytesRead = bis.read(inputBuffer)) != -1) {
                    bos.write(inputBuffer, 0, bytesRead);
                }
            } catch (Exception e) {
                // Any failure, including opening the source, returns 2; the finally block still
                // closes whichever streams were opened.
                return 2;
            } finally {
                // Each stream is closed in its own try, so a failure closing the output does not
                // skip closing the input.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception ex) {
                        // nothing to do.
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ex) {
                        // nothing to do.
                    }
                }
            }
        } else {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlSymExport(ext);
            }
        }
        return 1;
    }
}
