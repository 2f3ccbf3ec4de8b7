/*
 * Holds the emergency contact list of a reply and lets a single contact travel between Android
 * components as a Parcel. Each contact is flattened to four strings and rebuilt from them in the
 * same order.
 */
package io.selvonix.lnjk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Emergency contacts; relationType is the relationship id as text ("1", ...).
 */
public class ContactBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String urgentId;
        private String name;
        private String phone;
        private String relationType;

        /**
         * Reads the strings in the order writeToParcel writes them. A field added or moved in one
         * method must be matched in the other, or each later value lands in the wrong field.
         */
        protected DataBean(Parcel in) {
            urgentId = in.readString();
            name = in.readString();
            phone = in.readString();
            relationType = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * Zero says the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(urgentId);
            dest.writeString(name);
            dest.writeString(phone);
            dest.writeString(relationType);
        }

        public String getUrgentId() {
            return urgentId;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getRelationType() {
            return relationType;
        }
    }
}
