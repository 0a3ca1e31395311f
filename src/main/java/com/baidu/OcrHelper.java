package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.ime.ocr.ui.OcrEmptyActivity;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;

/**
 * Text recognition from the keyboard. The result screens leave the recognised (and edited) text
 * in currentLanguage with ocrEnabled set while they are in the background, for the keyboard to put
 * into the editor it was opened from. Taking a picture goes to the system camera.
 */
public final class OcrHelper {

    /** The recognised text waiting to be sent into the editor. */
    public static String currentLanguage;
    /** Whether currentLanguage is ready to be sent. */
    public static boolean ocrEnabled;

    private OcrHelper() {
    }

    /** Opens the camera to take a picture of text to recognise. */
    public static boolean startOcrCamera(Context context, boolean fromKeyboard) {
        return startCamera(context, fromKeyboard, false);
    }

    /** Opens the camera to take a picture of text to recognise and translate. */
    public static boolean startTranslateCamera(Context context, boolean fromKeyboard) {
        return startCamera(context, fromKeyboard, true);
    }

    /** The camera is run by OcrEmptyActivity, which gets its picture back and has it recognised. */
    private static boolean startCamera(Context context, boolean fromKeyboard, boolean translate) {
        Intent intent = new Intent(context, OcrEmptyActivity.class);
        intent.putExtra(OcrEmptyActivity.EXTRA_CAPTURE, true);
        intent.putExtra(OcrEmptyActivity.EXTRA_TRANSLATE, translate);
        if (fromKeyboard) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return ActivityLauncher.launch(context, intent);
    }

    /** The name of the app whose editor the keyboard serves, or null. */
    public static String getPackageDisplayName() {
        if (InputCoreManager.imeService == null) {
            return null;
        }
        EditorInfo info = InputCoreManager.imeService.getCurrentInputEditorInfo();
        if (info == null || info.packageName == null) {
            return null;
        }
        PackageManager pm = InputCoreManager.imeService.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(info.packageName, 0);
            return String.valueOf(pm.getApplicationLabel(app));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The stored translation language pair, auto to Chinese when none is stored. */
    public static WheelLangSelectedBean loadSelectedLang(Context context) {
        WheelLanguageManager manager = new WheelLanguageManager(context);
        WheelLangSelectedBean bean = manager.loadSelected();
        return bean != null ? bean : manager.defaultSelected("auto", "zh");
    }

    public static void saveSelectedLang(WheelLangSelectedBean bean) {
        new WheelLanguageManager(AppContext.getAppContext()).saveSelected(bean);
    }
}
