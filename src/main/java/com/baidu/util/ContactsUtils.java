/*
 * Looks up contacts through the system contacts provider and opens the contacts app. Name and
 * content searches all go through one query helper. It runs a LIKE substring match on one column
 * and copies each row's display name and one data column (phone number or e-mail address) into a
 * map. Content searches then turn those maps into (name, value) pairs.
 */
package com.baidu.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.baidu.AppContext;
import com.baidu.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contacts look-ups through ContactsContract (name to phone numbers or e-mails, and back), and
 * opening the contacts app. Rows are maps with DISPLAY_NAME and DATA.
 */
public class ContactsUtils {
    public static final String DISPLAY_NAME = "display_name";
    public static final String DATA = "data";

    /**
     * Every provider query and activity start goes through the application context held by
     * AppContext.
     */
    private static Context context() {
        return AppContext.getAppContext();
    }

    public static void openContacts() {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        // Starting an activity from a context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    /** Opens a new contact form filled with info. */
    public static void editContact(ContactInfo info) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (info != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, info.getName());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, info.getMobile());
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, info.getEmail());
        }
        context().startActivity(intent);
    }

    public static List<HashMap<String, String>> getContactsByName(String name) {
        return query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
    }

    public static List<HashMap<String, String>> getEmailsByName(String name) {
        return query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, name);
    }

    /** Contacts whose phone number (kind 0) or e-mail (kind 1) contains content: (name, value) pairs. */
    public static List<Pair<String, String>> getContactsByContent(int kind, String content) {
        // Any kind other than 1 searches phone numbers, so kind 0 and, for example, kind 5 both
        // match against NUMBER.
        List<HashMap<String, String>> rows = kind == 1
                ? query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS,
                        ContactsContract.CommonDataKinds.Email.ADDRESS, content)
                : query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, content);
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (HashMap<String, String> row : rows) {
            result.add(new Pair<String, String>(row.get(DISPLAY_NAME), row.get(DATA)));
        }
        return result;
    }

    private static List<HashMap<String, String>> query(android.net.Uri uri, String dataColumn, String matchColumn, String value) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // A null value returns an empty list without calling the provider. An empty string becomes
        // the pattern "%%" and matches every row with a value in that column.
        if (value == null) {
            return list;
        }
        ContentResolver resolver = context().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {ContactsContract.Contacts.DISPLAY_NAME, dataColumn},
                    matchColumn + " LIKE ?", new String[] {"%" + value + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                // Columns 0 and 1 follow the projection order: display name first, then the data
                // column.
                row.put(DISPLAY_NAME, cursor.getString(0));
                row.put(DATA, cursor.getString(1));
                list.add(row);
            }
        } catch (Exception e) {
            // No permission or no contacts provider: nothing found.
        } finally {
            // Closing in finally releases the cursor even after an exception, and the rows read
            // before it are still returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
