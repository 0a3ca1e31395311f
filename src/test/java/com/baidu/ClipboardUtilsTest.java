/*
 * Robolectric test of the clipboard helpers: an empty string passed to copyToClipboard leaves the
 * earlier clip in place, so the text read back is still the first copy.
 */
package com.baidu;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilsTest {

    @Test
    public void copiedTextIsReadBackAndEmptyTextKeepsTheClip() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardUtils.copyToClipboard(context, "复制的文字");
        ClipboardUtils.copyToClipboard(context, "");
        assertEquals("复制的文字", ClipboardUtils.getClipboardText(context).toString());
    }
}
