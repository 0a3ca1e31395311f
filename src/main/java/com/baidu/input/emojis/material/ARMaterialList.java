package com.baidu.input.emojis.material;

import java.io.Serializable;
import java.util.List;

/** The AR materials from the server, kept on disk as infolist.ini. */
public class ARMaterialList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ARMaterial> list;

    public ARMaterialList(List<ARMaterial> list) {
        this.list = list;
    }

    public List<ARMaterial> getList() {
        return list;
    }
}
