/*
 * Provides one shared wrapper around a private SharedPreferences file for typed values, including
 * doubles stored as long bits and arbitrary objects stored as Gson JSON. getInstance creates the
 * instance and the preferences handle on its first call. Every write uses commit, so the value has
 * been written to disk when the method returns.
 */
package com.wellenia.myvirtualfleet.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SessionData {
    /**
     * The instance and the preferences handle are both static, and the constructor reassigns the
     * same handle that getInstance has just opened.
     */
    private static final Object sessionDataLock = new Object();
    private static SessionData sessionData;

    private static SharedPreferences sharedPreferences;

    private SessionData(SharedPreferences sharedPreferencesSent) {
        sharedPreferences = sharedPreferencesSent;
    }

    /**
     * The lock makes concurrent first calls create a single instance; later calls ignore the
     * context and return the existing one.
     */
    public static SessionData getInstance(Context context) {
        synchronized (sessionDataLock) {
            if (sessionData == null) {
                sharedPreferences = context.getSharedPreferences("myvirtualfleetchanged", Context.MODE_PRIVATE);
                sessionData = new SessionData(sharedPreferences);
            }
        }
        return sessionData;
    }

    public boolean getBooleanPreference(String key) {

        return sharedPreferences.getBoolean(key, false);
    }

    public void clearPreference() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void removePreference(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Static, so it can be called without an instance, but it uses the handle set by getInstance
     * and needs that call to have happened first.
     */
    public static void setPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setPreference(String key, boolean b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, b);
        editor.commit();
    }

    public void setPreference(String key, long b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, b);
        editor.commit();
    }

    public void setPreference(String key, Float b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, b);
        editor.commit();
    }

    public void setPreference(String key, int b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, b);
        editor.commit();
    }

    /**
     * Stores the IEEE 754 bit pattern as a long so no precision is lost: 1.0 is kept as
     * 4607182418800017408 and decoded by getDoublePreference. Reading the same key with
     * getLongPreference returns the raw bits, not the number.
     */
    public void setPreference(String key, double b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, Double.doubleToRawLongBits(b)).commit();
    }

    /**
     * Returns null for an absent key, whereas getPreference returns an empty string.
     */
    public String getPreferenceDefNull(String key) {
        return sharedPreferences.getString(key, null);
    }

    public String getPreference(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getPreference(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public long getLongPreference(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public int getIntPreference(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public int getIntPreference(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public float getFloatPreference(String key) {
        return sharedPreferences.getFloat(key, 0.0F);
    }

    /**
     * The default is encoded the same way, so an absent key decodes back to exactly defValue;
     * defValue is unboxed and so must not be null.
     */
    public double getDoublePreference(String key, Double defValue) {
        return Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public boolean containsPreference(String key) {
        return sharedPreferences.contains(key);
    }

    public void setJsonObjectPreference(String key, Object classObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(classObject);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * An absent key gives null JSON, and Gson then returns null rather than a default object.
     */
    public <T> T getJsonObjectPreference(String key, Class<T> classDefinition) {
        String json = sharedPreferences.getString(key, null);
        Gson gson = new Gson();
        T restoredObject = gson.fromJson(json, classDefinition);
        return restoredObject;
    }

    /**
     * Same effect as clearPreference: every key in the file is removed.
     */
    public void removeAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
