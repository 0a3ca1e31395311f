package com.baidu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Process-wide flags of the device data set up (dictionary files, reset, contacts), and the
 * contact reader that feeds the address book of the input core: each contact's phone numbers,
 * e-mail addresses and postal addresses, under the attribute keys of contactAttrKeys.
 */
public class DeviceFlags {
    /** Set once the device data has been set up; cleared by a data reset. */
    public static boolean initialized;
    /** Voice input may fill in addresses. */
    public static boolean voiceAddressEnabled = true;
    /** A data reset is running. */
    public static boolean resetInProgress;
    /** The dictionary files were copied out of the assets. */
    public static boolean dictFileReady;
    /** A contact could not be added to the core in the last import. */
    public static boolean contactAddFailed;
    /** Prompts (guides, hints) are switched off. */
    public static boolean promptDisabled;
    /** The attribute kinds of a contact, in the order of ContactInfo.getAttributes(). */
    public static final String[] contactAttrKeys = {"电话", "邮箱", "地址"};

    private static final String[] MIME_TYPES = {
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
    };

    private static DeviceFlags instance;

    private final Context context;
    private HashMap<String, ContactInfo> contacts;

    private DeviceFlags(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceFlags getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceFlags(context);
        }
        return instance;
    }

    /** Reads the contacts by display name, with their values per attribute kind. */
    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, ContactInfo> loadContacts() {
        HashMap<String, ContactInfo> map = new HashMap<String, ContactInfo>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String mime = cursor.getString(1);
                    String value = cursor.getString(2);
                    int kind = indexOf(mime);
                    if (name == null || kind < 0 || value == null || value.isEmpty()) {
                        continue;
                    }
                    ContactInfo info = map.get(name);
                    if (info == null) {
                        info = new ContactInfo();
                        info.setName(name);
                        info.setAttributes(new HashSet[contactAttrKeys.length]);
                        map.put(name, info);
                    }
                    HashSet<String>[] attributes = info.getAttributes();
                    if (attributes[kind] == null) {
                        attributes[kind] = new HashSet<String>();
                    }
                    attributes[kind].add(value);
                }
            } finally {
                cursor.close();
            }
        }
        contacts = map;
        return map;
    }

    private static int indexOf(String mime) {
        for (int i = 0; i < MIME_TYPES.length; i++) {
            if (MIME_TYPES[i].equals(mime)) {
                return i;
            }
        }
        return -1;
    }

    /** Lets go of the contacts read last. */
    public synchronized void clear() {
        contacts = null;
    }
}
