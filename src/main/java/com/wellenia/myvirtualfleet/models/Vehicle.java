package com.wellenia.myvirtualfleet.models;

/**
 * One vehicle type as the server lists it: a name and its id.
 */
public class Vehicle {

    private final String vehicleName;
    private final int vehicleId;

    public Vehicle(String vehicleName, int vehicleId) {
        this.vehicleName = vehicleName;
        this.vehicleId = vehicleId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public int getVehicleId() {
        return vehicleId;
    }
}
