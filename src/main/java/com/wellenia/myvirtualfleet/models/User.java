package com.wellenia.myvirtualfleet.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.wellenia.myvirtualfleet.helpers.SessionData;

/**
 * Gson model of a signed-in driver or guest, as the sign-in, guest and geofence answers carry it.
 */
public class User {

    @SerializedName("id")
    String userId;
    @SerializedName("username")
    String userName;
    @SerializedName("email")
    String email;
    @SerializedName("first_name")
    String firstName;
    @SerializedName("last_name")
    String lastName;
    @SerializedName("authentication_token")
    String authToken;
    @SerializedName("driver_category")
    String driverCategory;
    @SerializedName("geo_fence")
    GeoFence geoFence;
    @SerializedName("vehicle_type")
    VehicleType vehicleType;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDriverCategory() {
        return driverCategory;
    }

    public GeoFence getGeoFence() {
        return geoFence;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * The guest stored under GUEST_USER_DATA by the guest sign-in; an empty User when there is none,
     * so the request headers simply go out without a token.
     */
    public static User getGuestUser(Context context) {
        User guest = SessionData.getInstance(context).getJsonObjectPreference("GUEST_USER_DATA", User.class);
        return guest != null ? guest : new User();
    }
}
