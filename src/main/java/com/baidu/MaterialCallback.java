package com.baidu;

import com.baidu.input.emojis.material.ARMaterial;

/** Told the file a material's part (e.g. its background music) resolved to; null when none. */
public interface MaterialCallback {
    void onMaterialSelected(ARMaterial material, String path);
}
