/*
 * Loads a text resource into one string and turns a JSON array of theme image entries into
 * ImageItem objects sorted by position. readText's output can go straight to parseItems, which
 * returns null for null or empty text. Each array element yields one item holding the "normal"
 * image path of its "keyboard" and "settings" sub-objects, with position defaulting to -1 when
 * absent.
 */
package com.baidu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse theme image json
 */
public class ThemeConfigParser {

    /**
     * ImageItem is an inner (non-static) class, so each instance needs an enclosing
     * ThemeConfigParser, as parseItems provides; position has only a setter and is read directly
     * by the sort comparator.
     */
    public class ImageItem {
        private String keyboardImage;
        private String settingsImage;
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public String getSettingsImage() {
            return settingsImage;
        }

        public void setSettingsImage(String settingsImage) {
            this.settingsImage = settingsImage;
        }

        public String getKeyboardImage() {
            return keyboardImage;
        }

        public void setKeyboardImage(String keyboardImage) {
            this.keyboardImage = keyboardImage;
        }
    }

    /**
     * Each line is appended without its line terminator, so a multi-line JSON file becomes one
     * line of text; any IOException returns "" instead of the partial text read so far.
     */
    public String readText(Context context, String path) {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            is = BaseFileUtils.openStream(context, path);
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader);
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        } finally {
            StreamUtils.closeQuietly(bufferedReader);
            StreamUtils.closeQuietly(inputStreamReader);
        }
    }

    public List<ImageItem> parseItems(String json) {
        if (json == null || json.equals("")) {
            return null;
        }

        List<ImageItem> items = new ArrayList();
        JSONArray array;
        // A JSONException, such as a non-object element, stops the loop, but items already added
        // are still sorted and returned, so a bad element at index 2 gives a list built from
        // elements 0 and 1.
        try {
            array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ImageItem imageItem = new ImageItem();


                // Entries without "position" get -1 and therefore sort before every non-negative
                // position.
                imageItem.setPosition(jsonObject.optInt("position", -1));

                JSONObject image = jsonObject.optJSONObject("images");
                if (image != null) {
                    JSONObject kbJSONObject = image.optJSONObject("keyboard");
                    JSONObject settingsJSONObject = image.optJSONObject("settings");

                    // A missing "keyboard" or "settings" object leaves that image null, while an
                    // object without "normal" gives "".
                    if (kbJSONObject != null) {
                        imageItem.setKeyboardImage(kbJSONObject.optString("normal", ""));
                    }
                    if (settingsJSONObject != null) {
                        imageItem.setSettingsImage(settingsJSONObject.optString("normal", ""));
                    }
                }

                items.add(imageItem);
            }
        } catch (JSONException j) {
        }

        // Sorts ascending by position, so positions 3, -1, 1 come out as -1, 1, 3;
        // Collections.sort is stable, so equal positions keep their JSON order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return comparePosition((ImageItem) lhs, (ImageItem) rhs);
            }

            public int comparePosition(ImageItem lhs, ImageItem rhs) {
                return lhs.position - rhs.position;
            }
        });

        return items;
    }

}
