package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;

/**
 * J6: the logo menu's handwriting item, with no handwriting data installed, offers to download it.
 * Its download button imports the data from the download's target (the cache copy of
 * ipt/hw.bin): the data is installed into the engine, handwriting becomes the saved input type and
 * the item no longer asks for the download.
 */
@RunWith(RobolectricTestRunner.class)
public class J6HandwritingTest {

    private ImeService startKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    @Test
    public void handwritingWithoutDataOffersDownload() {
        Application app = RuntimeEnvironment.getApplication();
        startKeyboard();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.hw_download_check), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void downloadedDataIsInstalledAndChosen() throws Exception {
        startKeyboard();
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(AppContext.hasHandWritingFile());

        // the handwriting data arrives where the download puts it (no such data ships with the app)
        FileOutputStream out = new FileOutputStream(
                PathManager.getInstance().getPrivateCachePath(ResourceStrings.iptFiles[24]));
        out.write(new byte[]{1, 0, 0, 0, 'h', 'w', 'd', 'a', 't', 'a'});
        out.close();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.baidu.InputType handwriting = LocaleResolver.findInputTypeByCode(SubtypeTreeBuilder.buildDefaultLanguage(), (byte) 2);
        LayoutRepository layouts = ComponentRegistry.getInstance().getLayoutRepository(AppContext.isPortrait);
        for (int i = 0; i < 300 && !(AppContext.hasHandWritingFile() && layouts.isDefault(handwriting)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(AppContext.hasHandWritingFile());
        // handwriting is the saved mode and the default input type of the default language
        assertEquals(2, AppContext.coreSettings.getByteOption(1801));
        assertTrue(layouts.isDefault(handwriting));
        // the menu item no longer asks for the download
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }
}
