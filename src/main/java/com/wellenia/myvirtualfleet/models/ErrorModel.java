/*
 * Holds a server error's code and message as Gson fills them; an absent code reads as 0 and an
 * absent message as null.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's "error" object.
 */
public class ErrorModel {

    @SerializedName("code")
    int code;
    @SerializedName("message")
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
