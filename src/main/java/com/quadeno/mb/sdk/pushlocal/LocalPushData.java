/*
 * Holds one local push for an alarm and moves it through a Parcel. writeToParcel writes id,
 * content and timer as int, String and long; the Parcel constructor reads them back in that same
 * order, and CREATOR uses it to rebuild an instance from the bytes. Changing the order or types on
 * one side alone would misread the fields.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local push: its id (alarm request code), text and time in ms. Travels in an alarm's intent
 * as parcel bytes.
 */
public class LocalPushData implements Parcelable {
    private int id;
    private String content;
    private long timer;

    public LocalPushData(int id, String content, long timer) {
        this.id = id;
        this.content = content;
        this.timer = timer;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    public LocalPushData(Parcel in) {
        id = in.readInt();
        content = in.readString();
        timer = in.readLong();
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTimer() {
        return timer;
    }

    /**
     * Only the time can change after construction, which lets a push be moved to a later moment
     * while its id and text stay fixed.
     */
    public void setTimer(long timer) {
        this.timer = timer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeLong(timer);
    }

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    public static final Creator<LocalPushData> CREATOR = new Creator<LocalPushData>() {
        @Override
        public LocalPushData createFromParcel(Parcel in) {
            return new LocalPushData(in);
        }

        @Override
        public LocalPushData[] newArray(int size) {
            return new LocalPushData[size];
        }
    };
}
