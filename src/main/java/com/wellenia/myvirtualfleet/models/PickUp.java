package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one booking place (pickup, delivery or a via stop). The time type is "at", "be"
 * (between time1 and time2), "by" or "as" (as soon as possible).
 */
public class PickUp {

    @SerializedName("location")
    String location;
    @SerializedName("time_type")
    String timeType;
    @SerializedName("time_1")
    String time1;
    @SerializedName("time_2")
    String time2;
    @SerializedName("contact")
    Contact contactInfo;

    public String getLocation() {
        return location;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public Contact getContactInfo() {
        return contactInfo;
    }
}
