package com.baidu.input.emojis.material;

import java.io.Serializable;
import java.util.List;

/** The AR material categories from the server, kept on disk as category.ini. */
public class ARMaterialCategroyList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ARMaterialCategroy> categories;

    public List<ARMaterialCategroy> getCategories() {
        return categories;
    }

    /** One category: its id and name. */
    public static class ARMaterialCategroy implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private int order;

        /** The category shown first, holding every material (id 0). */
        public static ARMaterialCategroy createDefault() {
            ARMaterialCategroy c = new ARMaterialCategroy();
            c.id = 0;
            c.name = "全部";
            c.order = 0;
            return c;
        }

        public int getOrder() {
            return order;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
