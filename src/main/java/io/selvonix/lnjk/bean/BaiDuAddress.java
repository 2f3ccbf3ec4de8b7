/*
 * Plain holder of a located point's coordinates and address parts. It is filled through setters
 * and read through getters, and does no parsing or checking of its own.
 */
package io.selvonix.lnjk.bean;

/**
 * Last located address, updated on every location fix.
 */
public class BaiDuAddress {
    /**
     * Latitude and longitude stay 0 until set.
     */
    private double latitude;
    private double longitude;
    /**
     * The address parts stay null until set, so readers must allow for null when a fix lacks one
     * of them.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
