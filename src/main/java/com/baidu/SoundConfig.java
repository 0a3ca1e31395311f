package com.baidu;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps sound paths to small byte indexes in a table of names that starts with 11 slots and grows
 * by 11 when full.
 */
public class SoundConfig {
    private String[] names;
    private byte nextIndex;
    private ArrayList<Byte> freeIndexes;

    public SoundConfig() {
        ensureCapacity();
    }

    private void ensureCapacity() {
        if (this.names == null) {
            this.names = new String[11];
        } else if (this.nextIndex == this.names.length) {
            this.names = Arrays.copyOf(this.names, this.names.length + 11);
        }
    }

    /**
     * Null or blank paths give -1. Known paths return their existing index; new ones are appended
     * at nextIndex, growing the table when it is full.
     */
    public byte indexOf(String path) {
        if (path == null || path.trim().equals("")) {
            return -1;
        }
        if (this.names != null && this.names.length > 0) {
            for (byte i = 0; i < this.names.length; i = (byte) (i + 1)) {
                if (this.names[i] != null && this.names[i].equals(path)) {
                    return i;
                }
            }
        }
        // Recreates the table after clean has nulled it, or grows it when full.
        ensureCapacity();
        this.names[this.nextIndex] = new String(path);
        byte index = this.nextIndex;
        this.nextIndex = (byte) (index + 1);
        return index;
    }

    public byte size() {
        return this.nextIndex;
    }

    public String[] getNames() {
        // This is the internal array itself, and it is null after clean.
        return this.names;
    }

    public void clean() {
        if (this.names.length > 0) {
            for (byte i = 0; i < this.names.length; i = (byte) (i + 1)) {
                this.names[i] = null;
            }
        }
        this.names = null;
        this.nextIndex = 0;
        if (this.freeIndexes != null) {
            this.freeIndexes.clear();
            this.freeIndexes = null;
        }
    }

    /**
     * Each index is recorded once. indexOf never reads this list, so released slots are not
     * reused.
     */
    public void release(byte index) {
        if (this.freeIndexes == null) {
            this.freeIndexes = new ArrayList<>();
        }
        if (!this.freeIndexes.contains(Byte.valueOf(index))) {
            this.freeIndexes.add(Byte.valueOf(index));
        }
    }

    public ArrayList<Byte> getReleased() {
        return this.freeIndexes;
    }
}
