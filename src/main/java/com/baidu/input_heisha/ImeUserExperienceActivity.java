/*
 * Shows one of several small screens chosen by the byte "key" extra: help, version info, key-hand
 * level chooser, notice, experience-program and agreement pages, smart-reply details, a custom
 * view, an app-detail popup, an ad-click dispatch, or routing of a data URI through SchemeHandler.
 * The dialog screens are stored in InputCoreManager.dialog with this activity as their dismiss
 * listener, so closing a dialog finishes the activity. onStop also finishes it, unless skipFinish
 * was set just before launching another screen. Before launching code 30, a first run launches
 * code 37 and parks a callback in the static consentListener. The detail popup shares download,
 * apkPath and detailView between showDetailPopup, onResume, refreshInstallState and onDismissPop.
 */
package com.baidu.input_heisha;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.AdAction;
import com.baidu.AdActionFactory;
import com.baidu.AdAppAction;
import com.baidu.ActionInfo;
import com.baidu.BaseShare;
import com.baidu.ClipboardUtils;
import com.baidu.CuidUtils;
import com.baidu.CustomIntentView;
import com.baidu.EmojiInitializer;
import com.baidu.EventLog;
import com.baidu.FlowRemindDialog;
import com.baidu.HotPatchManager;
import com.baidu.ImeController;
import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;
import com.baidu.ActivityLauncher;
import com.baidu.ActivityLauncher;
import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.PreferenceStore;
import com.baidu.ResourceStrings;
import com.baidu.ShareDialog;
import com.baidu.TabPositionResolver;
import com.baidu.ToastUtil;
import com.baidu.UiUtils;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.layout.store.boutique.BoutiqueDetailView;
import com.baidu.input.layout.store.boutique.BoutiqueDownload;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces so one instance acts as dismiss listener for its dialogs,
 * click handler for the version-dialog link and the dismiss callback of the boutique detail view.
 */
public final class ImeUserExperienceActivity extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, View.OnClickListener, BoutiqueDetailView.OnDismissPopListener {
	private CheckBox experienceCheckBox;
	/**
	 * Three radios in the order half, full, none; the array index equals the level value 0, 1 or 2
	 * that is stored. Created only by showKeyHandChooser and cleared in onDestroy.
	 */
	private RadioButton[] levelRadios;
	/**
	 * Level saved by the confirm button; selectLevel updates it only when called with store set to
	 * true.
	 */
	private int selectedLevel;

	/**
	 * 跳转方式
	 */
	byte mode;

	/**
	 * Only read in onKeyDown here: while it is showing, the next key press dismisses it instead of
	 * reaching the activity.
	 */
	private PopupWindow keyPopup;

	/**
	 * Built lazily by showDetailPopup; onStop dismisses and clears it, so a later show builds a
	 * fresh popup and view.
	 */
	private PopupWindow detailPopup;
	/**
	 * Filled from R.array.user_experience_text in onCreate before any screen is built; the
	 * builders index into it (0–3 and 6–15), so the array must be at least 16 long.
	 */
	private String[] texts;// 文本
	private BoutiqueDetailView detailView;
	private BoutiqueDownload download;
	/**
	 * Path from the "apkpath" extra; refreshInstallState treats an existing file at this path as
	 * downloaded but not installed.
	 */
	private String apkPath;
	
	/**
	 * Static, so it is shared by every instance and is not cleared by this class; the agreement
	 * link and the version link each replace it with a callback that runs the deferred launch on
	 * agreement.
	 */
	public static ConsentListener consentListener;

	public interface ConsentListener {
		public void onAgree(byte byteExtra);

		public void onCancel(byte byteExtra);
	}

	/** The consent listener under the name some screens use. */
	public interface UserExperienceListener extends ConsentListener {
	}

	public static FlowRemindDialog apkInfo;
	
    private int retryCount = 0;
    
    /**
     * One-shot flag: when true, the next onStop keeps the activity alive and resets the flag. It
     * is set just before launching code 30 from the agreement page.
     */
    private boolean skipFinish = false;

	@TargetApi(14)
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// A display scale of zero is taken to mean the core has not been set up, so resources,
		// storage directories and keyboard config are initialised before anything reads them.
		if (InputCoreManager.displayScale == 0) {
			ResourceStrings.initResources(this, false);
			EmojiInitializer.initStorageDirs(this);
			EmojiInitializer.updateKeyboardConfig(getResources());
		}
		EmojiInitializer.initAppInfo(this);
		EmojiInitializer.buildUaParams(this);
		Intent intent = getIntent();
		// With no intent the activity is created with no content view and nothing is shown.
		if (intent == null) {
			super.onCreate(savedInstanceState);
			return;
		}
		
		String action = intent.getAction();

		try {
			// Any exception while reading the extra, such as a bundle that cannot be unparcelled,
			// finishes the activity before super.onCreate runs.
			mode = intent.getByteExtra("key", (byte) 0);
		} catch (Exception e) {
			finish();
			return;
		}

		// For every mode except 17, launching with the generic action creates the activity with no
		// content; ad clicks (mode 17) still go through with that action.
		if (mode != 17) {
			if ("com.baidu.input.activity".equals(action)) {
				super.onCreate(savedInstanceState);
				return;
			}
		}

		// Only the modes that set a full content view (1, 10, 21) get a platform theme; setTheme
		// has to come before super.onCreate to take effect.
		if (mode == 1 || mode == 10 || mode == 21) {
			if (RomUtil.useDeviceDefaultTheme()) {
				setTheme(android.R.style.Theme_DeviceDefault);
			} else {
				setTheme(android.R.style.Theme);
			}
		}
		
		super.onCreate(savedInstanceState);
		
		texts = getResources().getStringArray(R.array.user_experience_text);
		View v = null;
		switch (mode) {
		case 12:
			showHelpDialog();
			break;
		case 2:
			showVersionDialog();
			break;
		case 3:
			// Flag 1801 is cleared before the chooser opens; a "khtype" of 1 marks a first choice,
			// which starts the radios at level 0 instead of the stored value.
			InputCoreManager.coreSettings.setFlag(1801, false);
			showKeyHandChooser(intent.getByteExtra("khtype",
					(byte) 0) == 1);
			break;
		case 4:
			showNoticeDialog();
			break;
		case 1:
			v = buildExperienceView();
			break;
		case 10:
			v = buildAgreementView();
			break;
		case 15:
			// Keeps the soft keyboard hidden and pans the window, rather than resizing it, for the
			// guide.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			UiUtils.showMiuiGuide(this, null, true, true);
			break;
		case 17: // 广告点击跳转
			// The "ad_icon" branch parses the "click" JSON into an ActionInfo; a non-empty
			// "tab_address_for_lite" replaces the action's intent before dispatch.
			String iconType = intent.getStringExtra("icon_type");
			if ("ad_icon".equals(iconType)) {
				String click = intent.getStringExtra("click");
				try {
					JSONObject json = new JSONObject(click);
					String url = json.optString("tab_address_for_lite");
					ActionInfo actionInfo = new ActionInfo(json);
					String actionType = actionInfo.getActionType();
					String target = actionInfo.getActionTarget();
					if (!TextUtils.isEmpty(url)) {
						actionInfo.setIntent(url);
					}
					// A "web" action, or a "tab" action whose target tab is enabled, is clicked
					// directly. Anything else, such as "tab" with a disabled target, shows
					// tab_path_miss and launches the intent built from the action.
					if ("web".equals(actionType)
							|| ("tab".equals(actionType) && TabPositionResolver
									.isTabEnabled(target))) {
						actionInfo.click();
					} else {
						ToastUtil.showToast(InputCoreManager.getApplication(), R.string.tab_path_miss, 0);
						Intent starter = actionInfo.buildIntent();
						ActivityLauncher.launch(actionInfo.getTargetContext(), starter);
					}
				} catch (JSONException e) {
					// 点击数据无法解析时忽略
				}
			} else {
				// Other icon types go through AdActionFactory; the event is logged with the ad id
				// before the click runs, and a null action does nothing.
				AdAction adAction = AdActionFactory.fromIntent(intent);
				if (adAction != null) {
					EventLog.getInstance().logEvent(2,
							21, 0, adAction.getAdId(),
							null);
					adAction.performClick();
				}
			}
			// Mode 17 sets no content: the activity finishes right after dispatching, and the
			// return skips setContentView.
			finish();
			return;
		case 18: {
			// A transparent placeholder view; the popup is shown from onAttachedToWindow because
			// showAtLocation needs an anchor that is already attached to a window.
			v = new View(this) {
				@Override
				protected void onAttachedToWindow() {
					super.onAttachedToWindow();
					showDetailPopup(getIntent(), this);
				}
			};
			v.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		case 9:
			v = buildCustomView(intent);
			break;
		case 21:
			v = buildSmartReplyView();
			break;
		default:
			// 处理uri
			Uri uri = intent.getData();
			// Unknown modes route the data URI; the activity finishes when the handler returns
			// false. With no URI it stays open with no content, and the return skips
			// setContentView.
			if (uri != null && !new SchemeHandler(this).handleUri(uri)) {
				finish();
			}
			return;
		}
		// The dialog modes (2, 3, 4, 12, 15) leave v null and show their UI over an empty
		// activity.
		if (v != null) {
		    setContentView(v);
        }		
	}

	/**
	 * Rebuilds a BoutiqueDownload from the intent extras on each call. The "id" extra serves both
	 * as the string id and as itemId, and source is fixed at 2; a null intent or anchor does
	 * nothing.
	 */
	private final void showDetailPopup(Intent intent, View v) {
		if (intent == null || v == null)
			return;
		int id = intent.getIntExtra("id", 0);
		int zoneId = intent.getIntExtra("zoneId", 0);
		int posId = intent.getIntExtra("posId", 0);
		String packageName = intent.getStringExtra("package");
		String name = intent.getStringExtra("displayname");
		String logoUrl = intent.getStringExtra("icon");
		String bigPic1 = intent.getStringExtra("thumb1");
		String bigPic2 = intent.getStringExtra("thumb2");
		String intro = intent.getStringExtra("description");
		String version = intent.getStringExtra("version");
		String url = intent.getStringExtra("durl");
		long size = intent.getLongExtra("size", 0);
		boolean installed = intent.getBooleanExtra("installed", false);
		boolean downloaded = intent.getBooleanExtra("downloaded", false);
		apkPath = intent.getStringExtra("apkpath");

		download = new BoutiqueDownload(String.valueOf(id), packageName, name,
				null, logoUrl, bigPic1, bigPic2, false, intro, version, url,
				size, null);
		download.setFilePath(apkPath);
		download.source = 2;
		download.itemId = id;
		download.posId = posId;
		download.zoneId = zoneId;

		// Install status is taken from the extras only when the popup is first built, and
		// "installed" wins over "downloaded". A reused popup keeps whatever status
		// refreshInstallState set.
		if (detailPopup == null) {
			if (installed)
				download.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALLED);
			else if (downloaded)
				download.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			detailView = (BoutiqueDetailView) inflater.inflate(R.layout.boutique_detail, null);
			detailView.setOnDismissPopListener(this);
			
			// The popup is sized to the full screen as recorded in InputCoreManager.
			detailPopup = new PopupWindow(detailView, InputCoreManager.screenWidth, InputCoreManager.screenHeight);
			detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Forwards the popup's dismissal to the view, so it can clean up.
					detailView.onDismiss();
				}
			});
		}
		((BoutiqueDetailView) (detailPopup.getContentView())).init(detailPopup, download, false, false);
		detailPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void showHelpDialog() {
        // The layout is given 40 px padding and a height of 1.2 times the screen width, e.g. 1080
        // px wide gives (int)(1080 * 1.2) = 1296 px.
        LinearLayout btns = new LinearLayout(this);
        btns.setOrientation(LinearLayout.VERTICAL);
        int padding = 40;
        btns.setPadding(padding, padding, padding, padding);
        btns.setLayoutParams(new ViewGroup.LayoutParams(InputCoreManager.screenWidth,
                (int)(InputCoreManager.screenWidth * 1.2)));

        TextView tvTitle = new TextView(this);
        tvTitle.setText(texts[12]);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setPadding(0, 0, 0, 20);
        btns.addView(tvTitle);

        TextView tv0 = new TextView(this);
        String str = texts[13];
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(str);
        // Colours only the first character of each of the first two paragraphs; texts[13] and
        // texts[14] must be non-empty, or setSpan throws.
        textBuilder.setSpan(new ForegroundColorSpan(0xff33b5e5),
				0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv0.setText(textBuilder);
        tv0.setTextColor(Color.WHITE);
        tv0.setTextSize(18);
        tv0.setPadding(0, 0, 0, 20);
        tv0.setLineSpacing(0, 1.4f);
        btns.addView(tv0);

        TextView tv1 = new TextView(this);
        str = texts[14];
        textBuilder = new SpannableStringBuilder(str);
        textBuilder.setSpan(new ForegroundColorSpan(0xff33b5e5),
				0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv1.setText(textBuilder);
        tv1.setTextColor(Color.WHITE);
        tv1.setTextSize(18);
        tv1.setPadding(0, 0, 0, 60);
        tv1.setLineSpacing(0, 1.4f);
        btns.addView(tv1);

        TextView tv2 = new TextView(this);
        str = texts[15];
        textBuilder = new SpannableStringBuilder(str);
        // The last paragraph gets colour and bold on its first three characters, so texts[15]
        // needs at least three characters.
        textBuilder.setSpan(new ForegroundColorSpan(0xff33b5e5),
				0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(textBuilder);
        tv2.setTextColor(Color.WHITE);
        tv2.setTextSize(18);
        tv2.setPadding(0, 0, 0, 60);
        tv2.setLineSpacing(0, 1.4f);
        btns.addView(tv2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(btns);
        builder.setTitle(R.string.help);
        // Stored in the shared static field so onDestroy can dismiss it; this activity's onDismiss
        // finishes it when the dialog closes.
        InputCoreManager.dialog = builder.create();
        InputCoreManager.dialog.setOnDismissListener(this);
        InputCoreManager.dialog.show();
        // Width is applied after show(), once the dialog window exists, so that the dialog spans
        // the full screen width.
        Window window = InputCoreManager.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = InputCoreManager.screenWidth;
        window.setAttributes(lp);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (detailPopup != null && detailPopup.isShowing())
			detailPopup.dismiss();
		detailPopup = null;
        if (!isFinishing()) {
            if (skipFinish) {
                skipFinish = false;
            } else {
                finish();
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the popup stays visible across a pause, install status is recomputed so the button
		// reflects any change.
		if (detailPopup != null && detailPopup.isShowing())
			refreshInstallState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The checkbox exists only on the experience page; its state is persisted to flag 1839 and
		// flushed here rather than on each toggle.
		if (null != experienceCheckBox) {
			InputCoreManager.coreSettings.setFlag(1839,
					experienceCheckBox.isChecked());
			InputCoreManager.coreSettings.flush(true);
		}
		try {
			// Dismisses whatever dialog is in the shared field and clears it; any exception from a
			// window that is already gone is ignored.
			if (InputCoreManager.dialog != null) {
				InputCoreManager.dialog.dismiss();
				InputCoreManager.dialog = null;
			}
		} catch (Exception e) {
			// 关闭对话框失败时忽略
		}
		experienceCheckBox = null;
		levelRadios = null;
		texts = null;
	}

	/**
	 * 按intent创建自定义视图
	 */
	private View buildCustomView(Intent intent) {
		return new CustomIntentView(this, intent);
	}

	/**
	 * 服务协议界面，含隐私声明链接
	 */
	private View buildAgreementView() {
		String content = getString(R.string.service_agreement_content);
		setTitle(texts[11]);
		SpannableStringBuilder sp = new SpannableStringBuilder(content);
		String target = getResources().getString(R.string.privacy_statement);
		// The privacy link is attached only if the privacy_statement text occurs inside the
		// agreement text; otherwise the page is plain text.
		final int start = content.indexOf(target);
		if (start >= 0) {
			final Context activity = this;
			ClickableSpan spa = new ClickableSpan() {
				@Override
				public void onClick(View v) {
					// On first run the consent screen (code 37, "15") comes first, and the browser
					// launch happens in onAgree. In both paths skipFinish is set so the onStop
					// caused by launching code 30 does not finish this page.
					if (InputCoreManager.isFirstRun()) {
						ActivityLauncher.launchByCode(activity, (byte) 37, "15");
						consentListener = new ConsentListener() {

							@Override
							public void onCancel(byte byteExtra) {
							}

							@Override
							public void onAgree(byte byteExtra) {
								ImeUserExperienceActivity.this.skipFinish = true;
								ActivityLauncher.launchByCode(activity, (byte) 30, ResourceStrings.uris[6]);
							}
						};
					} else {
						ImeUserExperienceActivity.this.skipFinish = true;
						ActivityLauncher.launchByCode(activity, (byte) 30, ResourceStrings.uris[6]);
					}
				}
			};
			sp.setSpan(spa, start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(this);
		tv.setText(sp);
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		ll.addView(tv);

		ScrollView scv = new ScrollView(this);
		scv.addView(ll);

		return scv;
	}

	private View buildSmartReplyView() {
		String title = getResources().getString(R.string.smart_reply_title_main);
		setTitle(getResources().getString(R.string.smart_reply_detail_title, title));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels, e.g. a density of 3.0 gives 48 px of padding on every side.
		final int padding = (int)(16 * getResources().getDisplayMetrics().density);

		TextView tv = new TextView(this);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(R.string.smart_reply_detail);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		ll.addView(tv);

		ScrollView scv = new ScrollView(this);
		scv.addView(ll);

		return scv;
	}

	/**
	 * 体验改善计划页面
	 */
	private View buildExperienceView() {
		String content = getString(R.string.user_experience);
		setTitle(texts[0]);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(this);
		tv.setText(content);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		experienceCheckBox = new CheckBox(this);
		experienceCheckBox.setText(texts[1]);
		// The checkbox starts from core flag 1839; onDestroy writes it back.
		experienceCheckBox.setChecked(InputCoreManager.coreSettings
				.getFlag(1839));

		ll.addView(tv);
		ll.addView(experienceCheckBox);

		ScrollView scv = new ScrollView(this);
		scv.addView(ll);

		return scv;
	}

	private final void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(texts[9]);
		builder.setTitle(InputCoreManager.appTitle);
		builder.setNeutralButton(R.string.bt_close, null);
		// Not cancelable, so back does not close it; the close button has no listener and simply
		// dismisses, which triggers onDismiss and finish.
		builder.setCancelable(false);
		InputCoreManager.dialog = builder.create();
		InputCoreManager.dialog.setOnDismissListener(this);
		InputCoreManager.dialog.show();
	}

	/**
	 * Limits the "copied" toast to once per opening of the version dialog; the clipboard copy
	 * itself happens on every tap.
	 */
	private boolean copied = false;

	/**
	 * 版本信息界面
	 */
	private final void showVersionDialog() {
		copied = false;
		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(false);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(InputCoreManager.paddingDp, 0, InputCoreManager.paddingDp, InputCoreManager.bottomPadding);
		// The short id is captured once and used both for the CD line and for the copy-on-tap
		// handler.
		final String cd = CuidUtils.getShortCuid();

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardUtils.copyToClipboard(ImeUserExperienceActivity.this,
						cd);
				if (!copied) {
					copied = true;
					CharSequence text = getResources().getText(
							R.string.cd_copy_success);
					ToastUtil.show(ToastUtil.Config.with(
							ImeUserExperienceActivity.this)
							.setMode(0).setGravity(Gravity.CENTER)
							.setXOffset(0).setYOffset(0).setText(text)
							.build(), 0);
				}
			}
		});

		StringBuffer pt = new StringBuffer();
		TextView msgView = new TextView(this);
		msgView.setTextSize(InputCoreManager.fontSizeDp + 3);
		msgView.setGravity(Gravity.LEFT);
		msgView.setTextColor(Color.GRAY);
		// Produces a newline, then texts[10], a colon, "v" and the version name.
		pt.append("\n" + texts[10] + ":").append('v').append(InputCoreManager.versionName);
		msgView.setText(pt.toString());
		ll.addView(msgView);

		TextView verView = new TextView(this);
		verView.setTextSize(InputCoreManager.fontSizeDp);
		verView.setGravity(Gravity.LEFT);
		verView.setTextColor(Color.GRAY);
		StringBuffer ps = new StringBuffer();
		ps.append("IC:");
		// The IC line gets core versions only when the core is loaded, plus a WT line when the
		// handwriting file is present; otherwise it reads just "IC:".
		if (null != InputCoreManager.inputCore) {
			ps.append(InputCoreManager.inputCore.PlGetCoreVersion());
			ps.append("-");
			ps.append(InputCoreManager.inputCore.PlCellGetSysVER());
			if (InputCoreManager.hasHandWritingFile()) {
				ps.append('\n');
				ps.append("WT:");
				ps.append(InputCoreManager.inputCore.PlHandWritingVersion());
			}
		}
		ps.append('\n');
		// ID comes from getDeviceIdCode; TP is the fixed "10000" from getTpCode joined to the
		// platform code with "-".
		ps.append("ID:" + getDeviceIdCode()).append('\n');
		ps.append("TP:" + getTpCode() + "-" + InputCoreManager.platformCode);
		verView.setText(ps.toString());
		ll.addView(verView);

		TextView cdView = new TextView(this);
		cdView.setTextSize(InputCoreManager.fontSizeDp);
		cdView.setGravity(Gravity.LEFT);
		cdView.setTextColor(Color.GRAY);
		cdView.setText("CD:" + cd);
		ll.addView(cdView);

		long state = 0;
		if (InputCoreManager.inputCore != null) {
			// Both core reads happen under a lock on the core object; the CZ3DN line appears only
			// when the gram version is positive and the system version is non-zero.
			synchronized (InputCoreManager.inputCore) {
				if (InputCoreManager.inputCore.PlGetGramVersion() > 0) {
					state = InputCoreManager.inputCore.PlCellGetSysVER();
				}
			}
		}

		if (state != 0) {
			TextView down = new TextView(this);
			down.setTextSize(InputCoreManager.fontSizeDp);
			down.setGravity(Gravity.LEFT);
			down.setTextColor(Color.GRAY);
			down.setText("CZ3DN:" + state);
			ll.addView(down);
		}
		StringBuilder hpSb = new StringBuilder();
		// The HP line is built only for a loaded patch; otherwise the builder stays empty and no
		// view is added.
		if (HotPatchManager.isPatchLoaded()) {
			hpSb.append("HP: " + InputCoreManager.hotPatchVersion + "\n");
		}
		String hpStr = hpSb.toString();
		if (!TextUtils.isEmpty(hpStr)) {
			TextView hpTV = new TextView(this);
			hpTV.setTextSize(InputCoreManager.fontSizeDp);
			hpTV.setGravity(Gravity.LEFT);
			hpTV.setTextColor(Color.WHITE);
			hpTV.setText(hpStr);
			ll.addView(hpTV);
		}
		
		TextView copyTextView = new TextView(this);
		copyTextView.setGravity(Gravity.LEFT);
		copyTextView.setTextColor(Color.GRAY);
		copyTextView.setTextSize(InputCoreManager.fontSizeDp + 3);
		copyTextView.setText(texts[2]);
		ll.addView(copyTextView);

		TextView linkTextView = new TextView(this);
		linkTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkTextView.setGravity(Gravity.LEFT);
		linkTextView.setTextColor(Color.GRAY);
		linkTextView.setTextSize(InputCoreManager.fontSizeDp + 3);
		linkTextView.setText(texts[3]);
		// Tapping this link goes to this activity's onClick(View), which opens texts[3].
		linkTextView.setOnClickListener(this);
		ll.addView(linkTextView);

		TextView lineTextView = new TextView(this);
		lineTextView.setGravity(Gravity.RIGHT);
		lineTextView.setTextColor(Color.GRAY);
		lineTextView.setTextSize(InputCoreManager.fontSizeDp);
		lineTextView.setText("\n" + texts[6]);
		ll.addView(lineTextView);

		LinearLayout tvLayout = new LinearLayout(this);
		tvLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum of 2 with weight 1 for each child splits the row into two equal halves.
		tvLayout.setWeightSum(2);
		LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		halfParams.weight = 1;
		TextView leftTextView = new TextView(this);
		leftTextView.setGravity(Gravity.LEFT);
		leftTextView.setTextColor(Color.GRAY);
		leftTextView.setTextSize(InputCoreManager.fontSizeDp - 7);
		leftTextView.setText(R.string.click_copy_cd_code);
		tvLayout.addView(leftTextView, halfParams);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.RIGHT);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(InputCoreManager.fontSizeDp - 7);
		textView.setText(texts[7] + "\n");
		tvLayout.addView(textView, halfParams);
		ll.addView(tvLayout);

		scrollView.addView(ll);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.noti);
		builder.setView(scrollView);

		InputCoreManager.dialog = builder.create();
		InputCoreManager.dialog.setOnDismissListener(this);
		InputCoreManager.dialog.show();
	}

	private final void showKeyHandChooser(boolean isFirst) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				InputCoreManager.wrapContext(this));
		builder.setTitle(texts[8]);

		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View keyHandChooserView = factory.inflate(R.layout.keyhand_chooser,
				null);

		builder.setView(keyHandChooserView);
		levelRadios = new RadioButton[3];
		levelRadios[0] = (RadioButton) keyHandChooserView
				.findViewById(R.id.half_radio);
		levelRadios[1] = (RadioButton) keyHandChooserView
				.findViewById(R.id.full_radio);
		levelRadios[2] = (RadioButton) keyHandChooserView
				.findViewById(R.id.none_radio);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (levelRadios != null) {
					// Maps the tapped radio to its level: the first is 0, the second is 1, and any
					// other view is 2.
					int level = v == levelRadios[0] ? 0 : (v == levelRadios[1] ? 1
							: 2);
					selectLevel(level, true);
				}
			}
		};
		levelRadios[0].setOnClickListener(listener);
		levelRadios[1].setOnClickListener(listener);
		levelRadios[2].setOnClickListener(listener);
		// A first choice starts at level 0; otherwise the stored value under key 156 is used,
		// defaulting to 2.
		if (isFirst)
			selectedLevel = 0;
		else {
			selectedLevel = PrefsHolder.prefs.getInt(
					PreferenceKeys.getInstance().getKey(156), 2);
		}
		// store is false here because selectedLevel was already assigned just above; this call
		// only syncs the radios.
		selectLevel(selectedLevel, false);
		builder.setPositiveButton(R.string.bt_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							saveLevel(selectedLevel);
					}
				});
		InputCoreManager.dialog = builder.create();
		InputCoreManager.dialog.setOnDismissListener(this);
		// Not cancelable, so the dialog closes through its confirm button, which saves the level
		// before dismissal finishes the activity.
		InputCoreManager.dialog.setCancelable(false);
		InputCoreManager.dialog.show();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		finish();
	}

	/**
	 * Returns the constant "10000" built from five appends.
	 */
	private final String getTpCode() {
		StringBuilder sb = new StringBuilder("");
		sb.append("1");
		sb.append("0");
		sb.append("0");
		sb.append("0");
		sb.append("0");
		return sb.toString();
	}

	private final String getDeviceHash() {
	    // MD5 of the identifier repeated twice plus a fixed suffix; a null digest yields twelve
	    // zeros. The digest must have at least 12 characters.
	    String id = EmojiInitializer.getDeviceIdentifier(this);
	    char[] hash = EmojiInitializer.md5(id + id
				+ "_SALT_PLACEHOLDER");
		if (hash == null) {
			return "000000000000";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; ++i) {
			// Maps hex letters to digits in the first 12 characters: 'a'–'f' minus 47 and 'A'–'F'
			// minus 15 both give '2'–'7', and digits pass through. For example, "a0F9" becomes
			// "2079".
			if (hash[i] >= 'a' && hash[i] <= 'f') {
				sb.append((char) (hash[i] - 47));
			} else if (hash[i] >= 'A' && hash[i] <= 'F') {
				sb.append((char) (hash[i] - 15));
			} else {
				sb.append(hash[i]);
			}
		}
		return sb.toString();
    }

	/**
	 * Returns "" when the first UA part is null or empty. Otherwise the hash digits are followed
	 * by the uppercased part with letters rotated 12 within A–Z and digits rotated 5 within 0–9.
	 */
	private final String getDeviceIdCode() {
		if (EmojiInitializer.uaParts[0] == null) {
			return "";
		}
		String tmp1 = EmojiInitializer.uaParts[0].toUpperCase(Locale.US);
		if (tmp1.length() == 0) {
			return "";
		}
		char[] chs = tmp1.toCharArray();

		char c = 0;
		StringBuilder restr = new StringBuilder();
		for (int i = 0, l = chs.length; i < l; ++i) {
			c = chs[i];
			// Letter rotation: 'A' (65) becomes 77 'M'; 'Z' (90) becomes 102, which wraps to 102 -
			// 91 + 65 = 76 'L'. Shifted letters stay in 65–90, so the digit step below never
			// touches them.
			if (c > 64 && c < 91) {
				c += 12;
				if (c >= 91) {
					c -= 91;
					c += 65;
				}
			}
			// Digit rotation: '9' (57) becomes 62, which wraps to 62 - 58 + 48 = 52 '4';
			// characters that are neither letters nor digits are kept.
			if (c > 47 && c < 58) {
				c += 5;
				if (c >= 58)
					c = (char) (c - 58 + 48);
			}
			// Each character is inserted at the front, reversing the order: "A9Z" becomes "L4M".
			restr.insert(0, c);
		}
        return getDeviceHash() + restr.toString();
    }

	/**
	 * Checks exactly one radio, and any level other than 0 or 1 selects the third. The radios must
	 * exist, since this is only reachable after showKeyHandChooser.
	 */
	private final void selectLevel(int level, boolean store) {
		switch (level) {
		case 0:
			levelRadios[0].setChecked(true);
			levelRadios[1].setChecked(false);
			levelRadios[2].setChecked(false);
			break;
		case 1:
			levelRadios[0].setChecked(false);
			levelRadios[1].setChecked(true);
			levelRadios[2].setChecked(false);
			break;
		default:
			levelRadios[0].setChecked(false);
			levelRadios[1].setChecked(false);
			levelRadios[2].setChecked(true);
			break;
		}
		if (store)
			selectedLevel = level;
	}

	private final void saveLevel(int level) {
		final int KEYHAND_LEVEL = 156;

		final PreferenceStore prefs = PrefsHolder.prefs;
		if (null != prefs) {
			// Written with apply(), so the preference is saved asynchronously; with no preference
			// store, nothing is saved and keyMode stays as it is.
			prefs.putInt(PreferenceKeys.getInstance().getKey(KEYHAND_LEVEL), level)
					.apply();

			// 切换到或离开级别2时需要重新加载
			if ((ImeSettings.keyMode == 2 && level != 2)
					|| (ImeSettings.keyMode != 2 && level == 2)) {
				ImeController.getInstance().reload();
			}
			ImeSettings.keyMode = (byte) level;
		}
	}

	@Override
	public boolean onKeyDown(int kcd, KeyEvent evt) {
		// While keyPopup is showing, any key only dismisses it and the event is consumed.
		if (keyPopup != null && keyPopup.isShowing()) {
			keyPopup.dismiss();
			keyPopup = null;
			return true;
		}
		return super.onKeyDown(kcd, evt);
	}

	@Override
	public void onClick(View v) {
		// Handles the version link: on first run it shows consent (code 37) and opens texts[3]
		// with code 30 only on agreement; otherwise it opens it directly.
		if (InputCoreManager.isFirstRun()) {
			ActivityLauncher.launchByCode(this, (byte) 37, "15");
			consentListener = new ConsentListener() {

				@Override
				public void onAgree(byte byteExtra) {
					ActivityLauncher.launchByCode(ImeUserExperienceActivity.this, (byte) 30, texts[3]);
				}

				@Override
				public void onCancel(byte byteExtra) {
				}
			};
		} else {
			ActivityLauncher.launchByCode(this, (byte) 30, texts[3]);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onDismissPop() {
		refreshInstallState();
		finish();
		AdAppAction.sIntentLaunched = false;
	}

	private void refreshInstallState() {
		File apk = apkPath != null ? new File(apkPath) : null;
		// Resets to NO_INSTALL, then upgrades: an installed package gives INSTALLED and deletes
		// the APK, else an existing file gives INSTALL. Needs download set by showDetailPopup.
		download.setInstallStatus(BoutiqueDetail.InstallStatus.NO_INSTALL);
		if (InputCoreManager.getPackageInfo2(download.getPackageName(), 0) != null) {
			download.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALLED);
			deleteApkFile(download);
		} else if (apk != null && apk.exists()) {
			download.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);
		}
		if (detailView != null) {
			detailView.installButton.recoveryState();
		}
	}

	private void deleteApkFile(BoutiqueDownload item) {
		// Deletes the item's own path if set, else "<global
		// external>/boutique/apks/<package>.apk"; a storage-permission failure deletes nothing.
		String filePath = item.getFilePath();
		File f;
		if (filePath != null)
			f = new File(filePath);
		else {
			try {
				filePath = PathManager.getInstance().getGlobalExternalPath(
						"/boutique/");
				f = new File(filePath + "apks/" + item.getPackageName() + ".apk");
			} catch (StoragePermissionException e) {
				return;
			}
		}
		if (f.exists())
			f.delete();
	}

	@Override
	public void finish() {
		// Runs after super.finish(); the transition uses float_scale_in as the enter animation and
		// none for the exit.
		super.finish();
		overridePendingTransition(R.anim.float_scale_in, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button closes the screen like back.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inner class, so handlers can finish the outer activity. handleUri returns true once a path
	 * is handled; for /share the activity finishes only when the share result arrives.
	 */
	class SchemeHandler {

		private Context context;
		public SchemeHandler(Context context) {
			this.context = context;
		}
		/**
		 * 处理传入的Uri。
		 */
		public boolean handleUri(Uri uri) {
			String protocol = uri.getScheme();
			String host = uri.getHost();
			String path = uri.getPath();
			// Requires scheme "remote" or "baiduinput", host "input.example" and a "params" query
			// value; a missing params, an unknown path or bad JSON returns false, which finishes
			// the activity.
			if (("remote".equals(protocol) || "baiduinput".equals(protocol)) && "input.example".equals(host)) {
				String params = uri.getQueryParameter("params");
				if (params == null)
					return false;
				if (("/openSkinDetail").equals(path)) {
					// 跳转皮肤详情
					try {
						JSONObject jsonObject = new JSONObject(params);
						// Missing keys fall back to optInt's 0 and optString's empty string, so a
						// skin link without data still opens the main tab.
						int skinType = jsonObject.optInt("skin_type");
						int skinId = jsonObject.optInt("skin_id");
						String skinToken = jsonObject.optString("skin_token");
						Bundle bundle = new Bundle();
						bundle.putInt("skin_type", skinType);
						bundle.putInt("skin_id", skinId);
						bundle.putString("skin_token", skinToken);
						ActivityLauncher.openMainTab(context,
								0,
								1,
								bundle);
						ImeUserExperienceActivity.this.finish();
						return true;
					} catch (JSONException e) {
						return false;
					}
				} else if (("/openEmojiDetail").equals(path)) {
					// 跳转表情详情
					try {
						JSONObject jsonObject = new JSONObject(params);
						String uid = jsonObject.optString("uid");
						// The type defaults to -1. 0 launches code 59 and 1 launches code 77; an
						// empty uid or another type launches nothing but still finishes and
						// returns true.
						int type = jsonObject.optInt("type", -1);
						if (!TextUtils.isEmpty(uid)) {
							if (type == 0) {
								ActivityLauncher.launchByCode(context, (byte) 59, uid);
							} else if (type == 1) {
								ActivityLauncher.launchByCode(context, (byte) 77, uid);
							}
						}
						ImeUserExperienceActivity.this.finish();
						return true;
					} catch (JSONException e) {
						return false;
					}
				} else if (("/openWebView").equals(path)) {
					// 打开浏览器WebView
					try {
						JSONObject jsonObject = new JSONObject(params);
						String url = jsonObject.optString("url");
						String name = jsonObject.optString("name");
						// An empty url or name from optString is passed through unchanged to the
						// browser parameters.
						BrowseParam.Builder builder = new BrowseParam.Builder(1).setUrl(url).setTitle(name);
						ActivityLauncher.openBrowseSearch(context, builder.build());
						ImeUserExperienceActivity.this.finish();
					} catch (JSONException e) {
						return false;
					}
					return true;
				} else if (("/share").equals(path)) {
					// The activity stays open while the share dialog runs; the raw params string
					// is the share payload.
					ShareDialog dialog = new ShareDialog(context, new ShareDialog.ShareListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onResult(byte type, List<BaseShare.ShareItem> resultList) {
							ImeUserExperienceActivity.this.finish();
						}
					}, (byte) 1);
					dialog.share(params, null);
					return true;
				}
			}
			return false;
		}
	
	}
}
