package com.baidu;

import com.baidu.input_heisha.ImeService;

/**
 * The running keyboard's key context as panels drawn by hand reach it: keys, text and redraws go
 * to the service's InputController. Nothing happens while the service is not up.
 */
public final class ImeActions {
    public static final ImeActions instance = new ImeActions();

    private ImeActions() {
    }

    private static InputController controller() {
        ImeService service = InputCoreManager.imeService;
        return service != null ? service.imeController : null;
    }

    /** Sets the mode of the controller's input helper. */
    public void setMode(byte mode) {
        InputController c = controller();
        if (c != null) {
            c.inputHelper.setMode(mode);
        }
    }

    /** Runs a keyboard function code (36 delete, 4 back, ...). */
    public static void sendKey(int code) {
        InputController c = controller();
        if (c != null) {
            c.handleKey(code);
        }
    }

    public static void update() {
        InputController c = controller();
        if (c != null) {
            c.update();
        }
    }

    public static void refresh() {
        update();
    }

    public static void commitText(String text) {
        InputController c = controller();
        if (c != null) {
            c.commitText(text);
        }
    }

    /**
     * Commits an emoji: in the clipboard key mode EmojiIndexManager pastes it, otherwise it goes in
     * as plain text.
     */
    public static void commitViaClipboard(String text) {
        InputController c = controller();
        if (c == null || text == null) {
            return;
        }
        EmojiIndexManager index = EmojiIndexManager.getInstance();
        if (index != null && index.isClipboardMode()) {
            index.commitViaClipboard(text, InputCoreManager.imeService.getCurrentInputConnection());
        } else {
            c.commitText(text);
        }
    }
}
