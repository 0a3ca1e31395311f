package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.baidu.input.ime.searchservice.bean.CardBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sizes of the search cards and the meaning of some card templates: "space" (an empty
 * placeholder that takes no clicks), "more" (opens the full search), "ar" (special cards shown
 * first) and "video" (a card that handles its own clicks).
 */
public final class CardUtils {
    public static final String TEMPLATE_SPACE = "space";
    public static final String TEMPLATE_MORE = "more";
    public static final String TEMPLATE_SPECIAL = "ar";
    public static final String TEMPLATE_VIDEO = "video";

    private CardUtils() {
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getCardHeight(Context context) {
        return dp(context, 150);
    }

    public static int getCardMargin(Context context) {
        return dp(context, 8);
    }

    public static Rect getCardPadding(Context context) {
        int p = dp(context, 8);
        return new Rect(p, p, p, p);
    }

    /** Headers: light grey with dark text. */
    public static CardStyler.Style getHeaderStyle(Resources res) {
        return new CardStyler.Style(0xfff4f5f7, 0xff333333);
    }

    /** Card items: white with dark text. */
    public static CardStyler.Style getItemStyle(Resources res) {
        return new CardStyler.Style(0xffffffff, 0xff333333);
    }

    /** An empty card of the size, to keep a place in a list. */
    public static CardBean createSpaceCard(int width, int height) {
        CardBean card = new CardBean();
        card.setTemplateId(TEMPLATE_SPACE);
        JSONObject json = new JSONObject();
        try {
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException e) {
            // numbers always fit
        }
        card.setJsonObject(json);
        return card;
    }

    public static boolean isMoreCard(CardBean card) {
        return card != null && TEMPLATE_MORE.equals(card.getTemplateId());
    }

    public static boolean isSpecialTemplate(String templateId) {
        return TEMPLATE_SPECIAL.equals(templateId);
    }

    /** Cards of this template handle their own clicks. */
    public static boolean shouldDisableClick(String templateId) {
        return TEMPLATE_VIDEO.equals(templateId);
    }

    /** A click on this card does nothing: a placeholder. */
    public static boolean shouldIgnoreClick(CardBean card) {
        return card == null || TEMPLATE_SPACE.equals(card.getTemplateId());
    }
}
