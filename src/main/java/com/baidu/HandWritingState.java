/*
 * Holds global handwriting state: the recognition flags built from orientation preferences, and
 * the recognition type. updateFlags rebuilds flags from the preferences, and getRecModeName calls
 * it before reading them. getCandidateColor resolves the candidate text colour from the skin, the
 * layout animation and the palette settings.
 */
package com.baidu;

import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

public class HandWritingState {
    
    public static int flags;
    public static byte recognitionType;
    
    /**
     * Mode preference 1 maps to bit 1, 2 to bit 2 and anything else to bit 4; every mode except 1
     * also gets bit 8. For example, landscape mode 2 gives 2 | 8 = 10.
     */
    public static final void updateFlags() {
        if(AppContext.isPortrait) {
            switch(AppPrefValues.portraitInputMode) {
            case 1:
                flags = 1;
                break;
            
            case 2:
                flags = 2;
                break;
            
            default:
                flags = 4;
                break;
            }
        } else {
            switch(AppPrefValues.landscapeInputMode) {
            case 1:
                flags = 1;
                break;

            case 2:
                flags = 2;
                break;

            default:
                flags = 4;
                break;
            }
        }

        if(flags != 1)
            flags |= 8;
    }

    public static final String getRecModeName() {
        updateFlags();
        String[] modeNames = AppContext.getApplication().getResources().getStringArray(R.array.hwRecMode);
        // Masking with 7 drops bit 8, so the single mode bit picks the first, second or third
        // entry of the hwRecMode array.
        switch(flags & 7) {
            case 1:
                return modeNames[0];
            case 2:
                return modeNames[1];
            case 4:
                return modeNames[2];
        }
        return null;
    }
    public static final int getCandidateColor() {
        // Both start as opaque black; result stays black when the palette table is missing or
        // empty, whatever the skin says.
        int result = 0xff000000;
        int color = 0xff000000;
        // A skin style above layer 1 with flag 1 wins, converted for night mode when that is on;
        // otherwise the layout's end animation colour is used, then its loop animation colour.
        if(KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(1)) {
            color = KeyMapSkin.defaultStyle.candFontNm;
            if(ImeSettings.nightMode)
                color = GraphicsLibrary.changeToNightMode(color);
        } else {
            if(AppContext.imeService.softKeyboardView.currentPanel == null) {
                // Without a current panel the method returns 0 before the palette is consulted.
                return 0;
            }
            ColorEntry colorentry = null;
            try {
                AnimationGroup animationgroup = AppContext.imeService.softKeyboardView.currentPanel.layoutInfo;
                colorentry = animationgroup.endAnimation == null ? null : animationgroup.endAnimation.getColorEntry();
                if(null != colorentry) {
                    color = colorentry.colorValue;
                } else {
                    if(animationgroup.loopAnimation != null) {
                        colorentry = animationgroup.loopAnimation.getColorEntry();
                    }
                    if(null != colorentry) {
                        color = colorentry.colorValue;
                    }
                }
            } catch(Exception exception) {}
        }
        // The skin colour is only used when the first palette entry is selected
        if(AppContext.colorTable != null && AppContext.colorTable.length > 0) {
            // An out-of-range index is reset to 0 in the settings, not just for this call.
            if(ImeSettings.colorIndex < 0 || ImeSettings.colorIndex >= AppContext.colorTable.length) {
                ImeSettings.colorIndex = 0;
            }
            if(ImeSettings.colorIndex == 0) {
                // With index 0 the resolved colour is returned, unless the configuration asks for
                // the system colour, in which case black is returned.
                if(!ConfigHolder.getConfig().isUseSystemColor())
                    result = color;
            } else {
                result = AppContext.colorTable[ImeSettings.colorIndex];
            }
        }
        return result;
    }
    
    
    public static boolean isHandWriting() {
        // Returns true only for recognition types 1 and 3; zero and negative values give false.
        if (recognitionType <= 0) {
            return false;
        }
        return recognitionType == 3 || recognitionType == 1;
    }
}
