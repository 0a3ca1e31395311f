package com.baidu;

/**
 * The seven speaker colours of the meeting transcript, taken in turn by colour index.
 */
public class ColorPalette {
    public static final int[] COLORS = {
            0xFF4A90E2, 0xFFF5A623, 0xFF7ED321, 0xFFD0021B, 0xFF9013FE, 0xFF50E3C2, 0xFFB8860B
    };
}
