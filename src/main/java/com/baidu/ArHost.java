package com.baidu;

/** What hosts the AR views in the keyboard: it gives the AR material panel. */
public interface ArHost {
    ArMaterialPanel getArPanel();
}
