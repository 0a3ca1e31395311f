/*
 * Builds calendar reply candidates from a JSON result. parse reads the intent and an "object"
 * block into a title, a date range, a start point and a repeat rule, then keeps the item only if
 * some installed app can handle the intent it would launch. recycle later launches that intent:
 * for "show_create_entrance" an insert form prefilled with the parsed fields, and for
 * "show_entrance" the calendar view at the start time. canInsert and canView build their intents
 * from the same fields used at launch, so the check matches what is later started.
 */
package com.baidu;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalendarItem extends SmartReplyItem {
    private static String[] eventProjection = {"event_id"};
    private String title;
    /**
     * When both range and startPoint are set, the insert intent takes its times from range.
     */
    private ReplyBatch.DateTimeRange range;
    private ReplyBatch.DateTimePoint startPoint;
    private ReplyBatch.ReplyValue repeat;
    private static String[] calendarPermissions = PermissionManager.getInstance().getPermissionsFor(32);

    /**
     * Private, so instances come only from parse.
     */
    private CalendarItem() {
    }

    @Override
    public void recycle() {
        switch (intent) {
            case "show_create_entrance":
                openInsert();
                break;
            case "show_entrance":
                openView();
                break;
        }
    }

    @Override
    public String getType() {
        return "calendar_" + intent;
    }

    private Intent buildInsertIntent() {
        // If neither range nor startPoint parsed, both extras are sent as 0; with only a start
        // point, the end stays 0.
        long begin = 0, end = 0;
        if (range != null) {
            begin = range.getBegin().getTime();
            end = range.getEnd().getTime();
        } else if (startPoint != null) {
            begin = startPoint.getTime();
        }
        Intent insertIntent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        if (title != null) {
            // The title is copied into both the event title and its description.
            insertIntent.putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, title);
        }
        if (repeat != null && repeat.getValue() != null) {
            insertIntent.putExtra(CalendarContract.Events.RRULE, repeat.getValue());
        }
        return insertIntent;
    }

    private Intent buildViewIntent() {
        // Without a parsed start point, the view opens at the current time.
        long millis = startPoint == null ? System.currentTimeMillis() : startPoint.getTime();
        // Appends "time" and the millisecond value to the calendar provider URI, the form calendar
        // apps accept for opening at a given moment.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, millis);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void openInsert() {
        Intent intent = buildInsertIntent();
        // The flag is added here rather than in buildInsertIntent, which canInsert also uses;
        // flags do not affect activity resolution.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    private void openView() {
        Intent intent = buildViewIntent();
        AppContext.getApplication().startActivity(intent);
    }

    static List<ReplyCandidate> parse(JSONObject json) {
        String intent = json.optString("intent");
        // A missing intent or "object" block returns null rather than an empty list, so callers
        // must handle both.
        if (TextUtils.isEmpty(intent)) {
            return null;
        }
        JSONObject data = json.optJSONObject("object");
        if(data == null){
            return null;
        }
        CalendarItem item = new CalendarItem();
        item.category = "calendar";
        item.intent = intent;
        item.title = data.optString("event");
        if (data.has("range")) {
            // A malformed range or time is dropped and the field stays null, so the intents fall
            // back as built above.
            try {
                item.range = new ReplyBatch.DateTimeRange(data.optJSONObject("range"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (data.has("time")) {
            try {
                item.startPoint = new ReplyBatch.DateTimePoint(data.optJSONObject("time"));
            } catch (IllegalArgumentException ignored) {

            }
        }
        if (data.has("repeat")) {
            // The repeat text is passed unchanged to the insert intent as the RRULE extra.
            item.repeat = new ReplyBatch.ReplyValue(data.optString("repeat"));
        }
        Resources resources = AppContext.getApplication().getResources();

        List<ReplyCandidate> items = new ArrayList<ReplyCandidate>();
        // Unknown intents give an empty list, and a known one adds the item only if a handling app
        // exists.
        switch (intent) {
            case "show_create_entrance":
                if (canInsert(item)) {
                    applyCreateEntrance(resources, item);
                    items.add(item);
                }
                break;
            case "show_entrance":
                if (canView(item)) {
                    applyShowEntrance(resources, item);
                    items.add(item);
                }
                break;
        }
        return items;
    }

    private static void applyShowEntrance(Resources resources, CalendarItem item) {
        item.mContent = AppContext.getApplication().getString(R.string.smart_reply_calendar_show_calendar);
        item.mBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.smart_reply_show_entrance);
    }

    private static void applyCreateEntrance(Resources resources, CalendarItem item) {
        item.mContent = AppContext.getApplication().getString(R.string.smart_reply_calendar_create_calendar);
        item.mBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.smart_reply_show_create_entrance);
    }

    private static boolean canInsert(CalendarItem item) {
        PackageManager pm = AppContext.getApplication().getPackageManager();
        // resolveActivity returns null when no installed activity handles the intent, which hides
        // the candidate on devices without a calendar app.
        return item.buildInsertIntent().resolveActivity(pm) != null;
    }

    private static boolean canView(CalendarItem item) {
        PackageManager pm = AppContext.getApplication().getPackageManager();
        return item.buildViewIntent().resolveActivity(pm) != null;

    }

}
