/*
 * Builds in code a title view with an AcgFontListView beneath it, but only when launched with key
 * extra 0xBD28; otherwise it finishes at once. The list view is released in finish(), which
 * onDestroy and the home menu item both call. Nulling fontView afterward means release runs at
 * most once. Unlike the other ImeHomeFinishActivity subclasses here, shouldFinishWhenHome returns
 * false, so a home press leaves it open.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.AcgFontListView;
import com.baidu.ResourceStrings;
import com.baidu.input_heisha.R;

public class ImeAcgFontActivity extends ImeHomeFinishActivity {
    private RelativeLayout rootLayout;
    private TextView mTitle;
    private AcgFontListView fontView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int flag = intent.getIntExtra("key", 0);
        // Launches without the 0xBD28 key close immediately, before any views are created.
        if (flag != 0xBD28) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resource strings are initialised before the views that may use them are built.
        ResourceStrings.initResources(this, true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = new RelativeLayout(this);
        mTitle = (TextView) inflater.inflate(R.layout.acg_font_title, null);
        RelativeLayout.LayoutParams fontParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The list fills the remaining space below the title; the title itself is added with
        // wrap-content height.
        fontParams.addRule(RelativeLayout.BELOW, mTitle.getId());
        rootLayout.addView(mTitle, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        fontView = new AcgFontListView(this);
        rootLayout.addView(fontView, fontParams);
        setContentView(rootLayout);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return false;
    }

    @Override
    public void finish() {
        // The null check makes release idempotent, since finish can run both on its own and again
        // from onDestroy.
        if (fontView != null) {
            fontView.release();
            fontView = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Calling finish here releases the list view even when the system destroys the activity
        // without finish having been called.
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
