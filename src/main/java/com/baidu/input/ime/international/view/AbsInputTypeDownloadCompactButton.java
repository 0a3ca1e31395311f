package com.baidu.input.ime.international.view;

public abstract class AbsInputTypeDownloadCompactButton extends android.view.View {
}
