/*
 * Carries the app's newest Android release as a Parcelable so it can travel between Android
 * components. The Parcel constructor and writeToParcel must handle the five fields in the same
 * order, because a Parcel keeps no field names. CREATOR is what Android calls to rebuild an
 * instance from a Parcel.
 */
package com.evdarex.datacenter.http.modules.beans.serverconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest Android version of the app.
 */
public class AndroidBean implements Parcelable {
    private int versionCode;
    private String versionName;
    private String content;
    private boolean must;
    private String downloadUrl;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one side alone
     * misreads every later field.
     */
    protected AndroidBean(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        content = in.readString();
        // must travels as a byte: 1 for true, 0 for false. Any non-zero byte reads back as true.
        must = in.readByte() != 0;
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(content);
        dest.writeByte((byte) (must ? 1 : 0));
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<AndroidBean> CREATOR = new Creator<AndroidBean>() {
        @Override
        public AndroidBean createFromParcel(Parcel in) {
            return new AndroidBean(in);
        }

        @Override
        public AndroidBean[] newArray(int size) {
            return new AndroidBean[size];
        }
    };

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    /**
     * The upgrade can't be put off.
     */
    public boolean getMust() {
        return must;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
