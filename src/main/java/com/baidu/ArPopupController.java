package com.baidu;

/** Holds the AR material panel of an AR emoji popup. */
public interface ArPopupController {
    ArMaterialPanel getPanelManager();
}
