/*
 * Holds a booking's progress as Gson binds it from the "booking_status" object. Most steps pair a
 * boolean flag with a string under the matching "_at" key: acceptance, pickup, loading, delivery
 * and delivered, plus an onsite step and a left step for each of three numbered stops. The class
 * holds data only, and each setter changes just its own field. Nothing here ties a flag to its
 * string or enforces the order of steps.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingStatus {

	/**
	 * When a key is missing from the JSON, each boolean stays false and each string stays null.
	 */
	@SerializedName("accepted")
	boolean accepted;

	@SerializedName("accepted_at")
	String acceptedAt;

	/**
	 * The key "pick_up" binds to the field pickup, whose accessors are isPickup and setPickup.
	 */
	@SerializedName("pick_up")
	boolean pickup;

	@SerializedName("pick_up_at")
	String pickUpAt;

	@SerializedName("loaded")
	boolean loaded;

	@SerializedName("loaded_at")
	String loadedAt;

	/**
	 * "delivery" and "delivered" are separate flags, each with its own string under "delivery_at"
	 * and "delivered_at".
	 */
	@SerializedName("delivery")
	boolean delivery;

	@SerializedName("delivery_at")
	String deliveryAt;

	@SerializedName("delivered")
	boolean delivered;

	@SerializedName("delivered_at")
	String deliveredAt;

	/**
	 * delivered_on is kept apart from delivered_at; both are plain strings and nothing here
	 * relates them.
	 */
	@SerializedName("delivered_on")
	String deliveredOn;

	@SerializedName("eta")
	String eta;

	@SerializedName("weight")
	String weight;

	@SerializedName("received_by")
	String receivedBy;

	@SerializedName("no_of_items")
	String noOfItems;

	/**
	 * There are exactly three stop slots, numbered in the key names. A fourth stop would need new
	 * fields with their own keys and accessors.
	 */
	@SerializedName("stop1_onsite_pickup")
	boolean stop1OnsitePickup;
	@SerializedName("stop1_left")
	boolean stop1Left;

	@SerializedName("stop2_onsite_pickup")
	boolean stop2OnsitePickup;
	@SerializedName("stop2_left")
	boolean stop2Left;

	@SerializedName("stop3_onsite_pickup")
	boolean stop3OnsitePickup;
	@SerializedName("stop3_left")
	boolean stop3Left;


	/**
	 * One notes string covers all three stops, not one per stop.
	 */
	@SerializedName("stop_notes")
	String stopNotes;


	/**
	 * Each onsite string pairs with the stopN_onsite_pickup flag of the same number, even though
	 * the key names differ after the number.
	 */
	@SerializedName("stop1_onsite_at")
	String stop1OnsiteAt;
	@SerializedName("stop2_onsite_at")
	String stop2OnsiteAt;
	@SerializedName("stop3_onsite_at")
	String stop3OnsiteAt;


	/**
	 * Each left string pairs with the stopN_left flag of the same number.
	 */
	@SerializedName("stop1_left_at")
	String stop1LeftAt;
	@SerializedName("stop2_left_at")
	String stop2LeftAt;
	@SerializedName("stop3_left_at")
	String stop3LeftAt;

	@SerializedName("driver_notes")
	String driverNotes;

	/**
	 * Holds the strings under "pod"; the field is null when the key is missing.
	 */
	@SerializedName("pod")
	ArrayList<String> pod;

	public String getDriverNotes() {
		return driverNotes;
	}

	public void setDriverNotes(String driverNotes) {
		this.driverNotes = driverNotes;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this object.
	 */
	public ArrayList<String> getPod() {
		return pod;
	}

	/**
	 * Keeps the caller's list without copying, so later changes the caller makes show up here.
	 */
	public void setPod(ArrayList<String> pod) {
		this.pod = pod;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isPickup() {
		return pickup;
	}

	public void setPickup(boolean pickup) {
		this.pickup = pickup;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public String getPickUpAt() {
		return pickUpAt;
	}

	public void setPickUpAt(String pickUpAt) {
		this.pickUpAt = pickUpAt;
	}

	public String getLoadedAt() {
		return loadedAt;
	}

	public void setLoadedAt(String loadedAt) {
		this.loadedAt = loadedAt;
	}

	public String getDeliveryAt() {
		return deliveryAt;
	}

	public void setDeliveryAt(String deliveryAt) {
		this.deliveryAt = deliveryAt;
	}

	public String getDeliveredAt() {
		return deliveredAt;
	}

	public void setDeliveredAt(String deliveredAt) {
		this.deliveredAt = deliveredAt;
	}

	public String getDeliveredOn() {
		return deliveredOn;
	}

	public void setDeliveredOn(String deliveredOn) {
		this.deliveredOn = deliveredOn;
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getReceivedBy() {
		return receivedBy;
	}

	public void setReceivedBy(String receivedBy) {
		this.receivedBy = receivedBy;
	}

	public String getNoOfItems() {
		return noOfItems;
	}

	public void setNoOfItems(String noOfItems) {
		this.noOfItems = noOfItems;
	}

	public String getAcceptedAt() {
		return acceptedAt;
	}

	public void setAcceptedAt(String acceptedAt) {
		this.acceptedAt = acceptedAt;
	}


	public boolean isStop1OnsitePickup() {
		return stop1OnsitePickup;
	}

	public void setStop1OnsitePickup(boolean stop1OnsitePickup) {
		this.stop1OnsitePickup = stop1OnsitePickup;
	}

	public boolean isStop1Left() {
		return stop1Left;
	}

	public void setStop1Left(boolean stop1Left) {
		this.stop1Left = stop1Left;
	}

	public boolean isStop2OnsitePickup() {
		return stop2OnsitePickup;
	}

	public void setStop2OnsitePickup(boolean stop2OnsitePickup) {
		this.stop2OnsitePickup = stop2OnsitePickup;
	}

	public boolean isStop2Left() {
		return stop2Left;
	}

	public void setStop2Left(boolean stop2Left) {
		this.stop2Left = stop2Left;
	}

	public boolean isStop3OnsitePickup() {
		return stop3OnsitePickup;
	}

	public void setStop3OnsitePickup(boolean stop3OnsitePickup) {
		this.stop3OnsitePickup = stop3OnsitePickup;
	}

	public boolean isStop3Left() {
		return stop3Left;
	}

	public void setStop3Left(boolean stop3Left) {
		this.stop3Left = stop3Left;
	}


	public String getStopNotes() {
		return stopNotes;
	}

	public void setStopNotes(String stopNotes) {
		this.stopNotes = stopNotes;
	}

	public String getStop1OnsiteAt() {
		return stop1OnsiteAt;
	}

	public void setStop1OnsiteAt(String stop1OnsiteAt) {
		this.stop1OnsiteAt = stop1OnsiteAt;
	}

	public String getStop2OnsiteAt() {
		return stop2OnsiteAt;
	}

	public void setStop2OnsiteAt(String stop2OnsiteAt) {
		this.stop2OnsiteAt = stop2OnsiteAt;
	}

	public String getStop3OnsiteAt() {
		return stop3OnsiteAt;
	}

	public void setStop3OnsiteAt(String stop3OnsiteAt) {
		this.stop3OnsiteAt = stop3OnsiteAt;
	}

	public String getStop1LeftAt() {
		return stop1LeftAt;
	}

	public void setStop1LeftAt(String stop1LeftAt) {
		this.stop1LeftAt = stop1LeftAt;
	}

	public String getStop2LeftAt() {
		return stop2LeftAt;
	}

	public void setStop2LeftAt(String stop2LeftAt) {
		this.stop2LeftAt = stop2LeftAt;
	}

	public String getStop3LeftAt() {
		return stop3LeftAt;
	}

	public void setStop3LeftAt(String stop3LeftAt) {
		this.stop3LeftAt = stop3LeftAt;
	}
}
