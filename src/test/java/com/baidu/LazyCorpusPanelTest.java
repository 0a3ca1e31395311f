package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.lazy.ExpandableTextView;
import com.baidu.input.lazy.LazyCateView;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The logo menu's LAZY item opens the lazy corpus (ready-made phrases) panel over the
 * keyboard; a phrase tapped there is committed into the editor. The popup's frame is the
 * nine-patch float_back, whose stretch chunk only the real (native) bitmap decoder reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LazyCorpusPanelTest {

    @Test
    public void tappedPhraseIsCommitted() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The user has added a phrase of their own on the add screen.
        ActivityLauncher.launchByCode(application, (byte) 82, null);
        Intent add = Shadows.shadowOf(application).getNextStartedActivity();
        ImeLazyCorpusAddActivity addScreen = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class, add).setup().get();
        ((EditText) addScreen.findViewById(R.id.sym_collection)).setText("马上到，稍等");
        addScreen.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        EditText editor = new EditText(application);
        // The phrase pages are made once the panel is in the keyboard's shown window.
        SearchJobsIme.start(editor, "com.example.chat", true);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LAZY, (short) 0, "lazy").execute();
        ShadowLooper.idleMainLooper();
        View panel = InputCoreManager.popupContainer.getChildAt(0);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        ListView phrases = find(panel, ListView.class);
        assertNotNull(phrases);
        assertEquals(1, phrases.getAdapter().getCount());
        View row = phrases.getAdapter().getView(0, null, phrases);
        row.findViewById(R.id.expandable_text).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("马上到，稍等", editor.getText().toString());
        assertFalse(LazyCorpusPopup.isShowing());
    }

    @Test
    public void releasedMoreButtonIsNotLeftHighlighted() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SearchJobsIme.start(new EditText(application), "com.example.chat", true);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LAZY, (short) 0, "lazy").execute();
        ShadowLooper.idleMainLooper();
        View panel = InputCoreManager.popupContainer.getChildAt(0);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        LazyCateView tabs = find(panel, LazyCateView.class);
        // The more button ends the tab row; its top right corner lies outside its icon.
        int x = tabs.getWidth() - 1;
        int before = drawn(tabs).getPixel(x, 0);

        // The user taps the more button and lifts the finger.
        long time = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 0, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 0, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(before, drawn(tabs).getPixel(x, 0));
    }

    /** Tapping a long phrase's arrow expands it, and a listener hears the new state. */
    @Test
    public void expandedPhraseReportsItsNewState() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.lazy_list_item, null);
        ExpandableTextView phrase = row.findViewById(R.id.lazy_item);
        phrase.setText("马上到，稍等，路上有点堵车。".repeat(10));
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 600, row.getMeasuredHeight());
        java.util.List<Boolean> heard = new java.util.ArrayList<>();
        phrase.setOnExpandStateChangeListener((view, isExpanded) -> heard.add(isExpanded));
        row.findViewById(R.id.expand_collapse).performClick();

        assertEquals(Integer.MAX_VALUE, ((android.widget.TextView) row.findViewById(R.id.expandable_text)).getMaxLines());
        assertEquals(java.util.Collections.singletonList(true), heard);
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
