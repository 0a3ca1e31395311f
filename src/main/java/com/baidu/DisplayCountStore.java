/*
 * Limits how many times each resource id is shown by keeping a per-id record of the maximum, the
 * times shown and the last display time. Records load from a private file on a pool thread after
 * construction; until then the record array is null and every check allows display. shouldDisplay
 * creates or updates a record and answers, addDisplayCount counts a display, and save writes the
 * records back as Base64-encoded lines, all synchronized on the store.
 */
package com.baidu;

import android.util.SparseArray;

import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayCountStore {
    private String cacheFileName;
    private SparseArray<DisplayRecord> records;

    public DisplayCountStore() {
        // Path lookup and file reading run off the constructing thread.
        ThreadPools.getPoolExecutor().execute(() -> initCacheFileName());
    }

    private void initCacheFileName() {
        cacheFileName = PathManager.getInstance().getPrivateFilesPath("cdmt");
        load();
    }

    public synchronized boolean shouldDisplay(int id, int maxTimes) {
        // A non-positive limit or id, or records not loaded yet, means no limit: the method
        // returns true without recording anything.
        if (!(maxTimes <= 0 || records == null || id <= 0)) {
            DisplayRecord displayRecord = records.get(id);
            if (displayRecord == null) {
                displayRecord = new DisplayRecord();
            }
            displayRecord.id = id;
            displayRecord.maxDisplayTimes = maxTimes;
            records.put(id, displayRecord);
            // More than 30 records drops the one displayed longest ago; a newly created record has
            // time 0 and cannot be the one removed.
            if (records.size() > 30) {
                removeOldestRecord();
            }
            // With maxTimes 3, a record already shown 3 times returns false and one shown 2 times
            // returns true.
            if (maxTimes <= displayRecord.displayTimes) {
                return false;
            }
        }
        return true;
    }

    // Drops the record with the earliest non-zero display time.
    private void removeOldestRecord() {
        // Starting from the current time finds the smallest positive lastDisplayTime; records
        // never displayed are skipped, so if none was displayed nothing is removed and the array
        // can stay above 30.
        long oldestTime = System.currentTimeMillis();
        int oldestIndex = -1;
        for (int i = 0; i < records.size(); i++) {
            DisplayRecord displayRecord = records.valueAt(i);
            if (displayRecord != null && displayRecord.lastDisplayTime > 0 && displayRecord.lastDisplayTime < oldestTime) {
                oldestTime = displayRecord.lastDisplayTime;
                oldestIndex = i;
            }
        }
        if (oldestIndex >= 0) {
            records.removeAt(oldestIndex);
        }
    }

    public synchronized void addDisplayCount(int id) {
        // Only ids already registered by shouldDisplay are counted, and at most once per 60
        // seconds: a display 30 s after a counted one is ignored, while the first display counts
        // because lastDisplayTime starts at 0.
        if (!(records == null || id <= 0)) {
            DisplayRecord displayRecord = records.get(id);
            if (displayRecord != null) {
                if (System.currentTimeMillis() - displayRecord.lastDisplayTime > 60000) {
                    displayRecord.displayTimes++;
                    displayRecord.lastDisplayTime = System.currentTimeMillis();
                    records.put(id, displayRecord);
                }
            }
        }
    }

    /**
     * Replaces the records with those parsed from the file; lines that fail to parse are skipped,
     * and any exception while reading or decoding deletes the file, keeping the records added
     * before it.
     */
    private void load() {
        synchronized (this) {
            records = new SparseArray<>();
            FileInputStream da = BaseFileUtils.openInputStream(cacheFileName);
            if (da != null) {
                try {
                    for (String split : Base64Encoder.B64Decode(new String(StreamUtils.readBytes(da, 0, da.available(), 1024)), "UTF-8").split("\n")) {
                        DisplayRecord displayRecord = new DisplayRecord();
                        if (displayRecord.parse(split)) {
                            records.put(displayRecord.id, displayRecord);
                        }
                    }
                } catch (Exception e) {
                    FileHelper.delete(cacheFileName);
                } finally {
                    StreamUtils.closeQuietly(da);
                }
            }
        }
    }

    /**
     * Overwrites the file with one line per record; a record never displayed has lastDisplayTime
     * 0, counts as older than 30 days and is dropped too, and write errors are ignored.
     */
    public void save() {
        synchronized (this) {
            if (records != null) {
                FileOutputStream stream = BaseFileUtils.openOutputStream(cacheFileName, false);
                StringBuilder stringBuilder = new StringBuilder();
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < records.size(); i++) {
                    DisplayRecord displayRecord = records.valueAt(i);
                    // Records older than 30 days are not written back.
                    if (!(displayRecord == null || currentTimeMillis - displayRecord.lastDisplayTime > 2592000000L)) {
                        stringBuilder.append(displayRecord.toString());
                        stringBuilder.append('\n');
                    }
                }
                String encoded = Base64Encoder.B64Encode(stringBuilder.toString(), "UTF-8");
                try (FileOutputStream out = stream) {
                    stream.write(encoded.getBytes());
                } catch (Exception e) {
                }
            }
        }
    }

    public String getStatsText() {
        // Builds a debug listing: a header naming the fields, one line per record with its last
        // display time formatted as a date, then the record count.
        StringBuilder stringBuilder = new StringBuilder("资源展示次数\nid-最大次数-已展示次数-时间值-上次展示时间");
        stringBuilder.append('\n');
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                DisplayRecord displayRecord = records.get(records.keyAt(i));
                if (displayRecord != null) {
                    stringBuilder.append(displayRecord.toReadableString());
                    stringBuilder.append('\n');
                }
            }
            stringBuilder.append("count=" + records.size());
            stringBuilder.append('\n');
        }
        return stringBuilder.toString();
    }

    class DisplayRecord {
        int maxDisplayTimes;
        long lastDisplayTime;
        int displayTimes;
        int id;

        DisplayRecord() {
        }

        @Override
        public String toString() {
            // The serialised form that parse reads back: id 7, max 3, shown 1 gives 7-3-1 followed
            // by the time in milliseconds.
            return this.id + "-" + this.maxDisplayTimes + "-" + this.displayTimes + "-" + this.lastDisplayTime;
        }

        public String toReadableString() {
            return toString() + "-" + new SimpleDateFormat("yyyy.MM.dd,HH:mm", Locale.CHINA).format(new Date(this.lastDisplayTime));
        }

        /**
         * Needs at least four dash-separated numeric fields; a missing or non-numeric field, or an
         * id of 0 or less, returns false so load skips the line.
         */
        public boolean parse(String line) {
            String[] split = line.split(String.valueOf('-'));
            try {
                this.id = Integer.parseInt(split[0]);
                this.maxDisplayTimes = Integer.parseInt(split[1]);
                this.displayTimes = Integer.parseInt(split[2]);
                this.lastDisplayTime = Long.parseLong(split[3]);
                if (this.id > 0) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
