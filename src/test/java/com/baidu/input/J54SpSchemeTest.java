package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.PathManager;
import com.baidu.ResourceStrings;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J54: the double-pinyin scheme editor keeps an edit; the scheme list shows the schemes. */
@RunWith(RobolectricTestRunner.class)
public class J54SpSchemeTest {

    @Test
    public void editedSchemeIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[1]));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("zh=v".getBytes("GBK"));
        }
        // The intent the settings page builds for its scheme-edit entry (key id 92).
        Intent intent = new Intent(app, ImeSpEditActivity.class).putExtra("key", (byte) 2);
        ImeSpEditActivity activity = Robolectric.buildActivity(ImeSpEditActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EditText edit = (EditText) root.getChildAt(0);
        assertEquals("zh=v", edit.getText().toString());
        edit.setText("zh=v\nsh=u");
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("zh=v\nsh=u", new String(Files.readAllBytes(file.toPath()), "GBK"));
    }

    @Test
    public void schemeListShowsSchemes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeSpShowActivity.class).putExtra("type", 1);
        ImeSpShowActivity activity = Robolectric.buildActivity(ImeSpShowActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String[] names = app.getResources().getStringArray(R.array.ARRAY_SPDIY_TYPES);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(names[0], ((TextView) list.getChildAt(0).findViewById(R.id.sp_name)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
