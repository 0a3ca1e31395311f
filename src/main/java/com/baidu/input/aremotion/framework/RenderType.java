package com.baidu.input.aremotion.framework;

/** How the AR scene is rendered. */
public enum RenderType {
    RENDER_TYPE_NORMAL,
    RENDER_TYPE_LIVE2D
}
