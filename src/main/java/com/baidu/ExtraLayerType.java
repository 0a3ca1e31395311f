package com.baidu;

import android.graphics.Rect;

/**
 * The close style block of a key map: the style group of the close button and where it sits.
 * Entries (id: value): 1 style group, 2 bounds (left, top, right, bottom).
 */
public class ExtraLayerType extends BaseElement {
    public int styleId;
    public final Rect bounds = new Rect();

    @Override
    public void readField(int id, byte[] data, int len) {
        switch (id) {
            case 1:
                styleId = bytesToInt(data, len);
                break;
            case 2: {
                int[] v = bytesToInts(data, len, 4);
                bounds.set(v[0], v[1], v[2], v[3]);
                break;
            }
            default:
                break;
        }
    }

    public void resize(float scaleY, float scaleX) {
        bounds.set((int) (bounds.left * scaleX), (int) (bounds.top * scaleY), (int) (bounds.right * scaleX),
                (int) (bounds.bottom * scaleY));
    }
}
