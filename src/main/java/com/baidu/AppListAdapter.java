/*
 * Builds the app-picker rows from the activities that can handle an intent and sorts them by
 * priority. Blacklist entries and priorities come from a JSON config in shared preferences. The
 * package named by APPSWITCH_PACKAGE is not listed; instead, hasSelfApp reports whether it was
 * found. getView marks only the row at selectedPosition as checked, and the click listener updates
 * that position through setSelectedPosition.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.browser.core.util.BdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private PackageManager packageManager;
    private List<AppItem> items;
    private final LayoutInflater inflater;

    /**
     * Holds the adapter index of the checked row. The default of -1 matches no row.
     */
    private int selectedPosition = AppSwitchUtil.INVALID_POSITION;

    private boolean selfAppFound = false;

    /**
     * Cached in each row view's tag so that a recycled view skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public RadioButton radio;

        public ViewHolder(final View view) {
            title = (TextView)view.findViewById(ResourceIds.getViewId(view.getContext(), "appswitchListItemTitle"));
            icon = (ImageView)view.findViewById(ResourceIds.getViewId(view.getContext(), "appswitchListItemIcon"));
            radio = (RadioButton)view.findViewById(ResourceIds.getViewId(view.getContext(), "appswitchListItemBtnRadio"));
        }
    }

    public String getPackageName(int index) {
        String packageName = "";
        if (index >= 0 && index < items.size()) {
            final AppItem item = items.get(index);
            if (item != null) {
                packageName = item.packageName;
            }
        }
        return packageName;
    }

    final class AppItem {

        int priority;

        Drawable icon;

        CharSequence label;

        String packageName;

        AppItem(final ResolveInfo info) {
            icon = info.loadIcon(packageManager);
            label = info.loadLabel(packageManager);
            packageName = info.activityInfo.packageName;
        }
    }

    public AppListAdapter(final Context ctx, final Intent intent) {
        context = ctx;
        packageManager = ctx.getPackageManager();
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<AppItem>();
        // An intent without an action or without a non-empty data URI leaves the list empty.
        if (isValidIntent(intent)) {
            loadItems(intent);
        }
    }

    private boolean isValidIntent(final Intent intent) {
        return !TextUtils.isEmpty(intent.getAction()) && intent.getData() != null && !TextUtils.isEmpty(intent.getData().toString());
    }

    private void loadItems(final Intent intent) {
        // Each load rebuilds the list from scratch. One package is blacklisted before any config
        // is read.
        final List<ResolveInfo> list = AppSwitchUtil.queryActivities(context, intent);
        items.clear();
        Map<String, String> configMap = new HashMap<String, String>();
        List<String> blackList = new ArrayList<String>();
        blackList.add("com.taobao.taobao");
        final SharedPreferences preferences = context.getSharedPreferences(AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
        final String configMsg = preferences.getString("CONFIG_JSON", "");
        // A missing or empty config skips parsing, so every app gets its default priority. A
        // malformed array is logged and treated the same way.
        if (!TextUtils.isEmpty(configMsg)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(configMsg);
            } catch (JSONException e) {
                BdLog.e(e.toString());
            }
            if (null != jsonArray) {
                List<AppConfig> configList = new ArrayList<AppConfig>();
                try {
                    // The try block wraps the whole loop, so a bad element stops parsing at that
                    // point but keeps the blacklist and priority entries already read.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppConfig appConfig = AppConfigParser.parse((JSONObject)jsonArray.get(i));
                        if (null != appConfig) {
                            // An entry whose black field is "1" hides that package. The entry's
                            // priority is still recorded, and a later entry for the same package
                            // overwrites an earlier one.
                            if (appConfig.black.equals("1")) {
                                blackList.add(appConfig.packageName);
                            }
                            configMap.put(appConfig.packageName,appConfig.priority);
                            configList.add(appConfig);
                        }
                    }
                } catch (JSONException e) {
                    BdLog.e(e.toString());
                }
            }
        }
        if (null != list) {
            for (final ResolveInfo info : list) {
                // The package named by APPSWITCH_PACKAGE is only flagged here and never added as a
                // row.
                if (info.activityInfo.packageName.equals(AppSwitchUtil.APPSWITCH_PACKAGE)) {
                    selfAppFound = true;
                } else {
                    final AppItem item = new AppItem(info);
                    if (!blackList.contains(info.activityInfo.packageName)) {//black
                        // A configured priority string takes precedence. Otherwise the two listed
                        // browser packages get 7 and every other package gets 15, and because
                        // lower positive values sort first, the browsers come ahead of other apps.
                        item.priority = configMap.get(info.activityInfo.packageName) != null ? Integer.valueOf(configMap.get(info.activityInfo.packageName)) : ((info.activityInfo.packageName.equals("com.android.chrome"))
                                || (info.activityInfo.packageName.equals("com.android.browser")) ? 7 : 15);
                        items.add(item);
                    }
                }
            }
        }
        // Sorting after filtering fixes the item order, which getView and getPackageName index
        // into.
        Collections.sort(items, new AppItemComparator(this));
    }

    public boolean hasSelfApp() {
        return selfAppFound;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    private void bindView(final View view, final AppItem item, final boolean isChecked) {
        final ViewHolder holder = (ViewHolder)view.getTag();
        holder.title.setText(item.label);
        holder.icon.setImageDrawable(item.icon);
        holder.radio.setChecked(isChecked);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // A new row is inflated only when no recycled view is supplied, and its holder is attached
        // once at that point.
        if (null == view) {
            final int layoutId = ResourceIds.getResourceId(context, "sailor_appswitch_list_item", "layout");
            view = inflater.inflate(layoutId, parent, false);
            view.setTag(new ViewHolder(view));
        }
        final AppItem item = items.get(position);
        bindView(view, item, selectedPosition == position ? true : false);
        return view;
    }

}
