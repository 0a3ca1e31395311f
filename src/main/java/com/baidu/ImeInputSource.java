/*
 * Adapts the input method service to InputConnectionSource by always handing out the service's
 * fake input connection. Input type and IME options come from that connection when it is a
 * FakeInputConnection, and are 0 otherwise, including when it is null.
 */
package com.baidu;

import android.view.inputmethod.InputConnection;

import com.baidu.input_heisha.ImeService;

public class ImeInputSource implements InputConnectionSource {
    private ImeService imeService;

    ImeInputSource(ImeService imeService) {
        this.imeService = imeService;
    }

    @Override
    public InputConnection getInputConnection() {
        return this.imeService.getFakeInputConnection();
    }

    @Override
    public int getInputType() {
        FakeInputConnection richConnection = getRichConnection();
        return richConnection != null ? richConnection.getInputType() : 0;
    }

    @Override
    public int getImeOptions() {
        FakeInputConnection richConnection = getRichConnection();
        return richConnection != null ? richConnection.getImeOptions() : 0;
    }

    private FakeInputConnection getRichConnection() {
        InputConnection inputConnection = getInputConnection();
        if (inputConnection == null || !(inputConnection instanceof FakeInputConnection)) {
            return null;
        }
        return (FakeInputConnection) inputConnection;
    }
}
