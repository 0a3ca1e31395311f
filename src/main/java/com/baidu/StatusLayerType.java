package com.baidu;

/**
 * The status style block of a key map: the style sheet groups that draw the status (cloud
 * suggestion) cells: text, selected tint, unselected, special cell, the backdrop (cssId) and the
 * padding of its nine-patch.
 *
 * Entries (id: value): 1 backdrop group, 2 text group, 3 selected tint, 4 unselected,
 * 5 special cell, 6 padding (left, top, right, bottom).
 */
public class StatusLayerType extends BaseElement {
    public int cssId;
    public int textStyleId;
    public int selectedTintId;
    public int unselectedId;
    public int spCellId;
    public int[] padding = new int[4];

    @Override
    public void readField(int id, byte[] data, int len) {
        switch (id) {
            case 1:
                cssId = bytesToInt(data, len);
                break;
            case 2:
                textStyleId = bytesToInt(data, len);
                break;
            case 3:
                selectedTintId = bytesToInt(data, len);
                break;
            case 4:
                unselectedId = bytesToInt(data, len);
                break;
            case 5:
                spCellId = bytesToInt(data, len);
                break;
            case 6:
                padding = bytesToInts(data, len, 4);
                break;
            default:
                break;
        }
    }

    /** Scales the padding: vertical sides by scaleY, horizontal by scaleX. */
    public void resize(float scaleY, float scaleX) {
        padding[0] = (int) (padding[0] * scaleX);
        padding[2] = (int) (padding[2] * scaleX);
        padding[1] = (int) (padding[1] * scaleY);
        padding[3] = (int) (padding[3] * scaleY);
    }
}
