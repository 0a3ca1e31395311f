package com.baidu.input.ime.international.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.ActivityLauncher;
import com.baidu.ComponentRegistry;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Code 34 opens the language and input-type screen, which lists the installed input types. */
@RunWith(RobolectricTestRunner.class)
public class LanguageInputTypeTest {

    @Test
    public void code34ListsInstalledInputTypes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 34, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LanguageAndInputTypeSettingActivity.class.getName(), started.getComponent().getClassName());

        LanguageAndInputTypeSettingActivity activity = Robolectric
                .buildActivity(LanguageAndInputTypeSettingActivity.class, started).setup().get();
        assertFalse(activity.isFinishing());
        RecyclerView installed = (RecyclerView) activity.findViewById(R.id.installed_languages);
        assertNotNull(installed);
        int count = ComponentRegistry.getInstance().getInputTypes(true).getSubtypes().size();
        assertTrue(count > 0);
        assertEquals(count, installed.getAdapter().getItemCount());

        // the first row shows its name and layout; the download buttons wait until needed
        installed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        installed.layout(0, 0, 480, installed.getMeasuredHeight());
        View row = installed.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.installed_input_type_name)).getWidth() > 0);
        assertTrue(((TextView) row.findViewById(R.id.layout_tv)).getText().toString().endsWith("9键/26键"));
        assertEquals(View.GONE, row.findViewById(R.id.real_input_type_down_load_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fake_input_type_down_load_btn).getVisibility());
    }

    @Test
    public void withoutLaunchKeyItFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageAndInputTypeSettingActivity.class);
        LanguageAndInputTypeSettingActivity activity = Robolectric
                .buildActivity(LanguageAndInputTypeSettingActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
