package com.baidu.input.emojis.material;

public class ARMaterial {
}
