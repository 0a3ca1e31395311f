/*
 * Carries a note's key, text and time in public fields and flattens them to a Parcel in the order
 * key, content, time, which the Parcel constructor reads back in the same order; CREATOR lets a
 * note travel in intents such as NoteService's.
 */
package com.baidu.input.ime.front.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quick note the user keeps with the input method: its key, text and when it was last
 * changed (ms).
 */
public class Note implements Parcelable {
    public String key;
    public String content;
    public long time;

    /**
     * Leaves key and content null and time zero, for callers that fill the fields afterwards.
     */
    public Note() {
    }

    public Note(String key, String content, long time) {
        this.key = key;
        this.content = content;
        this.time = time;
    }

    protected Note(Parcel in) {
        key = in.readString();
        content = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(content);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
