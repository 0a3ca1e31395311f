/*
 * Runs a short-lived translucent screen that loads a skin, applies a language, input type or
 * layout taken from the intent, and confirms the change in a popup. onCreate rejects intents
 * without the expected key, builds an overlay with a hidden zero-height EditText and reads the
 * extras. The first window focus shows a cancelable progress dialog and starts DefaultThemeTask
 * with a weakly held callback. When the task reports data 1, work moves to the UI thread to
 * dismiss the dialog, apply the choice, hide the keyboard and show the popup. A static weak
 * reference lets finishIfExist close any live instance, and taps, back, home and configuration
 * changes all close the screen.
 */
package com.baidu.input.ime.international.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DialogHelper;
import com.baidu.ImeSettings;
import com.baidu.InputTypeItem;
import com.baidu.LayoutItem;
import com.baidu.InputType;
import com.baidu.Language;
import com.baidu.InputLayout;
import com.baidu.InputControllers;
import com.baidu.LayoutRepository;
import com.baidu.ComponentRegistry;
import com.baidu.LocaleResolver;
import com.baidu.AppContext;
import com.baidu.CloudStrings;
import com.baidu.TaskProgressCallback;
import com.baidu.DefaultThemeTask;
import com.baidu.ThemeColors;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input_heisha.R;

import java.lang.ref.WeakReference;

public class ImeSkinCompatActivity extends ImeHomeFinishActivity implements View.OnClickListener {
	
	/**
	 * Held weakly so this static field does not keep a destroyed screen alive; set in onCreate and
	 * cleared by finishIfExist or onDestroy.
	 */
	private static WeakReference<ImeSkinCompatActivity> instance;
	/**
	 * Clears the reference even when its screen has already been collected.
	 */
	public static void finishIfExist() {
		ImeSkinCompatActivity inst = instance == null ? null : instance.get();
		if ( inst != null) {
			inst.finish();
		}
		instance = null;
		
	}
	/**
	 * 加载进度框
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * 是否已经开始加载，避免重复加载
	 */
	private boolean loadingStarted = false;
	/**
	 * 隐藏的输入框，用于唤起软键盘和定位弹窗
	 */
	private EditText hiddenEdit;
	/**
	 * 操作类型，决定成功提示的文案
	 */
	private int actionType;
	/**
	 * 语言locale
	 */
	private String languageLocale;
	/**
	 * 键盘类型locale
	 */
	private String inputTypeLocale;
	/**
	 * 布局名称
	 */
	private String layoutName;
	/**
	 * 成功弹窗
	 */
	private PopupWindow successPopup;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any intent lacking this exact key value finishes before the instance is registered or
		// any view is built.
		int key = getIntent().getIntExtra("key", 0);
		if ( key != 48424) {
			finish();
			return;
		}
		
		instance = new WeakReference<ImeSkinCompatActivity>(this);
		
		RelativeLayout rl = new RelativeLayout(this);
		// Alpha 40 of 255 gives a faint black overlay; the root's click listener closes the screen
		// on any tap outside the popup.
		rl.setBackgroundColor(Color.argb(40, 0, 0, 0));
		rl.setOnClickListener(this);
		hiddenEdit = new EditText(this);
		hiddenEdit.setImeOptions(hiddenEdit.getImeOptions()|0x10000000);
		hiddenEdit.setCursorVisible(false);
		hiddenEdit.setTextColor(Color.TRANSPARENT);
		hiddenEdit.setTextSize(0f);
		// Full width but zero height at the top, so it stays invisible while still serving as the
		// popup's anchor.
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(hiddenEdit, lp);
		setContentView(rl);
		readIntent(getIntent());
	}
	/**
	 * 读取Intent中的参数
	 */
	private void readIntent(Intent intent) {
		// Defaults to 0, which selects the last branch of the success text in showSuccessPopup.
		actionType = intent.getIntExtra("action_type", 0);
		languageLocale = intent.getStringExtra("language_locale");
		inputTypeLocale = intent.getStringExtra("input_type_locale");
		layoutName = intent.getStringExtra("layout_name");
	}
	/**
	 * Show 进度条, 此方法可以保证一定不会发生异常
	 * @param text 提示文字内容
	 * @param cancelable 进度条能否被取消
	 */
	public final void showProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener listner) {
		try {
			// Keeps a single dialog when called again while one is showing; every exception is
			// swallowed.
			if (progressDialog != null && progressDialog.isShowing()) return;
			progressDialog = new ProgressDialog(AppContext.wrapContext(this));
			progressDialog.setTitle(CloudStrings.infos[42]);
			progressDialog.setMessage(text);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
			progressDialog.setOnCancelListener(listner);
			DialogHelper.showDialog(progressDialog);
		} catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only while it still points to this screen.
		if (instance!=null && instance.get() == this) {
			instance = null;
		}
		if (successPopup!=null && successPopup.isShowing()) {
			successPopup.dismiss();
			successPopup = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Zero resources turn off the closing animation.
		overridePendingTransition(0, 0);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; the flag limits loading to the first gain of focus, after
		// the window is visible.
		if (hasFocus&&!loadingStarted) {
			loadingStarted = true;
			startLoading();
		}
	}
	/**
	 * 发起初始化线程
	 */
	private void startLoading() {
		String text = null;
		if(ThemeColors.isNightMode()) {
			text = getResources().getString(R.string.intl_hint_loading_dark_skin);
		} else {
			text = getResources().getString(R.string.intl_hint_loading_def_skin);
		}
		
		// Canceling the dialog closes the screen.
		showProgressDialog(text, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// The callback holds the screen only weakly; if it has been collected, the result is
		// dropped.
		new DefaultThemeTask(new WeakActivityCallback(this) , AppContext.imeService).start();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen hides the soft keyboard when the input view is shown.
		if(AppContext.imeService == null) return;
		if(AppContext.imeService.isInputViewShown())
			AppContext.imeService.hideSoft(true);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When this callback is delivered, the screen closes instead of adapting to the new
		// configuration.
		finish();
	}
	/**
	 * post成功runnable
	 */
	private void postSuccess() {
		// Moves showSuccess onto the UI thread, since it works with dialogs and views.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showSuccess();
			}
		});
		
	}
	
	private void showSuccess() {
		// Stops the popup and skin change once the user has closed or canceled the screen.
		if(this.isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
		// The choice is applied before the popup appears; the keyboard toggle uses
		// HIDE_NOT_ALWAYS.
		applySkin();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if ( imm!=null) {
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS , 0);
		}
		showSuccessPopup();
	}
	private void showSuccessPopup() {
		if(successPopup!= null && successPopup.isShowing()) {
			return;
		}
		RelativeLayout rl = new RelativeLayout(this);
		View.inflate(this , R.layout.intl_def_skin_succ_hint, rl);
		TextView warnText = (TextView) rl.findViewById(R.id.input_type_warning_text);
		
		// Example: actionType 2 gives the classic text alone; 3 prefixes the dark or default skin
		// name and a separator; any other value gives only that skin name.
		String toType = "";
		if(actionType == 2) {
			toType = getResources().getString(R.string.intl_hint_action_classic);
		} else if(actionType == 3) {
			if(ThemeColors.isNightMode()) {
				toType = getResources().getString(R.string.dark_skin_name)+getResources().getString(R.string.intl_hint_seprator)+getResources().getString(R.string.intl_hint_action_classic);
			} else {
				toType = getResources().getString(R.string.intl_hint_action_def)+getResources().getString(R.string.intl_hint_seprator)+getResources().getString(R.string.intl_hint_action_classic);
			}
		} else  {
			if(ThemeColors.isNightMode()) {
				toType = getResources().getString(R.string.dark_skin_name);
			} else {
				toType = getResources().getString(R.string.intl_hint_action_def);
			}
		}
		warnText.setText(getResources().getString(R.string.intl_hint_success, toType));
		rl.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses and finishes only while the popup is still referenced; the field is
				// cleared either way.
				if( successPopup != null ) {
					successPopup.dismiss();
					finish();
				}
				successPopup = null;
			}
		});
		View shadowView = rl.findViewById(R.id.shadow_view);
		if ( ImeSettings.nightMode ) {
			shadowView.setVisibility(View.VISIBLE);
		} else {
			shadowView.setVisibility(View.GONE);
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the popup sits at the top, 2 scaled units
		// down, using the hidden field's window.
		successPopup = new PopupWindow(rl, -1, -2);
		successPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		successPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		successPopup.showAtLocation(hiddenEdit, Gravity.TOP,
				0, (int) (AppContext.getScale() * 2.0F)
				);
	}
	/**
	 * Acts only as far as the extras go: no languageLocale does nothing, no inputTypeLocale
	 * switches the language, no layoutName applies the input type, otherwise the named layout is
	 * applied.
	 */
	private void applySkin() {
		//根据请求参数,选择对应操作
		if ( languageLocale == null ) {return;}
			LayoutRepository repo = ComponentRegistry.getInstance().getRepository(AppContext.layoutMode);
			Language language = LocaleResolver.findInputTypeByLocale(languageLocale);
			if ( inputTypeLocale == null ) {
				//语言
				InputControllers.getControllerFor(language).switchToSubtype(language);
			} else {
				//键盘类型
				InputType inputType = LocaleResolver.findSubTypeByLocale(language, inputTypeLocale);
				if ( layoutName == null ) {
					InputTypeItem item = new InputTypeItem(inputType, repo);
					item.apply();
					
				} else {
					//布局
					InputLayout layout = LocaleResolver.findLayoutByName(inputType, layoutName);
					
					LayoutItem item = new LayoutItem(layout , repo);
					item.apply();
				}
			}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public boolean shouldFinishWhenHome() {
		// Pressing home also finishes this screen.
		return true;
	}
	/**
	 * 避免导致泄露
	 */
	static class WeakActivityCallback implements TaskProgressCallback {

		private final WeakReference<ImeSkinCompatActivity> activityRef;
		public WeakActivityCallback(ImeSkinCompatActivity activity) {
			this.activityRef = new WeakReference<ImeSkinCompatActivity>(activity);
		}
		@Override
		public void toUI(int eventType, int data) {
			// Only data equal to 1 counts as success; eventType is ignored, and any other data
			// leaves the progress dialog up until it is canceled.
			if (1 == data && activityRef!=null) {
				ImeSkinCompatActivity inst = activityRef.get();
				if ( inst!=null) {
					inst.postSuccess();
				}
			}
		}
		
	}
}
