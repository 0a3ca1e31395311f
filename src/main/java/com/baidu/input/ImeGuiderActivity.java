/*
 * Walks the user through two setup steps, enabling the input method in system settings and then
 * choosing it as the default, and enables a finish button once both are done and the agreement box
 * is ticked. The int field state holds two flag bits, 1 and 16, that decide which step button is
 * enabled. It is seeded from the launch intent, reloaded from InputCoreManager whenever the window
 * regains focus, and adjusted by a ContentObserver on secure settings. After each change,
 * updateButtons re-derives labels and the finish button from the buttons' enabled flags and state.
 * launchingExternal marks deliberate trips to another screen, so that onStop does not treat them
 * as the user walking away, which would post a reminder notification and finish the activity.
 */
package com.baidu.input;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActivityLauncher;
import com.baidu.ContactImportTask;
import com.baidu.DailyTaskScheduler;
import com.baidu.EmojiInitializer;
import com.baidu.InputCoreManager;
import com.baidu.NetworkHelper;
import com.baidu.OfflineVoiceManager;
import com.baidu.PermissionCheckListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.PrefsHolder;
import com.baidu.StatLogRequest;
import com.baidu.ThemeColors;
import com.baidu.ToastUtil;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.PixelUtil;

public final class ImeGuiderActivity extends ImeHomeFinishActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private TextView          title;
    private Button enableButton;
    private Button setDefaultButton;
    private CheckBox agreeCheckBox;
    // bit 0x1: IME enabled, bit 0x10: IME selected as default
    private int state;
  private Button           finishButton;
    private ContentObserver  settingObserver;
    /**
     * Loaded from the guide string array in onCreate. Indices 0 to 3 are button labels, 4 and 5
     * are toast texts and 6 is the reminder notification text, so the array needs at least seven
     * entries. It is set to null in onDestroy, which makes updateButtons return at once from then
     * on.
     */
    private String[]         guideTexts;
    /**
     * The launchFrom extra if present, otherwise the from extra; it is passed into the reminder
     * notification and the completion stat log.
     */
    private String           launchFrom;
    /**
     * When this is null, onKeyDown swallows Back.
     */
    private String           from;
    /**
     * Set when the matching step button is tapped and cleared on the next focus gain, after
     * updateHints has used it to decide whether to show a retry hint.
     */
    private boolean          enableClicked;
    private boolean          setDefaultClicked;
    /**
     * True while the activity steps aside on purpose (settings screen, picker, browser page,
     * configuration change); onStop then keeps the activity alive, and the next focus gain clears
     * it.
     */
    private boolean          launchingExternal;
    /**
     * Set to 0 in onCreate; onWindowFocusChanged reloads the state only while it is 0.
     */
    private int              focusPhase;

    private ScrollView contentScroll;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private ImeTextView stepOneText;
    private ImeTextView stepTwoText;
    private ImeTextView agreementText;

    /**
     * Clickable part of the agreement sentence. Type 0 opens the user-experience screen, type 1
     * opens the privacy policy, and any other type does nothing on click.
     */
    class AgreementSpan extends ClickableSpan {
        private int type = 0;
        private Context context;

        public AgreementSpan(Context context, int type) {
            this.type = type;
            this.context =context;
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0: {
                    // Marks the launch as deliberate, so onStop neither posts the reminder nor
                    // finishes this activity.
                    launchingExternal = true;
                    Intent intent = new Intent();
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte)0x0a);
                    context.startActivity(intent);
                    return;
                }

                case 1: {
                    // On first run the consent screen is shown first, and the policy opens only
                    // from onAgree; onCancel does nothing. The listener is kept in a static field,
                    // so a later assignment replaces it.
                    if (InputCoreManager.isFirstRun()) {
                        ActivityLauncher.launchByCode(context, (byte) 37, "39");
                        ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                            @Override
                            public void onAgree(byte from) {
                                openPrivacyPolicy();
                            }

                            @Override
                            public void onCancel(byte from) {

                            }
                        };
                    } else {
                        openPrivacyPolicy();
                    }
                    return;
                }
            }
        }

        /**
         * Opens the policy page in the in-app browser, titled with the app name.
         */
        private void openPrivacyPolicy() {
            BrowseParam.Builder builder = new BrowseParam.Builder(1).setUrl("https://ime.example/input/yinsi.html").setTitle(InputCoreManager.appName);
            ActivityLauncher.openBrowseSearch(context, builder.build());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.permission_dialog_blue));
            ds.setUnderlineText(true);
        }
    }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // only launches carrying the expected key are accepted
    if(getIntent().getIntExtra("key", 0) != 0x0000BD28)
    {
      finish();
      return;
    }

    // Must run before setContentView below, because Android rejects window features that are
    // requested after content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    focusPhase = 0;
    setContentView(R.layout.guide);
    EmojiInitializer.updateKeyboardConfig(getResources());
    InputCoreManager.initAppContext(this);

    setDefaultClicked = false;
    enableClicked = false;
    launchingExternal = false;
    title = (ImeTextView)findViewById(R.id.guide_title);

    from = getIntent().getStringExtra("from");
    final String history = getIntent().getStringExtra("launchFrom");
    // An explicit launchFrom extra wins over from. If both are missing, launchFrom stays null and
    // onStop logs no completion stat.
    launchFrom = history != null ? history : from;
    enableButton = (Button)findViewById(R.id.enable);
    setDefaultButton = (Button)findViewById(R.id.setdefault);
    agreeCheckBox = (CheckBox)findViewById(R.id.agree_checkbox);
    // The box starts ticked, so once both steps are done the finish button is enabled unless the
    // user unticks it.
    agreeCheckBox.setChecked(true);
    agreeCheckBox.setOnCheckedChangeListener(this);
    finishButton = (Button)findViewById(R.id.finishsetting);


    // coreSettings is dereferenced at the end of onCreate and in the language link's click
    // handler, so a null value ends the activity here instead.
    if ((null == InputCoreManager.coreSettings)) {
        finish();
        return;
    }


      adjustLayoutForScreen();

      enableButton.setOnClickListener(this);
    setDefaultButton.setOnClickListener(this);
    ImeTextView kmselect = (ImeTextView)findViewById(R.id.kmselect);
    kmselect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    kmselect.setOnClickListener(this);
    finishButton.setOnClickListener(this);

    contentScroll = (ScrollView) findViewById(R.id.contentLayout);
    stepOneLayout = (LinearLayout) findViewById(R.id.step_one_layout);
    stepTwoLayout = (LinearLayout) findViewById(R.id.step_two_layout);
    stepOneText = (ImeTextView) findViewById(R.id.step_one_text);
    stepTwoText = (ImeTextView) findViewById(R.id.step_two_text);
    agreementText = (ImeTextView) findViewById(R.id.serv_agreement);
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    agreementText.setText(buildAgreementText(this));

    // Runs on the main thread through the Handler created here, for every change under secure
    // settings. If the input method is now the default, bit 16 is set and both step buttons are
    // disabled. Otherwise set-default is re-enabled and only bit 1 is kept; for example, state 17
    // becomes 1.
    settingObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(final boolean selfChange)
      {
        super.onChange(selfChange);
        if(isKeyboardEnabled())
        {
          state |= 16;
          setDefaultButton.setEnabled(false);
          enableButton.setEnabled(false);
        }
        else
        {
          setDefaultButton.setEnabled(true);
          state = state & 1;
        }
        updateButtons();
      }
    };

    // Dark backgrounds with white text are used only when a black skin is available and night mode
    // is on; otherwise the fixed light colours apply.
    if (ThemeColors.isBlackSkinAvailable() && ThemeColors.isNightMode()) {
        contentScroll.setBackgroundColor(ThemeColors.darkThemeBlackColor);
        stepOneLayout.setBackgroundResource(R.drawable.guide3_dark);
        stepTwoLayout.setBackgroundResource(R.drawable.guide3_dark);
        stepOneText.setTextColor(Color.WHITE);
        stepTwoText.setTextColor(Color.WHITE);
    } else {
        contentScroll.setBackgroundColor(-1315604);
        stepOneLayout.setBackgroundResource(R.drawable.guide3);
        stepTwoLayout.setBackgroundResource(R.drawable.guide3);
        stepOneText.setTextColor(-14272697);
        stepTwoText.setTextColor(-14272697);
    }

    stepOneLayout.setPadding((int) PixelUtil.toPixelFromDIP(15), (int) PixelUtil.toPixelFromDIP(30), (int) PixelUtil.toPixelFromDIP(15), (int) PixelUtil.toPixelFromDIP(30));
    stepTwoLayout.setPadding((int) PixelUtil.toPixelFromDIP(15), (int) PixelUtil.toPixelFromDIP(30), (int) PixelUtil.toPixelFromDIP(15), (int) PixelUtil.toPixelFromDIP(10));

    // The true argument also reports changes to child URIs, so the observer hears about every
    // secure setting, not only input method ones.
    getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, settingObserver);
    // The state extra (default 0) seeds the flags. 0 leaves only the enable step active and 1
    // leaves only set-default active. Any other value leaves both buttons as the layout defines
    // them until the first focus gain reloads the real state.
    switch(state = getIntent().getIntExtra("state", 0))
    {
    case 0:
      setDefaultButton.setEnabled(false);
      break;
    case 1:
      enableButton.setEnabled(false);
      break;
    }
    // Observer callbacks are posted to the main thread, so they run only after this assignment
    // finishes.
    guideTexts = InputCoreManager.getAppContext().getResources().getStringArray(R.array.guide);
    InputCoreManager.coreSettings.recordEvent((short) 208);
    DailyTaskScheduler.schedule();
  }

  @Override
  public final void onConfigurationChanged(final Configuration newConfig)
  {
    // A handled configuration change such as rotation is not counted as leaving the guide; the
    // next focus gain clears the flag.
    launchingExternal = true;
    super.onConfigurationChanged(newConfig);
      adjustLayoutForScreen();
  }

    /**
     * Sizes the finish button to 260 by 45 dp and sets its top margin and the content view's
     * padding by screen aspect, with dp turned into pixels by multiplying by density (24 dp is 72
     * px at density 3). The ratio is height over width: 1920x1080 gives about 1.78 and a 24 dp
     * margin, and 1280x800 gives 1.6 and 14 dp. Anything below 1.6, landscape included, gets no
     * margin and no top padding. It is rerun on configuration change so the values follow
     * rotation.
     */
    private final void adjustLayoutForScreen() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float ratio = metrics.heightPixels * 1.0f / metrics.widthPixels;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (260 * metrics.density), (int) (45 * metrics.density));

        int margin = 0;
        if (ratio >= 1.7) {
            margin = (int) (24 * metrics.density);
        } else if (ratio >= 1.6) {
            margin = (int) (14 * metrics.density);
        }

        lp.setMargins(0, margin, 0, 0);
        finishButton.setLayoutParams(lp);

        int padding = (int) (14 * metrics.density);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_view);
        if (linearLayout != null) {
            if (ratio < 1.6) {
                linearLayout.setPadding(padding, 0, padding, padding);
            } else {
                linearLayout.setPadding(padding, padding, padding, padding);
            }
        }
    }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Runs each time the window regains focus while focusPhase is 0, for example on return from
    // settings or the picker. It rebuilds the buttons from the IME state reported by
    // InputCoreManager.
    if(hasFocus && (focusPhase == 0))
    {
      state = getSavedState();

      // At most one step is offered at a time: enable while bit 1 is clear, set-default once bit 1
      // is set but bit 16 is clear, and neither once both bits are set.
      if((state & 1) == 0)
      {
        enableButton.setEnabled(true);
        setDefaultButton.setEnabled(false);
      }
      else if((state & 16) == 0)
      {
        enableButton.setEnabled(false);
        setDefaultButton.setEnabled(true);
      }
      else
      {
        enableButton.setEnabled(false);
        setDefaultButton.setEnabled(false);
      }
      // Hints must be computed before the clicked flags are cleared below. A hint appears only
      // when the user tapped a step and came back with that step still pending.
      updateHints();
      updateButtons();
      setDefaultClicked = false;
      enableClicked = false;
      // Clearing this re-arms onStop, so leaving now without a deliberate launch counts as
      // abandoning the guide.
      launchingExternal = false;
    }
  }

  @Override
  public final boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
    if(KeyEvent.KEYCODE_BACK == keyCode && from == null)
    {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Reads the flags fresh from InputCoreManager; the state field is not consulted.
   */
  private final int getSavedState()
  {
    return InputCoreManager.getImeState(InputCoreManager.getAppContext());
  }

  /**
   * Reports whether this input method is the selected default, per InputCoreManager; the observer
   * uses the result to set or clear bit 16.
   */
  private final boolean isKeyboardEnabled()
  {
    return InputCoreManager.isDefaultImeSelected(InputCoreManager.getAppContext());
  }

  @Override
  public final void onClick(final View v)
  {
    switch(v.getId())
    {
    // Shows the system input method picker and then the guideTexts[4] toast. The flags are set
    // first, and any exception is swallowed, which leaves them set.
    case R.id.setdefault:
      launchingExternal = true;
      setDefaultClicked = true;
      try
      {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
        ToastUtil.show(this, guideTexts[4], Toast.LENGTH_LONG);
      }
      catch(Exception e) {}
      break;
    // Opens the system input method settings, shows guideTexts[5] and starts the default-IME check
    // in AutoBackIntentService; failures are ignored here too.
    case R.id.enable:
      enableClicked = true;
      launchingExternal = true;
      try
      {
        final Intent i = new Intent();
        i.setAction("android.settings.INPUT_METHOD_SETTINGS");
        startActivity(i);
        ToastUtil.show(this, guideTexts[5], Toast.LENGTH_LONG);
        AutoBackIntentService.startDefaultIMECheck(this);
      }
      catch(Exception e) {}
      break;

    // Every path below ends in finish(), and any permission callbacks run after finish() has
    // already been called.
    case R.id.finishsetting:
      launchingExternal = true;
      NetworkHelper.onSetupFinished(this);

      boolean storagePermission = PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

      // True when preference 251 is false and contacts permission is missing; in practice it means
      // contacts still have to be requested.
      boolean contactPermission = !PrefsHolder.preferences.getBoolean(251,  false) &&
              !PermissionUtil.hasContactsPermission();

      if (contactPermission) {
          PermissionManager permissionManager = PermissionManager.getInstance();
          permissionManager.setEnabled(true);
          // Requests permission group 256. In the callback each permission is checked separately:
          // contacts start an import and storage starts the offline voice cleanup.
          permissionManager.request(permissionManager.getPermissionsFor(256), 256, new PermissionCheckListener() {
              @Override
              public void onPermissonChecked(boolean[] result, int from) {
                  if (PermissionUtil.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
                      new ContactImportTask(null, (byte) 0, InputCoreManager.getAppContext(), false).start();
                  }
                  if (PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      OfflineVoiceManager.getInstance().cleanupAsync();
                  }
              }
          });
      }

      if (contactPermission) {
        finish();
      } else {
          // Reached only when no contacts request is needed. Without storage permission, the
          // request is made with code 2 and the current time is stored in preference 248; with it,
          // screen code 62 is launched instead.
          if (!storagePermission) {
              PermissionManager.getInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, new PermissionCheckListener() {
                  @Override
                  public void onPermissonChecked(boolean[] result, int from) {
                      if (PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                          OfflineVoiceManager.getInstance().cleanupAsync();
                      }
                  }
              });
              PrefsHolder.preferences.putLongAt(248, System.currentTimeMillis()).apply();
              finish();
          } else {
              ActivityLauncher.launchByCode(this, (byte) 62, null);
              finish();
          }
      }
      break;
    case R.id.kmselect:
        launchingExternal = true;
        // Logs event 210 and opens the language and input type settings.
        InputCoreManager.coreSettings.recordEvent((short) 210);
        Intent intent = new Intent();
        intent.setClass(this, LanguageAndInputTypeSettingActivity.class);
        startActivity(intent);
        break;
    default:
        break;
    }
  }

  @Override
  protected final void onStop()
  {
    // Leaving without a deliberate launch, for example through Home or an app switch, ends the
    // guide. If a step is still pending, a reminder notification is posted first that points to
    // ImeMainConfigActivity with launchFrom attached.
    if((!isFinishing()) && (launchingExternal == false))
    {
      if(enableButton.isEnabled() || setDefaultButton.isEnabled())
      {
        final Intent i = new Intent(this, ImeMainConfigActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("launchFrom", launchFrom);
        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and refreshes its
        // extra. The fixed notification id replaces an earlier reminder instead of adding another.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x0000BD28, i, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this);
        notiBuilder.setSmallIcon(R.drawable.noti).setTicker(guideTexts[6]).setWhen(System.currentTimeMillis())
            .setContentTitle(InputCoreManager.appName).setContentText(guideTexts[6]).setContentIntent(pendingIntent).setAutoCancel(true);
        final Notification notification = notiBuilder.build();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(0x0000BD28, notification);
      }
      finish();
    }
    // With both steps done and a known launch source, a code 7 stat is sent on each stop that
    // meets this, deliberate launches included.
    if(enableButton.isEnabled() == false && setDefaultButton.isEnabled() == false && launchFrom != null)
    {
        new StatLogRequest((byte) 7, launchFrom);
    }
      super.onStop();
  }

  @Override
  public final void onDestroy()
  {
    // settingObserver is null when onCreate quit early at the key or coreSettings check, and then
    // there is nothing to unregister.
    if(null != settingObserver)
    {
      getContentResolver().unregisterContentObserver(settingObserver);
    }
    guideTexts = null;
    super.onDestroy();
  }

  /**
   * hint1 and hint2 show only for a step that was tapped and is still enabled, meaning the user
   * came back without completing it. The language link shows only once both steps are done. The &
   * operator evaluates both sides but gives the same result as && here.
   */
  private final void updateHints()
  {
    View view = findViewById(R.id.hint1);
    int visibility = (enableClicked & enableButton.isEnabled()) ? View.VISIBLE : View.INVISIBLE;
    view.setVisibility(visibility);
    view = findViewById(R.id.hint2);
    visibility = (setDefaultClicked & setDefaultButton.isEnabled()) ? View.VISIBLE : View.INVISIBLE;
    view.setVisibility(visibility);
    view = findViewById(R.id.kmselect);
        visibility = (enableButton.isEnabled() || setDefaultButton.isEnabled()) ? View.INVISIBLE : View.VISIBLE;
    view.setVisibility(visibility);
  }

  /**
   * An enabled step button shows its action label in white and a disabled one shows grey text. A
   * disabled set-default button shows guideTexts[3] only when bit 16 is set, otherwise its normal
   * label. Finish is enabled only when the box is ticked and both steps are disabled; with both
   * steps disabled but the box unticked, finish stays grey and disabled.
   */
  private final void updateButtons()
  {
    // Skipped after onDestroy or while finishing, when guideTexts may already be gone.
    if ((null == guideTexts) || isFinishing()) {
        return;
    }
    if(enableButton.isEnabled())
    {
      enableButton.setTextColor(Color.WHITE);
      enableButton.setText(guideTexts[0]);
    }
    else
    {
      enableButton.setTextColor(-4144960);
      enableButton.setText(guideTexts[2]);
    }
    if(setDefaultButton.isEnabled())
    {
      setDefaultButton.setTextColor(Color.WHITE);
      setDefaultButton.setText(guideTexts[1]);
    }
    else if((state & 16) != 0)
    {
      setDefaultButton.setTextColor(-4144960);
      setDefaultButton.setText(guideTexts[3]);
    }
    else
    {
      setDefaultButton.setTextColor(-4144960);
      setDefaultButton.setText(guideTexts[1]);
    }

    if (agreeCheckBox.isChecked() && !enableButton.isEnabled() && !setDefaultButton.isEnabled()) {
        finishButton.setTextColor(Color.WHITE);
        finishButton.setEnabled(true);
    } else {
        finishButton.setTextColor(-4144960);
        finishButton.setEnabled(false);
    }
  }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Links characters 7 to 14 to the user-experience screen and 16 to 21 to the privacy policy
     * (the end index is exclusive). The offsets are fixed, so the resource text must line up with
     * them and be at least 22 characters long, or setSpan throws.
     */
    private SpannableString buildAgreementText(Context context) {
        SpannableString string = new SpannableString(context.getString(R.string.guide_agreement_licence));

        AgreementSpan beAgreementSpan = new AgreementSpan(context, 0);
        AgreementSpan privacySpan = new AgreementSpan(context, 1);
        string.setSpan(beAgreementSpan,7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(privacySpan, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtons();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
