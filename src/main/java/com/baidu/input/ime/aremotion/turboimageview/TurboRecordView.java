package com.baidu.input.ime.aremotion.turboimageview;

public class TurboRecordView extends android.widget.FrameLayout {
}
