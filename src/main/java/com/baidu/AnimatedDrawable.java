package com.baidu;

public class AnimatedDrawable extends android.graphics.drawable.Drawable {
}
