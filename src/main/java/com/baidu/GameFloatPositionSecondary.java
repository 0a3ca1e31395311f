/*
 * Keeps a second set of floating game panel positions in shared preferences, using keys ending in
 * _9, with its own left default and landscape ratio. Getters call ensureLayout first, which writes
 * every default for the current orientation when its left and right keys both read 0. Edge values
 * pass through DensityUtils.toStored and fromStored, top is also kept times ten, and height is a
 * raw float. Reads that fall out of range are clamped or replaced by the default from
 * applyPosition, which stores the value it returns.
 */
package com.baidu;

public class GameFloatPositionSecondary implements FloatPosition {
    public GameFloatPositionSecondary() {
    }

    @Override
    public int getLeft() {
        this.ensureLayout();
        // The key here equals keyForEdgeOrientation(0). Only a negative result is replaced by the
        // default; 0 is returned unchanged.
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
        // Integer division happens before conversion, so a stored 2290 yields fromStored(229).
        top = DensityUtils.fromStored(top);
        // Zero or less becomes half the screen height. The value is then kept within topInset +
        // topMargin..screenHeight, and each correction is saved through setTop.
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
        // Only values above the screen height are clamped; low values are raised by getTop on the
        // next read. Multiplying by ten matches the division in getTop.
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
        // Zero or less is replaced by the default, which getLeft does not do for 0. The cap at
        // screenWidth is not saved.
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
        // Only the upper bound is clamped, so negative values are saved as given.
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
        // keyForEdgeOrientation(3) is used because keyForEdge has no height key. Zero or less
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
        // Saved as a raw float, with no density conversion and no bounds.
        PrefsHolder.prefs.putFloat(key, height).apply();
    }

    @Override
    public void resetAll(boolean portrait, OptionStore settings, boolean clear) {
        // Writes all four keys for the given orientation, whichever is current. With clear set,
        // left, right and height become 0, but top still becomes 2290.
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
        // An absent key reads as 0. So a first run, or both edges saved as 0, writes every default
        // for the current orientation.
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
        // Unlisted keys save nothing and return 0.
        switch(key) {
            case "float_game_left_portait_9":
            case "float_game_left_land_9": {
                if (!clear) {
                    // The left default takes the remaining (100 - ratio) percent of the width,
                    // truncated to an int, then subtracts the left padding and half the right
                    // padding. For example, width 1080 and ratio 79 give 1080 * 21 / 100 = 226.8,
                    // truncated to 226; paddings of 20 and 10 then give 201.
                    float remaining = 100.0F - this.getLeftRatio();
                    float width = InputCoreManager.screenWidth;
                    int offset = (int)(width * remaining / 100.0F);
                    position = offset - FloatCandUtil.getNinePatchPadding().left;
                    position -= FloatCandUtil.getNinePatchPadding().right / 2;
                }

                int stored = DensityUtils.toStored(position);
                PrefsHolder.prefs.putInt(key, stored).apply();
                break;
            }
            case "float_game_right_portait_9":
            case "float_game_right_land_9": {
                if (!clear) {
                    float width = InputCoreManager.screenWidth;
                    // The right default is the width minus the left padding and half the right
                    // padding; for example, 1080 - 20 - 5 = 1055.
                    position = width - FloatCandUtil.getNinePatchPadding().left;
                    position -= FloatCandUtil.getNinePatchPadding().right / 2;
                }

                int stored = DensityUtils.toStored(position);
                PrefsHolder.prefs.putInt(key, stored).apply();
                break;
            }
            case "float_game_top_portait_9":
                if (!clear) {
                    // Top saves the literal 2290 even when clear is set, and returns
                    // fromStored(2290), or 0 when clear is set. getTop reads the saved value as
                    // 229 before conversion.
                    position = 2290.0F;
                    position = DensityUtils.fromStored(position);
                }

                PrefsHolder.prefs.putInt(key, 2290).apply();
                break;
            case "float_game_top_land_9":
                if (!clear) {
                    position = 2290.0F;
                    position = DensityUtils.fromStored(position);
                }

                PrefsHolder.prefs.putInt(key, 2290).apply();
                break;
            case "float_game_height_portait_9":
            case "float_game_height_landscape_9":
                if (!clear) {
                    // 79 in portrait and 86 in landscape, saved without conversion.
                    position = this.getDefaultHeight();
                }

                PrefsHolder.prefs.putFloat(key, position).apply();
                break;
            default:
                break;
        }

        return position;
    }

    /**
     * Edges 0 to 2 map to left, top and right for the current orientation. Any other edge gives
     * null, so height must go through keyForEdgeName.
     */
    public String keyForEdge(byte edge) {
        boolean portrait = InputCoreManager.isPortrait;
        String key;
        switch(edge) {
            case 0:
                if (portrait) {
                    key = "float_game_left_portait_9";
                } else {
                    key = "float_game_left_land_9";
                }
                break;
            case 1:
                if (portrait) {
                    key = "float_game_top_portait_9";
                } else {
                    key = "float_game_top_land_9";
                }
                break;
            case 2:
                if (portrait) {
                    key = "float_game_right_portait_9";
                } else {
                    key = "float_game_right_land_9";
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
        // Sets a static flag shared by every reader of ImeSettings.debugFlag.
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
     * Matches keyForEdge for edges 0 to 2, and every other edge gives a height key. The landscape
     * height key ends in landscape, while the edge keys end in land.
     */
    public String keyForEdgeName(byte edge, boolean portrait) {
        String key;
        switch(edge) {
            case 0:
                if (portrait) {
                    key = "float_game_left_portait_9";
                } else {
                    key = "float_game_left_land_9";
                }
                break;
            case 1:
                if (portrait) {
                    key = "float_game_top_portait_9";
                } else {
                    key = "float_game_top_land_9";
                }
                break;
            case 2:
                if (portrait) {
                    key = "float_game_right_portait_9";
                } else {
                    key = "float_game_right_land_9";
                }
                break;
            default:
                if (portrait) {
                    key = "float_game_height_portait_9";
                } else {
                    key = "float_game_height_landscape_9";
                }
        }

        return key;
    }

    public float getLeftRatio() {
        // 79 in portrait and 41.87 in landscape. In landscape the left default therefore starts at
        // 58.13 percent of the width, for example 1360 on a 2340-wide screen.
        float ratio = 79.0F;
        boolean portrait = InputCoreManager.isPortrait;
        if (portrait) {
            return ratio;
        } else {
            ratio = 41.87F;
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
