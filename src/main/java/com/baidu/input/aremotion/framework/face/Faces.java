package com.baidu.input.aremotion.framework.face;

/** The faces found in a frame; faceHint tells the user what to change (0 fine). */
public class Faces {
    public int count;
    public int faceHint;
}
