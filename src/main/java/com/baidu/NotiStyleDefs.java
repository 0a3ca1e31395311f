package com.baidu;

import com.baidu.input.noti.AbsNotiClick;

import org.json.JSONException;
import org.json.JSONObject;

/** The styles a notification can give: of its candidate-bar item and of its status-bar item. */
public final class NotiStyleDefs {
    private NotiStyleDefs() {
    }

    /**
     * A style kept as the attributes the server sent (text colours, icons, ...); its "theme" and
     * "click" (the action a tap runs) are read as NotiStyle reads them.
     */
    public static class Style extends NotiStyle {
        protected JSONObject attributes = new JSONObject();

        public void parseFromJson(JSONObject object, NotiItem owner) {
            attributes = copy(object);
            fromJson(attributes, owner);
            onParsed(owner);
        }

        /** Called once the attributes are read: subclasses read their nested styles here. */
        protected void onParsed(NotiItem owner) {
        }

        /** The action a tap on the item runs; null when the style names none. */
        public AbsNotiClick getAction() {
            return getClick();
        }

        /** The older form: the same attributes, "true"/"false" strings read as booleans. */
        public void parseFromJsonAlt(JSONObject object, NotiItem owner) {
            attributes = copy(object);
            java.util.Iterator<String> keys = attributes.keys();
            java.util.List<String> names = new java.util.ArrayList<>();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            for (String key : names) {
                String value = attributes.optString(key);
                if ("true".equals(value) || "false".equals(value)) {
                    try {
                        attributes.put(key, Boolean.parseBoolean(value));
                    } catch (JSONException e) {
                        // the key is a plain string: put cannot fail
                    }
                }
            }
            fromJson(attributes, owner);
            onParsed(owner);
        }

        public JSONObject toJson() throws JSONException {
            return copy(attributes);
        }

        public String getString(String key) {
            return attributes.optString(key, null);
        }

        private static JSONObject copy(JSONObject object) {
            try {
                return new JSONObject(object.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public static class CandStyle extends Style {
    }

    /**
     * The status-bar notification: its picture (a file of the item's resources), layout style flag,
     * title, ticker and content text, and the styles of its two action buttons.
     */
    public static class StatusBarStyle extends Style {
        private StatusBarStyle secondaryStyle;
        private StatusBarStyle tertiaryStyle;

        @Override
        protected void onParsed(NotiItem owner) {
            secondaryStyle = nested("secondary", owner);
            tertiaryStyle = nested("tertiary", owner);
        }

        private StatusBarStyle nested(String key, NotiItem owner) {
            JSONObject object = attributes.optJSONObject(key);
            if (object == null) {
                return null;
            }
            StatusBarStyle style = new StatusBarStyle();
            style.parseFromJson(object, owner);
            return style;
        }

        public String getImageName() {
            return getString("image");
        }

        /** The notification layout flag; 1 (the plain layout) when the style gives none. */
        public int getStyle() {
            return attributes.optInt("style", 1);
        }

        public String getTitle() {
            return getString("title");
        }

        public String getTicker() {
            return getString("ticker");
        }

        public String getContent() {
            return getString("content");
        }

        /** The style of the first action button, or null. */
        public StatusBarStyle getSecondaryStyle() {
            return secondaryStyle;
        }

        /** The style of the second action button, or null. */
        public StatusBarStyle getTertiaryStyle() {
            return tertiaryStyle;
        }
    }
}
