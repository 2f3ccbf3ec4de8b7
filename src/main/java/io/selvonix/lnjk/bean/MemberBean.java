/*
 * Holds a reply code and a list of family members. Each DataBean carries identity fields, three
 * lists of readings and two optional totals. DataBean is Parcelable, so a member can be passed
 * between Android components. writeToParcel writes its eleven fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The three reading types are Serializable,
 * which lets the list calls carry them without Parcelable code of their own.
 */
package io.selvonix.lnjk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Family members with their latest readings. totalTime (sleep minutes) and step stay null when
 * the member has none, and their cards are then left out.
 */
public class MemberBean {
    private int code;
    /**
     * getData returns this same list object rather than a copy, so a caller's changes to it show
     * up here.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String memberId;
        private String familyUid;
        private String name;
        private String memberPhone;
        private String relationType;
        private String urgentPeople;
        private List<HeartBean> heart;
        private List<BloodSugarBean> bloodSugar;
        private List<BloodPressureBean> bloodPressure;
        /**
         * Integer rather than int, so an absent value stays null instead of becoming 0; the parcel
         * code below keeps that null.
         */
        private Integer totalTime;
        private String step;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field on one side without the other shifts every later read and corrupts
         * the object. The unchecked warning is silenced because readArrayList returns a raw list
         * that is assigned to typed fields.
         */
        @SuppressWarnings("unchecked")
        protected DataBean(Parcel in) {
            memberId = in.readString();
            familyUid = in.readString();
            name = in.readString();
            memberPhone = in.readString();
            relationType = in.readString();
            urgentPeople = in.readString();
            // The class loader lets the Parcel find the element class when it rebuilds each
            // Serializable item; a list written as null reads back as null.
            heart = in.readArrayList(HeartBean.class.getClassLoader());
            bloodSugar = in.readArrayList(BloodSugarBean.class.getClassLoader());
            bloodPressure = in.readArrayList(BloodPressureBean.class.getClassLoader());
            // readValue pairs with writeValue, which stores a type tag, so a null totalTime
            // round-trips as null where readInt could not.
            totalTime = (Integer) in.readValue(Integer.class.getClassLoader());
            step = in.readString();
        }

        /**
         * Android looks up this exact static field, named CREATOR, to rebuild DataBean objects and
         * arrays from a Parcel.
         */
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

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        /**
         * The field order here is the format that the Parcel constructor above depends on.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(memberId);
            dest.writeString(familyUid);
            dest.writeString(name);
            dest.writeString(memberPhone);
            dest.writeString(relationType);
            dest.writeString(urgentPeople);
            dest.writeList(heart);
            dest.writeList(bloodSugar);
            dest.writeList(bloodPressure);
            dest.writeValue(totalTime);
            dest.writeString(step);
        }

        public String getMemberId() {
            return memberId;
        }

        public String getFamilyUid() {
            return familyUid;
        }

        public String getName() {
            return name;
        }

        public String getMemberPhone() {
            return memberPhone;
        }

        public String getRelationType() {
            return relationType;
        }

        public String getUrgentPeople() {
            return urgentPeople;
        }

        public List<HeartBean> getHeart() {
            return heart;
        }

        public List<BloodSugarBean> getBloodSugar() {
            return bloodSugar;
        }

        public List<BloodPressureBean> getBloodPressure() {
            return bloodPressure;
        }

        public Integer getTotalTime() {
            return totalTime;
        }

        public String getStep() {
            return step;
        }

        /**
         * Serializable rather than Parcelable, so writeList stores each element through Java
         * serialization; any new field here has to be serializable too.
         */
        public static class HeartBean implements Serializable {
            private String value;
            private String unit;

            public String getValue() {
                return value;
            }

            public String getUnit() {
                return unit;
            }
        }

        public static class BloodSugarBean implements Serializable {
            private String value;
            private String unit;

            public String getValue() {
                return value;
            }

            public String getUnit() {
                return unit;
            }
        }

        public static class BloodPressureBean implements Serializable {
            private String value;
            private String unit;

            public String getValue() {
                return value;
            }

            public String getUnit() {
                return unit;
            }
        }
    }
}
