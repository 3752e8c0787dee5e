/*
 * Holds one place with its contacts and count, for a list whose rows are places, headers or ads.
 * visible is a public field, read and written directly without accessors; both flags start false,
 * so a new instance is a plain place row.
 */
package com.cylemex.tracker.Model;

import com.cylemex.tracker.contact.Contact;
import java.util.ArrayList;

/**
 * One place of the phone story with its contacts; visible marks a header row and pending an ad row.
 */
public class LocationData {
    private String state;
    private int count;
    private ArrayList<Contact> contactDatas;
    private boolean pending;
    public boolean visible;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Contact> getContactDatas() {
        return contactDatas;
    }

    public void setContactDatas(ArrayList<Contact> contactDatas) {
        this.contactDatas = contactDatas;
    }

    public boolean isPending() {
        return pending;
    }
}
