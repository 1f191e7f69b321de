/*
 * Carries geofence settings as strings: a weight limit, a notification email and radius,
 * coordinates and a zip. It converts them to and from JSON with Gson, using the @SerializedName
 * keys. Both static helpers build a Gson that writes null fields, so serialized output keeps every
 * key.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class GeoFence {
    /**
     * Numeric values such as weight, radius and coordinates are kept as strings, so any arithmetic
     * on them needs parsing by the caller.
     */
    @SerializedName("maximum_weight")
    String maximumWeight;
    @SerializedName("notification_email")
    String notification_email;
    @SerializedName("notification_radius")
    String notification_radius;
    @SerializedName("latitude")
    String latitude;
    @SerializedName("longitude")
    String longitude;
    @SerializedName("zip")
    String zip;

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getNotification_radius() {
        return notification_radius;
    }

    public void setNotification_radius(String notification_radius) {
        this.notification_radius = notification_radius;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getMaximumWeight() {
        return maximumWeight;
    }

    public void setMaximumWeight(String maximumWeight) {
        this.maximumWeight = maximumWeight;
    }

    /**
     * Because of serializeNulls, a field left unset appears as a JSON null instead of being left
     * out.
     */
    public static String getGeoFenceData(GeoFence geoFence) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(geoFence);
    }

    /**
     * Keys absent from the input leave their fields null. Gson returns null for a null or empty
     * string and throws JsonSyntaxException on malformed JSON.
     */
    public static GeoFence parse(String string) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(string, GeoFence.class);
    }
}
