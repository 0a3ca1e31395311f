/*
 * Watches clipboard changes for the input method, turning each new, non-blank clip into a saved
 * Record plus a notification, and tracks copy, save and paste times in static fields that are
 * partly backed by preferences. registerClipListener installs a primary-clip listener that calls
 * checkClipboard and registers a local broadcast receiver. That receiver reacts to record insert,
 * edit, delete and clean broadcasts by setting the newRecord flag or blanking the clipboard. All
 * state is static and shared by every caller, and unregisterClipListener undoes the registration
 * so it can be done again.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.input.ime.front.clipboard.Record;

public class ClipboardWatcher {
    /**
     * Last clip text seen by checkClipboard, used to skip repeats; set to null when a matching
     * record is deleted or all records are cleaned.
     */
    private static String lastClipText;
    private static String lastRecordSource;
    /**
     * Long.MIN_VALUE marks "not loaded yet", so getCopyTime reads preference key 160 once and
     * caches it.
     */
    private static long lastCopyTime = Long.MIN_VALUE;

    /**
     * Kept only in memory, so it is 0 after a restart until a clip is saved again.
     */
    private static long lastSaveTime;
    private static BroadcastReceiver clipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An inserted or edited record whose source equals the last saved clip text marks that
            // clip as a new record and clears fromInsertEdit; hasRecentCopy and hasSavedRecord
            // read newRecord.
            if ("INSERT_RECORD".equals(action) || "EDIT_RECORD".equals(action)) {
                Record record = (Record) intent.getParcelableExtra("extra_note");
                if (record != null && TextUtils.equals(lastRecordSource, record.getSource())) {
                    fromInsertEdit = false;
                    newRecord = true;
                }
            } else if ("DELETE_RECORDS".equals(action)) {
                if (!TextUtils.isEmpty(lastClipText)) {
                    Parcelable[] extra_notes = intent.getParcelableArrayExtra("extra_notes");
                    if (extra_notes != null && extra_notes.length > 0) {
                        Record[] records = new Record[extra_notes.length];
                        for (int i = 0; i < records.length; i++) {
                            records[i] = (Record) extra_notes[i];
                        }
                        // The first deleted record that came from the clipboard and matches the
                        // current clip ends the handling: the notification is emptied and the
                        // clipboard set to a single space, which the clip listener then sees as
                        // blank and does not record.
                        for (Record record : records) {
                            if (record.isFromClipboard() && TextUtils.equals(lastClipText, record.getSource())) {
                                ClipboardNotifier.getInstance(context).showEmptyNotification();
                                ClipboardWatcher.lastClipText = null;
                                ClipboardUtils.copyToClipboard(context, " ");
                                return;
                            }
                        }
                    }
                }
            } else if ("CLEAN_RECORDS".equals(action)) {
                // Cleaning all records blanks the clipboard the same way, whatever it held.
                ClipboardNotifier.getInstance(context).showEmptyNotification();
                ClipboardWatcher.lastClipText = null;
                ClipboardUtils.copyToClipboard(context, " ");
            }
        }
    };
    /**
     * Both flags are reset to true at the end of every checkClipboard call, so setPinRecord(false)
     * or setRecordEnabled(false) affects only the next clip change.
     */
    private static boolean pinRecord = true;
    private static boolean recordEnabled = true;
    private static boolean fromInsertEdit = false;
    /**
     * False after each saved clip, true once an insert or edit broadcast for that clip's source
     * arrives.
     */
    private static boolean newRecord;
    private static String lastPreviewText;
    private static long lastPasteTime = Long.MIN_VALUE;
    private static boolean receiverRegistered = false;
    /**
     * Holds the OnPrimaryClipChangedListener while registered and null otherwise; a non-null value
     * also blocks a second registration.
     */
    private static Object clipListener;

    public static void setPinRecord(boolean pinned) {
        pinRecord = pinned;
    }

    public static void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public static void setFromInsertEdit(boolean fromEdit) {
        fromInsertEdit = fromEdit;
    }

    /**
     * SmartReplyManager sees every non-null clip, including blank and repeated ones, before the
     * duplicate check. lastClipText is updated even when recording is disabled. A later change to
     * the same text is therefore not saved either.
     */
    private static void checkClipboard(Context context) {
        CharSequence charSequence = ClipboardUtils.getClipboardText(context);
        String clipText;
        if (charSequence != null) {
            clipText = charSequence.toString();
            SmartReplyManager.getInstance().handleClipText(clipText);
        } else {
            clipText = null;
        }
        // Null, empty and whitespace-only text is skipped, as is text equal to lastClipText;
        // copying "abc" twice in a row saves it once.
        if (!isBlank(clipText) && !TextUtils.equals(lastClipText, clipText)) {
            if (recordEnabled) {
                if (pinRecord) {
                    ClipboardNotifier.getInstance(context).showClipNotification(clipText, true);
                } else {
                    ClipboardNotifier.getInstance(context).showClipNotification(clipText, false);
                }
                Record record = RecordFactory.fromText(clipText);

                record.setFromClipboard(true);
                // Cleared before saving, so hasRecentCopy and hasSavedRecord stay false until a
                // matching insert or edit broadcast sets it again.
                newRecord = false;
                RecordSaver.getInstance(context).save(record);
                long currentTimeMillis = System.currentTimeMillis();
                // Copy time and source are stored under keys 160 and 212 so getCopyTime and
                // getLastRecordSource can reload them when the static fields are unset after a
                // restart.
                PrefsHolder.prefs.putLong(160, currentTimeMillis).putString(212, clipText).apply();
                lastRecordSource = clipText;
                lastCopyTime = currentTimeMillis;
                lastSaveTime = currentTimeMillis;
            }
        }
        lastClipText = clipText;
        pinRecord = true;
        recordEnabled = true;
    }

    /**
     * trim strips characters up to U+0020, so " \n\t" counts as blank.
     */
    private static boolean isBlank(String str) {
        return str == null || TextUtils.isEmpty(str.trim());
    }

    public static boolean hasRecentCopy() {
        // Needs both the newRecord flag and a positive copy time; resetCopyTime sets the time to
        // 0, which makes this false.
        return newRecord && 0 < getCopyTime();
    }

    public static void resetCopyTime() {
        PrefsHolder.prefs.remove(160).apply();
        lastCopyTime = 0L;
    }

    /**
     * First call after startup loads key 160 with default 0; later calls return the cached field.
     */
    public static long getCopyTime() {
        if (Long.MIN_VALUE == lastCopyTime) {
            lastCopyTime = PrefsHolder.prefs.getLong(160, 0L);
        }
        return lastCopyTime;
    }

    public static String getLastRecordSource() {
        if (lastRecordSource != null) {
            return lastRecordSource;
        }
        // A missing key gives "" which is cached, so preferences are read again only if the field
        // is set back to null.
        lastRecordSource = PrefsHolder.prefs.getString(212, "");
        return lastRecordSource;
    }

    public static String getLastPreviewText() {
        if (lastPreviewText != null) {
            return lastPreviewText;
        }
        lastPreviewText = PrefsHolder.prefs.getString(214, "");
        return lastPreviewText;
    }

    /**
     * Same lazy load as getCopyTime, using key 213.
     */
    public static long getPasteTime() {
        if (Long.MIN_VALUE == lastPasteTime) {
            lastPasteTime = PrefsHolder.prefs.getLong(213, 0L);
        }
        return lastPasteTime;
    }

    public static boolean hasPasteTime() {
        return 0 < getPasteTime();
    }

    public static void resetPasteTime() {
        PrefsHolder.prefs.remove(213).apply();
        lastPasteTime = 0L;
    }

    public static void setLastPreviewText(String text) {
        // Empty or null text is ignored; otherwise the text and the current time are cached and
        // written together under keys 214 and 213.
        if (!TextUtils.isEmpty(text)) {
            lastPreviewText = text;
            lastPasteTime = System.currentTimeMillis();
            PrefsHolder.prefs.putString(214, lastPreviewText).putLong(213, lastPasteTime).apply();
        }
    }

    /**
     * Returns true only when a ClipPopup is shown or refreshed; a disabled clipboard setting, a
     * missing IME service, soft keyboard view or popup container, or some other popup already up
     * all give false.
     */
    public static boolean showCopyPopup(String text, boolean useAlternate) {
        if (!ClipboardSettings.getInstance().isClipboardEnabled()) {
            return false;
        }

        if (AppContext.imeService == null || AppContext.imeService.softKeyboardView == null || AppContext.popupContainer == null) {
            return false;
        }
        ImePopupContainer imePopupContainer = AppContext.popupContainer;
        // While a popup is showing or the layout flag is on, an existing ClipPopup is reused with
        // the new text rather than replaced, and any other popup type is left alone.
        if (imePopupContainer.isShowing() || AppContext.isLayoutFlagOn()) {
            ArrowPopupBase popupHandler = imePopupContainer.getPopupHandler();
            if (!(popupHandler instanceof ClipPopup)) {
                return false;
            }
            ((ClipPopup) popupHandler).show(text, useAlternate);
            StatisticsManager.getInstance().addCount(172);
            return true;
        }
        // Otherwise a new ClipPopup is installed and shown at the keymap's anchor view; both
        // showing paths add to statistics counter 172.
        imePopupContainer.setPopupHandler(new ClipPopup(AppContext.popupContainer, text, useAlternate));
        imePopupContainer.showAt(AppContext.imeService.getKeymapViewManager().getAnchorView());
        StatisticsManager.getInstance().addCount(172);
        return true;
    }

    @SuppressLint({"NewApi"})
    public static void registerClipListener(final Context context) {
        if (!ClipboardSettings.getInstance().isClipboardEnabled()) {
            return;
        }
        // Registration happens at most once until unregisterClipListener clears clipListener; a
        // disabled clipboard setting skips it entirely.
        if (clipListener == null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    checkClipboard(context);
                }
            };
            if (clipListener != null && (clipListener instanceof ClipboardManager.OnPrimaryClipChangedListener)) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    // If adding the listener throws, the error is swallowed and the notifier is
                    // not registered, yet clipListener stays set and the record receiver below is
                    // still registered.
                    try {
                        clipboardManager.addPrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) clipListener);
                        ClipboardNotifier.getInstance(context).register();
                    } catch (Exception expected) {
                    }
                }
            }
            registerRecordReceiver(context);
        }
    }

    private static void registerRecordReceiver(Context context) {
        // Guards the shared static receiver against being registered twice with
        // LocalBroadcastManager.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("INSERT_RECORD");
            intentFilter.addAction("EDIT_RECORD");
            intentFilter.addAction("DELETE_RECORDS");
            intentFilter.addAction("CLEAN_RECORDS");
            LocalBroadcastManager.getInstance(context).registerReceiver(clipReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private static void unregisterRecordReceiver(Context context) {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(clipReceiver);
            receiverRegistered = false;
        }
    }

    @SuppressLint({"NewApi"})
    public static void unregisterClipListener(Context context) {
        // Tears down in reverse: listener, notifier, then the record receiver, and clears
        // clipListener so registerClipListener can run again.
        if (Build.VERSION.SDK_INT >= 11 && clipListener != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.removePrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) clipListener);
            clipListener = null;
            ClipboardNotifier.getInstance(context).unRegister();
            unregisterRecordReceiver(context);
        }
    }

    public static boolean hasSavedRecord() {
        // Like hasRecentCopy, but uses the in-memory save time rather than the persisted copy
        // time.
        return newRecord && 0 < lastSaveTime;
    }

    public static long getSaveTime() {
        return lastSaveTime;
    }

    public static void resetSaveTime() {
        lastSaveTime = 0L;
    }
}
