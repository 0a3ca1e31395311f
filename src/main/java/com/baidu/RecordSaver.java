package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.input.ime.front.clipboard.Record;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the clipboard records, newest first, in "clip_records.json" of the private files folder,
 * no more than the chosen number. Every change is announced with a local broadcast
 * (INSERT_RECORD with "extra_note", CLEAN_RECORDS) that the clipboard watcher and the clip list
 * follow.
 */
public final class RecordSaver {
    private static final String FILE = "clip_records.json";
    private static RecordSaver instance;

    private final Context context;
    private final List<Record> records = new ArrayList<>();
    private int maxCount;

    private RecordSaver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.maxCount = ClipboardSettings.getInstance().getCurrentNumber();
        load();
    }

    public static synchronized RecordSaver getInstance(Context context) {
        if (instance == null) {
            instance = new RecordSaver(context);
        }
        return instance;
    }

    private File file() {
        return new File(context.getFilesDir(), FILE);
    }

    private void load() {
        File f = file();
        if (!f.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(BaseFileUtils.readString(f));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Record r = new Record(o.getString("source"), o.getLong("time"));
                r.setFromClipboard(o.optBoolean("clipboard"));
                records.add(r);
            }
        } catch (Exception e) {
            records.clear();
        }
    }

    private void store() {
        JSONArray array = new JSONArray();
        try {
            for (Record r : records) {
                JSONObject o = new JSONObject();
                o.put("source", r.getSource());
                o.put("time", r.getTime());
                o.put("clipboard", r.isFromClipboard());
                array.put(o);
            }
            try (FileOutputStream out = new FileOutputStream(file())) {
                out.write(array.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            // The records stay in memory and are written with the next change.
        }
    }

    /** Saves the record as the newest; an older record of the same text is dropped. */
    public synchronized void save(Record record) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getSource() != null && records.get(i).getSource().equals(record.getSource())) {
                records.remove(i);
            }
        }
        records.add(0, record);
        trim();
        store();
        Intent intent = new Intent("INSERT_RECORD");
        intent.putExtra("extra_note", record);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized List<Record> list() {
        return new ArrayList<>(records);
    }

    /** The texts of the records, newest first. */
    public synchronized List<String> getRecords() {
        List<String> texts = new ArrayList<>();
        for (Record r : records) {
            texts.add(r.getSource());
        }
        return texts;
    }

    /** Removes the records of the text. */
    public synchronized void delete(String text) {
        boolean changed = false;
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getSource() != null && records.get(i).getSource().equals(text)) {
                records.remove(i);
                changed = true;
            }
        }
        if (changed) {
            store();
        }
    }

    public synchronized int count() {
        return records.size();
    }

    public synchronized void clear() {
        records.clear();
        store();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAN_RECORDS"));
    }

    /** Sets how many records are kept; older ones beyond it are dropped. */
    public synchronized void saveCurrentNumber(int number) {
        maxCount = number;
        if (trim()) {
            store();
        }
    }

    private boolean trim() {
        boolean changed = false;
        while (maxCount > 0 && records.size() > maxCount) {
            records.remove(records.size() - 1);
            changed = true;
        }
        return changed;
    }
}
