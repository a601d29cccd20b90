/*
 * Mutable holder for the ten values a sign-up form collects, all kept as strings with one plain
 * getter and setter each; nothing here validates, trims or converts a value, and every field stays
 * null until its setter runs, so a caller must fill each value it sends before passing the object
 * on.
 */
package com.velnodex.b4umobile.models;

/**
 * The sign-up form's values, sent by ServerUtilities.signUP. Not a JSON model.
 */
public class SignupModel {
    /**
     * Fields have package access, so code in the models package can read or write them directly,
     * without going through the setters.
     */
    String name;
    String email;
    // country id
    String country;
    String phoneNo;
    /**
     * Held as plain text for as long as the object lives.
     */
    String password;
    String deviceOS;
    String deviceID;
    String gender;
    String nationality;
    String dob;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
