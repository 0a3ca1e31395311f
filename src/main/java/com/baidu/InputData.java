/*
 * Plain mutable record of an index, a length, a character code and a type byte, all public fields
 * that the constructor fills; toString prints them with a KpInputData prefix.
 */
package com.baidu;

public class InputData {

    public int index;
    public int length;
    public char code;
    public byte type;

    public InputData(int index, int length, char code, byte type) {
        this.index = index;
        this.length = length;
        this.code = code;
        this.type = type;
    }

    @Override
    public String toString() {
        return "KpInputData{" +
                "index=" + index +
                ", length=" + length +
                ", code=" + code +
                ", type=" + type +
                '}';
    }
}
