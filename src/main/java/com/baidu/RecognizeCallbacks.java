package com.baidu;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One voice entry of the voice entry config (bar scene, meeting, tiny voice, space voice): which
 * editors it is offered in (match rules, hint prefix, orientation 1 landscape, 2 portrait, 3 both)
 * and what it shows and does.
 */
public class RecognizeCallbacks {
    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private int type;
    @SerializedName("text")
    private String text;
    @SerializedName("display_type")
    private int displayType;
    @SerializedName("display_text")
    private String displayText;
    @SerializedName("orientation")
    private int orientation;
    @SerializedName("hint_prefix")
    private String hintPrefix;
    @SerializedName("match_rules")
    private int[] matchRules;
    @SerializedName("children")
    private List<RecognizeCallbacks> children;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getHintPrefix() {
        return hintPrefix;
    }

    public int[] getMatchRules() {
        return matchRules;
    }

    public List<RecognizeCallbacks> getChildren() {
        return children;
    }

    /**
     * What a tiny voice entry does with the recognised text instead of committing it as said: the
     * entry's text is a template whose "%s" takes the spoken text, and the result is committed.
     */
    public static class RecognizeCallback {
        private final int scene;
        private final String template;

        private RecognizeCallback(int scene, String template) {
            this.scene = scene;
            this.template = template;
        }

        /** An action for entry type 3 with a template text; null for any other entry. */
        public static RecognizeCallback create(int scene, int type, String text) {
            if (type != 3 || TextUtils.isEmpty(text) || !text.contains("%s")) {
                return null;
            }
            return new RecognizeCallback(scene, text);
        }

        public String getAction() {
            return "template" + scene;
        }

        public void handle(CharSequence spoken) {
            if (spoken == null || AppContext.imeService == null) {
                return;
            }
            InputConnection ic = AppContext.imeService.getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(template.replace("%s", spoken), 1);
            }
        }
    }
}
