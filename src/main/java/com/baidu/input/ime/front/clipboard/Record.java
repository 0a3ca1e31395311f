/*
 * Holds one clipboard entry and lets it travel between components as a Parcelable: writeToParcel
 * and the Parcel constructor handle id, source, time and the clipboard flag in the same order, and
 * CREATOR rebuilds instances from that stream.
 */
package com.baidu.input.ime.front.clipboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved clipboard text: the text itself (its source), when it was saved and whether it came
 * from a copy in another app.
 */
public class Record implements Parcelable {
    private long id;
    private String source;
    private long time;
    private boolean fromClipboard;

    public Record(String source, long time) {
        this.source = source;
        this.time = time;
        // The id is taken from the save time, so two records made with the same time share an id.
        this.id = time;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected Record(Parcel in) {
        id = in.readLong();
        source = in.readString();
        time = in.readLong();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        fromClipboard = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    public boolean isFromClipboard() {
        return fromClipboard;
    }

    /**
     * The only field with a setter; it starts false because the public constructor does not set
     * it.
     */
    public void setFromClipboard(boolean fromClipboard) {
        this.fromClipboard = fromClipboard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(source);
        dest.writeLong(time);
        dest.writeByte((byte) (fromClipboard ? 1 : 0));
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
