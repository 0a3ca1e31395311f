package com.baidu.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.AppContext;
import com.baidu.KbMiscKeyboard;
import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.Services;
import com.baidu.SkinLocalManagerView;
import com.baidu.StyleSet;
import com.baidu.ThemePackager;
import com.baidu.ThemeManager;
import com.baidu.input.layout.widget.ColorPickerView;
import com.baidu.input.theme.CustomSkinDialog;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A custom skin made from the local skin list is packed as a theme file and announced; the
 * keyboard is drawn after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class CustomSkinTest {

    private Application app;
    private KbMiscKeyboard kb;

    @Before
    public void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        // the skin list of an earlier test's storage is gone with its process
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        Services.display().setStyleLevel((byte) 0);
        app = RuntimeEnvironment.getApplication();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.baidu.input_heisha", "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the keyboard is up on a text field
        kb = KbMiscKeyboard.shown();
        AppContext.coreSettings.setByteOption(1802, 1);
    }

    @Test
    public void customSkinIsPackedAndAnnounced() throws Exception {
        final List<String> tokens = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("skin_token"));
            }
        }, new IntentFilter("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED"));

        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SkinLocalManagerView local = SkinTest.find(home.getWindow().getDecorView(), SkinLocalManagerView.class);
        GridView grid = SkinTest.find(local, GridView.class);
        // The second cell of the local list makes a custom skin.
        grid.getAdapter().getView(1, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomSkinDialog);
        assertTrue(dialog.isShowing());

        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        // cancel, ok
        buttons.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // Announced once with the new skin's token, which the local list takes as the edited skin.
        assertEquals(1, tokens.size());
        String token = tokens.get(0);
        assertEquals(token, ReflectionHelpers.getField(local, "editedSkinToken"));
        // Packed as a theme file that holds that token and the chosen colours.
        File pack = new File(PathManager.getInstance().getGlobalExternalPath("theme/"), token + ".bdt");
        assertEquals(1, ThemeInfo.checkFile(pack.getPath()));
        assertEquals(token, ThemeInfo.readToken(pack.getPath(), null));
        ThemeInfo made = new ThemeInfo((byte) 2);
        made.load(pack.getPath(), false);
        assertEquals(3, made.loadState);
        assertEquals(app.getString(R.string.custom_skin), made.name);

        // Back on the text field, the keyboard draws its keys.
        kb.startInput();
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View keys = kb.ime.softKeyboardView.getHostView();
        Bitmap shown = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(shown));
        Rect q = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'q');
        assertEquals(0xFF, Color.alpha(shown.getPixel(q.left + 3, q.top + 3)));
    }

    /**
     * Two custom skins picked on the colour bar each colour the keyboard: its board, its keys (a
     * lighter veil) and their letters (white); cancelling the dialog keeps the last one.
     */
    @Test
    public void customSkinColoursShowOnTheKeyboard() throws Exception {
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = SkinTest.find(SkinTest.find(home.getWindow().getDecorView(),
                SkinLocalManagerView.class), GridView.class);
        int green = makeSkin(grid, 0.5f, 1);
        int[] first = shownColours(green);
        int violet = makeSkin(grid, 0.9f, 1);
        assertTrue(violet != green);
        int[] second = shownColours(violet);
        assertTrue(first[1] != second[1]);
        makeSkin(grid, 0.2f, 0);
        assertArrayEquals(second, shownColours(violet));
        kb.type("dui");
        assertEquals("dui", kb.editor.getText().toString());
    }

    /** Dragging only the lightness thumb of the dialog's colour keeps that colour's hue. */
    @Test
    public void lighterCustomSkinKeepsItsHue() throws Exception {
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = SkinTest.find(SkinTest.find(home.getWindow().getDecorView(),
                SkinLocalManagerView.class), GridView.class);
        grid.getAdapter().getView(1, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        ColorPickerView picker = SkinTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        float[] before = new float[3];
        Color.colorToHSV(picker.getColorPicked(), before);
        RectF thumb = ReflectionHelpers.getField(picker, "saturationThumbRect");
        RectF bar = ReflectionHelpers.getField(picker, "saturationRect");
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, thumb.centerX() + bar.width() / 10, thumb.centerY(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, thumb.centerX() + bar.width() / 10, thumb.centerY(), 0));
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        buttons.get(1).performClick();
        ShadowLooper.idleMainLooper();
        int picked = picker.getColorPicked();
        float[] after = new float[3];
        Color.colorToHSV(picked, after);
        assertTrue(after[2] > before[2]);
        assertEquals(before[0], after[0], 10f);
        shownColours(picked);
    }

    /** Opens the custom skin dialog, drags the hue thumb to a point of its bar, taps a button. */
    private static int makeSkin(GridView grid, float at, int button) {
        grid.getAdapter().getView(1, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        ColorPickerView picker = SkinTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        RectF thumb = ReflectionHelpers.getField(picker, "hueThumbRect");
        RectF bar = ReflectionHelpers.getField(picker, "hueRect");
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, bar.left + bar.width() * at, thumb.centerY(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, bar.left + bar.width() * at, thumb.centerY(), 0));
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        buttons.get(button).performClick();
        ShadowLooper.idleMainLooper();
        return picker.getColorPicked();
    }

    /** The keyboard drawn on a text field: board (beside the a row), q's face, its label pixels. */
    private int[] shownColours(int board) {
        kb.startInput();
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View keys = kb.ime.softKeyboardView.getHostView();
        Bitmap shown = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(shown));
        Rect a = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'a');
        Rect q = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'q');
        assertEquals(board, shown.getPixel(a.left - 2, a.centerY()));
        int face = shown.getPixel(q.left + 3, q.top + 3);
        for (int shift : new int[] {16, 8, 0}) {
            // a light veil: each channel above the board's, nearer to it than to white
            int b = board >> shift & 0xFF;
            int f = face >> shift & 0xFF;
            assertTrue(f > b && f - b < 255 - f);
        }
        int label = 0;
        for (int x = q.left; x < q.right; x++) {
            for (int y = q.top; y < q.bottom; y++) {
                label += shown.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(label > 10);
        return new int[] {board, face, label};
    }

    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) {
            out.add((Button) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Default colours kept in a custom skin's css.ini stay its defaults, apart from its key colours. */
    @Test
    public void defaultColoursStayApartFromKeyColours() throws Exception {
        File dir = new File(PathManager.getInstance().getPrivateFilesPath(StyleSet.DIR));
        dir.mkdirs();
        Files.write(new File(dir, "css.ini").toPath(), "FONT_NM=ff222222\r\n[KEY]\r\nFONT_NM=ff111111".getBytes());
        StyleSet style = new StyleSet();
        style.load((byte) 1);
        ThemePackager packager = new ThemePackager(style, new ThemeInfo((byte) 2));
        packager.setThemeDir(dir.getPath());
        packager.saveCss(style);
        style.load((byte) 1);
        assertEquals(0xff111111, style.keyFontNm);
        assertEquals(0xff222222, style.defaultFontNm);
    }
}
