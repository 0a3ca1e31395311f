/*
 * Rebuilds the input core's contact store from the device contacts, which DeviceFlags loads.
 * execute passes the contacts flag, permission and busy checks, then clears the core's contacts
 * and adds each named contact with its attribute strings. It then removes the names kept in
 * ContactDeleteRecords, recreates the core if its contact file is empty, and stores the import
 * time. Last it reports the number of named contacts. ContactDeleteRecords holds the deleted names
 * in memory and in an encrypted file.
 */
package com.baidu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 联系人自动导入<br>
 * 枚举该设备中的联系人，导入到输入法内核的通讯录中
 */
public final class ContactImportTask extends BackgroundTask {

    private Context appContext;
    private DeviceFlags contactCache;
    /**
     * Shared by all instances: it is set once the checks pass, and cleared when loading fails or
     * the import ends.
     */
    private static boolean sImporting = false;
    /**
     * When true, the deleted-name list and its file are cleared first, so no names are removed
     * from the core afterwards.
     */
    private boolean resetFirst = false;

    public ContactImportTask(TaskProgressCallback listen, byte ext, Context context,
            boolean resetFirst) {
        super(listen, ext);
        appContext = context;
        contactCache = DeviceFlags.getInstance(context);
        this.resetFirst = resetFirst;
    }

    @Override
    protected final void execute() {

        // 先判断联系人开关是否打开，打开才获取
        if (!InputCoreManager.coreSettings.getFlag(2439)) {
            return;
        }
        // 验证时候有读取联系人权限
        if (!PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")) {
            return;
        }
        if (sImporting) {
            if (listener != null) {
                listener.toUI(code, 0);
            }
            return;
        }

        if (resetFirst) {
            ContactDeleteRecords.getInstance().reset();
        }
        sImporting = true;

        HashMap<String, ContactInfo> contactMap = null;

        try {
            // A failed load clears the guard, so a later task can still import.
            contactMap = contactCache.loadContacts();
        } catch (Exception e) {
            sImporting = false;
            return;
        }

        ImeSettings.contactsLoaded = false;
        // The core's contacts are wiped and the attribute keys registered again before any add.
        // Every core call locks the shared core object so other threads cannot interleave.
        synchronized (InputCoreManager.inputCore) {
            InputCoreManager.inputCore.PlCtClean();// 清除所有通讯录占用的内存空间
            InputCoreManager.inputCore.PlCtAddAttris(DeviceFlags.contactAttrKeys);
        }
        // Set to true below if any single add fails, and never reset during the loop.
        DeviceFlags.contactAddFailed = false;

        // 逐个联系人地添加
        Iterator<java.util.Map.Entry<String, ContactInfo>> iter = contactMap
                .entrySet().iterator();

        int rv = 0;
        // Cancelling stops between contacts. The deleted names and later steps still run, but the
        // listener is not called.
        while (iter.hasNext() && !mCanceled) {
            try {
                java.util.Map.Entry<String, ContactInfo> entry = iter
                        .next();
                ContactInfo info = entry.getValue();
                // All whitespace is removed, so "a b" becomes "ab". A name left empty is skipped
                // and not counted. A null name throws and is skipped by the catch.
                String key = info.getName().replaceAll("\\s+", "");

                if (null != key && key.length() > 0) {
                    String[][] attrInfo = buildContactEntries(
                            info.getAttributes(), key);
                    if (null != attrInfo) {
                        boolean success = false;
                        synchronized (InputCoreManager.inputCore) {
                            success = InputCoreManager.inputCore.PlCtAddContact(
                                    key, attrInfo[0], attrInfo[1]);
                        }
                        if (!success) {
                            DeviceFlags.contactAddFailed = true;
                        }
                    }
                    // Counted even when the contact had no attribute values or its add failed.
                    rv++;
                }
            } catch (Exception e) {
                continue;
            }

        }

        // 此处需要删除已删除的词条
        ArrayList<String> delArray = ContactDeleteRecords.getInstance().getDeletedNames();
        if (delArray != null) {
            for (int i = 0; i < delArray.size(); i++) {
                synchronized (InputCoreManager.inputCore) {
                    InputCoreManager.inputCore.PlCtDeleteContact(delArray.get(i), 44);
                }
            }
        }

        contactCache.clear();// 释放内存空间

        // 通讯录文件为空时删除并重新初始化内核
        File flContact = new File(PathManager.getInstance().getPrivateFilesPath(
                ResourceStrings.iptFiles[9]));
        if (flContact.exists() && flContact.length() <= 0) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.close();
                flContact.delete();
                InputCoreManager.reinitInputCore(appContext);
            }
        }
        InputCoreManager.contactsUpdated = true;
        InputCoreManager.contactsChanged = true;

        contactMap.clear();

        // More than 10 counted contacts sets option 1909; 10 or fewer clears it.
        if (rv > 10) {
            InputCoreManager.coreSettings.setFlag(1909, true);
        } else {
            InputCoreManager.coreSettings.setFlag(1909, false);
        }

        // 记录下本次导入的时间
        InputCoreManager.coreSettings.setLong((short) 1826, System.currentTimeMillis());

        if (!mCanceled && listener != null) {
            listener.toUI(code, rv);
        }

        sImporting = false;
    }

    /**
     * The index of each set picks the key at the same index in DeviceFlags.contactAttrKeys, so the
     * sets must follow that order. A null set still advances the index. Returns keys in row 0 and
     * values in row 1, or null when no non-empty value exists.
     */
    private final String[][] buildContactEntries(
            HashSet<String>[] contactAttr, String name)
    {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        int objNum = 0;

        for (HashSet<String> set : contactAttr) {
            if (set != null) {
                // 逐个加入词库
                Iterator<String> iter = set.iterator();
                while (iter.hasNext()) {
                    String numberInfo = iter
                            .next();
                    if (numberInfo != null && !numberInfo.equals("")) {
                        keys.add(DeviceFlags.contactAttrKeys[objNum]);

                        String mixedWord = joinTruncated(numberInfo, name);
                        values.add(mixedWord);
                    }
                }
            }
            objNum++;
        }

        if (keys.size() == 0 || values.size() == 0) {
            return null;
        }

        String[][] attr = null;
        int size = keys.size();
        if (size > 0) {
            attr = new String[2][size];
            for (int i = 0; i < size; i++) {
                attr[0][i] = keys.get(i);
                attr[1][i] = values.get(i);
            }
        }

        return attr;
    }

    /**
     * Builds value``name. The name is cut to 32 characters, and the value is shortened so the
     * total stays at most 100. Example: a 90-character value with a 20-character name gives
     * 90+2+20=112, so the value is cut to 98-20=78 characters, 100 in total.
     */
    private String joinTruncated(String prefix, String followup) {
        try {
            String partA = followup.length() > 32 ? followup.substring(0, 32)
                    : followup;
            if (prefix.length() + 2 + partA.length() > 100) {
                prefix = prefix.substring(0, 98 - partA.length());
            }
            followup = partA;
        } catch (Exception e) {
        }
        return prefix + "``" + followup;
    }

    /**
     * A single shared instance holds the deleted contact names. The private file CONTACT_DEL
     * stores them, one AES/Base64-encrypted name per line. addDeletedName changes only memory.
     * save rewrites the file, but only after something has been added.
     */
    public static class ContactDeleteRecords {
        private String deleteFilePath;
        private ArrayList<String> deletedNames;
        private boolean dirty;
        private static ContactDeleteRecords sInstance;

        public static ContactDeleteRecords getInstance() {
            if (sInstance == null) {
                sInstance = new ContactDeleteRecords();
            }
            return sInstance;
        }

        private ContactDeleteRecords() {
            deleteFilePath = PathManager.getInstance().getPrivateFilesPath("CONTACT_DEL");
            dirty = false;
            loadFromFile();
        }

        // 从文件加载已删除的联系人列表
        private final void loadFromFile() {
            File file = new File(deleteFilePath);
            deletedNames = new ArrayList<String>();
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line holds one encrypted name, in the format save writes.
                        // A line that cannot be decrypted (null) is skipped.
                        String name = InputCoreManager.cipher.AESB64Decrypt(line, "UTF-8");
                        if (name != null) {
                            deletedNames.add(name);
                        }
                    }
                } catch (Exception e) {
                    // A read failure keeps the names loaded so far.
                } finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        public final void addDeletedName(String name) {
            // Null or blank names are ignored; duplicates are kept.
            if (name != null && name.trim().length() > 0) {
                dirty = true;
                if (deletedNames == null) {
                    deletedNames = new ArrayList<String>();
                }
                deletedNames.add(name);
            }
        }

        public final void save() {
            if (!dirty) {
                return;
            }
            if (deletedNames != null && deletedNames.size() > 0) {
                File file = new File(deleteFilePath);
                PrintWriter writer = null;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // PrintWriter truncates the file, so the whole list is rewritten.
                    writer = new PrintWriter(file);
                    for (int i = 0; i < deletedNames.size(); i++) {
                        writer.println(InputCoreManager.cipher.AESB64Encrypt(deletedNames.get(i), "UTF-8"));
                    }
                    writer.flush();
                } catch (Exception e) {
                } finally {
                    if (null != writer) {
                        writer.close();
                    }
                }
            }
        }

        /**
         * Returns the live list rather than a copy, or null when it is empty.
         */
        public final ArrayList<String> getDeletedNames() {
            if (deletedNames != null && deletedNames.size() > 0) {
                return deletedNames;
            }
            return null;
        }

        /**
         * Clears memory and deletes the file; dirty is left as it was.
         */
        public final void reset() {
            if (null != deletedNames) {
                deletedNames.clear();
            }
            File file = new File(deleteFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
