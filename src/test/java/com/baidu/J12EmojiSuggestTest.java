package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J12: the logo menu turns emoji suggestions off at once; turning them on asks first (the two-step
 * confirm panel), and its button saves the option and tells the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J12EmojiSuggestTest {

    @Test
    public void menuTurnsEmojiSuggestionsOffAndOnAfterConfirm() {
        Application application = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE, (short) 0, "close").execute();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsHolder.prefs.getBoolean(224, true));

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN, (short) 0, "open").execute();
        ShadowLooper.idleMainLooper();
        ImePopupContainer popup = InputCoreManager.popupContainer;
        assertTrue(popup.getPopupHandler() instanceof TwoStepConfirmView);
        // not on before the user confirms
        assertFalse(PrefsHolder.prefs.getBoolean(224, true));
        View confirm = popup.findViewById(R.id.two_step_confirm_confirm_button);
        assertNotNull(confirm);
        confirm.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrefsHolder.prefs.getBoolean(224, false));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
