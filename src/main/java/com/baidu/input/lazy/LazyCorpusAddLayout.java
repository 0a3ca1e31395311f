/*
 * Runs the screen for adding or editing one entry of the LAZY_MY corpus category, and is set up
 * when it is attached to its Activity. onAttachedToWindow reads the Intent's "key" extra to choose
 * edit mode (text plus list index) or add mode (source type). It also wires a 200-character input
 * with a live counter and the OK and Cancel buttons. OK records statistics, validates the text,
 * saves it through savaLazyCorpus and finishes the Activity; Cancel records statistics and
 * finishes. run shows the soft keyboard for the input, so it only works after attach.
 */
package com.baidu.input.lazy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.CateItem;
import com.baidu.LazyCorpusStorage;
import com.baidu.DeviceUtil;
import com.baidu.FontManager;
import com.baidu.LazyCorpusBackupManager;
import com.baidu.StatisticsManager;
import com.baidu.SymCollectionManager;
import com.baidu.ThemeColors;
import com.baidu.ToastUtil;
import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.io.File;
import java.util.ArrayList;

public class LazyCorpusAddLayout extends LinearLayout implements Runnable  {

	private EditText corpusInput;
	private TextView lengthCounter = null;
	private String lengthFormat = null;
	private ForegroundColorSpan overLimitSpan;
	/**
	 * Position of the edited entry in the category's item list; it stays -1 in add mode.
	 */
	private int index = -1;
	/**
	 * After attach, this holds the original text in edit mode and null in add mode; the button
	 * listeners and savaLazyCorpus branch on it.
	 */
	private String editKey = null;

	/**
	 * Parsed from the extra in add mode, falling back to 1 when the extra is not a number; in edit
	 * mode it stays 0.
	 */
	private int  sourceType;

	public LazyCorpusAddLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyCorpusAddLayout(Context context) {
		super(context);

	}

	@Override
	public final void run() {
		// corpusInput is assigned only in onAttachedToWindow, so this must not run before attach.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(corpusInput, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The context must be an Activity, because the Intent, finish and the exit transition are
		// all taken from it.
		Intent intent = ((Activity) getContext()).getIntent();
		editKey = intent.getStringExtra("key");
        lengthFormat = getResources().getString(R.string.sym_collection_lenght);

		corpusInput = (EditText) findViewById(R.id.sym_collection);
		lengthCounter = (ImeTextView) findViewById(R.id.sym_collection_lenght);

		corpusInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		corpusInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// The counter follows every edit, showing the current length out of the 200 that
				// the filter allows.
				updateLengthCounter(text.length(), 200);
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});



		int len = 0;
		// For example, a key made of "hi", SEPARATOR and "3" is split at the last separator into
		// text "hi" and index 3, after the separator is removed and the rest is trimmed; using the
		// last separator lets the text itself contain one.
		if (editKey != null
				&& editKey.lastIndexOf(SymCollectionManager.SEPARATOR) != -1) {
			int separatorIndex = editKey.lastIndexOf(SymCollectionManager.SEPARATOR);
			String hashCode = editKey.substring(separatorIndex);
			editKey = editKey.substring(0, separatorIndex);
			index = Integer.valueOf(hashCode.replace(
					SymCollectionManager.SEPARATOR, "").trim());
			corpusInput.setText(editKey);
			len = editKey.length();
			corpusInput.setSelection(editKey.length());
		} else {
		    // Any key without a separator is read as a source type; a null or non-numeric key
		    // throws and falls back to 1.
		    try {
                sourceType = Integer.valueOf(editKey);
            }catch (Exception e){
		        sourceType = 1;
            }

			// A null editKey is what marks add mode everywhere else.
			editKey = null;
		}
		updateLengthCounter(len, 200);
		// The length filter is applied again after the prefilled text has been set.
		corpusInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});



		Button okBtn = (Button) findViewById(R.id.ok);
		okBtn.setTypeface(FontManager.getInstance().getTypeface());
		ColorStateList colorStateList = getResources().getColorStateList(R.color.sym_collection_btncolor_selector);
		// A black skin or the device check takes priority and uses the picker's selected color;
		// the resource selector is used only otherwise.
		if(ThemeColors.isBlackSkinAvailable()){
			okBtn.setTextColor(ColorPicker.getDefaultSelectedColor());
		}else if(DeviceUtil.shouldUseSelectedColor()){
			okBtn.setTextColor(ColorPicker.getDefaultSelectedColor());
		}else if(colorStateList != null) {
			okBtn.setTextColor(colorStateList);
		}

		OnClickListener okListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Add mode with source type 1 and source type 2 each bump their own counter; edit
				// mode leaves sourceType at 0, so it hits neither.
				if (editKey == null && sourceType == 1){
                    StatisticsManager.getInstance().addCount(356);
				} else if (sourceType == 2) {
                    StatisticsManager.getInstance().addCount(278);
                }

				// Invalid text only shows a toast, and the screen stays open for correction.
				if (isValidText(corpusInput.getText().toString())) {
					if (ImeLazyCorpusAddActivity.isClipPasted()) {
						StatisticsManager.getInstance().addCount(670);
					}
					savaLazyCorpus(corpusInput.getText().toString());
					((Activity) getContext()).finish();
					((Activity) getContext()).overridePendingTransition(0,
							R.anim.sym_scale_out);
				}
			}
		};

		okBtn.setOnClickListener(okListener);

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setTypeface(FontManager.getInstance().getTypeface());
		if(ThemeColors.isBlackSkinAvailable()){
			cancelBtn.setTextColor(ColorPicker.getDefaultSelectedColor());
		}else if(DeviceUtil.shouldUseSelectedColor()){
			cancelBtn.setTextColor(ColorPicker.getDefaultSelectedColor());
		}else if(colorStateList != null) {
			cancelBtn.setTextColor(colorStateList);
		}
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			if(editKey == null && sourceType == 1) {
                    StatisticsManager.getInstance().addCount(358);
				}else if(sourceType == 2){
                    StatisticsManager.getInstance().addCount(280);
                }
				((Activity) getContext()).finish();
			}
		});
	}



    private void updateLengthCounter(int currentLength, final int maxLength) {
        CharSequence str = String.format(lengthFormat, currentLength, maxLength);

        SpannableString span = new SpannableString(str);
        int limitOffset = 10;
        // With a limit of 10 below the maximum, the count turns red from 190 of 200 on. The span
        // covers as many characters as the count has digits, for example 3 for 195, so it marks
        // the count only if lengthFormat puts the current length first.
        if (maxLength - limitOffset <= currentLength) {
            if (overLimitSpan == null) {
                overLimitSpan = new ForegroundColorSpan(Color.RED);
            }
            span.setSpan(overLimitSpan, 0, ("" + currentLength).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        lengthCounter.setText(span);
    }

	/**
	 * Null or whitespace-only text gets the empty tip, and text over 200 characters gets the
	 * too-long tip.
	 */
	private boolean isValidText(String editText) {
		if (editText == null) {
			showTip(R.string.sym_collection_noll_tip);
			return false;
		}
		if (editText.trim().length() == 0) {
			showTip(R.string.sym_collection_noll_tip);
			return false;
		}
		if (editText.length() > 200) {
			showTip(R.string.sym_collection_too_long_tip);
			return false;
		}

		return true;
	}

	private void showTip(int tip) {
		ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
	}

	public void savaLazyCorpus(String input) {

        LazyCorpusManger.ensureLoaded();
        // A null category aborts the save with no toast, and the caller still finishes the
        // Activity.
        CateItem categroyWithDetail = LazyCorpusStorage.readCategory(LazyCorpusManger.getCategoryPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);

        if (categroyWithDetail == null) {
            return;
        }
		if(categroyWithDetail.items == null || categroyWithDetail.items.size() == 0){
			categroyWithDetail.items = new ArrayList<>();
		}

		if (editKey == null) {
			CateItem.CorpusEntry corpusEntry = new CateItem.CorpusEntry();
			corpusEntry.text = input;
			// New entries go to the front of the list, so the most recent one comes first.
			categroyWithDetail.items.add(0, corpusEntry);
		} else {
			// Edit mode replaces the text at the index parsed from the Intent, which must be
			// inside the current list.
			categroyWithDetail.items.get(index).text = input;
		}

        File file = new File(LazyCorpusManger.getCategorySavePath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()));
        // A plain file sitting where the parent directory should be is deleted, so that mkdirs can
        // create the directory.
        if (file.getParentFile().exists() &&file.getParentFile().isFile()) {
            file.getParentFile().delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Reading uses getCategoryPath, but the save goes to getCategorySavePath.
        boolean saved = LazyCorpusStorage.saveCategory(LazyCorpusManger.getCategorySavePath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), categroyWithDetail);
        if (saved) {
			if (editKey == null) {
				showTip(R.string.lazy_add_succ_tip);
			} else {
				showTip(R.string.lazy_edit_succ_tip);
			}
			// The backup runs only after a successful save.
			LazyCorpusBackupManager.getInstance().saveData();
		    } else {
			showTip(R.string.lazy_edit_fail_tip);
		}

	}



}
