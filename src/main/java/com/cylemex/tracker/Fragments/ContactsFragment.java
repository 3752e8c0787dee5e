package com.cylemex.tracker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.CustomViews.IndexLayoutManager;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.ContactFetcher;
import com.cylemex.tracker.Utils.ContactUploadService;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.SectionedContactAdapter;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.contact.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.UploadListener {

    private FastScroller fastScroller;
    private IndexLayoutManager indexLayoutManager;

    private RecyclerView contactsRecycler;
    private SectionedContactAdapter contactsAdapter;
    private MainActivity activity;
    private ContactFetcher contactStore;
    private ContactFetcher favoriteStore;
    private AdManager adManager;

    /**
     * Static, so the list outlives this view and is shared by every instance. setupViews creates
     * it only when it is null.
     */
    public static ArrayList<Contact> contactList;


    public ContactsFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        activity = (MainActivity) getActivity();
        favoriteStore = new ContactFetcher(getContext());
        contactStore = new ContactFetcher(getContext());
        adManager = AdManager.getInstance(getContext());
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroll);
        contactsRecycler = (RecyclerView) rootView.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));


        if (contactList == null)
            contactList = new ArrayList<Contact>();
        contactsAdapter = new SectionedContactAdapter(getContext(), contactList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);
        // While an upload is running or no list is saved yet, rows arrive through onContactLoaded
        // and the fast scroller stays hidden until onLoadFinished.
        if (ContactUploadService.isUploading || PreferenceManager.getContactListData().equals("")) {
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setUploadListener(this);
            if (!ContactUploadService.isUploading) {
                ContactUploadService.isUploading = true;
                getContext().startService(new Intent(getContext(), ContactUploadService.class).putExtra("contactId", "100"));
            }
        } else {
            loadSavedContacts();
            contactsAdapter.setItems(contactList);
            contactsAdapter.rebuildSections();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);




        indexLayoutManager = (IndexLayoutManager) rootView.findViewById(R.id.index_layout);
        indexLayoutManager.setRecyclerView(contactsRecycler, true);

    }

    /**
     * Parses the saved JSON list, then puts favourites at the top. If parsing throws, contactList
     * keeps its previous value.
     */
    private void loadSavedContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactListData());
                contactList = new Gson().fromJson(PreferenceManager.getContactListData(), type);
                ArrayList<Contact> newFavs = favoriteStore.getFavoriteContacts();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactList.size());
                // Reversing first keeps the favourites' order after the repeated add(0). Example:
                // favourites A,B,C are inserted as C, B, A, which leaves A,B,C on top.
                Collections.reverse(newFavs);
                // favourites are put again at the top of the list
                for (int i = 0; i < newFavs.size(); i++) {
                    // Matches by display name. The matched object stays at its original position
                    // too, so it appears twice and both rows share the starred flag.
                    Contact tempContact = findContactByName(newFavs.get(i).getDisplayName());
                    if (tempContact != null) {
                        tempContact.setStarred(true);
                        contactList.add(0, tempContact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactList.size());
            } else {
                contactList = new ArrayList<Contact>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }

            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Guards against the parser returning null, so later calls can rely on a non-null
            // list.
            if (contactList == null)
                contactList = new ArrayList<Contact>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear scan that returns the first entry whose display name equals the argument, or null
     * when none does.
     */
    private Contact findContactByName(String name) {
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getDisplayName() != null && contactList.get(i).getDisplayName().equals(name)) {
                return contactList.get(i);
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The upload service calls these from its worker thread; the list and its sections change on
     * the UI thread, where the adapter reads them.
     */
    @Override
    public void onContactLoaded(final Contact contact, int progress, int total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactList.add(contact);
                contactsAdapter.rebuildSections();
                contactsAdapter.notifyItemInserted(contactList.size() - 1);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        final ArrayList<Contact> newFavs = favoriteStore.getFavoriteContacts();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + newFavs.size());
        Collections.reverse(newFavs);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < newFavs.size(); i++) {
                    Contact tempContact = findContactByName(newFavs.get(i).getDisplayName());
                    if (tempContact != null) {
                        tempContact.setStarred(true);
                        contactList.add(0, tempContact);
                        contactsAdapter.rebuildSections();
                        contactsAdapter.notifyItemInserted(0);
                    }
                }
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
                activity.showContactCount();
            }
        });
    }
}
