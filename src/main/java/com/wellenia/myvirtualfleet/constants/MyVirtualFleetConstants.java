/*
 * Gathers the preference file name, preference and extra key strings, availability status values,
 * permission names with their request codes, and the image directory name. One method also joins
 * four Base64 fragments and decodes the result. Several values repeat those in ExtraIntent:
 * COMPANY_DATA and AVAILABILITY_STATUS.
 */
package com.wellenia.myvirtualfleet.constants;

import android.util.Base64;

public class MyVirtualFleetConstants {

    public static final String APP_VERSION = "APP_VERSION";

    public static final String  PREFERENCE_FILE = "myvirtualfleetchanged";
    public static final String  BROADCAST_NOTIF = "BROADCAST_NOTIF";
    public static final String COMPANY_DATA = "COMPANY_DATA";
    public static final String CONFIGURATION_DATA = "CONFIGURATION_DATA";
    public static final String STATUS_UNAVAILABLE = "unavailable";
    public static final String STATUS_AVAILABLE = "available";
    public static final String AVAILABILITY_STATUS = "AVAILABILITY_STATUS";
    /**
     * The four fragments are package-private and not final, so any class in this package can
     * change them before they are decoded. They must be joined in One, Two, Three, Four order.
     */
    static String thePartOne = "QUl6YVN5Q1lmaHk4T";
    static String thePartTwo = "mw5U1V1QzdzYjVUbmpwa";
    static String thePartThree = "UR4SFQxOT";
    static String thePartFour = "VESkl3";
    public static final String CURRENT_USER_DATA = "CURRENT_USER_DATA";
    public static final String GCM_REGISTRATION_TOKEN = "GCM_REGISTRATION_TOKEN";
    public static final String DEVICE_ID = "DEVICE_ID";

    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String IS_USER_LOGGED_IN = "IS_USER_LOGGED_IN";
    public static final String REFERENCE_ID_LIST = "REFERENCE_ID_LIST";

    public static final String CURRENT_LOGGED_IN_USERNAME = "CURRENT_LOGGED_IN_USERNAME";
    public static final String CURRENT_LOGGED_IN_EMAIL_ID = "CURRENT_LOGGED_IN_EMAIL_ID";


    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";

    public static final String IS_TRACKING_ON = "IS_TRACKING_ON";
    public static final String RECEIVER = "RECEIVER";
    public static final String SHOULD_UPDATE = "SHOULD_UPDATE";


    public static final String GUEST_BOOKING_ID = "GUEST_BOOKING_ID";
    public static final String GUEST_COMPANY_DATA = "GUEST_COMPANY_DATA";
    public static final String GUEST_USER_DATA = "GUEST_USER_DATA";

    public static final String GUEST_TOKEN_SENT_TO_SERVER = "GUEST_TOKEN_SENT_TO_SERVER";

    public static final String RECEIVER_SCHEMA = "com.wellenia.myvirtualfleet.myLocation";
    public static final String UPDATE_INTERVAL_MIN = "UPDATE_INTERVAL_MIN";
    public static final String WRITE_PERMISSION_STRING = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The permission request codes 200 to 203 must stay distinct so onRequestPermissionsResult can
     * tell the requests apart.
     */
    public static final int WRITE_PERMISSION_CODE = 200;
    public static final String GET_ACCOUNTS_PERMISSION_STRING = "android.permission.GET_ACCOUNTS";
    public static final String CURRENT_GPS_LOCATION_PERMISSION_STRING = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * ACCESS_BACKGROUND_LOCATION exists only from Android 10 (API 29).
     */
    public static final String CURRENT_GPS_LOCATIONBACK_PERMISSION_STRING = "android.permission.ACCESS_BACKGROUND_LOCATION";


    public static final int GET_ACCOUNTS_PERMISSION_CODE = 201;
    public static final int CURRENT_GPS_LOCATION_PERMISSION_CODE = 202;
    public static final int CURRENT_GPS_LOCATION_BACK_PERMISSION_CODE = 203;

    public static final String IMAGE_DIRECTORY_NAME = "fleet";


    // Joins the four Base64 parts and decodes them into the key
    public static String getSplitedDecodedApiKey(){
        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input. new String
        // uses the platform charset, which is UTF-8 on Android.
        return new String(Base64.decode( thePartOne + thePartTwo +thePartThree+thePartFour, Base64.DEFAULT));
    }
}
