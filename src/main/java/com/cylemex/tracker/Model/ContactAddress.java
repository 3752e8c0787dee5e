/*
 * Holds one stored location point as three strings with plain accessors and no checks or parsing;
 * every field is null until its setter runs.
 */
package com.cylemex.tracker.Model;

/**
 * One location_history row: latitude in name, longitude in number, the time in ms in email.
 */
public class ContactAddress {
    private String name;
    private String number;
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
