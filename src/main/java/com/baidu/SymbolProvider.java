package com.baidu;

/** A recognised kind of text: its own action and all the shortcut options it offers. */
public interface SymbolProvider extends ShortcutOption {
    ShortcutOption[] getShortcutOptions();
}
