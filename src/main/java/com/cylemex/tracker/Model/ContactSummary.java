/*
 * Holds one duplicate-contact group for a list screen: the group's contacts, their count, a shown
 * name, a dismiss key and a map from a detail type to its values. Every field is set and read
 * through plain accessors with no checks, so count is not derived from contactDatas and a caller
 * has to keep the two in step. A row with loaded set stands for an ad slot rather than a group.
 */
package com.cylemex.tracker.Model;

import android.net.Uri;
import com.cylemex.tracker.contact.Contact;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One group of duplicate contacts: id is the shown name, photoPath the first contact's number (the dismiss key),
 * lastContact its contact id; loaded marks an ad row.
 */
public class ContactSummary {
    /**
     * False by default, so a new summary is a group row until setLoaded(true) marks it as an ad.
     */
    private boolean loaded;
    private ArrayList<Contact> contactDatas;
    private int count;
    private String id;
    private String lastContact;
    private String photoPath;
    private String type;
    private String summary;
    /**
     * Keys are int type codes, each mapped to the list of values of that type; the map is held by
     * reference and is null until setTypeMap runs.
     */
    private HashMap<Integer, ArrayList<String>> typeMap;
    private String fullName;
    private String name;
    private Uri photoUri;
    private String state;
    private boolean flagged;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public ArrayList<Contact> getContactDatas() {
        return contactDatas;
    }

    public void setContactDatas(ArrayList<Contact> contactDatas) {
        this.contactDatas = contactDatas;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastContact() {
        return lastContact;
    }

    public void setLastContact(String lastContact) {
        this.lastContact = lastContact;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public HashMap<Integer, ArrayList<String>> getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(HashMap<Integer, ArrayList<String>> typeMap) {
        this.typeMap = typeMap;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
