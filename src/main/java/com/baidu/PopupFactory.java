package com.baidu;

import android.content.Context;
import android.graphics.Paint;

import com.baidu.input_heisha.ImeService;

/**
 * 创建模板
 */
public class PopupFactory {
	/**
	 * Each factory method returns a new instance per call. Nothing is cached or shared.
	 */
	public static PopupMenuView createView(Context context,
								 PopupMenuView.MenuItemListener iPopupListener) {
		return new PopupMenuView(context, iPopupListener);
	}

	public static CloudSugPopup createPanel(ImeService imeService, CloudSugPopup.CandParam param) {
		return new CloudSugPopup(imeService, param);
	}

	public static Paint getPaint() {
		return new SystemFontTextPaint();
	}
}
