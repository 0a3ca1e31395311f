package com.baidu.input.acgfont;

public class ImeTextView extends android.widget.TextView {
}
