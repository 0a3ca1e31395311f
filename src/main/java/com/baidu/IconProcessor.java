package com.baidu;

import com.baidu.input_heisha.ImeService;

/**
 * Base of the hardware-keyboard key processors (full keyboard with modifier keys, number pad):
 * KeyInputHandler does the key mapping; subclasses handle the keys it leaves over.
 */
public abstract class IconProcessor extends KeyInputHandler {
    public IconProcessor(ImeService service) {
        super(service);
    }
}
