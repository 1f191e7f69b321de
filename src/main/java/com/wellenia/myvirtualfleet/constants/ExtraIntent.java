/*
 * Holds intent extra keys as strings, plus integer request codes for startActivityForResult. Most
 * keys equal their own constant names, so the sending and reading sides must both use these
 * constants.
 */
package com.wellenia.myvirtualfleet.constants;

public class ExtraIntent {

    /**
     * This has the same value as MyVirtualFleetConstants.COMPANY_DATA, so either constant reads
     * the same extra.
     */
    public static final String COMPANY_DATA = "COMPANY_DATA";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String REF_ID = "REF_ID";
    /**
     * Request code of the My Bookings screen; the home screen reloads the bookings count when it
     * returns.
     */
    public static final int BOOKINGS_COUNT = 3;
    public static final String POSITION = "POSITION";
    public static final String BOOKING_ID = "BOOKING_ID";
    public static final String BOOKING_DATA = "BOOKING_DATA";
    public static final String IS_REVISED = "IS_REVISED";
    public static final String BROWSER_KEY = "BROWSER_KEY";
    public static final String POD_LIST = "POD_LIST";
    public static final String POD_ID = "POD_ID";

    public static final String IS_GUEST_USER = "IS_GUEST_USER";
    public static final String RESET_PASSWORD_TOKEN = "RESET_PASSWORD_TOKEN";
    /**
     * The stored key is "STATIC_NAME", not the constant's name, so a reader using the literal
     * "STATIC_ACTIVITY_NAME" would get nothing; STATIC_ACTIVITY_TYPE works the same way.
     */
    public static final String STATIC_ACTIVITY_NAME = "STATIC_NAME";
    public static final String STATIC_ACTIVITY_TYPE = "STATIC_TYPE";

    public static final String EXTRA_INTENT_GCM_REGISTRATION_COMPLETE = "EXTRA_INTENT_GCM_REGISTRATION_COMPLETE";
    public static final String RESOLUTION_RESULT = "RESOLUTION_RESULT";

    /**
     * Request codes for startActivityForResult; they must stay distinct among results one activity
     * handles, so a new code should not reuse 1 through 9.
     */
    public static final int LOAD_FORM = 1;
    public static final int DELIVERED_FORM = 2;
    /**
     * There is no 3 in this run because BOOKINGS_COUNT above already takes it.
     */
    public static final int POD_FILE = 4;
    public static final int TAKE_PICTURE = 5;
    public static final int VIA_FORM = 6;
    /**
     * This is a String extra key, not a request code, even though it sits among the codes.
     */
    public static final String VIA_BUTTON = "VIA_BUTTON";
    public static final int AVAILABILITY_STATUS_FORM = 7;
    public static final int NOTES_FORM = 8;
    public static final int REGISTER = 9;
    public static final String AVAILABILITY_ADVERTISE_HOUR = "AVAILABILITY_ADVERTISE_HOUR";
    public static final String AVAILABILITY_MESSAGE = "AVAILABILITY_MESSAGE";
    public static final String AVAILABILITY_HOME = "AVAILABILITY_HOME";
    public static final String AVAILABILITY_STATUS = "AVAILABILITY_STATUS";

}
