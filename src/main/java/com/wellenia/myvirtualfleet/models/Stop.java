/*
 * Maps a JSON object with up to three keys, stop_1 to stop_3, each of which Gson deserializes into
 * a PickUp. Each slot has a getter and a setter. A slot whose key is missing stays null.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

public class Stop {
    @SerializedName("stop_1")
    PickUp stop1Info;
    @SerializedName("stop_2")
    PickUp stop2Info;
    @SerializedName("stop_3")
    PickUp stop3Info;

    public PickUp getStop1Info() {
        return stop1Info;
    }

    public void setStop1Info(PickUp stop1Info) {
        this.stop1Info = stop1Info;
    }

    public PickUp getStop2Info() {
        return stop2Info;
    }

    public void setStop2Info(PickUp stop2Info) {
        this.stop2Info = stop2Info;
    }

    public PickUp getStop3Info() {
        return stop3Info;
    }

    public void setStop3Info(PickUp stop3Info) {
        this.stop3Info = stop3Info;
    }
}
