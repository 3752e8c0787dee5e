/*
 * Holds one backup row read from storage, mapping its columns onto strings plus an int count and a
 * selection flag; every accessor is plain, with no parsing or checks.
 */
package com.cylemex.tracker.Model;

/**
 * One backup_contacts row: id in email, file name in name, size in label, time in ms in number, and the contact count.
 */
public class ContactRecord {
    private String email;
    private String name;
    private String label;
    /**
     * Epoch milliseconds kept as text, so a caller must parse it before comparing times; comparing
     * the strings directly orders them correctly only when they have the same length.
     */
    private String number;
    private int count;
    private boolean selected;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
