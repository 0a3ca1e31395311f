package com.baidu.input.ime.international.view;

public class RealInputTypeDownloadButton extends AbsInputTypeDownloadCompactButton {
}
