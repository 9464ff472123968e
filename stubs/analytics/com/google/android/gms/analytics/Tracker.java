package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (play-services-analytics): takes the app's hits and sends nothing.
 */
public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
