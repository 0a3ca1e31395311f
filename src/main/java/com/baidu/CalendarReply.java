package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Calendar card of a smart reply: the chat named a time; a tap opens the calendar with a new event
 * of that title and time range ("object": {"title", "dateTimeRange": {"begin", "end"}}).
 */
public class CalendarReply extends SmartReplyItem {

    private final String title;
    private final ReplyBatch.DateTimeRange range;

    CalendarReply(String title, ReplyBatch.DateTimeRange range) {
        this.title = title;
        this.range = range;
    }

    public static List<ReplyCandidate> parseFromJson(JSONObject item) {
        List<ReplyCandidate> list = new ArrayList<ReplyCandidate>();
        JSONObject object = item.optJSONObject("object");
        JSONObject rangeJson = object == null ? null : object.optJSONObject("dateTimeRange");
        if (rangeJson == null) {
            return list;
        }
        try {
            CalendarReply reply = new CalendarReply(object.optString("title"), new ReplyBatch.DateTimeRange(rangeJson));
            reply.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_calendar);
            reply.intent = item.optString("intent");
            reply.category = "calendar";
            list.add(reply);
        } catch (IllegalArgumentException e) {
            // a time range that doesn't parse gives no card
        }
        return list;
    }

    @Override
    public void recycle() {
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse("content://com.android.calendar/events"));
        intent.putExtra("title", title);
        intent.putExtra("beginTime", range.getBegin().getTime());
        intent.putExtra("endTime", range.getEnd().getTime());
        ActivityLauncher.launch(InputCoreManager.imeService, intent);
    }

    @Override
    public String getType() {
        return "calendar_" + intent;
    }
}
