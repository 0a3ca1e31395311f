package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mint.render.view.MintLayout;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Renders search cards. A card is shown as a MintLayout holding the card's texts: its "title"
 * (a translation's "query") in bold and its "content" (or "desc", "text", a translation's
 * "translatedText") below; a card without any of them gets its other
 * text fields, one a line. The template only decides nothing here: the renderer of card
 * templates is not available, so every template is shown this plain way.
 */
public class CardRendererFactory implements CardRenderer {
    private static CardRendererFactory instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    private CardRendererFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The shared renderer. */
    public static synchronized CardRendererFactory getInstance(Context context) {
        if (instance == null || instance.released) {
            instance = new CardRendererFactory(context);
        }
        return instance;
    }

    public static CardRendererFactory forContext(Context context) {
        return getInstance(context);
    }

    /** A renderer of its own, for one card list. */
    public static CardRendererFactory create(Context context) {
        return new CardRendererFactory(context);
    }

    /** New templates arrived: cards rendered from now on use them. */
    public void refresh() {
        released = false;
    }

    @Override
    public void render(final String templateId, int position, final JSONObject json, final int cardWidth,
                       final int width, final CardRenderer.RenderCallback callback) {
        if (callback == null) {
            return;
        }
        if (json == null) {
            callback.onFailed("no card data for template " + templateId);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    callback.onFailed("renderer released");
                    return;
                }
                callback.onRendered(build(json, cardWidth > 0 ? cardWidth : width), null);
            }
        });
    }

    private View build(JSONObject json, int width) {
        MintLayout root = new MintLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        // A translation card (template 1026) binds its source text and its translation.
        String title = first(json, "title", "query");
        String content = first(json, "content", "desc", "text", "translatedText");
        if (!TextUtils.isEmpty(title)) {
            column.addView(text(title, 16, true));
        }
        if (!TextUtils.isEmpty(content)) {
            column.addView(text(content, 14, false));
        }
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                Object value = json.opt(keys.next());
                if (value instanceof String && !((String) value).startsWith("http")) {
                    column.addView(text((String) value, 14, false));
                }
            }
        }
        root.addView(column, new ViewGroup.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private static String first(JSONObject json, String... names) {
        for (String name : names) {
            String value = json.optString(name, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private TextView text(String s, int sp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.START);
        if (bold) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return view;
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
