/*
 * Describes one booking as Gson maps it to and from JSON, with each field bound to the key in its
 * SerializedName. Nested objects carry the pickup, via and delivery stops, the company and the
 * progress record. getBookingData and parse convert a whole booking in one call, and a key missing
 * from the JSON leaves its field null or false.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Booking {
    @SerializedName("id")
    String loadId;

    @SerializedName("order")
    String orderNum;

    /**
     * Pickup and delivery share the PickUp type, while the via stop uses Stop.
     */
    @SerializedName("pickup")
    PickUp pickUpInfo;

    @SerializedName("via")
    Stop viaInfo;

    public String getOrderNum() {
        return orderNum;
    }

    @SerializedName("delivery")
    PickUp deliveryInfo;

    @SerializedName("notes")
    String notes;

    @SerializedName("ref")
    String refId;

    @SerializedName("shipment_id")
    String shipmentId;

    @SerializedName("no_of_items")
    String noOfItems;

    @SerializedName("gross_weight")
    String grossWeight;

    /**
     * The key must stay "gross_wight_type" exactly as written, since that string is what Gson
     * matches against the JSON.
     */
    @SerializedName("gross_wight_type")
    String grossWightType;

    @SerializedName("cancelled")
    boolean cancelled;

    @SerializedName("company")
    Company companyInfo;

    /**
     * Unlike the boolean under the same key in BookingStatus, this delivered value is a string.
     */
    @SerializedName("delivered")
    String delivered;

    @SerializedName("delivered_on")
    String deliveredOn;

    @SerializedName("eta")
    String eta;

    @SerializedName("received_by")
    String receivedBy;

    /**
     * loaded_at, delivered_at and pick_up_at here are separate from the like-named keys inside
     * booking_status; Gson fills each level only from its own object.
     */
    @SerializedName("loaded_at")
    String loadedAt;

    @SerializedName("delivered_at")
    String deliveredAt;

    @SerializedName("pick_up_at")
    String pickUpAt;

    @SerializedName("booking_status")
    BookingStatus bookingStatus;

    /**
     * Despite its name this is an ordinary field, not a Java transient one, so Gson writes and
     * reads it like any other.
     */
    @SerializedName("transient_is_revised")
    boolean transientIsRevised;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getNoOfItems() {
        return noOfItems;
    }

    public void setNoOfItems(String noOfItems) {
        this.noOfItems = noOfItems;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getGrossWightType() {
        return grossWightType;
    }

    public void setGrossWightType(String grossWightType) {
        this.grossWightType = grossWightType;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public PickUp getPickUpInfo() {
        return pickUpInfo;
    }

    public void setPickUpInfo(PickUp pickUpInfo) {
        this.pickUpInfo = pickUpInfo;
    }

    public Stop getViaInfo() {
        return viaInfo;
    }

    public void setViaInfo(Stop viaInfo) {
        this.viaInfo = viaInfo;
    }

    public PickUp getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(PickUp deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public Company getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(Company companyInfo) {
        this.companyInfo = companyInfo;
    }

    public String getDeliveredOn() {
        return deliveredOn;
    }

    public void setDeliveredOn(String deliveredOn) {
        this.deliveredOn = deliveredOn;
    }

    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public String getReceivedBy() {
        return receivedBy;
    }

    public void setReceivedBy(String receivedBy) {
        this.receivedBy = receivedBy;
    }

    public String getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(String loadedAt) {
        this.loadedAt = loadedAt;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(String deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public String getPickUpAt() {
        return pickUpAt;
    }

    public void setPickUpAt(String pickUpAt) {
        this.pickUpAt = pickUpAt;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }


    public boolean isTransientIsRevised() {
        return transientIsRevised;
    }

    public void setTransientIsRevised(boolean transientIsRevised) {
        this.transientIsRevised = transientIsRevised;
    }

    /**
     * serializeNulls makes unset fields appear as JSON null instead of being left out, so a fresh
     * Booking gives "id":null, "order":null and so on, with false for the booleans.
     */
    public static String getBookingData(Booking booking) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(booking);
    }

    /**
     * serializeNulls affects only writing and changes nothing here. A null input returns null, and
     * malformed JSON throws Gson's JsonSyntaxException.
     */
    public static Booking parse(String data) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(data,Booking.class);
    }
}
