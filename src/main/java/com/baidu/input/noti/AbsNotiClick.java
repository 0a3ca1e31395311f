package com.baidu.input.noti;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.NotiItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a tap on a notification-centre item does: the action kind and its parameters as the server
 * sent them. Saved back as {"action": name, name: parameters}, the form createClickFromName reads.
 */
public abstract class AbsNotiClick {

    /** The action kinds, by name (JSON "action" string) and by type (JSON "action" number). */
    public enum NotiClickAction {
        DEFAULT("default", 0), VIEW("view", 1), DETAIL("detail", 2), BROWSE("browse", 3);

        public final String action;
        public final int type;

        NotiClickAction(String action, int type) {
            this.action = action;
            this.type = type;
        }

        public static NotiClickAction fromName(String name) {
            for (NotiClickAction a : values()) {
                if (a.action.equals(name)) {
                    return a;
                }
            }
            return DEFAULT;
        }

        public static NotiClickAction fromType(int type) {
            for (NotiClickAction a : values()) {
                if (a.type == type) {
                    return a;
                }
            }
            return DEFAULT;
        }
    }

    protected JSONObject params;
    protected NotiItem item;

    protected abstract NotiClickAction getAction();

    public void parseJson(JSONObject jo, NotiItem item) {
        this.params = jo;
        this.item = item;
    }

    public void parseTypedJson(JSONObject jo, NotiItem item) {
        parseJson(jo, item);
    }

    /**
     * Runs the action for a button of the item's status-bar notification (1 the body, 2 the first
     * action, 3 the second): view and detail open the item in the notification centre, browse
     * opens the item's web page. True when something was opened.
     */
    public boolean handleClick(int button) {
        Context context = AppContext.getContext();
        if (context == null || item == null) {
            return false;
        }
        switch (getAction()) {
            case VIEW:
            case DETAIL:
                return ActivityLauncher.openNotificationCenter(context, item.key);
            case BROWSE:
                if (TextUtils.isEmpty(item.url)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (android.content.ActivityNotFoundException e) {
                    return false;
                }
            default:
                return false;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("action", getAction().action);
        if (params != null) {
            jo.put(getAction().action, params);
        }
        return jo;
    }

    public static class DefaultClick extends AbsNotiClick {
        @Override
        protected NotiClickAction getAction() {
            return NotiClickAction.DEFAULT;
        }
    }

    /** Opens the item's list page. */
    public static class FirstViewClick extends AbsNotiClick {
        @Override
        protected NotiClickAction getAction() {
            return NotiClickAction.VIEW;
        }
    }

    /** Opens the item's detail page. */
    public static class FirstDetailClick extends AbsNotiClick {
        @Override
        protected NotiClickAction getAction() {
            return NotiClickAction.DETAIL;
        }
    }

    public static class SecondViewClick extends FirstViewClick {
    }

    public static class SecondDetailClick extends FirstDetailClick {
    }

    public static class ThirdViewClick extends FirstViewClick {
    }

    public static class ThirdDetailClick extends FirstDetailClick {
    }

    /** Opens the item's web page. */
    public static class BrowseClick extends AbsNotiClick {
        @Override
        protected NotiClickAction getAction() {
            return NotiClickAction.BROWSE;
        }
    }

    public static class BrowseViewClick extends FirstViewClick {
    }
}
