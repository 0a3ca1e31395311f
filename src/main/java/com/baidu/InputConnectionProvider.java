package com.baidu;

import android.view.inputmethod.InputConnection;

import com.baidu.input_heisha.ImeService;

/**
 * Picks the connection the service types into: one of the keyboard's own input fields while it is
 * being edited, otherwise the connection to the app's editor. While a field is set but not in
 * editing, the choice is pending (state 1) and its owner is asked to settle it.
 */
public class InputConnectionProvider {
    private final ImeService service;

    public InputConnectionProvider(ImeService service) {
        this.service = service;
    }

    public InputConnection getCurrentInputConnection() {
        InputConnection fake = service.getFakeInputConnection();
        if (fake instanceof FakeInputConnection && ((FakeInputConnection) fake).isEditing()) {
            return fake;
        }
        if (fake != null && !(fake instanceof FakeInputConnection)) {
            return fake;
        }
        return service.getSysConnection();
    }

    public int getPendingState() {
        InputConnection fake = service.getFakeInputConnection();
        return fake instanceof FakeInputConnection && !((FakeInputConnection) fake).isEditing() ? 1 : 0;
    }
}
