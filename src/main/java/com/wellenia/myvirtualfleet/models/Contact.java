/*
 * Holds one contact record that Gson fills from the JSON keys named in the @SerializedName tags.
 * It offers read-only getters and one method that builds a single-line address from whichever
 * address parts are present.
 */
package com.wellenia.myvirtualfleet.models;

import com.google.gson.annotations.SerializedName;

public class Contact {
    @SerializedName("account_contact")
    String accountContact;
    @SerializedName("name")
    String name;
    @SerializedName("main_contact")
    String mainContact;
    @SerializedName("phone_1")
    String phone1;
    @SerializedName("addr1")
    String addr1;
    @SerializedName("addr2")
    String addr2;
    @SerializedName("city")
    String city;
    @SerializedName("state")
    String state;
    @SerializedName("country")
    String country;
    @SerializedName("zip")
    String zip;


    public String getName() {
        return name;
    }

    public String getMainContact() {
        return mainContact;
    }

    public String getAccountContact() {
        return accountContact;
    }

    public String getPhone1() {
        return phone1;
    }
    /**
     * Joins addr1, addr2, city, state and zip in that order, skipping parts that are null or
     * empty, and puts ", " after each part except zip. For example addr1 "12 Main", city "Oslo"
     * and a null zip give "12 Main, Oslo, ".
     */
    public String getFullAddress(){
        StringBuilder fullAddress = new StringBuilder();
        if(addr1!=null && !addr1.isEmpty() && addr2!=null && !addr2.isEmpty())
            fullAddress.append(addr1).append(", ").append(addr2).append(", ");
        else if(addr1!=null && !addr1.isEmpty() ){
            fullAddress.append(addr1).append(", ");
        }else if(addr2!=null && !addr2.isEmpty()){
            fullAddress.append(addr2).append(", ");
        }
        if(city!=null && !city.isEmpty())
            fullAddress.append(city).append(", ");
        if(state!=null && !state.isEmpty())
            fullAddress.append(state).append(", ");
        if(zip!=null && !zip.isEmpty())
            fullAddress.append(zip);
        return fullAddress.toString();
    }


}
