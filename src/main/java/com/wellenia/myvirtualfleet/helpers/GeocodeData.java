/*
 * Turns a latitude/longitude pair into address parts with the platform Geocoder, inside the
 * constructor, and keeps the results in fields that the getters return. If the lookup throws
 * IOException or finds nothing, every address field stays null, so callers must expect null from
 * each getter except getLat and getLon. getLocationName picks the most specific place name
 * available. The static helper builds a map image URL without any lookup.
 */
package com.wellenia.myvirtualfleet.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeData {
    private final double lat, lon;
    private String locationName, fullAddress, featureName, street, cityName, stateName, countryName, zipCode;
    private final Context context;

    public GeocodeData(Context context, double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        this.context = context;
        geocode();
    }

    public GeocodeData(Context context, LatLng latLng) {
        this.lat = latLng.latitude;
        this.lon = latLng.longitude;
        this.context = context;
        geocode();
    }

    /**
     * Asks for at most one result and reads only the first. It runs on the calling thread and may
     * block until the lookup completes. Calling it again overwrites the fields only when a result
     * comes back.
     */
    public void geocode() {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> address = geocoder.getFromLocation(lat, lon, 1);
            if (address != null && address.size() > 0) {
                featureName = address.get(0).getFeatureName();
                cityName = address.get(0).getLocality();
                stateName = address.get(0).getAdminArea();
                countryName = address.get(0).getCountryName();
                zipCode = address.get(0).getPostalCode();
                street = address.get(0).getThoroughfare();
                // Each address line is followed by a space, so lines "A" and "B" give "A B ", and
                // a result with no lines gives an empty string.
                StringBuffer fullAddressBuffer = new StringBuffer();
                for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
                    fullAddressBuffer.append(address.get(0).getAddressLine(i));
                    fullAddressBuffer.append(" ");
                }
                fullAddress = fullAddressBuffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getFeatureName() {
        return featureName;
    }

    /**
     * Falls back from city to state to country: with city null and state "X" it returns "X", and
     * if all three are null it returns null.
     */
    public String getLocationName() {
        if (cityName != null) locationName = cityName;
        else if (stateName != null) locationName = stateName;
        else locationName = countryName;
        return locationName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * For lat 1.5 and lon 2.5, both the center and the red marker get "1.5,2.5"; %7C is the
     * encoded pipe that separates marker style from position.
     */
    public static String getStaticMapString(double lat, double lon) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("https://maps.googleapis.com/maps/api/staticmap?center=");
        stringBuffer.append(lat+","+lon);
        stringBuffer.append("&zoom=15&size=400x200&sensor=false&markers=color:red%7C");
        stringBuffer.append(lat+","+lon);
        stringBuffer.append("&key=BROWSER_KEY");
        return stringBuffer.toString();
    }

    public String getStreet() {
        return street;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getZipCode() {
        return zipCode;
    }
}
