/*
 * Holds four edge offsets and a margin for a skin element, starting from the shared skin's current
 * dataHolder when one exists and then updated field by field through readField.
 */
package com.baidu;

public class OffsetBox extends BaseElement {

    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    private int margin;

    public OffsetBox() {
        if (KeyMapSkin.sInstance != null) {
            OffsetBox dataHolder = KeyMapSkin.sInstance.dataHolder;
            if (dataHolder != null) {
                offsetLeft = dataHolder.getOffsetLeft();
                offsetTop = dataHolder.getOffsetTop();
                offsetRight = dataHolder.getOffsetRight();
                offsetBottom = dataHolder.getOffsetBottom();
                margin = dataHolder.getMargin();
            }
        }
    }

    /**
     * Each value is cut to 16 bits and sign-extended, so a stored 65535 becomes -1. Ids 6, 7, 148
     * and 149 set left, top, right and bottom; margin has no id here and keeps its copied or zero
     * value.
     */
    @Override
    public void readField(int id, byte[] src, int size) {

        switch (id) {
            case 6:
                offsetLeft = (short) bytesToInt(src, size);
                break;
            case 7:
                offsetTop = (short) bytesToInt(src, size);
                break;
            case 148:
                offsetRight = (short) bytesToInt(src, size);
                break;
            case 149:
                offsetBottom = (short) bytesToInt(src, size);
                break;
            default:
                break;
        }
    }

    public int getOffsetLeft() {

        return offsetLeft;
    }

    public int getOffsetTop() {

        return offsetTop;
    }

    public int getOffsetRight() {

        return offsetRight;
    }

    public int getOffsetBottom() {

        return offsetBottom;
    }

    public int getMargin() {

        return margin;
    }
}
