/*
 * Holder of a detail's value and label text, both set once in the constructor and only read
 * afterwards through getters.
 */
package com.cylemex.tracker.Model;

/**
 * One phone number, email or address of a contact, with its type and the type's text.
 */
public class ContactDetail {
    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public ContactDetail(String value, int type, String label) {
        this.value = value;
        this.label = label;
    }
}
