package com.baidu;

import android.view.inputmethod.EditorInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Text waiting to be put into an editor that is not on screen yet (for example text handed over
 * while the keyboard was switching apps). It is tied to the editor it was meant for, by options,
 * input type, field id and package, and is inserted when that editor starts again.
 */
public final class PendingTextInserter {
    public static String pendingText;
    public static boolean hasPendingText;
    /** Field ids of this app's own editors (search box, settings fields). */
    public static final Set<Integer> ownFieldIds = new HashSet<>();
    /** Whether the editor that started last is one of this app's own. */
    public static boolean ownEditor;
    /** The last editor of another app that started. */
    public static EditorInfo lastEditorInfo;

    private static int targetOptions;
    private static int targetType;
    private static int targetFieldId;
    private static String targetPackage;

    private PendingTextInserter() {
    }

    /** Queues text for the given editor. */
    public static void setPending(String text, EditorInfo target) {
        pendingText = text;
        hasPendingText = text != null && target != null;
        if (target != null) {
            targetOptions = target.imeOptions;
            targetType = target.inputType;
            targetFieldId = target.fieldId;
            targetPackage = target.packageName;
        }
    }

    public static boolean matches(int imeOptions, int inputType, int fieldId, String packageName) {
        return targetOptions == imeOptions && targetType == inputType && targetFieldId == fieldId
                && targetPackage != null && targetPackage.equals(packageName);
    }
}
