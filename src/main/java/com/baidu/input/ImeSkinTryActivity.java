/*
 * Shows a preview screen for the current skin theme, with a text field to type into, and closes
 * when the user taps outside the field. The activity finishes at once unless the launching intent
 * carries the expected "key_uid" value. On a tall screen with a shareable theme, it adds share
 * buttons that pass the chosen platform code to ShareHelper. ShareHelper's start and completion
 * callbacks post messages to a Handler, which shows or dismisses a progress dialog and reports
 * failure with a toast. When the "fromNet" extra is set, an ad may be fetched and shown. A static
 * weak reference exposes the live instance and is cleared in finish and onDestroy.
 */
package com.baidu.input;

import okhttp3.ResponseBody;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.AdInfo;
import com.baidu.AdManager;
import com.baidu.Callback;
import com.baidu.EventBus;
import com.baidu.EventSubscriber;
import com.baidu.BusEvent;
import com.baidu.FontManager;
import com.baidu.FontUtils;
import com.baidu.ImageLoader;
import com.baidu.InputCoreManager;
import com.baidu.KeyMapSkin;
import com.baidu.AppLog;
import com.baidu.MeasureEvent;
import com.baidu.ResourceStrings;
import com.baidu.ScreenMeasure;
import com.baidu.ShareController;
import com.baidu.ShareHelper;
import com.baidu.CloudApi;
import com.baidu.ThemeManager;
import com.baidu.ToastUtil;
import com.baidu.EventLog;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImeSkinTryActivity extends ImeHomeFinishActivity implements
        OnClickListener, EventSubscriber, ShareController.ShareCallback {

    /**
     * Weak, so getInstance can reach the running activity without keeping a destroyed one in
     * memory; it is set only after the uid check in onCreate passes.
     */
    private static WeakReference<ImeSkinTryActivity> activeInstance;

    private RelativeLayout rootLayout;
    private LinearLayout bannerLayout;
    private EditText hintEdit;
    private ImageView adImage;
    /**
     * Set only by the cus_share click, to the theme that is current at that moment.
     */
    private ThemeInfo clickedTheme;

    private View shareBar;
    /**
     * Captured once in onCreate; loadNetAd reads its token, so it must be non-null when "fromNet"
     * is true.
     */
    private ThemeInfo currentTheme;

    private ProgressDialog processDialog;
    private ProgressDialog pendingDialog;
    private ShareHelper shareHelper;
    private Toast toast;
    /**
     * Message 0 comes from onShareStart and message 1 from onShareComplete, so dialog, toast and
     * keyboard calls run on this Handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                showProcessDialog();
                break;
            case 1:
                dismissProcessDialog();
                // onShareComplete turns null data into {"fail"}, so a share that returns nothing
                // is reported as a failure.
                if (((String[]) msg.obj)[0].equals("fail"))
                    showFailToast();
                hideSoft();
                break;
            default:
                break;
            }
        }
    };
    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
    private OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // map the share view id to the share platform code
            byte platform;
            // View ids 0 to 4 map to platform codes 1, 2, 5, 3 and 4, so id 2 gives code 5; any
            // other id gives 6, the same code the cus_share button sends.
            switch (v.getId()) {
            case 0:
                platform = 1;
                break;
            case 1:
                platform = 2;
                break;
            case 2:
                platform = 5;
                break;
            case 3:
                platform = 3;
                break;
            case 4:
                platform = 4;
                break;
            default:
                platform = 6;
                break;
            }
            shareHelper.share(ImeSkinTryActivity.this, ImeSkinTryActivity.this,
                    getCurSkinThemeInfo(), platform);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, which never matches, so such launches finish; the return
        // skips all view setup, and onDestroy copes with the null fields this leaves.
        int uid = getIntent().getIntExtra("key_uid", 0);
        if(uid!=48424){
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is forced on every API level except 26 and 27, where the orientation is left
        // unrequested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activeInstance = new WeakReference<>(this);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) mInflater.inflate(
                R.layout.activity_skin_try, null);

        hintEdit = (EditText) rootLayout.findViewById(R.id.et_hint);
        hintEdit.setTypeface(FontManager.getInstance().getTypeface());
        hintEdit.setInputType(1888);
        hintEdit.bringToFront();

        adImage = (ImageView) rootLayout.findViewById(R.id.ad_img);
        bannerLayout = (LinearLayout) rootLayout.findViewById(R.id.banner);
        // The banner and the root both route to onClick, but only a tap on the root finishes the
        // activity; a banner tap is ignored.
        bannerLayout.setOnClickListener(this);

        shareHelper = new ShareHelper();

        rootLayout.setOnClickListener(this);
        setContentView(rootLayout);
        showTryToast();

        currentTheme = getCurSkinThemeInfo();
        // The share bar needs all of three things: a tall screen, a shareable theme and a
        // non-empty list of share views. shareBar stays null otherwise, and onEvent and onDestroy
        // use that to tell whether this activity registered with the bus.
        if (isTallScreen() && ShareHelper.isShareable(currentTheme)) {

            List<View> shareViews = ShareHelper.getShareViews(this);
            if (shareViews != null && !shareViews.isEmpty()) {
                shareBar = findViewById(R.id.share_bar);
                shareBar.setVisibility(View.VISIBLE);

                LinearLayout groupLayout = (LinearLayout) shareBar
                        .findViewById(R.id.share_list);
                for (View shareView : shareViews) {
                    shareView.setOnClickListener(shareClickListener);
                    groupLayout.addView(shareView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                }
                // Registration happens only after the bar is shown; onDestroy unregisters only
                // when shareBar is non-null.
                EventBus.getInstance().register(this, MeasureEvent.class,
                        false, 0, ThreadMode.PostThread);
            }
        }

        loadNetAd();
    }

    private void loadNetAd() {
        Intent intent = getIntent();
        // Without the "fromNet" extra no request is made, and the ad image keeps its layout
        // visibility.
        boolean netWorkTest = intent.getBooleanExtra("fromNet", false);

        if (netWorkTest) {
            CloudApi.getUserInfo(currentTheme.token, 30)
                    .enqueue(new com.baidu.Callback() {
                        @Override
                        public void onSuccess(Object responseBody) {
                            handleResponse((ResponseBody) responseBody);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            AppLog.debug("ImeSkinTryActivity", msg);
                        }

                        // The body is parsed as a JSON object, and its "data" string is parsed
                        // again as a JSON array; only the first element becomes the ad. If "data"
                        // is "[]", the method returns before any view is touched. Malformed JSON
                        // is caught below and only logged.
                        public void handleResponse(ResponseBody response) {
                            if (response == null) {
                                return;
                            }
                            String dataJson = "";
                            try {
                                JSONObject json = new JSONObject(response.string());
                                dataJson = json.optString("data");
                                JSONArray array = new JSONArray(dataJson);
                                if (array.length() == 0) {
                                    return;
                                }

                                JSONObject adJson = array.optJSONObject(0);

                                final AdInfo adInfo = AdManager.getInstance()
                                        .parseAd(adJson);

                                if(adInfo!=null){
                                    // An ad with an empty image URL is dropped before the event is
                                    // logged, so logging happens only for ads that are actually
                                    // displayed.
                                    if(TextUtils.isEmpty(adInfo.getImageUrl())){
                                        return;
                                    }
                                    EventLog.getInstance().logEvent(1, adInfo.getZone(),
                                            adInfo.getPosId(), adInfo.getAdId(), null);
                                    adImage.setVisibility(View.VISIBLE);
                                    ImageLoader.with(ImeSkinTryActivity.this)
                                            .load(adInfo.getImageUrl()).into(adImage);
                                    // The click is handled by the parsed AdInfo itself; the
                                    // activity stays open.
                                    adImage.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adInfo.performDefaultClick();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                AppLog.debug("ImeSkinTryActivity", String.valueOf(e));
                            }
                        }
                    });
        }
    }

    private boolean isTallScreen() {
        ScreenMeasure screenMeasure = new ScreenMeasure();
        screenMeasure.measure(this);
        // The height is compared against 570 scaled by the input core's density; with density 2.0,
        // a screen at least 1140 pixels high passes.
        return screenMeasure.getHeight() >= 570 * InputCoreManager.density;
    }

    /**
     * Read afresh on each call, so a share uses whichever theme is current at click time.
     */
    public ThemeInfo getCurSkinThemeInfo() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    public static ImeSkinTryActivity getInstance() {
        // Returns null before any instance is recorded, after finish or onDestroy clears it, or
        // once the activity has been garbage collected.
        return activeInstance == null ? null : activeInstance.get();
    }

    @Override
    public void onClick(View view) {
        // cus_share shares with platform code 6. Taps on the banner or the hint field are ignored,
        // and any other clicked view, in practice the root layout, closes the activity.
        switch (view.getId()) {
        case R.id.cus_share: {
            clickedTheme = getCurSkinThemeInfo();
             shareHelper.share(this,this, clickedTheme, (byte) 6);
        }

        break;
        default:
            if (view.getId() == R.id.banner) {
                return;
            }
            if (view.getId() == R.id.et_hint) {
                return;
            }
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hintEdit != null) {
            // The font may change while the activity is paused, so the current typeface is
            // reapplied on return before the field takes focus.
            if (hintEdit.getTypeface() != FontManager.getInstance()
                    .getTypeface()) {
                hintEdit.setTypeface(FontManager.getInstance().getTypeface());
            }
        }
        if (hintEdit != null)
            hintEdit.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the input method whenever the screen loses the foreground.
        hideSoft();
    }

    @Override
    public void finish() {
        super.finish();

        // Clearing the reference here makes getInstance return null as soon as closing begins,
        // before onDestroy runs.
        if (activeInstance != null)
            activeInstance = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activeInstance != null)
            activeInstance = null;
        hintEdit = null;
        rootLayout = null;
        adImage = null;
        // Cancels the long try-toast so it does not outlive the screen.
        if (toast != null)
            toast.cancel();
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        // A non-null shareBar means onCreate registered for MeasureEvent, so only then is there a
        // registration to undo.
        if (shareBar != null) {
            EventBus.getInstance().unregister(this, MeasureEvent.class);
            shareBar = null;
        }
    }

    private final void hideSoft() {
        // The input service is held statically and may be absent, in which case nothing is hidden.
        if (InputCoreManager.imeService != null)
            InputCoreManager.imeService.hideSoft(true);
    }

    protected void showProcessDialog() {
        // Created lazily once and reused for every share; setCancelable lets the user dismiss it
        // with back.
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setTitle(R.string.app_name);
            processDialog.setMessage(getString(R.string.loading));
            processDialog.setCancelable(true);
        }

        if (!processDialog.isShowing() && !isFinishing()) {
            // Showing a dialog before the root view is attached to a window would fail, so the
            // request is silently skipped in that case.
            if (rootLayout != null && rootLayout.getWindowToken() != null) {
                FontUtils.showDialog(processDialog);
            }
        }
    }

    protected void dismissProcessDialog() {
        // While finishing, the dismiss is left to onDestroy.
        if (processDialog != null && processDialog.isShowing() && !isFinishing()) {
            processDialog.dismiss();
        }
    }

    private void showTryToast() {
        // The toast is built only once the key-map stylesheet has loaded; until then nothing is
        // shown, and later calls reuse the same toast.
        if (toast == null && KeyMapSkin.cssLoader != null
                && KeyMapSkin.cssLoader.loaded) {
            toast = Toast.makeText(this, getString(R.string.skin_try_toast),
                    Toast.LENGTH_LONG);
            FontManager.getInstance().applyFont(toast,
                    "typefacename");
        }
        if (toast != null)
            toast.show();
    }

    private void showFailToast() {
        ToastUtil.show(this, ResourceStrings.infos[73], 0);
    }

    @Override
    public void onShareStart() {
        handler.obtainMessage(0, 0, 0).sendToTarget();
    }

    @Override
    public void onShareComplete(String[] data) {
        if (data == null)
            data = new String[] { "fail" };
        // Sent as message 1 with the result array as obj, which the Handler checks for "fail".
        handler.obtainMessage(1, 0, 0, data).sendToTarget();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onEvent(BusEvent event) {
        // Events are acted on only while the share bar exists. A height of 3 switches the window
        // to pan mode, otherwise a width of 3 switches it to resize mode, and any other values
        // leave the mode unchanged.
        if (event instanceof MeasureEvent && shareBar != null) {
            MeasureEvent event1 = (MeasureEvent) event;
            if (event1.getHeight() == 3) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else if (event1.getWidth() == 3) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }
}
