package com.baidu.facemoji.input;

/** Lets the host take input before the Latin logic handles it. */
public interface InputInterceptor {
    /** True when the host handled the code and the logic must skip it. */
    boolean interceptCodeInput(int code);

    /** True when the host handled the text and the logic must skip it. */
    boolean interceptTextInput(String text);
}
