/*
 * Holds a shape's type, offsets, name, title, flags, range values and up to 26 labels read from
 * binary skin fields. A new instance starts from the shared skin's current layer, copying its
 * labels into a fresh array, and readField then replaces fields by id.
 */
package com.baidu;

public final class ShapeStyle extends BaseElement {

    public short type;
    public short offsetX;
    public short offsetY;
    public String name;
    public String title;
    public String[] labels;
    public int[] rangeValues;
    public short flags;

    public ShapeStyle() {

        if (KeyMapSkin.sInstance != null) {
            ShapeStyle layer = KeyMapSkin.sInstance.layer;
            if (layer != null) {
                // rangeValues shares the layer's array, while labels gets its own copy below, so
                // setLabel here leaves the layer's labels unchanged.
                rangeValues = layer.rangeValues;
                flags = layer.flags;
                type = layer.type;
                offsetX = layer.offsetX;
                offsetY = layer.offsetY;
                name = layer.name;
                title = layer.title;
                if (layer.labels != null) {
                    labels = new String[26];
                    for (int i = 0; i < 26; i++) {
                        labels[i] = layer.labels[i];
                    }
                }
            }
        }
    }

    private void setLabel(byte index, byte[] data, int len) {

        // Indexes outside 0 to 25 are dropped silently, and the array is created on first use. The
        // bytes are decoded with the platform default charset.
        if (index < 0 || index >= 26) {
            return;
        }
        if (labels == null) {
            labels = new String[26];
        }
        labels[index] = new String(data, 0, len);
    }

    @Override
    public final void readField(int fieldId, byte[] data, int len) {

        switch (fieldId) {
            case 7:
                type = (short) bytesToInt(data, len);
                break;
            case 39:
                title = new String(data, 0, len);
                break;
            case 52:
                flags = (short) bytesToInt(data, len);
                break;
            case 62:
                name = new String(data, 0, len);
                break;
            case 69:
                rangeValues = bytesToInts(data, len, 2);
                break;
            case 79:
                offsetX = (short) bytesToInt(data, len);
                break;
            case 80:
                offsetY = (short) bytesToInt(data, len);
                break;
            // Ids 126 to 147 fill label slots 0 to 21 (id 130 gives slot 4), and ids 189, 190, 195
            // and 196 fill slots 22 to 25.
            case 126:

            case 127:

            case 128:

            case 129:

            case 130:

            case 131:

            case 132:

            case 133:

            case 134:

            case 135:

            case 136:

            case 137:

            case 138:

            case 139:

            case 140:

            case 141:

            case 142:

            case 143:

            case 144:

            case 145:

            case 146:

            case 147:
                setLabel((byte) (fieldId - 126), data, len);
                break;
            case 189:
                setLabel((byte) 22, data, len);
                break;
            case 190:
                setLabel((byte) 23, data, len);
                break;
            case 195:
                setLabel((byte) 24, data, len);
                break;
            case 196:
                setLabel((byte) 25, data, len);
                break;
            default:
                break;
        }
    }
}
