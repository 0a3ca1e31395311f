/*
 * Shows the notes home screen as a navigation view. Its background is a bottom-anchored,
 * horizontally stretched bitmap. Every menu click and every permission result is passed to a menu
 * controller that is created in onCreateView.
 */
package com.baidu;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.meeting.ui.view.navigation.NavigationView;
import com.baidu.input_heisha.R;

public class NoteMainFragment extends MeetingBaseFragment {
    private NoteMenuController navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigator = new NoteMenuController(getActivity());
        NavigationView content = (NavigationView) inflater.inflate(R.layout.meeting_note_main, null);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Declaring the source density as 480 makes the decoder scale the bitmap from that density
        // to the screen's density.
        opts.inDensity = 480;
        BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.meeting_note_main_back, opts));
        bgDrawable.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        ViewCompatHelper.setBackground(content, bgDrawable);
        content.setOnNavigationItemClickListener(new NavigationView.NavigationItemClickListener() {
            @Override
            public boolean onItemClick(MenuItem item) {
                navigator.handleMenuItem(item);
                return false;
            }
        });
        return content;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The controller is assigned only in onCreateView.
        navigator.handlePermissionResult(requestCode);
    }
}
