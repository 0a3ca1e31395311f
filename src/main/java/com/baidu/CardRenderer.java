package com.baidu;

import android.view.View;

import org.json.JSONObject;

/**
 * Draws a search card from its template and data into a view, and tells the callback when the
 * view is ready or why it could not be made.
 */
public interface CardRenderer {

    void render(String templateId, int position, JSONObject json, int cardWidth, int width, RenderCallback callback);

    void release();

    interface RenderCallback {
        void onRendered(View card, String message);

        void onFailed(String message);
    }
}
