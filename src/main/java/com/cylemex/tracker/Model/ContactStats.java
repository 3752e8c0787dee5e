/*
 * Collects the calls of one number into one entry: the shown texts, the list of calls and three
 * totals in seconds, all set through plain accessors with no checks. Equality and hash code use
 * only the id, so an ArrayList of these can find the entry of a number through indexOf or contains
 * before its totals are added to.
 */
package com.cylemex.tracker.Model;

import com.cylemex.tracker.calls.ContentItem;
import java.util.ArrayList;

/**
 * The calls of one number summed up: id is the number, number the cached name, name the number as shown, email the
 * photo; duration is the incoming talk time, count the outgoing one and lastTime the whole talk time, in seconds.
 */
public class ContactStats {
    private String id;
    private String number;
    private String name;
    private String email;
    private String displayName;
    /**
     * Held by reference: getCallHistory returns the very list given to setCallHistory, and it is
     * null until that call.
     */
    private ArrayList<ContentItem> callHistory;
    private long duration;
    private long count;
    private long lastTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<ContentItem> getCallHistory() {
        return callHistory;
    }

    public void setCallHistory(ArrayList<ContentItem> callHistory) {
        this.callHistory = callHistory;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * One number is one entry, so a list can be asked for the entry of a number.
     */
    @Override
    public boolean equals(Object o) {
        // String.valueOf makes a null id compare as the text "null", so equals never throws;
        // names, totals and calls play no part.
        return o instanceof ContactStats && String.valueOf(id).equals(((ContactStats) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf(id) as equals, so equal entries share a hash code.
        return String.valueOf(id).hashCode();
    }
}
