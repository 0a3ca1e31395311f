package com.baidu;

/**
 * Layout of a candidate list as the skin file describes it (the "alternative" block): where the
 * cells start, their size, count and orientation, the padding around the list, which styles draw
 * cells and the selection, and the fixed word lists some keyboards show instead of candidates.
 *
 * Entries of the block (index: value): 1 mode, 2 layout type, 3 orientation, 4 cell count,
 * 5 visible count, 6 origin (x, y), 7 cell size (w, h), 8 padding (left, top, right, bottom),
 * 9 cell style, 10 list style, 11 selection style, 12 colour group, 13 scroll bar side.
 */
public class ListConfig extends BaseElement {
    public int mode;
    public int layoutType;
    public int orientation;
    public int cellCount;
    public int visibleCount;
    public int[] origin = new int[2];
    public int[] cellSize = new int[2];
    public int[] padding = new int[4];
    public int cellStyleId;
    public int listStyleId;
    public int selectStyleId;
    public int groupId;
    public int scrollBarSide;
    public String[] primaryWords;
    public String[] secondaryWords;

    @Override
    public void readField(int index, byte[] data, int len) {
        switch (index) {
            case 1:
                mode = bytesToInt(data, len);
                break;
            case 2:
                layoutType = bytesToInt(data, len);
                break;
            case 3:
                orientation = bytesToInt(data, len);
                break;
            case 4:
                cellCount = bytesToInt(data, len);
                break;
            case 5:
                visibleCount = bytesToInt(data, len);
                break;
            case 6:
                origin = bytesToInts(data, len, 2);
                break;
            case 7:
                cellSize = bytesToInts(data, len, 2);
                break;
            case 8:
                padding = bytesToInts(data, len, 4);
                break;
            case 9:
                cellStyleId = bytesToInt(data, len);
                break;
            case 10:
                listStyleId = bytesToInt(data, len);
                break;
            case 11:
                selectStyleId = bytesToInt(data, len);
                break;
            case 12:
                groupId = bytesToInt(data, len);
                break;
            case 13:
                scrollBarSide = bytesToInt(data, len);
                break;
            default:
                break;
        }
    }

    /** Scales the layout to the keyboard size and moves it right by left pixels. */
    public void scale(float scaleX, float scaleY, int left) {
        origin[0] = (int) (origin[0] * scaleX) + left;
        origin[1] = (int) (origin[1] * scaleY);
        cellSize[0] = (int) (cellSize[0] * scaleX);
        cellSize[1] = (int) (cellSize[1] * scaleY);
        padding[0] = (int) (padding[0] * scaleX);
        padding[1] = (int) (padding[1] * scaleY);
        padding[2] = (int) (padding[2] * scaleX);
        padding[3] = (int) (padding[3] * scaleY);
    }

    public void copyFrom(ListConfig other) {
        mode = other.mode;
        layoutType = other.layoutType;
        orientation = other.orientation;
        cellCount = other.cellCount;
        visibleCount = other.visibleCount;
        origin = other.origin.clone();
        cellSize = other.cellSize.clone();
        padding = other.padding.clone();
        cellStyleId = other.cellStyleId;
        listStyleId = other.listStyleId;
        selectStyleId = other.selectStyleId;
        groupId = other.groupId;
        scrollBarSide = other.scrollBarSide;
        primaryWords = other.primaryWords;
        secondaryWords = other.secondaryWords;
    }
}
