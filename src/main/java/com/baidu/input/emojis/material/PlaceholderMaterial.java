package com.baidu.input.emojis.material;

/** An empty slot shown in the material list while it can't be used (no id, nothing to download). */
public class PlaceholderMaterial extends ARMaterial {
    private static final long serialVersionUID = 1L;
}
