package com.baidu;

/**
 * The key drawer block of a skin map: the style-sheet keys of the composing area's colours
 * (background, highlighted background, theme and alternate theme) and the style ids of its
 * background, edited text and text. Fields come from the skin file: 1 back key, 2 highlighted back
 * key, 3 theme key, 4 alternate theme key, 5 background style, 6 edit style, 7 text style.
 */
public class PaletteInfo extends BaseElement {

    public short backKey;
    public short backHlKey;
    public short themeKey;
    public short altThemeKey;
    public int bgStyleId;
    public int editStyleId;
    public int textStyleId;

    @Override
    public void readField(int id, byte[] data, int len) {
        int value = bytesToInt(data, len);
        switch (id) {
            case 1:
                backKey = (short) value;
                break;
            case 2:
                backHlKey = (short) value;
                break;
            case 3:
                themeKey = (short) value;
                break;
            case 4:
                altThemeKey = (short) value;
                break;
            case 5:
                bgStyleId = value;
                break;
            case 6:
                editStyleId = value;
                break;
            case 7:
                textStyleId = value;
                break;
            default:
                break;
        }
    }
}
