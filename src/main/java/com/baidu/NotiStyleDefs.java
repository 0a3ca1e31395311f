package com.baidu;

import org.json.JSONException;
import org.json.JSONObject;

/** The styles a notification can give: of its candidate-bar item and of its status-bar item. */
public final class NotiStyleDefs {
    private NotiStyleDefs() {
    }

    /** A style kept as the attributes the server sent (text colours, icons, ...). */
    public static class Style {
        protected JSONObject attributes = new JSONObject();

        public void parseFromJson(JSONObject object, NotiItem owner) {
            attributes = copy(object);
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

    public static class StatusBarStyle extends Style {
    }
}
