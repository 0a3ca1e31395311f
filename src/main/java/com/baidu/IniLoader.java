package com.baidu;

import android.content.Context;

import java.io.IOException;

/**
 * Reads a key-map description file (the skin's text format that {@link BinaryLoader} reads:
 * "[NAME]" sections, "attr[,extra]=value" records) and hands it to the subclass block by block:
 * onEnterBlock with the section's tag as each section opens (blockIndex counts the sections of one
 * tag from 1), then onEntry(tag, attr, len) for each record, whose value text is the first len
 * bytes of entryType. readInt and readInts turn the current value into numbers.
 */
public abstract class IniLoader {
    protected static Context sContext = AppContext.getApplication();

    protected byte srcLocation;
    protected byte[] iniData;
    /** The value of the current record (its first len bytes). */
    protected byte[] entryType = new byte[0];
    protected int blockIndex;
    public boolean ready;

    protected IniLoader() {
        this(getSourceType());
    }

    protected IniLoader(byte srcType) {
        srcLocation = srcType;
        if (sContext == null) {
            sContext = AppContext.getApplication();
        }
        BinaryLoader.setContext(sContext);
    }

    /** Where the current skin's files are (assets 0, files 1). */
    public static byte getSourceType() {
        return BinaryLoader.getSkinType();
    }

    /** The file at path with the extension of type, from the assets or the file system. */
    protected byte[] loadIni(byte src, String path, byte type) throws IOException {
        if (sContext != null) {
            BinaryLoader.setContext(sContext);
        }
        return BinaryLoader.readBytes(src, SkinResources.appendExt(path, type), type);
    }

    /** How many sections of the tag the data holds. */
    protected static int countBlocks(byte[] data, int tag) {
        return BinaryLoader.countRecords(data, tag);
    }

    public void parse(byte[] data, final boolean strict) {
        BinaryLoader walker = new BinaryLoader() {
            @Override
            protected void onBeginElement(int tag) {
                blockIndex = index;
                IniLoader.this.onEnterBlock(tag);
            }

            @Override
            protected void onCommand(int tag, int attr, int extra, int len) {
                entryType = buffer;
                IniLoader.this.onEntry(tag, attr, len);
            }
        };
        try {
            walker.parse(data, strict);
        } catch (Exception e) {
            onParseError(e);
        }
    }

    protected void onParseError(Exception e) {
    }

    protected abstract void onEnterBlock(int block);

    protected abstract void onEntry(int block, int index, int len);

    private String valueText(int len) {
        return new String(entryType, 0, Math.max(0, Math.min(len, entryType.length))).trim();
    }

    private static int toInt(String value) {
        value = value.trim();
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return (int) Long.parseLong(value.substring(2), 16);
            }
            return value.isEmpty() ? 0 : (int) Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The current value as a number (0 when it holds none). */
    public int readInt(int len) {
        return toInt(valueText(len));
    }

    /** count comma-separated numbers of the current value; missing ones are 0. */
    public int[] readInts(int len, int count) {
        String[] parts = valueText(len).split(",");
        int[] values = new int[count];
        for (int i = 0; i < count && i < parts.length; i++) {
            values[i] = toInt(parts[i]);
        }
        return values;
    }
}
