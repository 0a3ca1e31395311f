/*
 * Shows a persistent clipboard notification with a custom layout that holds the copied text and
 * buttons, and handles the button clicks in one broadcast receiver. A caller gets the singleton
 * with getInstance and calls register so the receiver is live. It then calls showClipNotification
 * or showEmptyNotification; both post nothing unless the config is enabled and register has run.
 * Each button is a broadcast PendingIntent whose action ends in a click id, and the receiver
 * parses that id to search, share, open settings, close, open the user experience screen or run a
 * recognized shortcut. The sShowEnabled flag, the shortcutMap cache and notification id 4369 are
 * shared by all these paths.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.input.ImeSubConfigActivity;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.search.CSrc;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ClipboardNotifier {

    /**
     * This flag is static, so a close click (action 4) hides notifications until
     * showClipNotification is called with pinned true. showEmptyNotification never turns it back on.
     */
    private static boolean sShowEnabled = true;
    /**
     * Holds the singleton; volatile so the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile ClipboardNotifier sInstance = null;
    private final NotificationManager mNotificationManager;
    private final Context mContext;
    private final ClipStore mClipStore;
    /**
     * Supplies isDefaultEnabled, which gates both show methods, and checkAutoEnable, which runs on
     * the fallback path of openUserExperience.
     */
    private final SlideConfig mConfig;
    /**
     * Handles every click broadcast; register subscribes it to the actions ending in 1 through 6,
     * with a custom permission that senders must hold.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Null or empty actions and actions without the prefix are ignored.
            if (!TextUtils.isEmpty(action) && action.startsWith("ime.front.note.ACTION_CLICK_SELF")) {
                // The action suffix carries the id of the clicked button
                int clickId = 0;
                try {
                    // For example an action ending in SELF6 leaves the suffix "6" and clickId 6; a
                    // non-numeric suffix throws, the catch swallows it and clickId stays 0.
                    clickId = Integer.parseInt(action.substring("ime.front.note.ACTION_CLICK_SELF".length()));
                } catch (Exception e) {
                }
                // Zero or negative ids, including failed parses, return here before any extra is
                // read.
                if (clickId <= 0) {
                    return;
                }
                // Text the button was built with; it can be null, because the close button and the
                // empty notification's content intent are created with null content.
                String content = intent.getStringExtra("extra_content");
                switch (clickId) {
                    case 1:
                        // Each counter call is skipped when coreSettings is null, so a click still
                        // works before the settings exist.
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.addCount((short) 500);
                            InputCoreManager.coreSettings.addCount((short) 528);
                        }
                        ClipboardWatcher.resetCopyTime();
                        ClipboardNotifier.this.openSearch(content);
                        ClipboardNotifier.this.collapseStatusBar();
                        // Resets the copy time again only when the clicked text equals the
                        // watcher's last recorded source.
                        ClipboardNotifier.this.clearIfCurrent(content);
                        break;
                    case 2:
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.addCount((short) 502);
                            InputCoreManager.coreSettings.addCount((short) 528);
                        }
                        ClipboardWatcher.resetCopyTime();
                        // Share case launches code 57 with the content; unlike openSearch it
                        // records no search source first.
                        ActivityLauncher.launchByCode(ClipboardNotifier.this.mContext, (byte) 57, content);
                        ClipboardNotifier.this.collapseStatusBar();
                        ClipboardNotifier.this.clearIfCurrent(content);
                        break;
                    case 3: {
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.addCount((short) 504);
                        }
                        ClipboardWatcher.resetCopyTime();
                        Intent launchIntent = new Intent();
                        // Settings case opens the clipboard page with settype 17;
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // non-Activity context.
                        launchIntent.setClass(ClipboardNotifier.this.mContext, ImeSubConfigActivity.class);
                        launchIntent.putExtra("settype", (byte) 17);
                        launchIntent.putExtra("title", ClipboardNotifier.this.mContext.getString(R.string.clipboard));
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        ClipboardNotifier.this.mContext.startActivity(launchIntent);
                        // This case and case 4 skip clearIfCurrent; here the clip store is
                        // dismissed instead.
                        ClipboardNotifier.this.mClipStore.dismiss();
                        ClipboardNotifier.this.collapseStatusBar();
                        break;
                    }
                    case 4:
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.addCount((short) 498);
                        }
                        sShowEnabled = false;
                        ClipboardWatcher.resetCopyTime();
                        // Close case removes notification 4369, the id both show methods post
                        // under.
                        ClipboardNotifier.this.cancelNotification();
                        ClipboardNotifier.this.collapseStatusBar();
                        break;
                    case 5:
                        ClipboardWatcher.resetCopyTime();
                        // Case 5 is the content intent of both notifications, so tapping the body
                        // rather than a button lands here.
                        ClipboardNotifier.this.openUserExperience();
                        ClipboardNotifier.this.collapseStatusBar();
                        ClipboardNotifier.this.clearIfCurrent(content);
                        break;
                    case 6: {
                        // Newlines are stripped so the key matches the title key used by
                        // showClipNotification; recognition runs only for unseen text, and its
                        // result is cached even when null.
                        String filtered = UiUtils.filterNewline(content);
                        if (!ClipboardNotifier.this.shortcutMap.containsKey(filtered)) {
                            ClipboardNotifier.this.shortcutMap.put(filtered,
                                    SymbolFactory.getInstance(ClipboardNotifier.this.mContext).recognize(filtered));
                        }
                        SymbolData symbolData = ClipboardNotifier.this.getShortcutFromMap(filtered);
                        // A recognized symbol runs its own action and counts 202; otherwise the
                        // text falls back to a plain search, the same path as case 1.
                        if (symbolData != null) {
                            ClipboardNotifier.this.recordSearchSource();
                            symbolData.execute(ClipboardNotifier.this.mContext, symbolData);
                            StatisticsManager.getInstance().addCount(202);
                        } else {
                            ClipboardWatcher.resetCopyTime();
                            ClipboardNotifier.this.openSearch(filtered);
                        }
                        ClipboardNotifier.this.collapseStatusBar();
                        // Compares the newline-stripped text, so it matches the watcher's source
                        // only when that source had no newlines.
                        ClipboardNotifier.this.clearIfCurrent(filtered);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Maps newline-stripped text to its recognition result and is shared by showClipNotification
     * and case 6; null results are cached too, and this class never removes entries.
     */
    protected final Map<String, ShortcutHolder> shortcutMap = new HashMap<>();
    /**
     * SDK level read once; collapseStatusBar picks collapse on 16 and below and collapsePanels
     * above.
     */
    private final int mSdkInt = Build.VERSION.SDK_INT;
    private boolean mRegistered = false;
    /**
     * Time in milliseconds of the last ticker; a pinned post with no shortcut sets a ticker at
     * most once per 30 seconds.
     */
    private long mLastTickerTime;
    private static final String CHANNEL_NAME = InputCoreManager.packageName;
    /**
     * Set true when a pinned post hands a shortcut to ClipStore, and reset to false at the start
     * of each show call.
     */
    private static boolean sShortcutShown;
    /**
     * Raised by addSuppression and never lowered in this class; any positive value sends
     * openUserExperience down its fallback path.
     */
    private static int sSuppressCount;

    private ClipboardNotifier(Context ctx) {
        this.mContext = ctx;
        this.mConfig = SlideConfig.getInstance();
        this.mClipStore = ClipStore.getInstance(this.mContext);
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.mNotificationManager = (NotificationManager) this.mContext.getSystemService("notification");
    }

    public static void addSuppression() {
        sSuppressCount++;
    }

    /**
     * Resets the watcher's copy time only when the given text equals its last recorded source; a
     * null or empty source never matches.
     */
    private void clearIfCurrent(String str) {
        String lastSource = ClipboardWatcher.getLastRecordSource();
        if (!TextUtils.isEmpty(lastSource) && TextUtils.equals(lastSource, str)) {
            ClipboardWatcher.resetCopyTime();
        }
    }

    /**
     * Tags the next search as coming from the clipboard notification with automatic input;
     * openSearch and case 6 call it before they launch.
     */
    private void recordSearchSource() {
        SearchSourceHolder.setSearchSource(new CSrc(CSrc.SubdivisionSource.CLIPBOARD_NOTI, CSrc.InputType.AUTO));
    }

    private void openSearch(String cnt) {
        recordSearchSource();
        ActivityLauncher.launchByCode(this.mContext, (byte) 53, cnt);
    }

    private void openUserExperience() {
        // Any one of four conditions sends the user to launch code 69 after checkAutoEnable
        // instead of the experience screen: a positive suppression count, prompts disabled,
        // already joined, or prompting not allowed.
        if (sSuppressCount > 0 || !DeviceConfig.isPromptEnabled() || DeviceConfig.isJoined(this.mContext)
                || !DeviceConfig.canPrompt(this.mContext)) {
            this.mConfig.checkAutoEnable(this.mContext);
            ActivityLauncher.launchByCode(this.mContext, (byte) 69, null);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setClass(this.mContext, ImeUserExperienceActivity.class);
        intent.putExtra("key", (byte) 15);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        this.mContext.startActivity(intent);
        // Only this path dismisses the clip store; the fallback path returns without doing so.
        this.mClipStore.dismiss();
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static ClipboardNotifier getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (ClipboardNotifier.class) {
                if (sInstance == null) {
                    sInstance = new ClipboardNotifier(ctx);
                }
            }
        }
        return sInstance;
    }

    /**
     * Repeat calls do nothing while mRegistered is true, and the show methods post nothing until
     * this has run.
     */
    public void register() {
        if (!this.mRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            for (int i = 1; i <= 6; i++) {
                // Adds the actions ending in 1 through 6, one for each click id the receiver
                // handles.
                intentFilter.addAction("ime.front.note.ACTION_CLICK_SELF" + i);
            }
            this.mContext.registerReceiver(this.mReceiver, intentFilter, "com.baidu.input_heisha.permission.REGISTERRECEIVE", null);
            this.mRegistered = true;
        }
    }

    public void unRegister() {
        if (this.mRegistered) {
            // Exceptions from unregisterReceiver are logged and swallowed, and the flag is still
            // cleared so register can run again.
            try {
                this.mContext.unregisterReceiver(this.mReceiver);
            } catch (Exception e) {
                AppLog.i(e);
            }
            this.mRegistered = false;
        }
    }

    /**
     * Returns null both when the text was never looked up and when its cached holder is null.
     */
    protected SymbolData getShortcutFromMap(String str) {
        ShortcutHolder holder = this.shortcutMap.get(str);
        return holder != null ? holder.getSymbolData() : null;
    }

    @SuppressLint({"NewApi"})
    public void showClipNotification(String text, boolean pinned) {
        // Nothing is posted while the config is off or the receiver is unregistered, and an empty
        // text also returns early.
        if (this.mConfig.isDefaultEnabled() && this.mRegistered) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            boolean whiteStyle = true;
            // A pinned post turns showing back on even after a close click; an unpinned post
            // respects the flag.
            if (pinned) {
                sShowEnabled = true;
            }
            if (sShowEnabled) {
                sShortcutShown = false;
                SettingsHelper helper = SettingsHelper.getInstance(this.mContext);
                helper.load();
                // White is the default; a stored style overrides it only once one has been set.
                if (helper.isStyleSet()) {
                    whiteStyle = helper.isWhiteStyle();
                }
                // The newline-stripped title is the shortcutMap key and the content carried by the
                // buttons.
                String title = UiUtils.filterNewline(text);
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.addCount((short) 510);
                }
                // Both builders are created; the native one with a channel is used on API 26 and
                // above and the compat one below, and the ticker and build steps repeat that
                // choice.
                NotificationCompat.Builder notificationBuilderCompat = new NotificationCompat.Builder(this.mContext);
                Notification.Builder builder = new Notification.Builder(this.mContext);
                if (Build.VERSION.SDK_INT >= 26) {
                    // Creating channel "100" again on every post is allowed by the platform.
                    NotificationChannel notificationChannel = new NotificationChannel("100", CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    this.mNotificationManager.createNotificationChannel(notificationChannel);
                    // The content intent carries the raw text, while the buttons below carry the
                    // newline-stripped title.
                    builder.setContentTitle(title)
                            .setChannelId("100")
                            .setContentText(this.mContext.getString(R.string.front_noti_hint))
                            .setContentIntent(createActionIntent(5, text))
                            .setPriority(Notification.PRIORITY_MAX)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.front_noti_copy);
                } else {
                    notificationBuilderCompat.setContentTitle(title)
                            .setContentText(this.mContext.getString(R.string.front_noti_hint))
                            .setContentIntent(createActionIntent(5, text))
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.front_noti_copy);
                }

                // Same lookup-once caching as case 6 of the receiver.
                if (!this.shortcutMap.containsKey(title)) {
                    this.shortcutMap.put(title, SymbolFactory.getInstance(this.mContext).recognize(title));
                }
                SymbolData symbolData = getShortcutFromMap(title);
                if (pinned) {
                    // A shortcut is shown unless there is none, or it is a NUMBER whose content
                    // equals the whole title; if title 12345 yields NUMBER content 12345 none is
                    // shown, but a content that differs from the title would be.
                    if (symbolData != null && (SymbolData.SymbolType.NUMBER != symbolData.getType()
                            || !TextUtils.equals(title, symbolData.getContent()))) {
                        sShortcutShown = true;
                        this.mClipStore.showShortcut(title, symbolData);
                    } else if (System.currentTimeMillis() - this.mLastTickerTime > 30000L) {
                        cancelNotification();
                        if (Build.VERSION.SDK_INT >= 26) {
                            builder.setTicker(this.mContext.getString(R.string.front_noti_title));
                        } else {
                            notificationBuilderCompat.setTicker(this.mContext.getString(R.string.front_noti_title));
                        }
                        this.mLastTickerTime = System.currentTimeMillis();
                    }
                }
                // The notification is built before contentView is set, so the custom layout
                // replaces the view the builder produced.
                Notification notification = Build.VERSION.SDK_INT >= 26 ? builder.build() : notificationBuilderCompat.build();

                RemoteViews remoteViews = whiteStyle
                        ? new RemoteViews(this.mContext.getPackageName(), R.layout.front_noti_clip_white)
                        : new RemoteViews(this.mContext.getPackageName(), R.layout.front_noti_clip_black);
                // The symbol button shows the shortcut's name when one was recognized, else the
                // search label; case 6 makes the same choice on click.
                if (symbolData != null) {
                    remoteViews.setTextViewText(R.id.btn_symbol, this.mContext.getString(symbolData.getShortcutNameRes(this.mContext)));
                } else {
                    remoteViews.setTextViewText(R.id.btn_symbol, this.mContext.getString(R.string.bt_search));
                }
                remoteViews.setTextViewText(R.id.title, this.mContext.getResources().getString(R.string.clipboard));
                remoteViews.setTextViewText(R.id.text, title);
                remoteViews.setOnClickPendingIntent(R.id.btn_symbol, createActionIntent(6, title));
                remoteViews.setOnClickPendingIntent(R.id.btn_share, createActionIntent(2, title));
                // The close button sends action 4 with no content.
                remoteViews.setOnClickPendingIntent(R.id.right_icon, createActionIntent(4, null));
                // showEmptyNotification hides these same views.
                remoteViews.setViewVisibility(R.id.btn_share, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btn_symbol, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.divider, View.VISIBLE);
                notification.contentView = remoteViews;
                // Uses the same id as showEmptyNotification, so each post replaces the other.
                this.mNotificationManager.notify(4369, notification);
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void showEmptyNotification() {
        // Same gates as showClipNotification, but no text is needed and all buttons except close
        // are hidden.
        if (this.mConfig.isDefaultEnabled() && this.mRegistered) {
            if (sShowEnabled) {
                sShortcutShown = false;
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.addCount((short) 510);
                }
                SettingsHelper settingsHelper = SettingsHelper.getInstance(this.mContext);
                settingsHelper.load();
                boolean whiteStyle = settingsHelper.isStyleSet() ? settingsHelper.isWhiteStyle() : true;
                NotificationCompat.Builder notificationBuilderCompat = new NotificationCompat.Builder(this.mContext);
                Notification.Builder builder = new Notification.Builder(this.mContext);
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel notificationChannel = new NotificationChannel("100", CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    this.mNotificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId("100")
                            .setContentTitle(this.mContext.getString(R.string.front_empty_noti_title))
                            .setContentText(this.mContext.getString(R.string.front_empty_noti_hint))
                            .setContentIntent(createActionIntent(5, null))
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.front_noti_copy);
                } else {
                    notificationBuilderCompat.setContentTitle(this.mContext.getString(R.string.front_empty_noti_title))
                            .setContentText(this.mContext.getString(R.string.front_empty_noti_hint))
                            .setContentIntent(createActionIntent(5, null))
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.front_noti_copy);
                }

                Notification notification = Build.VERSION.SDK_INT >= 26 ?
                        builder.build() : notificationBuilderCompat.build();

                RemoteViews remoteViews = whiteStyle
                        ? new RemoteViews(this.mContext.getPackageName(), R.layout.front_noti_clip_white)
                        : new RemoteViews(this.mContext.getPackageName(), R.layout.front_noti_clip_black);
                remoteViews.setTextViewText(R.id.title, this.mContext.getString(R.string.front_empty_noti_title));
                remoteViews.setTextViewText(R.id.text, this.mContext.getString(R.string.front_empty_noti_hint));
                remoteViews.setViewVisibility(R.id.btn_share, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_symbol, View.GONE);
                remoteViews.setViewVisibility(R.id.divider, View.GONE);
                notification.contentView = remoteViews;
                // Set after contentView is assigned; it still takes effect because the
                // notification holds this same RemoteViews object until notify.
                remoteViews.setOnClickPendingIntent(R.id.right_icon, createActionIntent(4, null));
                this.mNotificationManager.notify(4369, notification);
            }
        }
    }

    public void cancelNotification() {
        // Removes whichever of the two notifications is currently posted under 4369.
        this.mNotificationManager.cancel(4369);
    }

    /**
     * Intent equality ignores extras, so with one request code there is one PendingIntent per
     * action. FLAG_UPDATE_CURRENT overwrites its extra_content with the latest content, so an older
     * notification's button delivers the newest text.
     */
    protected PendingIntent createActionIntent(int actionId, String content) {
        Intent intent = new Intent();
        intent.setAction("ime.front.note.ACTION_CLICK_SELF" + actionId);
        intent.setPackage(this.mContext.getPackageName());
        intent.putExtra("extra_content", content);
        // Request code 0 is used for every action, so only the action string tells the
        // PendingIntents apart.
        return PendingIntent.getBroadcast(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // StatusBarManager is a hidden API, so it is reached by reflection
    private void collapseStatusBar() {
        // "statusbar" is the service name; any failure, such as a missing method, is swallowed so
        // the click handling still completes.
        Object statusBarService = this.mContext.getSystemService("statusbar");

        try {
            Class statusBarClass = Class.forName("android.app.StatusBarManager");
            // API 16 and below expose collapse; later levels use collapsePanels.
            if (this.mSdkInt <= 16) {
                Method collapseMethod = statusBarClass.getMethod("collapse");
                collapseMethod.invoke(statusBarService);
            } else {
                Method collapsePanelsMethod = statusBarClass.getMethod("collapsePanels");
                collapsePanelsMethod.invoke(statusBarService);
            }
        } catch (Exception e) {
        }
    }
}
