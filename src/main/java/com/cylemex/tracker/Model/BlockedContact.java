/*
 * Adapts a contact's blocked number to the block-list entry type: each setter only forwards to one
 * inherited field, so the entry is stored and compared like any other entry.
 */
package com.cylemex.tracker.Model;

/**
 * A number blocked from a contact's profile. It is kept in the same stored block list as ContactDetail2, so it is
 * one: the contact id goes in firstName, the digits in label, the number in lastName, the name in email, the photo in key.
 */
public class BlockedContact extends ContactDetail2 {

    public void setNormalizedNumber(String normalizedNumber) {
        // The label is the field ContactDetail2 equality uses, so this normalized number decides
        // whether two entries count as the same.
        setLabel(normalizedNumber);
    }

    public void setNumber(String number) {
        setLastName(number);
    }

    public void setContactId(String contactId) {
        setFirstName(contactId);
    }

    public void setPhotoUri(String photoUri) {
        setKey(photoUri);
    }

    public void setName(String name) {
        setEmail(name);
    }
}
