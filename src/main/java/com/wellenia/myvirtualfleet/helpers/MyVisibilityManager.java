/*
 * Holds two process-wide visibility flags in static fields that any code can set and read. Both
 * start false, and each read returns whatever the last setter call stored.
 */
package com.wellenia.myvirtualfleet.helpers;

public class MyVisibilityManager {


    private static boolean mIsVisible ;


    private static boolean isGuestScreenVisible;




    public static void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public static boolean getIsVisible(){
        return mIsVisible;
    }

    public static boolean isGuestScreenVisible() {
        return isGuestScreenVisible;
    }

    public static void setIsGuestScreenVisible(boolean isGuestScreenVisible) {
        MyVisibilityManager.isGuestScreenVisible = isGuestScreenVisible;
    }
}
