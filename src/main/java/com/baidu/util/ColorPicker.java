/*
 * Picks display colors for the floating area, the candidate text and the cloud bar from whichever
 * skin is active, falling back to configurable defaults. Each getter tries skin sources in a fixed
 * order inside a do/while(false) block, where break skips to the fallback, and treats a result of
 * 0 as "nothing found". Defaults go through DefaultColorBuilder into initDefaultColors, which
 * fills the static fields that the fallbacks read. getFloatColorLazy and getCloudbarBackColor keep
 * their result in static fields until invalidatePickedColors sets their flags again.
 */
package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.StyleData;
import com.baidu.PaletteInfo;
import com.baidu.KeyMapSkin;
import com.baidu.AnimationGroup;
import com.baidu.ColorEntry;
import com.baidu.ColorSource;
import com.baidu.AbstractKeyCell;
import com.baidu.CandidateRenderer;
import com.baidu.SkinManager;
import com.baidu.input.common.utils.RomUtil;

public class ColorPicker {
	private static final int UNSELECTED_DEF_COLOR = 0xff7b8b9e;
	private static final int SELECTED_DEF_COLOR = 0xff478cff;
	private static final int FLOAT_DEF_COLOR = 0xfff5f7fa;
	
	public static final int BACK_HL_DEF_COLOR = 0xffe9edf1;
	public static final int BACK_NM_DEF_COLOR = 0xa5cad5e3;
	
	/**
	 * Cached result of getFloatColorLazy; only meaningful after isFloatColorChanged has been
	 * cleared.
	 */
	private static int sFloatColor = FLOAT_DEF_COLOR;
	private static int sCloudBarColor;

	/**
	 * Both flags start true, so the first lazy read computes a color instead of returning the
	 * initial cache.
	 */
	private static boolean isFloatColorChanged = true;
	private static boolean isCloudBarColorChanged = true;
	
	
	/**
	 * When false, a default skin skips all skin lookups and the getters go straight to the
	 * defaults.
	 */
	private static boolean isUseDefaultSkinColor;
	
	public static class DefaultColor {
		private boolean isUseSkinColor = false;
		private int floatDefaultClr = FLOAT_DEF_COLOR;
		private int selectedDefaultColor = SELECTED_DEF_COLOR;
		private int unSelectedDefaultColor = UNSELECTED_DEF_COLOR;

		private DefaultColor() {
		}
	}
	
	/**
	 * build returns the same DefaultColor instance the setters write to, so setters called after
	 * build still change that object; setUseSkinColor returns void and so cannot be chained.
	 */
	public static class DefaultColorBuilder {
		private final DefaultColor mDefaultColor;

		public DefaultColorBuilder(){
			mDefaultColor = new DefaultColor();
		}
		
		public DefaultColorBuilder setFloatDefaultColor(int floatDefaultColor){
			mDefaultColor.floatDefaultClr = floatDefaultColor;
			return this;
		}
		
		public DefaultColorBuilder setSelectedDefaultColor(int selectedDefaultColor){
			mDefaultColor.selectedDefaultColor = selectedDefaultColor;
			return this;
		}
		
		public DefaultColorBuilder setUnSelectedDefaultColor(int unSelectedDefaultColor){
			mDefaultColor.unSelectedDefaultColor = unSelectedDefaultColor;
			return this;
		}
		
		public void setUseSkinColor(boolean isUseSkinColor) {
			mDefaultColor.isUseSkinColor = isUseSkinColor;
		}
		
		public DefaultColor build(){
			return mDefaultColor;
		}
	}
	
	/**
	 * Although this is an instance method, it writes the static fields, so it changes the defaults
	 * seen by every caller of the static getters.
	 */
	public void initDefaultColors(DefaultColor defaultColor){
		floatDefaultColor = defaultColor.floatDefaultClr;
		selectedDefaultColor = defaultColor.selectedDefaultColor;
		unSelectedDefaultColor = defaultColor.unSelectedDefaultColor;
		isUseDefaultSkinColor = defaultColor.isUseSkinColor;
	}
	
	private static int floatDefaultColor = FLOAT_DEF_COLOR;
	private static int selectedDefaultColor = SELECTED_DEF_COLOR;
	private static int unSelectedDefaultColor = UNSELECTED_DEF_COLOR;
	
	public static int getDefaultFloatColor(){
		return floatDefaultColor;
	}
	
	public static int getDefaultSelectedColor(){
		return selectedDefaultColor;
	}
	
	public static int getDefaultUnSelectedColor(){
		return unSelectedDefaultColor;
	}

	/**
	 * Get image's average color for showing miniMap on.
	 * 
	 * @return int
	 */
	public static int getFloatColor() {
		// Zero marks "no skin color"; a skin color that really is 0 also ends up replaced by the
		// default.
		int ret = 0;
		do
		{
			if(SkinManager.getSkinState().isDefaultSkin() && !isUseDefaultSkinColor){
				break;
			}
			
			AbstractKeyCell keyCell= SkinManager.getSkinRender().getCurrentKeyCell();
			// The bitmap comes from a static field of AbstractKeyCell, not from keyCell itself, so
			// it can be non-null while keyCell is not a standard skin.
			Bitmap bmp = AbstractKeyCell.backgroundBitmap;
			if (isStandardSkin(keyCell) && null != bmp) {
				if (SkinManager.getLayoutState().isMiniMapEnabled()) {
					// Only the right edge is clipped to the bitmap: with a minimap right of 1200
					// on a 1080-wide bitmap, the averaged rect spans from the minimap left to
					// 1080.
					int right = Math.min(SkinManager.getLayoutState()
							.getMiniMapRight(), bmp.getWidth());
					Rect r = new Rect(
							SkinManager.getLayoutState().getMiniMapLeft(), 0,
							right, bmp.getHeight());
					ret = GraphicsLibrary.getAvgClr(bmp, r);
				} else {
					Rect r = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					ret = GraphicsLibrary.getAvgClr(bmp, r);
				}
			} else if (KeyMapSkin.layerLevel > 1) {
				// FIXME is this the float color?
				ret = getPanelAvrColor();
			}
		} while (false);
		
		// Night mode is applied only to the default here; colors read from the skin are returned
		// unchanged.
		if(ret == 0){
			if(SkinManager.getLayoutState().isNightMode()){
				return GraphicsLibrary.changeToNightMode(floatDefaultColor);
			}else{
				return floatDefaultColor;
			}
		}
		return ret;
	}

	/**
	 * default hl color for float's text
	 * 
	 * @return int
	 */
	public static int getSelectedColor() {
		int ret = 0;
		do
		{
			// Same skin gate as getFloatColor: skin colors are read only for a non-default skin or
			// when defaults were configured to use the skin.
			if(!SkinManager.getSkinState().isDefaultSkin() || isUseDefaultSkinColor){
				AbstractKeyCell keyCell= SkinManager.getSkinRender().getCurrentKeyCell();
				if (isStandardSkin(keyCell)) {
					ret = keyCell.textColor;
				} else if (KeyMapSkin.layerLevel > 1 && null != KeyMapSkin.defaultStyle
						&& KeyMapSkin.defaultStyle.hasFlag(2097152)) {
					ret = KeyMapSkin.defaultStyle.keyFontHl;
				}
			}
		} while (false);
		
		// The default is converted with changeToNightMode on every call rather than stored
		// converted, so toggling night mode takes effect immediately.
		if (ret == 0)
        {
		    ret = selectedDefaultColor;
		    if(SkinManager.getLayoutState().isNightMode()){
		        ret = GraphicsLibrary.changeToNightMode(ret);
            }
        }

		return ret;
	}

	/**
	 * get default unselected color for float's text
	 * 
	 * @return int
	 */
	public static int getUnSelectedColor() {

		int ret = 0;
		do
		{
			if(!SkinManager.getSkinState().isDefaultSkin() || isUseDefaultSkinColor){
				AbstractKeyCell keyCell= SkinManager.getSkinRender().getCurrentKeyCell();
				if (isStandardSkin(keyCell)) {
					ret = keyCell.pressedTextColorAlt;

				} else if (KeyMapSkin.layerLevel > 1 && null != KeyMapSkin.defaultStyle
						&& KeyMapSkin.defaultStyle.hasFlag(2097152)) {
					// FIXME Is this Ok?
					ret = KeyMapSkin.defaultStyle.keyFontNm;
				}
				
				// This alpha step also runs after the standard-skin branch, so a
				// pressedTextColorAlt of 0xff112233 becomes 0x99112233, and a value of 0 becomes
				// 0x99000000, which is nonzero and so skips the default.
				if (KeyMapSkin.layerLevel > 1 && null != KeyMapSkin.defaultStyle
						&& KeyMapSkin.defaultStyle.hasFlag(2097152)) {
					// set alpha to 0x99
					ret = (ret & 0xffffff) | 0x99000000;
				}
			}
		} while (false);
			
		if (ret == 0) {
			if (SkinManager.getLayoutState().isNightMode()) {
				return GraphicsLibrary.changeToNightMode(unSelectedDefaultColor);
			} else {
				return unSelectedDefaultColor;
			}
		}

		return ret;
	}

	/**
	 * A key cell counts as standard only when it has non-empty keyData; null at any level gives
	 * false.
	 */
	private static boolean isStandardSkin(AbstractKeyCell keyCell) {
		return null != keyCell
				&& null != keyCell.keyData
				&& !keyCell.keyData.isEmpty();
	}

	/**
	 * Get Color for Add-Ons
	 * @return
	 */
	public static int getPanelAvrColor() {
		// Returns 0 when nothing applies, with no night-mode conversion and no default, so callers
		// must provide their own fallback.
		int ret = 0;
		do {
			// With more than one layer, only defaultStyle is consulted and the candidate renderer
			// path below is never reached.
			if (KeyMapSkin.layerLevel > 1) {
				if (null == KeyMapSkin.defaultStyle) {
					break;
				}

				ret = KeyMapSkin.defaultStyle.panelBackNm;
				// Any exception while averaging is swallowed and leaves ret at 0.
				if (0 == ret && null != KeyMapSkin.defaultStyle.backgroundBitmap) {
				    Bitmap bitmap = KeyMapSkin.defaultStyle.backgroundBitmap;
				    try {
				        ret = GraphicsLibrary.getAvgClr(bitmap,
						new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
				    } catch (Exception e)
				    {
				        //do nothing.
				    }
				}
				break;
			}
			
			// Each step of this chain guards against null, so a missing renderer, animation or
			// source ends in break with 0.
			CandidateRenderer renderer = SkinManager.getSkinRender().getCandidateRenderer();
			AnimationGroup animation = null == renderer ? null : renderer.layoutInfo;
			ColorSource colorSource = null == animation ? null : animation.startAnimation;
			ColorEntry te = null == colorSource ? null : colorSource.getColorEntry();
			if (null == te) {
				break;
			}

			// Sources are tried in order: solid color, gradient color, then the primary source's
			// style data, with fallbackSource used only when primarySource is null.
			if (0 != te.solidColor) {
				ret = te.solidColor;
				break;
			}

			if (0 != te.gradientColor) {
				ret = te.gradientColor;
				break;
			}

			ColorSource cs = null;
			if (null != te.primarySource) {
				cs = te.primarySource;
			} else {
				cs = te.fallbackSource;
			}

			StyleData sd = null == cs ? null : cs.getStyleData();
			if (null == sd) {
				break;
			}

			try {
				Bitmap bmp = null;
				// A cached bitmap is cropped to sd.bounds; otherwise the drawable is rendered into
				// a fresh ARGB_8888 bitmap of the bounds size, which throws for zero width or
				// height and is then caught.
				if (null != sd.cachedBitmap) {
					bmp = Bitmap.createBitmap(sd.cachedBitmap,
							sd.bounds.left,
							sd.bounds.top,
							sd.bounds.width(),
							sd.bounds.height());
				} else {
					bmp = Bitmap.createBitmap(sd.bounds.width(),
							sd.bounds.height(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					sd.drawable.draw(canvas, new Rect(0, 0, bmp.getWidth(),
							bmp.getHeight()));
				}

				ret = GraphicsLibrary.getAvgClr(bmp, new Rect(0, 0, bmp.getWidth(),
						bmp.getHeight()));
			} catch (Exception e) {

			}

		} while (false);

		return ret;
	}
	
	/**
     * 返回上滑区域颜色
     * 
     * @return
     */
    public static int getFloatColorLazy() {
        // The color is recomputed only after invalidatePickedColors, so skin or night-mode changes
        // stay invisible here until then.
        if (isFloatColorChanged) {
            sFloatColor = getFloatColor();
            isFloatColorChanged = false;
        }
        return sFloatColor;
    }
    
    /**
     * Marks both cached colors stale; the next getFloatColorLazy or getCloudbarBackColor call
     * recomputes them.
     */
    public static void invalidatePickedColors(){
    	isFloatColorChanged = true;
    	isCloudBarColorChanged = true;
    }
    
    public static boolean isFloatColorChanged(){
    	return isFloatColorChanged;
    }
    
    /**
     * When the cache is valid this returns the stored color straight away; otherwise it recomputes
     * and caches it, including a result of 0.
     */
    public static int getCloudbarBackColor() {
        do
        {
            if (!isCloudBarColorChanged)
            {
                break;
            }
            
            // hasCloudBarColor needs more than one layer, a defaultStyle and flag 256 on it.
            final boolean hasCloudBarColor = KeyMapSkin.layerLevel > 1 && null != KeyMapSkin.defaultStyle
                    && KeyMapSkin.defaultStyle.hasFlag(256);
            final CandidateRenderer renderer = SkinManager.getSkinRender().getCandidateRenderer();
            PaletteInfo pi = null == renderer ? null : renderer.paletteInfo;
            ColorEntry ce = null == pi ? null : KeyMapSkin.cssLoader.getGroup(pi.backKey);
            // The style's inputBackNm is used only when the backKey group also resolves; it is the
            // only result here that gets night-mode conversion.
            if (null != ce && hasCloudBarColor)
            {
                sCloudBarColor = KeyMapSkin.defaultStyle.inputBackNm;
                if(SkinManager.getLayoutState().isNightMode()){
                    sCloudBarColor = GraphicsLibrary.changeToNightMode(sCloudBarColor);
                }
                break;
            }
            
            // Cleared first so that every later break leaves 0 instead of a stale cached color.
            sCloudBarColor = 0;
            // Without the flag the lookup switches to backHlKey; with the flag but no backKey
            // group, ce stays null and the result is 0.
            if (!hasCloudBarColor)
            {
                ce = null == pi ? null : KeyMapSkin.cssLoader
                        .getGroup(pi.backHlKey);
            }
            
            if (null == ce)
            {
                break;
            }
            else if (0 != ce.solidColor)
            {
                sCloudBarColor = ce.solidColor;
                break;
            }

            ColorSource cs = ce.primarySource;
            StyleData sd = null == cs ? null : cs.getStyleData();
            Bitmap b = null == sd ? null : sd.cachedBitmap;
            
            // A cached bitmap is averaged whole, unlike getPanelAvrColor, which crops to the
            // bounds.
            if (null != b)
            {
                sCloudBarColor = GraphicsLibrary.getAvgClr(b,
                        new Rect(0, 0, b.getWidth(), b.getHeight()));
            }
            else if (null != sd && null != sd.drawable)
            {
                // The RomUtil.CS() branch averages the drawable's own bitmap; the other branch
                // renders the drawable into a new bitmap of its reported size and averages that.
                if(RomUtil.CS()){
                    b = sd.drawable.getBitmap();
                    sCloudBarColor = GraphicsLibrary.getAvgClr(b, new Rect(0, 0, b.getWidth(), b.getHeight()));
                }else{
                    Rect r = new Rect(0, 0, sd.drawable.getWidth(),
                                    sd.drawable.getHeight());
                    b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    sd.drawable.draw(canvas, r);
                    sCloudBarColor = GraphicsLibrary.getAvgClr(b, r);           	
                }

            }
            
        } while (false);

        // The flag is cleared on every path, so even a 0 result stays cached until
        // invalidatePickedColors.
        isCloudBarColorChanged = false;
        return sCloudBarColor;
    }
}
