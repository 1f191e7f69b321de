/*
 * Holds the string codes for the production and staging modes.
 */
package com.wellenia.myvirtualfleet.constants;

public class MyVirtualFleetEnv {
    public static final String PROD_MODE = "0";
    public static final String STAGING_MODE = "1";

}
