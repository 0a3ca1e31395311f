/*
 * A clickable, focusable horizontal LinearLayout that centres a single ImageView child. The
 * background setter acts on the layout itself, while the image and padding setters act on the
 * child. The constructor sets no image, so setImage must be called before anything shows.
 */
package com.baidu.input.ime.inputtype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustImageButton extends LinearLayout  {

	private ImageView img ;
	
	public CustImageButton(Context context) {
		this(context, null);
	}
	
	public CustImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setGravity(Gravity.CENTER);
		setClickable(true);
        setFocusable(true); 
        setOrientation(LinearLayout.HORIZONTAL);
        
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The child starts with zero padding, and setImagePadding replaces it later.
		img = new ImageView(context);
		img.setPadding(0, 0, 0, 0);
		lp.gravity = Gravity.CENTER;
		addView(img, lp);
	}
	
	public void setCustBackground(int resId) {
		setBackgroundResource(resId);
	}
	
	public void setImage(int resId) {
		img.setImageResource(resId);
	}
	
	public void setImagePadding(int left, int top, int right, int bottom) {
		img.setPadding(left, top, right, bottom);
	}
}
