/*
 * Parcelable so that it can travel in an intent. The Parcel constructor reads the five strings in
 * exactly the order writeToParcel writes them, and CREATOR is the static field Android looks up to
 * rebuild instances and arrays.
 */
package dino.banch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校（学校列表），作为 intent 数据 "schoolBean" 传递
 */
public class SchoolBean implements Parcelable {
    public String domain;
    public String icon;
    public String name;
    public String greeting;
    public String greetingUrl;

    public SchoolBean() {
    }

    /**
     * The order must match writeToParcel exactly; reordering either side would silently swap field
     * values.
     */
    protected SchoolBean(Parcel in) {
        domain = in.readString();
        icon = in.readString();
        name = in.readString();
        greeting = in.readString();
        greetingUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(greeting);
        dest.writeString(greetingUrl);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<SchoolBean> CREATOR = new Creator<SchoolBean>() {
        @Override
        public SchoolBean createFromParcel(Parcel in) {
            return new SchoolBean(in);
        }

        @Override
        public SchoolBean[] newArray(int size) {
            return new SchoolBean[size];
        }
    };
}
