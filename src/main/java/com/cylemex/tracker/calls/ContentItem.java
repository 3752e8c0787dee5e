/*
 * Holds the data of one list entry as a mutable bean. Some fields are public and are read or
 * written directly, and the rest are private behind getters and setters. No method checks,
 * converts or derives a value. Copies come from clone, which copies each field but not the objects
 * the fields point to.
 */
package com.cylemex.tracker.calls;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class ContentItem implements Cloneable {
    /**
     * title has getTitle and setTitle, source and selected only setters, and enabled and visible
     * getters. The other public fields are used only directly.
     */
    public String title;
    /**
     * selected starts false explicitly, and the other boolean flags start false by Java's default.
     */
    public boolean selected = false;
    public int priority;
    public int count;
    public ArrayList<String> tags;
    public String source;
    public boolean enabled;
    public boolean visible;
    public boolean favorite;
    private String name;
    private String url;
    private Uri imageUri;
    private String thumbnail;
    private String description;
    /**
     * timestamp and duration stay 0 until set, and no unit is enforced on either.
     */
    private long timestamp;
    private String path;
    private long duration;
    private String mimeType;
    private String label;
    private Context context;
    private String countryCode;
    private String contactId;
    private boolean savedContact;

    public ContentItem() {
    }

    /**
     * Only this constructor sets context; after the no-argument one it stays null.
     */
    public ContentItem(Context context) {
        this.context = context;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the list itself, not a copy, so a caller's edits change this item and any clone made
     * from it.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up in this item.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setSavedContact(boolean savedContact) {
        this.savedContact = savedContact;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * super.clone makes a shallow copy: strings, the Uri and the context are shared, and tags is
     * the very same list in both items. It does not throw here because the class implements
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
