/*
 * Plain holder for a contact parsed from a backup, set and read through accessors with no checks
 * or defaults beyond Java's: strings and lists start null and active starts false.
 */
package com.cylemex.tracker.Model;

import java.util.ArrayList;

/**
 * One contact read back from a backup file: title is the full name, name the first, label the last and key the middle
 * name, note the email; incoming, outgoing and missed hold the work, home and mobile numbers.
 */
public class ContactGroup {
    private String title;
    private String name;
    private String label;
    private String key;
    private String note;
    /**
     * Each list can hold several numbers of its kind; nothing here limits or de-duplicates them.
     */
    private ArrayList<String> incoming;
    private ArrayList<String> outgoing;
    private ArrayList<String> missed;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this contact; it is null
     * until setIncoming runs, and the other two lists behave the same way.
     */
    public ArrayList<String> getIncoming() {
        return incoming;
    }

    public void setIncoming(ArrayList<String> incoming) {
        this.incoming = incoming;
    }

    public ArrayList<String> getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(ArrayList<String> outgoing) {
        this.outgoing = outgoing;
    }

    public ArrayList<String> getMissed() {
        return missed;
    }

    public void setMissed(ArrayList<String> missed) {
        this.missed = missed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
