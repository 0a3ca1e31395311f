package com.baidu;

import com.baidu.aremotion.SetPackageCallback;
import com.baidu.input.aremotion.framework.ARCamera;

/** Loads AR material packages into the camera's scene, one at a time. */
public class ArPackageLoader {
    private ARCamera camera;
    private String currentPath;

    public ArPackageLoader(ARCamera camera) {
        this.camera = camera;
    }

    public void start() {
        currentPath = null;
    }

    /** Loads the package at path; the callback runs once the scene has it. */
    public void setARPackagePath(String path, SetPackageCallback callback) {
        if (camera == null) {
            return;
        }
        currentPath = path;
        camera.setARPackagePath(path, callback);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /** Drops the loaded package from the scene. */
    public void reset() {
        currentPath = null;
        if (camera != null) {
            camera.clearAREmotion();
        }
    }

    public void release() {
        reset();
        camera = null;
    }
}
