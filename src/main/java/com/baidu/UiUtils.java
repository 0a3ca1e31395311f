/*
 * Collects static helpers for the input method's UI: dialog building, relative time labels,
 * keyboard and IME access through AppContext, text cleanup, a simple key:value string format for
 * maps, color alpha math, and intent and process checks. The helpers are mostly independent;
 * shared state is limited to cached values such as the status bar height and the time label array,
 * plus the adjustable maxTextLength. createAlertDialogByResId resolves resource ids and delegates
 * to createAlertDialog, which showMiuiGuide uses for its prompt. formatRelativeTime chooses a
 * label or date pattern by how far a timestamp lies from now.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UiUtils {
    /**
     * Upper bound in chars used by truncateText; it is public and mutable, so a change affects
     * every later call.
     */
    public static int maxTextLength = 1000;
    /**
     * -1 marks "not computed"; whatever the first call yields, lookup or fallback, is reused
     * afterwards.
     */
    private static int mStatusBarHeight = -1;
    private static String processName;
    /**
     * Loaded once by formatRelativeTime: index 0 is used as is, 1 and 2 are format strings given a
     * minute or hour count, and 3 is given an HH:mm time.
     */
    private static String[] timeLabels;

    // Reads the hidden framework dimension via reflection; falls back to 0.
    public static int getStatusBarHeight(Context context) {
        if (mStatusBarHeight == -1) {
            try {
                Class<?> cls = Class.forName("com.android.internal.R$dimen");
                Object newInstance = cls.newInstance();
                // The resource id read from the field is turned into pixels by getDimension and
                // truncated to int.
                mStatusBarHeight = (int) context.getResources().getDimension(((Integer) cls.getField("status_bar_height").get(newInstance)).intValue());
            } catch (Exception e) {
                mStatusBarHeight = 0;
            }
        }
        return mStatusBarHeight;
    }

    public static AlertDialog createAlertDialogByResId(Context context, IBinder iBinder, int iconId, int titleId, int messageId, View view, int positiveTextId, DialogInterface.OnClickListener positiveListener, int negativeTextId, DialogInterface.OnClickListener negativeListener) {
        String message = null;
        // -1 means "none" for every id argument; here it leaves title or message null, which
        // createAlertDialog then does not set.
        String title = -1 != titleId ? context.getString(titleId) : null;
        if (-1 != messageId) {
            message = context.getString(messageId);
        }
        return createAlertDialog(context, iBinder, iconId, title, message, view, positiveTextId, positiveListener, negativeTextId, negativeListener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog createAlertDialog(Context context, IBinder iBinder, int iconId, CharSequence title, CharSequence message, View view, int positiveTextId, DialogInterface.OnClickListener positiveListener, int negativeTextId, DialogInterface.OnClickListener negativeListener) {
        InputAlertDialog inputAlertDialog;
        // Holo light theme from API 11 on; older releases get the default dialog theme.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            inputAlertDialog = new InputAlertDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            inputAlertDialog = new InputAlertDialog(context);
        }
        // Each optional part is applied only when given: an id other than -1, non-empty text, or a
        // non-null view.
        if (-1 != iconId) {
            inputAlertDialog.setIcon(iconId);
        }
        if (!TextUtils.isEmpty(title)) {
            inputAlertDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            inputAlertDialog.setMessage(message);
        }
        if (-1 != positiveTextId) {
            inputAlertDialog.setPositiveButton(positiveTextId, positiveListener);
        }
        if (-1 != negativeTextId) {
            inputAlertDialog.setNegativeButton(negativeTextId, negativeListener);
        }
        if (view != null) {
            inputAlertDialog.setView(view);
        }
        // With a token, the dialog window is attached to that window token and typed as an
        // attached application dialog.
        if (iBinder != null) {
            Window window = inputAlertDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.token = iBinder;
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attributes);
        }
        return inputAlertDialog;
    }

    public static void showMiuiGuide(final Context context, final IBinder iBinder, final boolean finishOnDismiss, boolean showNoti) {
        int messageId;
        // Nothing is shown unless RomChecker.isMiui() is true; showNoti only picks which of two
        // guide messages is used.
        if (RomChecker.isMiui()) {
            if (showNoti) {
                messageId = R.string.front_miui_guide_noti;
            } else {
                messageId = R.string.front_miui_guide_other;
            }
            DialogInterface.OnClickListener openListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    ActivityLauncher.launchByCode(context, (byte) 61, null);
                }
            };
            DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
            if (-1 != messageId) {
                AlertDialog dialog = createAlertDialogByResId(context, iBinder, R.drawable.icon, R.string.front_miui_title, messageId, null, R.string.bt_open_now, openListener, R.string.bt_open_later, laterListener);
                // The dismiss listener is added only for an Activity context and finishes it on
                // any dismissal, either button or otherwise, when finishOnDismiss is set.
                if (context instanceof Activity) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (finishOnDismiss) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
                dialog.show();
            }
        }
    }

    /**
     * Both arguments are epoch milliseconds and are split into calendar fields in the default time
     * zone.
     */
    public static String formatRelativeTime(Context context, long time, long now) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat fullFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        if (timeLabels == null) {
            timeLabels = context.getResources().getStringArray(R.array.front_list_previous_time_list);
        }
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);
        long diff = now - time;
        // A time later than now falls back to the full yy-MM-dd HH:mm form.
        if (diff < 0) {
            return fullFormat.format(timeCalendar.getTime());
        }
        if (isSameDay(timeCalendar, nowCalendar)) {
            // On the same calendar day, under 10 minutes (600000 ms) gives label 0; under an hour
            // gives label 1 with whole minutes, e.g. 1500000 ms gives 25; otherwise label 2 with
            // whole hours, e.g. 7200000 ms gives 2.
            if (diff < 600000) {
                return timeLabels[0];
            } else if (diff < 3600000) {
                return String.format(timeLabels[1], Long.valueOf(diff / 60000));
            } else {
                return String.format(timeLabels[2], Long.valueOf(diff / 3600000));
            }
        }
        // Yesterday is now minus one day of year; Calendar.add carries into the year, so on Jan 1
        // this matches Dec 31 of the year before.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(timeCalendar, yesterday)) {
            return String.format(timeLabels[3], timeFormat.format(timeCalendar.getTime()));
        }
        // Earlier in the same year shows MM-dd HH:mm; an older time also gets the two-digit year.
        if (nowCalendar.get(Calendar.ERA) == timeCalendar.get(Calendar.ERA) && nowCalendar.get(Calendar.YEAR) == timeCalendar.get(Calendar.YEAR)) {
            return monthDayFormat.format(timeCalendar.getTime());
        }
        return fullFormat.format(timeCalendar.getTime());
    }

    private static boolean isSameDay(Calendar calendar, Calendar other) {
        // Era and year are compared too, because day of year alone repeats every year.
        return calendar.get(Calendar.ERA) == other.get(Calendar.ERA) && calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public static void hideSoft() {
        if (AppContext.imeService != null) {
            AppContext.imeService.hideSoft(true);
        }
    }

    public static boolean isInputViewShown() {
        // True only if the service, its soft keyboard view and that view's on-screen visibility
        // all check out.
        return AppContext.imeService != null && AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.getView().isShown();
    }

    public static String filterNewline(String text) {
        if (!TextUtils.isEmpty(text)) {
            // CRLF is replaced first so it becomes one space, not two: "a\r\nb" gives "a b"; a
            // lone \r is kept.
            if (text.contains("\r\n")) {
                text = text.replace("\r\n", " ");
            }
            if (text.contains("\n")) {
                text = text.replace("\n", " ");
            }
        }
        return text;
    }

    public static String truncateText(String text) {
        // null becomes "" here, whereas filterNewline returns null and empty input unchanged.
        if (text == null) {
            return "";
        }
        if (text.length() > maxTextLength) {
            // Keeps the first maxTextLength chars: with 1000, a 1500-char text keeps chars 0 to
            // 999.
            text = text.substring(0, maxTextLength);
        }
        return text;
    }

    public static int dpToPx(float dp) {
        // Multiplies by AppContext.density and truncates toward zero: density 2.75 and 10 dp give
        // 27.
        return (int) (AppContext.density * dp);
    }

    public static void commitText(String text) {
        if (AppContext.imeService != null && AppContext.imeService.imeController != null) {
            // Does nothing when the IME service or its controller is absent.
            AppContext.imeService.imeController.commitText(text);
        }
    }

    public static String getContactName(Context context, String phoneNumber) {
        // Looks the number up through the contacts PhoneLookup filter URI, URI-encoding it;
        // returns the first match's display name, or null when there is no match.
        Cursor query = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{"_id", "display_name"}, null, null, null);
        String name = null;
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    query.moveToNext();
                    name = query.getString(query.getColumnIndex("display_name"));
                }
            } catch (Throwable e) {
                // On failure the cursor is closed before rethrowing; on success it is closed after
                // the block.
                if (query != null) {
                    query.close();
                }
                throw e;
            }
        }
        if (query != null) {
            query.close();
        }
        return name;
    }

    public static boolean isGoogleBrand() {
        return "google".equalsIgnoreCase(Build.BRAND);
    }

    public static Map<String, String> jsonToMap(JSONObject jSONObject) {
        HashMap<String, String> hashMap = new HashMap<>();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            // Every value is stored through toString(), so nested objects and arrays become JSON
            // text and numbers their decimal form.
            hashMap.put(key, jSONObject.opt(key).toString());
        }
        return hashMap;
    }

    /**
     * Joins entries as key:value separated by ";" with no escaping, in the map's iteration order;
     * {a=1, b=2} can give "a:1;b:2".
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // i stays 1 until the first entry is written, so separators go only between entries.
        int i = 1;
        for (String key : map.keySet()) {
            if (i == 0) {
                sb.append(";");
            } else {
                i = 0;
            }
            sb.append(key);
            sb.append(":");
            sb.append(map.get(key));
        }
        return sb.toString();
    }

    public static Map<String, String> stringToMap(String text) {
        Map<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(text)) {
            // Parses the mapToString format; any piece without exactly one ":" is dropped, so
            // "a:1;b;c:2:3" gives only a=1, and a key or value holding ";" or ":" cannot
            // round-trip.
            String[] pairs = text.split(";");
            if (pairs != null) {
                for (String pair : pairs) {
                    String[] keyValue = pair.split(":");
                    if (2 == keyValue.length) {
                        hashMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
        return hashMap;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    // Keeps the RGB part of the color and sets its alpha byte.
    public static int replaceAlpha(int color, int alpha) {
        // The alpha is masked to 8 bits first: color 0x80FF0000 with alpha 255 gives 0xFFFF0000.
        return (alpha & 255) << 24 | (16777215 & color);
    }

    public static int scaleAlpha(int color, float factor) {
        // factor is meant to be 0..1. Alpha 200 with factor = 0.5 gives 100, but a product above 255 keeps
        // only its low 8 bits: 200 × 2 = 400 becomes 144.
        return replaceAlpha(color, (int) ((((color >> 24) & 255) * factor)));
    }

    public static void focusAndShowKeyboard(Context context, View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isIntentHandledByPackage(Context context, Intent intent, String packageName) {
        // A null intent or context, or an empty package name, gives false before any lookup.
        if (intent == null || context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 1);
        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
            // Returns true at the first resolved activity whose package equals packageName; null
            // entries are skipped.
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                if (!(resolveInfo == null || resolveInfo.activityInfo == null || !packageName.equals(resolveInfo.activityInfo.packageName))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        // True when at least one activity resolves the intent; a null intent gives false.
        if (context.getPackageManager().queryIntentActivities(intent, 1).size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isAppForeground(Context context, String targetProcessName) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        // An empty process list or empty target name gives false.
        if (!ListUtils.isEmpty(runningAppProcesses) && !TextUtils.isEmpty(targetProcessName)) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                // Only the first process with a matching name decides the result: true if its
                // importance is foreground, false otherwise, without checking later entries.
                if (targetProcessName.equals(runningAppProcessInfo.processName)) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }
}
