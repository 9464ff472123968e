package com.adjust.sdk;

import java.util.Map;

/**
 * Stand-in for the Adjust SDK's event tracking: takes the event and sends nothing.
 */
public class Adjust {

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
    }
}
