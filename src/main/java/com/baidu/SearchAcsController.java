/*
 * Drives a touch-to-search flow inside the keyboard. checkAcsState compares whether the AcsManager
 * service is available with whether it is registered. Depending on the result and flag 2812, it
 * shows a settings dialog, shows a keymap popup, or simulates a click and then opens a
 * SettingsFeedbackView popup with this controller as its listener. Each feedback touch goes to a
 * WordsRequestWorker, which asks the manager for words at the touch point on one background thread
 * and keeps only the newest point when touches arrive faster than lookups finish. Found words are
 * posted as StateResultEvents and then sent to the cloud with a cursor and device id, and the
 * reply is posted as another event.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.R;
import com.baidu.util.Base64Encoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAcsController implements SettingsFeedbackView.FeedbackListener {

    private final Context mContext;
    private final String inputId;
    private final AcsManager manager;
    /**
     * Created on the first accepted touch and reused after that, so all lookups share its single
     * thread.
     */
    private WordsRequestWorker worker;
    /**
     * This is false while a found word is being sent over the network, and onFeedbackTouch drops
     * touches during that time. It becomes true again when that network request ends, when a
     * lookup finds nothing, when nothing is queued, or when a newer touch replaces the queued one.
     */
    private volatile boolean ready;

    public SearchAcsController(Context context, String inputId) {
        mContext = context;
        this.inputId = inputId;
        manager = AcsManager.getInstance(context);
        ready = true;
    }

    public void checkAcsState() {
        final boolean available = manager.isAvailable();
        boolean registered = manager.isServiceRegistered();
        // A mismatch shows the reset dialog and sets flag 2812. When the two agree, the flag
        // chooses the path: both true enables touch, both false shows a posted dialog, and an
        // unset flag shows the keymap popup.
        if (available != registered) {
            showMessageDialog(R.string.search_service_acs_reset_toggle);
            if (InputCoreManager.coreSettings != null &&
                    !InputCoreManager.coreSettings.getFlag(2812)) {
                InputCoreManager.coreSettings.setFlag(2812, true);
            }
        } else if (InputCoreManager.coreSettings != null) {
            if (InputCoreManager.coreSettings.getFlag(2812)) {
                if (available && registered) {
                    enableAcsTouch();
                } else {
                    // new Handler() binds to the calling thread's Looper, so this needs a thread
                    // that has one; the dialog is shown on a later message rather than inside this
                    // call.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog(R.string.search_service_acs_toast_content);
                        }
                    });
                }
            } else {
                showKeymapPopup();
            }
        }
    }

    private void enableAcsTouch() {
        // The mock click runs first; the feedback popup waits for the next global layout of the
        // keyboard view.
        performMockClick();
        showPopupAfterLayout();
    }

    private void showKeymapPopup() {
        InputCoreManager.popupContainer.setPopupHandler((byte) 34);
        InputCoreManager.popupContainer.showPopup(InputCoreManager.imeService.getKeymapViewManager().getKeymapView(), true);
    }

    private void showPopupAfterLayout() {
        InputCoreManager.imeService.softKeyboardView.getView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (RomUtil.isAtLeastJellyBean()) {
                            // The listener removes itself on its first callback, so each call
                            // shows the popup once. Before Jelly Bean only the older, differently
                            // named removal method exists.
                            InputCoreManager.imeService.softKeyboardView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            InputCoreManager.imeService.softKeyboardView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        InputCoreManager.popupContainer.setPopupHandler((byte) 33);
                        // The cast depends on handler id 33 putting a SettingsFeedbackView in the
                        // container. Setting this controller as its listener routes touch, dismiss
                        // and scroll callbacks here.
                        SettingsFeedbackView rLayout = (SettingsFeedbackView)
                                InputCoreManager.popupContainer.getPopupHandler();
                        rLayout.setListener(SearchAcsController.this);
                        InputCoreManager.popupContainer
                                .showPopup(InputCoreManager.imeService.softKeyboardView.getView(), true);
                    }
                });
    }

    private void showMessageDialog(int resId) {
        final InputAlertDialog dialog = new InputAlertDialog(mContext);
        dialog.setTitle(R.string.bt_hint);
        dialog.setCancelable(true);
        dialog.setMessage(resId);
        dialog.setPositiveButton(R.string.search_service_acs_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AcsToast toast = new AcsToast(mContext);
                        toast.show();
                        // The keyboard is hidden before the activity for code 89 is launched.
                        InputCoreManager.imeService.hideSoft(true);
                        ActivityLauncher.launchByCode(mContext, (byte) 89, null);
                    }
                }
        );
        dialog.setNegativeButton(R.string.search_service_acs_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGotDialog();
                    }
                }
        );

        // An input method has no activity window. The dialog therefore uses the keyboard view's
        // window token and the attached-dialog type, and setAttributes must run before the dialog
        // is shown. The dialog also replaces any earlier reference in themeDialog.
        InputCoreManager.themeDialog = dialog;
        Window dialogWindow = InputCoreManager.themeDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.token = InputCoreManager.imeService.softKeyboardView.getView().getWindowToken();
        params.type =  WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialogWindow.setAttributes(params);

        DialogHelper.showDialog(InputCoreManager.themeDialog);
    }

    private void showGotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // A null listener still dismisses the dialog when the button is pressed, as AlertDialog
        // buttons do by default.
        builder.setNegativeButton(R.string.search_service_acs_got, null);
        builder.setMessage(R.string.search_service_acs_dialog_got_message);
        builder.setTitle(R.string.search_service_acs_dialog_got_title);
        builder.setCancelable(true);
        InputCoreManager.themeDialog = builder.create();
        Window dialogWindow = InputCoreManager.themeDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.token = InputCoreManager.imeService.softKeyboardView.getView().getWindowToken();
        params.type =  WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialogWindow.setAttributes(params);

        DialogHelper.showDialog(InputCoreManager.themeDialog);
    }

    private void performMockClick() {
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.clickMock();
        }
    }

    private void performSearchClick() {
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.clickSearch();
        }
    }

    @Override
    public void onFeedbackTouch(final int x, final int y) {
        // While ready is false, touches are dropped rather than queued, and they are not counted
        // under 432.
        if (ready) {
            if (worker == null) {
                worker = new WordsRequestWorker();
            }
            worker.submit(x, y);
            StatisticsManager.getInstance().addCount(432);
        }
    }

    @Override
    public void onDismiss(boolean touched) {
        // When the popup closes without any touch, the flow falls back to the plain search click.
        if (!touched) {
            performSearchClick();
        }
    }

    @Override
    public void onScrollUp() {
        StatisticsManager.getInstance().addCount(436);
        manager.scrollForward();
    }

    @Override
    public void onScrollDown() {
        StatisticsManager.getInstance().addCount(436);
        manager.scrollBackward();
    }

    /**
     * latestX/latestY always hold the newest touch, and queuedX/queuedY hold the point being
     * looked up. touchCount counts submits, and handledCount records that count after each lookup.
     * running ensures that only one run loop is scheduled at a time.
     */
    final class WordsRequestWorker implements Runnable {

        private ExecutorService mThreadPool;
        private AtomicBoolean running;

        private volatile int queuedX, queuedY;
        private volatile int latestX, latestY;
        private final AtomicInteger touchCount = new AtomicInteger();
        private volatile int handledCount;

        public WordsRequestWorker() {
            mThreadPool = Executors.newSingleThreadExecutor();
            running = new AtomicBoolean(false);
        }

        public void submit(int x, int y) {
            latestX = x;
            latestY = y;
            touchCount.incrementAndGet();
            // Only the caller that flips running from false to true copies its point and schedules
            // run. Other callers leave their point in latestX/latestY for the active loop to pick
            // up.
            if (running.compareAndSet(false, true)) {
                queuedX = latestX;
                queuedY = latestY;
                mThreadPool.execute(this);
            }
        }

        @Override
        public void run() {
            running.set(true);
            boolean again;
            do {
                while (processNext()) {
                    //empty
                }
                // After running is cleared, touches counted after the last handledCount snapshot
                // are picked up here. For example, touchCount 3 and handledCount 2 loop again. The
                // compareAndSet fails if a concurrent submit has already scheduled a fresh run, so
                // two loops never process at once.
                running.set(false);
                again = touchCount.get() != handledCount && running.compareAndSet(false, true);
                if (again) {
                    queuedX = latestX;
                    queuedY = latestY;
                }
            } while (again);
        }

        private boolean processNext() {
            // After a lookup the point is reset to -1, which means nothing is queued; zero or
            // negative coordinates are never looked up.
            if (queuedX > 0 && queuedY > 0) {
                AcsManager.AcsSearchResult result = manager.fetchSearchResult(queuedX, queuedY, inputId);
                // The snapshot is taken after the fetch, so touches counted before this point are
                // treated as handled by this lookup.
                handledCount = touchCount.get();
                // If the newest touch has the same coordinates, this result stands even when more
                // touches arrived during the fetch.
                if (queuedX == latestX && queuedY == latestY) {
                    queuedX = -1;
                    queuedY = -1;
                    if (result != null && !TextUtils.isEmpty(result.getWords())) {
                        final String words = result.getWords();
                        // ready is cleared before the events and the network request.
                        // onFeedbackTouch then drops touches until one of the callbacks below sets
                        // it back to true.
                        ready = false;
                        EventBus.getInstance().post(new StateResultEvent((byte) 0, words));
                        NetworkStateReceiver.requestNetworkState(new StateCallback() {
                            @Override
                            public void onOpen() {
                                EventBus.getInstance().post(new StateResultEvent((byte) 2));
                                int cursor = result.getCursor();
                                // Keeps the cursor inside the word. For example, with words "abc"
                                // (length 3), -2 becomes 0, 7 becomes 2, and 1 stays 1.
                                if (cursor < 0) {
                                    cursor = 0;
                                } else if (cursor >= words.length()) {
                                    cursor = words.length() - 1;
                                }
                                String params = null;
                                try {
                                    // Element 4 of uaParts is sent as cuid (built first when still null,
                                    // as HttpRequestTask does).
                                    if (EmojiInitializer.uaParts == null) {
                                        EmojiInitializer.buildUaParams(mContext);
                                    }
                                    String deviceId = EmojiInitializer.uaParts[4];
                                    JSONObject object = new JSONObject();
                                    object.put("cuid", deviceId);
                                    object.put("word", words);
                                    object.put("cursor", cursor);
                                    params = object.toString();
                                } catch (JSONException ignore) {}
                                // The JSON string is Base64-encoded with UTF-8 and sent as the
                                // request argument.
                                CloudApi.getInputConfigById(Base64Encoder.B64Encode(
                                        params, "UTF-8"))
                                        .subscribe(new Callback<WordsResponse>() {
                                            @Override
                                            public void onSuccess(WordsResponse response) {
                                                handleResponse(response);
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg) {
                                                ready = true;
                                                EventBus.getInstance().post(new StateResultEvent((byte) 3));
                                            }

                                            void handleResponse(WordsResponse response) {
                                                ready = true;
                                                // An empty reply, or a reply whose first element is
                                                // empty, posts event 4. Otherwise only the first
                                                // element is posted, with event 5.
                                                if (response == null || ArrayUtils.isEmpty(response.data)) {
                                                    EventBus.getInstance().post(new StateResultEvent((byte) 4));
                                                } else {
                                                    List<String> words = response.data;
                                                    if (!TextUtils.isEmpty(words.get(0))) {
                                                        EventBus.getInstance().post(new StateResultEvent((byte) 5, words.get(0)));
                                                    } else {
                                                        EventBus.getInstance().post(new StateResultEvent((byte) 4));
                                                    }
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onClose() {
                                // A closed network state restores ready and posts event 3, the
                                // same as a failed request.
                                ready = true;
                                EventBus.getInstance().post(new StateResultEvent((byte) 3));
                            }
                        });
                    } else {
                        // The lookup found nothing: post event 1 and accept touches again.
                        ready = true;
                        EventBus.getInstance().post(new StateResultEvent((byte) 1));
                    }
                    return false;
                } else {
                    // A different, newer point arrived during the fetch, so it is taken, and
                    // returning true makes run look it up next.
                    queuedX = latestX;
                    queuedY = latestY;
                    ready = true;
                    return true;
                }
            } else {
                // Nothing was queued, so every touch counted so far is marked handled.
                handledCount = touchCount.get();
                ready = true;
                return false;
            }
        }
    }

    public static int getParamVersion() {
        // Returns 0 when preference key 247 has never been written.
        return PrefsHolder.mainPrefs.getInt(247, 0);
    }

    public static String getSdkVersion() {
        final AcsManager manager = AcsManager.getInstance(InputCoreManager.getApplication());
        return manager.getSdkVersion();
    }

    public static void setAcsTouchFlag() {
        DataRegistryFacade.loadWithCallback("wl_acs_touch", true, null);
    }

    public static boolean isAcsTouchEnabled(String version) {
        return DataRegistryFacade.invokeCheck("wl_acs_touch", version);
    }

    /**
     * Both versions are sent under the same "wl_acs_touch" key that setAcsTouchFlag and
     * isAcsTouchEnabled use.
     */
    public static void reportVersions(String sdkVersion, int paramVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("wl_sdk_version", sdkVersion);
        params.put("wl_param_version", paramVersion);
        DataRegistryFacade.send("wl_acs_touch", params);
    }

}
