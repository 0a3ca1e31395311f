package com.baidu;

import android.view.inputmethod.EditorInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The editor that text left for the keyboard (the OCR result screens' OcrHelper.currentLanguage)
 * goes into: the last editor of another app that the keyboard served. The text is inserted when
 * that editor, by options, input type, field id and package, starts again.
 */
public final class PendingTextInserter {
    /** Field ids of this app's own editors (search box, settings fields). */
    public static final Set<Integer> ownFieldIds = new HashSet<>();
    /** Whether the editor that started last is one of this app's own. */
    public static boolean ownEditor;
    /** The last editor of another app that started. */
    public static EditorInfo lastEditorInfo;

    private PendingTextInserter() {
    }

    public static boolean matches(int imeOptions, int inputType, int fieldId, String packageName) {
        EditorInfo target = lastEditorInfo;
        return target != null && target.imeOptions == imeOptions && target.inputType == inputType
                && target.fieldId == fieldId && target.packageName != null
                && target.packageName.equals(packageName);
    }
}
