package com.baidu;

import android.support.v4.app.Fragment;

/**
 * Base of the meeting-notes screens' pages.
 */
public abstract class MeetingBaseFragment extends Fragment {
}
