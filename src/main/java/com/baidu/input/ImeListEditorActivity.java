/*
 * Shows the list-editing layout with its EditText, only for launches that carry the expected key.
 * When titles are enabled and the screen scale is above 0.75, it keeps the system title, centred
 * at 18sp and 144 px tall; otherwise it drops the title bar. The editor takes focus on each
 * resume, and any configuration change delivered here closes the screen instead of laying it out
 * again.
 */
package com.baidu.input;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.AppContext;
import com.baidu.FontManager;
import com.baidu.input_heisha.R;

public class ImeListEditorActivity extends ImeHomeFinishActivity {
    private EditText editor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("key", 0) != 0x0000BD28) {
            finish();
            return;
        }

        // A scale of exactly 0.75 still counts as small, so the title is hidden at 0.75 and shown
        // at 0.8.
        if (!AppContext.showTitle || AppContext.screenScale <= 0.75f) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(R.string.editlist);
            // The title view is looked up by name in the android package; a 0 result, a missing
            // view or a view that is not a TextView all leave the title unchanged.
            int titleId = getResources().getIdentifier("title", "id", "android");
            if (titleId > 0) {
                View v =  findViewById(titleId);
                if (v != null && v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(18f);
                    ViewGroup.LayoutParams lp = tv.getLayoutParams();
                    // LayoutParams heights are raw pixels, so the title is 144 px tall whatever
                    // the screen density.
                    lp.height = 144;
                    tv.setLayoutParams(lp);
                }
            }
        }
        setContentView(R.layout.listeditor);
        editor = (EditText) findViewById(R.id.editor);

        FontManager.getInstance().applyTypeface(this, "typefacename");
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (editor != null) editor.requestFocus();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
