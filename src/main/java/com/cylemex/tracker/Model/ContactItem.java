/*
 * Holds one SIM contact's name and number plus a selected flag that starts false, so every row is
 * unticked until setSelected(true) is called.
 */
package com.cylemex.tracker.Model;

/**
 * One contact read from the SIM, with its check in the import list.
 */
public class ContactItem {
    private String name;
    private String number;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
