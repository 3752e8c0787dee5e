/*
 * Both strings travel as the push data's type field, so both phones must keep them identical.
 */
package com.cylemex.tracker.Utils;

/**
 * The "type" of the pushes that two phones of the app send each other; sender and receiver compare against these.
 */
public class EventTypes {
    public static final String locationRequestEvent = "location_request";
    public static final String locationRequestResponseEvent = "location_request_response";
}
