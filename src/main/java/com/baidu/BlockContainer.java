package com.baidu;

/** Holds a key map's blocks by tag, so that a patch can read, add, replace and drop them. */
public interface BlockContainer {
    BlockElement[] getBlockArray(int keyId);

    BlockElement getBlock(int blockId);

    BlockElement createBlock(int blockId);

    void appendBlock(int blockId, BlockElement object);

    void removeBlock(int blockId);

    void setBlock(int blockId, BlockElement object);

    boolean isArrayBlock(int type);
}
