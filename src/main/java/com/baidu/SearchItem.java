package com.baidu;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

/**
 * One searchable setting (or one history entry, which has only a title): its title, key, the
 * settings page it is on (screenType), its list entries and values joined with "<--#->", its
 * default value and value type, the keys it depends on (";"-separated), the config value it needs,
 * and the activity it opens directly, if any.
 */
public class SearchItem {

    public String title;
    public String key;
    public String summary;
    public String entries;
    public String entryValues;
    public String defaultValue;
    public String valueType;
    public int screenType;
    public String relatedKeys = "";
    public String requiredValue;
    public String targetClass;

    public boolean hasIntent() {
        return !TextUtils.isEmpty(targetClass);
    }

    public Intent getIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AppContext.getAppContext().getPackageName(), targetClass));
        return intent;
    }
}
