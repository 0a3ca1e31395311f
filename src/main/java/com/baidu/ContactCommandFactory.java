package com.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;

/**
 * A spoken contact name in an editor that takes numbers or addresses: the contact's phone number
 * is entered instead of the name (command type 2; needs the contacts permission).
 */
public class ContactCommandFactory implements VoiceCommand.Factory {

    /** Params of a contact scene; fromScene is true when the editor itself asks for a contact. */
    public static class Params extends VoiceCommand.Factory.Params {
        public final boolean fromScene;

        public Params(Rect anchor, ContactElement element, ViewGroup container, VoiceCommand.Host listener, boolean fromScene) {
            super(anchor, element, container, listener);
            this.fromScene = fromScene;
        }
    }

    @Override
    public VoiceCommand create(VoiceCommand.Factory.Params params) {
        if (!(params.element instanceof ContactElement)) {
            return null;
        }
        final String name = ((ContactElement) params.element).getName();
        final String number = findNumber(AppContext.getContext(), name);
        if (number == null) {
            return null;
        }
        return new VoiceCommand() {
            @Override
            public void execute() {
                InputConnection ic = AppContext.imeService == null ? null
                        : AppContext.imeService.getCurrentInputConnection();
                if (ic != null) {
                    ic.setComposingText(number, 1);
                    ic.finishComposingText();
                }
            }

            @Override
            public void dismiss() {
            }

            @Override
            public void remove() {
            }

            @Override
            public int getCommandType() {
                return 2;
            }

            @Override
            public String getKeyword() {
                return name;
            }
        };
    }

    /** The first phone number of the contact with exactly this display name, or null. */
    static String findNumber(Context context, String name) {
        if (context == null || name == null
                || context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
