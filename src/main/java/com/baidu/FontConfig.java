package com.baidu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Character conversion for the keyboard font: a font that lacks some characters ships a table
 * ("font_map.txt" in the assets, one "from to" pair a line) mapping them to characters it has.
 * Without a table nothing is converted. Also says whether buttons need small text (large system
 * font scale).
 */
public final class FontConfig {
    private static FontConfig instance;

    private final Map<Character, Character> map = new HashMap<>();

    private FontConfig(Context context) {
        if (context == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("font_map.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].length() == 1 && parts[1].length() == 1) {
                    map.put(parts[0].charAt(0), parts[1].charAt(0));
                }
            }
        } catch (Exception e) {
            map.clear();
        }
    }

    public static synchronized FontConfig getInstance() {
        if (instance == null) {
            instance = new FontConfig(InputCoreManager.getContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return !map.isEmpty();
    }

    public boolean isConverting() {
        return !map.isEmpty();
    }

    public String getValue(String text) {
        if (text == null || map.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Character to = map.get(c);
            sb.append(to != null ? to : c);
        }
        return sb.toString();
    }

    /** Buttons use small text when the system font is scaled up a lot. */
    public boolean useSmallText() {
        Context context = InputCoreManager.getContext();
        return context != null && context.getResources().getConfiguration().fontScale > 1.15f;
    }
}
