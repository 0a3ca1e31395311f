package com.baidu.input.emojis.material;

/** How an AR material is rendered: a normal sticker scene or a Live2D model. */
public enum ARMaterialType {
    NORMAL,
    LIVE2D
}
