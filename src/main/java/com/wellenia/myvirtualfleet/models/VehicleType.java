/*
 * Holds a vehicle size range as two ints and converts it to and from JSON with Gson. Both
 * directions use the same Gson configuration, which writes null fields.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class VehicleType {
    /**
     * As primitive ints, both sizes default to 0 when their key is missing from the parsed JSON,
     * so a missing bound reads the same as an explicit zero.
     */
    @SerializedName("vehicle_min_size")
    int vehicleMinSize;
    @SerializedName("vehicle_max_size")
    int vehicleMaxSize;

    public int getVehicleMinSize() {
        return vehicleMinSize;
    }

    public void setVehicleMinSize(int vehicleMinSize) {
        this.vehicleMinSize = vehicleMinSize;
    }

    public int getVehicleMaxSize() {
        return vehicleMaxSize;
    }

    public void setVehicleMaxSize(int vehicleMaxSize) {
        this.vehicleMaxSize = vehicleMaxSize;
    }

    public static String getVehicleTypeData(VehicleType vehicleType) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(vehicleType);
    }

    /**
     * A JSON null for either key also leaves that field at 0, because Gson skips nulls for
     * primitive fields.
     */
    public static VehicleType parse(String string) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(string, VehicleType.class);
    }
}
