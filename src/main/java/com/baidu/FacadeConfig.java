package com.baidu;

/** The current skin's facade style level (0: plain drawing, no facade images). */
public class FacadeConfig {
    public static byte styleLevel;
}
