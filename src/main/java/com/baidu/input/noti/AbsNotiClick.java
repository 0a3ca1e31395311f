package com.baidu.input.noti;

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
