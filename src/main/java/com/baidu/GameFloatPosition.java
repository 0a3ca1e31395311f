/*
 * Stores a floating game panel's left, top and right edges and its height in shared preferences,
 * one key per edge and orientation, each ending in _26. Every getter first calls ensureLayout,
 * which writes defaults through resetAll when the current orientation's left and right keys both
 * read 0. Edges are converted with DensityUtils.toStored and fromStored, top is also kept times
 * ten, and height is stored as a raw float. When a read value is out of range, a getter clamps it
 * or recomputes the default with applyPosition, which also writes that default back.
 */
package com.baidu;

public class GameFloatPosition implements FloatPosition {
    public GameFloatPosition() {
    }

    @Override
    public int getLeft() {
        this.ensureLayout();
        // keyForEdge(0) and keyForEdgeOrientation(0) give the same key. Only a negative value is
        // replaced by the default; a stored 0 is returned as 0.
        int left = PrefsHolder.prefs.getInt(this.keyForEdge((byte)0), 0);
        left = DensityUtils.fromStored(left);
        if (left < 0) {
            byte edge = 0;
            float position = this.applyPosition(this.keyForEdgeOrientation((byte)edge), InputCoreManager.coreSettings, false);
            left = (int)position;
        }

        return left;
    }

    @Override
    public void setLeft(int left) {
        int clamped;
        // Clamps to 0..screenWidth: on a 1080-wide screen, -5 gives 0 and 1200 gives 1080.
        if (left < 0) {
            clamped = 0;
        } else if (left > InputCoreManager.screenWidth) {
            clamped = InputCoreManager.screenWidth;
        } else {
            clamped = left;
        }

        String key = this.keyForEdge((byte)0);
        left = DensityUtils.toStored(clamped);
        PrefsHolder.prefs.putInt(key, left).apply();
    }

    @Override
    public int getTop() {
        this.ensureLayout();
        int stored = PrefsHolder.prefs.getInt(this.keyForEdge((byte)1), 0);
        // The top position is stored multiplied by ten.
        int top = stored / 10;
        // Integer division drops the last digit before conversion, so a stored 2290 becomes 229
        // and then fromStored(229).
        top = DensityUtils.fromStored(top);
        // Zero or less becomes half the screen height. The result is then clamped to topInset +
        // topMargin..screenHeight, and each correction is written back through setTop.
        if (top <= 0) {
            top = InputCoreManager.screenHeight / 2;
            this.setTop(top);
        }

        if (top >= InputCoreManager.screenHeight) {
            top = InputCoreManager.screenHeight;
            this.setTop(top);
        } else if (top <= InputCoreManager.topInset + InputCoreManager.topMargin) {
            top = InputCoreManager.topInset + InputCoreManager.topMargin;
            this.setTop(top);
        }

        return top;
    }

    @Override
    public void setTop(float top) {
        float clamped;
        // Only the upper bound is enforced here; getTop raises values that are too small on the
        // next read. The value is multiplied by ten before conversion, matching the division in
        // getTop.
        if (top > (float)InputCoreManager.screenHeight) {
            clamped = (float)InputCoreManager.screenHeight;
        } else {
            clamped = top;
        }

        String key = this.keyForEdge((byte)1);
        top = clamped * 10.0F;
        int stored = DensityUtils.toStored(top);
        PrefsHolder.prefs.putInt(key, stored).apply();
    }

    @Override
    public int getRight() {
        this.ensureLayout();
        int right = PrefsHolder.prefs.getInt(this.keyForEdge((byte)2), 0);
        right = DensityUtils.fromStored(right);
        // Unlike getLeft, zero also triggers the default. Values past screenWidth are capped but
        // not written back.
        if (right > InputCoreManager.screenWidth) {
            right = InputCoreManager.screenWidth;
        } else if (right <= 0) {
            byte edge = 2;
            float position = this.applyPosition(this.keyForEdgeOrientation((byte)edge), InputCoreManager.coreSettings, false);
            right = (int)position;
        }

        return right;
    }

    @Override
    public void setRight(int right) {
        int clamped;
        // Only the upper bound is clamped, so negative values are stored as given.
        if (right > InputCoreManager.screenWidth) {
            clamped = InputCoreManager.screenWidth;
        } else {
            clamped = right;
        }

        String key = this.keyForEdge((byte)2);
        right = DensityUtils.toStored(clamped);
        PrefsHolder.prefs.putInt(key, right).apply();
    }

    @Override
    public float getHeight() {
        this.ensureLayout();
        // Height uses keyForEdgeOrientation(3) because keyForEdge has no height key. Zero or less
        // falls back to getDefaultHeight through applyPosition.
        float height = PrefsHolder.prefs.getFloat(this.keyForEdgeOrientation((byte)3), 0.0F);
        if (height <= 0.0F) {
            byte edge = 3;
            height = this.applyPosition(this.keyForEdgeOrientation((byte)edge), InputCoreManager.coreSettings, false);
        }

        return height;
    }

    @Override
    public void setHeight(float height) {
        String key = this.keyForEdgeOrientation((byte)3);
        // Stored as a raw float, with no density conversion or clamping.
        PrefsHolder.prefs.putFloat(key, height).apply();
    }

    @Override
    public void resetAll(boolean portrait, OptionStore settings, boolean clear) {
        // Writes all four keys for the given orientation, which need not be the current one. With
        // clear set, left, right and height become 0, but top is still set to 2290.
        this.applyPosition(this.keyForEdgeName((byte)0, portrait), settings, clear);
        this.applyPosition(this.keyForEdgeName((byte)1, portrait), settings, clear);
        this.applyPosition(this.keyForEdgeName((byte)2, portrait), settings, clear);
        this.applyPosition(this.keyForEdgeName((byte)3, portrait), settings, clear);
    }

    private String keyForEdgeOrientation(byte edge) {
        boolean portrait = InputCoreManager.isPortrait;
        return this.keyForEdgeName(edge, portrait);
    }

    // Writes the default positions when nothing has been stored yet.
    private void ensureLayout() {
        int left = PrefsHolder.prefs.getInt(this.keyForEdgeOrientation((byte)0), 0);
        // A missing key reads as 0. So on a first run, or when both edges are stored as 0, every
        // default for the current orientation is written.
        if (left == 0) {
            int right = PrefsHolder.prefs.getInt(this.keyForEdgeOrientation((byte)2), 0);
            if (right == 0) {
                byte edge = 2;
                right = PrefsHolder.prefs.getInt(this.keyForEdgeOrientation((byte)edge), 0);
                if (right == 0) {
                    edge = 2;
                    int rightAgain = PrefsHolder.prefs.getInt(this.keyForEdgeOrientation((byte)edge), 0);
                    if (rightAgain == 0) {
                        boolean portrait = InputCoreManager.isPortrait;
                        OptionStore settings = InputCoreManager.coreSettings;
                        this.resetAll(portrait, settings, false);
                    }
                }
            }
        }
    }

    // Stores the default value for the given key, or zero when clear is set, and returns it.
    public float applyPosition(String key, OptionStore settings, boolean clear) {
        float position = 0.0F;
        // A key not listed here stores nothing and returns 0.
        switch(key) {
            case "float_game_left_portait_26":
            case "float_game_left_land_26": {
                // The left default is the screen width minus ratio percent of it, minus the left
                // padding, minus half the right padding (integer division). For example, width
                // 1080, ratio 79, left padding 20 and right padding 10 give 1080 - 853.2 - 20 - 5
                // = 201.8.
                if (!clear) {
                    float width = InputCoreManager.screenWidth;
                    float ratio = this.getLeftRatio();
                    float offset = width * ratio / 100.0F;
                    width = InputCoreManager.screenWidth;
                    width -= offset;
                    width -= FloatCandUtil.getNinePatchPadding().left;
                    width -= FloatCandUtil.getNinePatchPadding().right / 2;
                    position = width;
                }

                int stored = DensityUtils.toStored(position);
                PrefsHolder.prefs.putInt(key, stored).apply();
                break;
            }
            case "float_game_right_portait_26":
            case "float_game_right_land_26": {
                if (!clear) {
                    float width = InputCoreManager.screenWidth;
                    // The right default is the screen width minus the left padding and half the
                    // right padding; for example, 1080 - 20 - 5 = 1055.
                    position = width - FloatCandUtil.getNinePatchPadding().left;
                    position -= FloatCandUtil.getNinePatchPadding().right / 2;
                }

                int stored = DensityUtils.toStored(position);
                PrefsHolder.prefs.putInt(key, stored).apply();
                break;
            }
            case "float_game_top_portait_26":
                if (!clear) {
                    // Top stores the literal 2290 even when clear is set, while the return value
                    // is fromStored(2290), or 0 when clear is set. getTop later reads the stored
                    // value back as 229 before conversion.
                    position = 2290.0F;
                    float converted = DensityUtils.fromStored(position);
                    position = converted;
                }

                PrefsHolder.prefs.putInt(key, 2290).apply();
                break;
            case "float_game_top_land_26":
                if (!clear) {
                    position = 2290.0F;
                    float converted = DensityUtils.fromStored(position);
                    position = converted;
                }

                PrefsHolder.prefs.putInt(key, 2290).apply();
                break;
            case "float_game_height_portait_26":
            case "float_game_height_landscape_26":
                if (!clear) {
                    // The height default is 79 in portrait and 86 in landscape, stored without
                    // conversion.
                    float height = this.getDefaultHeight();
                    position = height;
                }

                PrefsHolder.prefs.putFloat(key, position).apply();
                break;
            default:
                break;
        }

        return position;
    }

    /**
     * Edges 0, 1 and 2 map to left, top and right for the current orientation. Any other edge
     * returns null, so height has to use keyForEdgeName.
     */
    public String keyForEdge(byte edge) {
        boolean portrait = InputCoreManager.isPortrait;
        String key;
        switch(edge) {
            case 0:
                if (portrait) {
                    key = "float_game_left_portait_26";
                } else {
                    key = "float_game_left_land_26";
                }
                break;
            case 1:
                if (portrait) {
                    key = "float_game_top_portait_26";
                } else {
                    key = "float_game_top_land_26";
                }
                break;
            case 2:
                if (portrait) {
                    key = "float_game_right_portait_26";
                } else {
                    key = "float_game_right_land_26";
                }
                break;
            default:
                key = null;
        }

        return key;
    }

    @Override
    public boolean isFloatEnabled() {
        return false;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public String getTip(boolean enabled) {
        return "";
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public String getResourceDir() {
        return "game/";
    }

    @Override
    public void setDebugFlag(boolean enabled) {
        // Writes a static flag, so the change affects every reader of ImeSettings.debugFlag.
        ImeSettings.debugFlag = enabled;
    }

    @Override
    public void setAlphaValue(int alpha) {
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Same mapping as keyForEdge for edges 0 to 2, but every other edge gives a height key. The
     * landscape height key ends in landscape, while the edge keys end in land.
     */
    public String keyForEdgeName(byte edge, boolean portrait) {
        String key;
        switch(edge) {
            case 0:
                if (portrait) {
                    key = "float_game_left_portait_26";
                } else {
                    key = "float_game_left_land_26";
                }
                break;
            case 1:
                if (portrait) {
                    key = "float_game_top_portait_26";
                } else {
                    key = "float_game_top_land_26";
                }
                break;
            case 2:
                if (portrait) {
                    key = "float_game_right_portait_26";
                } else {
                    key = "float_game_right_land_26";
                }
                break;
            default:
                if (portrait) {
                    key = "float_game_height_portait_26";
                } else {
                    key = "float_game_height_landscape_26";
                }
        }

        return key;
    }

    public float getLeftRatio() {
        // Percent of the screen width that the left default leaves out: 79 in portrait and 80.41
        // in landscape.
        float ratio = 79.0F;
        boolean portrait = InputCoreManager.isPortrait;
        if (portrait) {
            return ratio;
        } else {
            ratio = 80.41F;
            return ratio;
        }
    }

    public float getDefaultHeight() {
        float height = 79.0F;
        boolean portrait = InputCoreManager.isPortrait;
        if (portrait) {
            return height;
        } else {
            height = 86.0F;
            return height;
        }
    }
}
