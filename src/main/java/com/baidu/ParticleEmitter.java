/*
 * Loads a particle effect from the element's JSON config file and hands it to a ParticleSystem on
 * play. Parsing fills one ImageAnimation with images, emission ranges, motion values and optional
 * path frames. load reads the whole file and returns parseConfig's result, so any read error,
 * parse error or bad number makes the element fail to load. release stops the system started by
 * play.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticleEmitter extends Element {
    protected ParticleSystem particleSystem;
    protected ImageAnimation emitterConfig;

    public ParticleEmitter() {
        particleSystem = new ParticleSystem();
        emitterConfig = new ImageAnimation();
    }

    @Override
    public void play() {
        // The config is set right before start, so each play uses what the last load parsed.
        particleSystem.setConfig(emitterConfig);
        particleSystem.start();
    }

    @Override
    public boolean load() {
        File config = new File(getPath());
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        boolean retVal = false;
        try {
            reader = new BufferedReader(new FileReader(config));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            retVal = parseConfig(content.toString());
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return retVal;
    }

    @Override
    public void release() {
        particleSystem.stop();
    }

    /**
     * Any exception, including a malformed number from the get helpers or a missing content array,
     * returns false and leaves emitterConfig partly filled.
     */
    protected boolean parseConfig(String buffer) {
        try {
            JSONObject object = new JSONObject(buffer);
            JSONArray array = object.optJSONArray("content");
            // A fresh list on each parse; entries whose image cannot be made are skipped.
            emitterConfig.drawables = new ArrayList<Drawable>();
            for (int i = 0; i < array.length(); ++i) {
                Drawable drawable = getDrawable(array.optString(i));
                if (drawable != null) {
                    emitterConfig.drawables.add(drawable);
                }
            }
            // 至少需要一张图片描述粒子
            if (emitterConfig.drawables.size() == 0) {
                return false;
            }

            // particleLife is multiplied by 1000 before it is stored: "3" becomes 3000.
            emitterConfig.startTime = getLong(object.optString("particleLife"), 0) * 1000;

            int[] screenSize = new int[2];
            // Fills screenSize; its two values become the right and bottom of every frame's
            // bounds.
            RelationLoader.measureSize(screenSize);
            float originLeft = getFloat(object.optString("emitXMin"), 0f);
            float originRight = getFloat(object.optString("emitXMax"), 0f);
            float originTop = getFloat(object.optString("emitYMin"), 0f);
            float originBottom = getFloat(object.optString("emitYMax"), 0f);
            emitterConfig.bounds = new ImageAnimation.FloatRect(originLeft, originTop, originRight, originBottom);

            emitterConfig.loopCount = getInt(object.optString("totalNumber"), 0);

            emitterConfig.repeatMode = getInt(object.optString("birthRate"), 0);

            // Velocity limits are divided by 1000: "300" gives 0.3.
            emitterConfig.offsetX = getFloat(object.optString("velocityMin"), 0) / 1000;
            emitterConfig.offsetY = getFloat(object.optString("velocityMax"), 0) / 1000;

            emitterConfig.pivotX = getFloat(object.optString("emissionDirectionMin"), 0);
            emitterConfig.pivotY = getFloat(object.optString("emissionDirectionMax"), 0);

            // Acceleration is divided by 1,000,000, so "2000" becomes 0.002, and it is stored in
            // both scale fields; its direction likewise goes to both rotation fields.
            float acceleration = getFloat(object.optString("acceleration"), 0f) / 1000000;
            emitterConfig.scaleX = acceleration;
            emitterConfig.scaleY = acceleration;
            float accelerationDirection = getFloat(object.optString("accelerationDirection"), 0f);
            emitterConfig.rotation = accelerationDirection;
            emitterConfig.rotationPivot = accelerationDirection;

            // Missing scale values default to 1.0 rather than 0.
            emitterConfig.alpha = getFloat(object.optString("scaleMin"), 1.0f);
            emitterConfig.fromAlpha = getFloat(object.optString("scaleMax"), 1.0f);

            float scaleSpeed = getFloat(object.optString("scaleSpeed"), 0f);
            emitterConfig.translateX = scaleSpeed;
            emitterConfig.translateY = scaleSpeed;

            emitterConfig.skewX = getFloat(object.optString("spinMin"), 0f);
            emitterConfig.skewY = getFloat(object.optString("spinMax"), 0f);

            JSONArray lineList = object.optJSONArray("lineList");
            emitterConfig.frames = new ArrayList<LineData.LineSegment>();
            for (int i = 0; (lineList != null) && (i < lineList.length()); ++i) {
                // Each entry is comma-separated: a time, then x,y pairs.
                // "100,0,0,10,10,20,20,30,30" has 9 values and yields 4 points. With 8 values or
                // fewer, points is null, and with an even count the last value is ignored.
                String[] lines = lineList.optString(i).split(",");
                LineData.LineSegment frame = new LineData.LineSegment();
                frame.time = getLong(lines[0], 0);
                if (lines.length > 8) {
                    int points = (lines.length - 1) / 2;
                    PointF data[] = new PointF[points];
                    for (int j = 0; j < data.length; ++j) {
                        data[j] = new PointF(getFloat(lines[(j << 1) + 1], 0), getFloat(lines[(j << 1) + 2], 0));
                    }
                    frame.points = data;
                } else {
                    frame.points = null;
                }
                frame.bounds = new Rect(0, 0, screenSize[0], screenSize[1]);
                emitterConfig.frames.add(frame);
            }

            // location defaults to 1 when absent.
            emitterConfig.keyCount = getInt(object.optString("location"), 1);

            emitterConfig.label = token;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Paths ending in the extension at index 4 of SkinResources.extArray are decoded as a bitmap,
     * and those ending in the one at index 22 become an AnimatedDrawable. A failed decode, an
     * IOException or any other ending yields null.
     */
    protected Drawable getDrawable(String key) {
        Drawable drawable = null;
        String path = resolvePath(key);
        if (path.endsWith(SkinResources.extArray[4])) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }

            drawable = new BitmapDrawable(InputCoreManager.getApplication()
                                          .getResources(), bitmap);
        } else if (path.endsWith(SkinResources.extArray[22])) {
            try {
                drawable = new AnimatedDrawable(path);
            } catch (IOException e) {
            }
        }

        return drawable;
    }

    /**
     * Each helper returns the default for null or empty text and otherwise parses, throwing on
     * malformed numbers.
     */
    protected int getInt(String text, int defaultValue) {
        return TextUtils.isEmpty(text) ? defaultValue : Integer.parseInt(text);
    }

    protected float getFloat(String text, float defaultValue) {
        return TextUtils.isEmpty(text) ? defaultValue : Float.parseFloat(text);
    }

    protected long getLong(String text, long defaultValue) {
        return TextUtils.isEmpty(text) ? defaultValue : Long.parseLong(text);
    }
}
