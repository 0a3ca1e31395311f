package com.baidu;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helpers that look up resource ids by name at runtime in the caller's own package.
 */
public class ResourceIds {
    public static final String[] RESOURCE_TYPES = {
            "drawable",
            "string",
            "anim",
            "color",
            "dimens",
            "layout",
            "menu",
            "style",
            "bool",
            "integer",
            "array",
            "plurals",
            "raw",
            "id"
    };
    /**
     * Each constant is read from RESOURCE_TYPES by index, so reordering or inserting into the
     * array changes these values.
     */
    public static final String DRAWABLE_TYPE = RESOURCE_TYPES[0];
    public static final String STRING_TYPE = RESOURCE_TYPES[1];
    public static final String ANIM_TYPE = RESOURCE_TYPES[2];
    public static final String COLOR_TYPE = RESOURCE_TYPES[3];
    public static final String DIMENS_TYPE = RESOURCE_TYPES[4];
    public static final String LAYOUT_TYPE = RESOURCE_TYPES[5];
    public static final String MENU_TYPE = RESOURCE_TYPES[6];
    public static final String STYLE_TYPE = RESOURCE_TYPES[7];
    public static final String BOOL_TYPE = RESOURCE_TYPES[8];
    public static final String INTEGER_TYPE = RESOURCE_TYPES[9];
    public static final String ARRAY_TYPE = RESOURCE_TYPES[10];
    public static final String PLURALS_TYPE = RESOURCE_TYPES[11];
    public static final String RAW_TYPE = RESOURCE_TYPES[12];
    public static final String ID_TYPE = RESOURCE_TYPES[13];
    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * must treat 0 as not found.
     */
    public static int getResourceId(Context context, String id, String type) {
        Resources resources = context.getResources();
        return resources.getIdentifier(id, type, context.getPackageName());
    }

    public static int getDimenId(Context context, String dimen) {
        return getResourceId(context, dimen, "dimen");
    }

    public static int getStringId(Context context, String strKey) {
        return getResourceId(context, strKey, "string");
    }

    public static int getDrawableId(Context context, String drawableId) {
        return getResourceId(context, drawableId, "drawable");
    }

    public static int getViewId(Context context, String viewId) {
        return getResourceId(context, viewId, "id");
    }
}
