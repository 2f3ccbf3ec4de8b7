// Stand-in for the Baidu location SDK's fix (not served by the registry): a fix from Android's LocationManager, coordinates in WGS84.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    float radius;
    int locType;
    String addrStr = "";
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Always wgs84 here, whatever setCoorType was given, unlike Baidu's SDK, which reports the
     * coordinate type that was requested.
     */
    public String getCoorType() {
        return "wgs84";
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
