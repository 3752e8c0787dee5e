/*
 * A plain data holder with one private field per value and a getter and setter for each. Nothing
 * is validated or derived, and the class keeps no state beyond its fields. Strings start as null,
 * version and sortMode as 0, and enabled as false until set.
 */
package com.cylemex.tracker.Model;

/**
 * One row of the search_history table: a number searched (sortMode 1) or a location request notification (sortMode 0).<br>
 * The field names are generic; ContactsDatabase says which column each one is kept in.
 */
public class AppSettings {
    private String token;
    private String userName;
    private String language;
    private String country;
    private String phone;
    private String region;
    private String district;
    private String street;
    private String deviceId;
    private String email;
    private String address;
    private int version;
    /**
     * sortMode has no range check, so any int can be stored and read back.
     */
    private int sortMode;
    private boolean enabled;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
