/*
 * Gson fills the fields from the JSON keys named in the annotations, and the getters only read
 * them back. Nothing here sets or checks a value, so a key missing from the answer leaves its
 * string null.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a company: the driver's own (COMPANY_DATA, GUEST_COMPANY_DATA) or a booking's
 * customer shown in the contact details.
 */
public class Company {

    @SerializedName("company")
    String company;
    @SerializedName("company_name")
    String companyName;
    @SerializedName("country")
    String country;
    @SerializedName("zip")
    String zip;
    @SerializedName("phone")
    String phone;
    @SerializedName("email")
    String email;
    /**
     * An absent update_interval_min reads as 0, the int's default.
     */
    @SerializedName("update_interval_min")
    int updateIntervalMin;

    public String getCompany() {
        return company;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getUpdateIntervalMin() {
        return updateIntervalMin;
    }
}
