package com.baidu.input.aremotion.framework.face;

import com.baidu.input.aremotion.framework.RenderType;

/** Told about the faces found in each camera frame. */
public interface IFaceDetectorCallback {
    void onFaceBack(RenderType type, Faces faces);
}
