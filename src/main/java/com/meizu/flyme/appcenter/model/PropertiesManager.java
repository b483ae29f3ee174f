/*
 * Debug switches fixed to false at compile time and exposed through static getters.
 */
package com.meizu.flyme.appcenter.model;

public class PropertiesManager {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_OKHTTP = false;


    public static boolean getDebug() {
        return DEBUG;
    }

    public static boolean getOkHttpDebug() {
        return DEBUG_OKHTTP;
    }
}
