package com.baidu.input.ime.front.clipboard;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.NoteDao;

/**
 * Trims the kept records away from the caller's thread: LIMIT_RECORDS keeps the newest
 * "extra_max_count" notes, CLEAN_RECORDS removes the deleted ones for good.
 */
public class RecordService extends IntentService {

    public RecordService() {
        super("RecordService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        NoteDao dao = new NoteDao(this);
        if ("LIMIT_RECORDS".equals(intent.getAction())) {
            int max = intent.getIntExtra("extra_max_count", -1);
            if (max >= 0) {
                dao.limitRecords(max);
            }
        } else if ("CLEAN_RECORDS".equals(intent.getAction())) {
            dao.cleanRecords();
        }
    }
}
