/*
 * Picks which permission prompt the input method should show next, and records in preferences that
 * a prompt was shown. getPriority tries phone state, then location, then contacts, and returns
 * that scene's number or -1. Location and contacts each prompt at most once, and only when the
 * permission is missing, a day has passed since the stored prompt time, and the editor's package
 * is listed in the matching permission/ file. The three recording methods do nothing unless
 * PermissionManager is enabled.
 */
package com.baidu;

import android.Manifest;

import java.util.Collections;
import java.util.List;

public class PermissionScenePolicy implements PromptPolicy {
    private Preferences prefs;
    private List<String> contactsWhitelist;
    private List<String> locationWhitelist;

    @Override
    public int getPriority() {
        if (shouldPromptPhoneState()) {
            return 256;
        }
        if (shouldPromptLocation()) {
            return 4;
        }
        if (shouldPromptContacts()) {
            return 64;
        }
        return -1;
    }

    private boolean shouldPromptPhoneState() {
        ensurePrefs();
        // Key 251 marks that phone state needs no prompt. It is set once the permission is seen
        // granted, or by isBlocking.
        if (prefs.getBoolean(251, false) == true) return false;
        if (PermissionUtil.checkAllPermissions(Manifest.permission.READ_PHONE_STATE)) {
            prefs.putBooleanAt(251, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Judge whether the conditions are satisfied:
     * 1. without permission of accessing contacts
     * 2. contacts prompt should be shown;
     * 3. currently in certain environment, from which querying is suggested;
     * 4. 1 day has passed since last prompt;
     */
    private boolean shouldPromptContacts() {
        if (PermissionUtil.checkSelfPermission(Manifest.permission.READ_CONTACTS)) return false;

        ensurePrefs();
        if (prefs.getBoolean(253, false)) return false;
        long lastContactPrompt = prefs.getLong(250, 0L);
        // 1000*60*60*24 = 86,400,000 ms, one day. With no stored time (0), the wait has long
        // passed.
        if (System.currentTimeMillis() - lastContactPrompt < 1000 * 60 * 60 * 24) return false;
        if (isContactsScene()) {
            StatisticsManager.getInstance().addCount(614);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return whether in certain environment, from which contact querying is suggested.
     */
    private boolean isContactsScene() {
        if (contactsWhitelist == null || contactsWhitelist.size() == 0) {
            // binarySearch needs this list in ascending order, and the editor package is
            // lowercased to match it. An empty list is read again on each call.
            contactsWhitelist = BaseFileUtils.readLines(BaseFileUtils.open(AppContext.getApplication(), "permission/contactsscene"));
        }
        if (AppContext.getEditorPackage() == null) return false;
        return Collections.binarySearch(contactsWhitelist, AppContext.getEditorPackage().toLowerCase()) >= 0;
    }

    /**
     * Judge whether the conditions are satisfied:
     * 1. without permission of accessing location;
     * 2. location prompt should be shown;
     * 3. currently in certain environment, from which querying is suggested;
     * 4. 1 day has passed since last prompt;
     */
    private boolean shouldPromptLocation() {
        if (PermissionUtil.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) return false;

        ensurePrefs();
        if (prefs.getBoolean(252, false)) return false;
        long lastContactPrompt = prefs.getLong(249, 0L);
        if (System.currentTimeMillis() - lastContactPrompt < 1000 * 60 * 60 * 24) return false;
        if (isLocationScene()) {
            StatisticsManager.getInstance().addCount(616);
            return true;
        } else {
            return false;
        }
    }

    private boolean isLocationScene() {
        if (locationWhitelist == null || locationWhitelist.size() == 0) {
            locationWhitelist = BaseFileUtils.readLines(BaseFileUtils.open(AppContext.getApplication(), "permission/locationscene"));
        }
        if (locationWhitelist == null)
            return false;
        if (AppContext.getEditorPackage() == null) return false;
        if (Collections.binarySearch(locationWhitelist, AppContext.getEditorPackage().toLowerCase()) >= 0)
            return true;
        // Besides an exact match, any entry that prefixes the editor package counts; for example,
        // entry com.example matches com.example.app.
        for (String entry : locationWhitelist) {
            String target = AppContext.getEditorPackage().toLowerCase();
            if (target.startsWith(entry)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBlocking() {
        if (!PermissionManager.getInstance().isEnabled()) {
            return false;
        }
        ensurePrefs();
        long now = System.currentTimeMillis();
        // Stamping both times makes the location and contacts prompts wait a day after this one.
        // Their shown flags, 252 and 253, are left unset.
        prefs.putLongAt(249, now);
        prefs.putLongAt(250, now);
        prefs.putBooleanAt(251, true);
        prefs.apply();
        return true;
    }

    @Override
    public boolean shouldShowPrompt() {
        if (!PermissionManager.getInstance().isEnabled()) {
            return false;
        }
        ensurePrefs();
        // Only the first call records; later calls return false.
        if (!prefs.getBoolean(253, false)) {
            long now = System.currentTimeMillis();
            prefs.putLongAt(250, now);
            prefs.putBooleanAt(253, true);
            prefs.apply();
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabledNow() {
        if (!PermissionManager.getInstance().isEnabled()) {
            return false;
        }
        ensurePrefs();
        if (!prefs.getBoolean(252, false)) {
            long now = System.currentTimeMillis();
            prefs.putLongAt(249, now);
            prefs.putBooleanAt(252, true);
            prefs.apply();
            return true;
        }
        return false;
    }

    private void ensurePrefs() {
        if (prefs == null) {
            // Taken from PrefsHolder the first time any check needs it.
            prefs = PrefsHolder.preferences;
        }
    }
}
