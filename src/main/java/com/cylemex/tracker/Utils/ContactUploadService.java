/*
 * Runs a contact sync on the IntentService worker thread and routes each fetched contact either to
 * a registered UploadListener or, when none is set, into the static ContactsFragment.contactList.
 * The static isUploading flag gates the work: a start request does nothing unless the flag is
 * already true, and onFetchComplete clears it, so callers set it before starting the service.
 */
package com.cylemex.tracker.Utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.Fragments.ContactsFragment;
import com.cylemex.tracker.contact.Contact;
import com.cylemex.tracker.contact.ContactFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    public static boolean isUploading;
    private static UploadListener uploadListener;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only requests carrying a contactId extra of "100" are handled; each such request that
        // arrives while isUploading is still true runs another sync.
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("contactId").equals("100")) {
            if (isUploading) {
                Log.e("service called 2 times", "contacts uploading true");
                uploadContacts();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void uploadContacts() {
        ContactFetcher fetcher = new ContactFetcher(getApplicationContext());
        fetcher.syncContacts(new ContactFetcher.ContactFetchListener() {
            @Override
            public void onContactLoaded(Contact contact, int progress, int totalCount) {
                // The shared list is created on first use; while a listener is registered,
                // contacts go to it and are not added here.
                if (ContactsFragment.contactList == null) {
                    ContactsFragment.contactList = new ArrayList<>();
                }
                if (uploadListener == null) {
                    ContactsFragment.contactList.add(contact);
                } else {
                    uploadListener.onContactLoaded(contact, progress, totalCount);

                }
            }

            @Override
            public void onFetchComplete() {
                if (uploadListener != null) {
                    uploadListener.onLoadFinished();
                }
                isUploading = false;
            }
        });

    }

    /**
     * A single static listener is kept; setting another replaces it, and setting null sends
     * contacts back to ContactsFragment.contactList.
     */
    public static void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }

    public interface UploadListener {
        void onContactLoaded(Contact contact, int progress, int totalCount);

        void onLoadFinished();
    }

}
