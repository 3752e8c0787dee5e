/*
 * Runs a phone dialer screen. A keypad builds a number in the static dialedNumber, which is
 * mirrored into a read-only field and filters a contact search list, while a grid of frequent
 * contacts grouped under header rows fills the screen when nothing is typed. Two AsyncTasks load
 * the data: FavoritesLoadTask pulls frequent contacts through ContactFetcher and posts each header
 * and entry to the UI thread one at a time, and ContactLoadTask parses a JSON contact list saved
 * in PreferenceManager into a ContactsSearchAdapter. The flag dialpadHidden is shared by the call
 * button, the text watcher and both scroll listeners, and it decides whether a call-button tap
 * slides the pad in, places a call through CommunicationUtils or slides the pad out.
 */
package com.cylemex.tracker.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.AdPlacementHelper;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.ContactsSearchAdapter;
import com.cylemex.tracker.adapters.FavoritesListAdapter;
import com.cylemex.tracker.calls.ContentItem;
import com.cylemex.tracker.contact.Contact;
import com.cylemex.tracker.contact.ContactFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DialerFragment extends Fragment {


    public static String apiVersion = "API_C2L/1";
    RelativeLayout key1;
    RelativeLayout key2;
    RelativeLayout key3;
    RelativeLayout key4;
    RelativeLayout key5;
    RelativeLayout key6;
    RelativeLayout key7;
    RelativeLayout key8;
    RelativeLayout key9;
    RelativeLayout key0;
    RelativeLayout keyStar;
    RelativeLayout keyHash;
    RelativeLayout callButton;
    /**
     * Static, so the typed number is shared by every instance of this fragment and survives a
     * rebuilt view while the process lives; the keys append to it, and the call and add-contact
     * actions read it.
     */
    public static String dialedNumber = "";
    private EditText numberInput;
    private Context context;
    private MainActivity activity;
    private boolean iconsVisible;
    private int gridSpan;
    private LinearLayout dialpadLayout;
    private LinearLayout addContactLayout;
    private RelativeLayout cancelButton;
    private ImageView cancelIcon;

    private ImageView dialerImage;
    /**
     * True when the keypad is slid away; the call button reads it to choose between showing the
     * pad and acting on the number, and the scroll listeners set it when they remove the pad.
     */
    private boolean dialpadHidden = true;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView favoritesRecycler;
    /**
     * Backing list of the favorites adapter and of the span lookup; holds header rows (hidden
     * true) interleaved with contact rows, and is replaced with a fresh list at the start of every
     * refresh.
     */
    private ArrayList<Contact> favorites;
    private FavoritesLoadTask favoritesTask;
    private FavoritesListAdapter favoritesAdapter;
    private RecyclerView searchRecycler;
    private TextView addContactText;

    private ArrayList<Contact> contacts;
    private ContactsSearchAdapter searchAdapter;
    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<Contact> type, which Gson needs
     * to build Contact objects rather than generic maps.
     */
    Type contactListType = new TypeToken<ArrayList<Contact>>() {
    }.getType();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialerfragment, null);
        adPlacementHelper = new AdPlacementHelper(getContext());
        context = getActivity();
        activity = (MainActivity) context;

        bindViews(view);
        return view;
    }

    /** Each time the tab is shown the saved contact list is read again, so a sync finished since is searched. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // searchRecycler is null until onCreateView has run, so a visibility change before the
        // view exists starts no load.
        if (isVisibleToUser && searchRecycler != null) {
            new ContactLoadTask().execute();
        }
    }

    private AdPlacementHelper adPlacementHelper;

    public void bindViews(View view) {

        key1 = (RelativeLayout) view.findViewById(R.id.num_1);
        key2 = (RelativeLayout) view.findViewById(R.id.num_2);
        key3 = (RelativeLayout) view.findViewById(R.id.num_3);
        key4 = (RelativeLayout) view.findViewById(R.id.num_4);
        key5 = (RelativeLayout) view.findViewById(R.id.num_5);
        key6 = (RelativeLayout) view.findViewById(R.id.num_6);
        key7 = (RelativeLayout) view.findViewById(R.id.num_7);
        key8 = (RelativeLayout) view.findViewById(R.id.num_8);
        key9 = (RelativeLayout) view.findViewById(R.id.num_9);
        key0 = (RelativeLayout) view.findViewById(R.id.num_0);
        keyStar = (RelativeLayout) view.findViewById(R.id.num_star);
        keyHash = (RelativeLayout) view.findViewById(R.id.num_hash);
        callButton = (RelativeLayout) view.findViewById(R.id.call);
        dialerImage = (ImageView) view.findViewById(R.id.img_dialer);
        dialpadLayout = (LinearLayout) view.findViewById(R.id.lout_dialpad);
        addContactLayout = (LinearLayout) view.findViewById(R.id.addContactLayout);
        addContactText = (TextView) view.findViewById(R.id.txtAddContact);
        // The pad starts visible, so dialpadHidden starts false.
        addContactLayout.setVisibility(View.GONE);
        dialpadHidden = false;
        dialpadLayout.setVisibility(View.VISIBLE);
        dialerImage.setImageResource(R.drawable.header_dialer);
        // Three outcomes: pad hidden, slide it in; pad shown with a number, dial it; pad shown
        // with no number, slide it out.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch slides the hidden pad back in and marks it as showing.
                if (dialpadHidden) {
                    // The header image shows the contacts icon when text is present and the dialer
                    // icon when the field is empty.
                    if (numberInput.getText().toString().trim().length() > 0) {
                        dialpadHidden = false;
                        showDialpad();
                        dialerImage.setImageResource(R.drawable.header_contacts);
                    } else {
                        dialpadHidden = false;
                        showDialpad();
                        dialerImage.setImageResource(R.drawable.header_dialer);
                    }
                } else {
                    // The emptiness test reads dialedNumber while the number dialed comes from
                    // numberInput; they match because updateNumberDisplay copies dialedNumber into
                    // the field on every key press.
                    if (dialedNumber.trim().length() > 0) {
                        String number = numberInput.getText().toString();
                        if (number!= null || !number.equals("") || number.length() > 0) {
                            try {
                                // Any failure to start the call is caught and printed, leaving the
                                // screen as it was.
                                CommunicationUtils.callNumber(activity,number);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        dialpadHidden = true;
                        hideDialpad();
                        dialerImage.setImageResource(R.drawable.header_dialer);
                    }
                }

            }
        });
        numberInput = (EditText) view.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through the
        // on-screen keys and updateNumberDisplay.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelButton = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        cancelIcon = (ImageView) view.findViewById(R.id.ivCancel);
        setupSearch(view);
        setupKeypad();
        setupFavorites(view);
        // setupFavorites has to run before this line because it creates swipeRefresh and
        // favoritesAdapter, which this listener and refreshFavorites use.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFavorites();
            }
        });
        refreshFavorites();
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both branches mark the pad as showing; only the non-empty branch forces it
                // visible and switches the header to the contacts icon.
                if (charSequence != null && charSequence.length() != 0) {
                    dialpadHidden = false;
                    dialpadLayout.setVisibility(View.VISIBLE);
                    dialerImage.setImageResource(R.drawable.header_contacts);
                } else {
                    dialpadHidden = false;
                    dialerImage.setImageResource(R.drawable.header_dialer);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_INSERT with the contacts type opens a new-contact screen with the
                    // phone field prefilled from dialedNumber; if no app handles it, the exception
                    // is caught.
                    Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                    contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumber);
                    DialerFragment.this.startActivity(contactIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDialpad() {

        // Slides the pad up from 600 pixels below to its place in 300 ms; visibility is set before
        // the animation starts so the pad is drawn while it moves.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                600,  // fromYDelta
                0);                // toYDelta
        animate.setDuration(300);
        dialpadLayout.setVisibility(View.VISIBLE);
        dialpadLayout.startAnimation(animate);
    }

    private void hideDialpad() {
        // Reverse slide: the pad moves 600 pixels down over 300 ms and stays laid out until the
        // end, when the listener sets it and the add-contact prompt to GONE.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                600);  // toYDelta
        animate.setDuration(300);
        dialpadLayout.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialpadLayout.setVisibility(View.GONE);
                addContactLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setupFavorites(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        favoritesRecycler = (RecyclerView) view.findViewById(R.id.favoritesRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // Four columns: contact rows take one cell each, while header rows (hidden true) take all
        // four, so each section starts on a new row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Positions past the list, or an exception while reading it, fall back to one
                    // cell.
                    if (position < favorites.size()) {
                        if (favorites.get(position).hidden) {
                            return 4;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });
        favoritesRecycler.setLayoutManager(mLayoutManager);

        favorites = new ArrayList<>();
        // The adapter gets this list instance; FavoritesLoadTask later replaces the field and
        // passes the new list with setContacts, so the field and the adapter's list must stay the
        // same object.
        favoritesAdapter = new FavoritesListAdapter(context, favorites);
        favoritesAdapter.setHighlighted(iconsVisible);
        favoritesAdapter.setSelectedPosition(gridSpan);
        favoritesRecycler.setAdapter(favoritesAdapter);
        // Any drag or fling on the grid removes the pad at once, without animation, and marks it
        // hidden so the next call-button tap slides it back.
        favoritesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerImage.setImageResource(R.drawable.header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @SuppressLint("NewApi")
    private void refreshFavorites() {

        // On Honeycomb and later, plain execute queues tasks on one serial executor; the thread
        // pool lets this load run alongside ContactLoadTask, which uses execute, instead of
        // waiting behind it.
        favoritesTask = new FavoritesLoadTask();
        if (favoritesTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                favoritesTask.executeOnExecutor(FavoritesLoadTask.THREAD_POOL_EXECUTOR);
            } else {
                favoritesTask.execute();
            }
        }
    }

    /**
     * Rebuilds the favorites grid: onPreExecute empties the list on the UI thread,
     * loadFavoriteEntries runs in the background and posts each row, and finishLoading runs on the
     * UI thread after those posts.
     */
    public class FavoritesLoadTask extends AsyncTask<Void, Void, Void> {
        private ContactFetcher contactFetcher;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on during the load; it is stopped by the first posted row, or by
            // finishLoading when no row is added.
            swipeRefresh.setRefreshing(true);
            contactFetcher = new ContactFetcher(activity);

            try {
                // A new list is handed to the adapter so rows from an earlier load are dropped
                // before new ones are appended.
                favorites = null;
                favorites = new ArrayList<>();
                favoritesAdapter.setContacts(favorites);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadFavoriteEntries(voids);
        }

        @Override
        protected void onPostExecute(Void s) {
            finishLoading(s);
        }

        protected Void loadFavoriteEntries(Void... voids) {

            // A null or empty result returns at once, so no rows are added and the grid stays
            // empty until finishLoading stops the spinner.
            ArrayList<Contact> list = contactFetcher.fetchFrequentContacts(null);
            if (list == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return null;
            } else if (list.size() <= 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return null;
            }

            // At most the first 20 entries are shown
            int count = 20;
            if (list.size() <= count) {
                // With 35 contacts count stays 20; with 7 it becomes 7.
                count = list.size();
            }
            String prevKey = "";
            // color alternates 0 and 1 from one section to the next, sectionCount counts the
            // headers added so far, and versionNumber records where the current section's header
            // sits in favorites.
            int color = -1;
            int sectionCount = 0;
            int versionNumber = 0;


            for (int i = 0; i < count; i++) {
                Contact summary = list.get(i);
                String key = summary.getEmail();

                // A new section starts whenever the grouping key changes
                if (!TextUtils.equals(prevKey, key)) {
                    color++;
                    color = color % 2;
                    // i plus the headers already added is the header's own index in favorites:
                    // with keys A, A, B, the header for A lands at 0 and the one for B at 3 (after
                    // header A and two entries), so B's rows get version 3 and color 1.
                    versionNumber = i + sectionCount;
                    sectionCount++;
                    try {
                        // A header is a clone of the section's first contact with the key as
                        // display name, hidden set to true so the span lookup makes it full-width,
                        // and the section color stored in timesContacted.
                        final Contact sectionEntry = (Contact) summary.clone();
                        sectionEntry.setDisplayName(key);
                        sectionEntry.hidden = true;
                        sectionEntry.timesContacted = color;
                        sectionEntry.version = versionNumber;
                        // The list, adapter and spinner calls are posted to the UI thread, where
                        // the list is read, because this method runs on the background thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                favorites.add(sectionEntry);
                                favoritesAdapter.notifyItemInserted(favorites.size() - 1);
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    } catch (Exception e) {

                    }
                    // prevKey advances only here, so consecutive contacts with the same key share
                    // one header; a key that comes back after a different one starts a new
                    // section.
                    prevKey = key;
                }

                try {
                    // Each contact is posted as its own row carrying its section's color and
                    // version, after its header when one was added; runOnUiThread from this thread
                    // queues the runnables in order, so rows keep the order of the fetched list.
                    final Contact entry = (Contact) summary.clone();
                    entry.setDisplayName(summary.getDisplayName());
                    entry.hidden = false;
                    entry.timesContacted = color;
                    entry.version = versionNumber;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            favorites.add(entry);
                            favoritesAdapter.notifyItemInserted(favorites.size() - 1);
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        /**
         * onPostExecute is posted to the main thread after every row runnable queued by the loop,
         * so this final notifyDataSetChanged sees the complete list; it also stops the spinner
         * when no row was posted.
         */
        protected void finishLoading(Void list) {
            super.onPostExecute(list);
            swipeRefresh.setRefreshing(false);
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    private void setupSearch(View view) {
        searchRecycler = (RecyclerView) view.findViewById(R.id.search_contact_recyclerview);
        searchRecycler.setLayoutManager(new LinearLayoutManager(activity));
        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerImage.setImageResource(R.drawable.header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        System.out.println(">>>> loading start....");
        // First load of the saved contacts; setUserVisibleHint repeats it each time the tab is
        // shown.
        new ContactLoadTask().execute();
    }


    /**
     * Reads the contact list saved as JSON in PreferenceManager and builds a new
     * ContactsSearchAdapter in the background; showContacts then attaches it on the UI thread.
     * doInBackground always returns null, so the data travels through the contacts and
     * searchAdapter fields, not the result.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println(">>>> loading started onPreExecute>>>>>>>");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... arg3) {
            System.out.println(">>>> loading started>>>>>>>");
            try {
                // A saved string is parsed with Gson using contactListType; a parse that yields
                // null ends the load and leaves the previous adapter in place, while no saved data
                // gives an empty list.
                if (!PreferenceManager.getContactListData().equals("")) {
                    System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactListData());
                    contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                    if (contacts == null) {
                        return null;
                    }
                } else {
                    contacts = new ArrayList<>();
                    System.out.println(">>>> loading no data;;;;;;;;;;;;;");
                }
                System.out.println(">>>> loading started got contacts>>>>>>>");
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                searchAdapter = new ContactsSearchAdapter(context, contacts);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> result) {
            showContacts(result);
        }

        protected void showContacts(ArrayList<ContentItem> result) {
            super.onPostExecute(result);

            System.out.println(">>>> loading finished got contacts>>>>>>>");
            try {
                // searchAdapter is null only when no load has built one yet, and then the search
                // list is left without an adapter.
                if (searchAdapter != null) {
                    // The adapter built in doInBackground replaces the previous one on the search
                    // list.
                    searchRecycler.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setupKeypad() {

        // Each of the twelve keys appends its one character to dialedNumber and calls
        // updateNumberDisplay; cancel removes the last character and a long press on it clears the
        // number.
        key0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "0";
                updateNumberDisplay();
            }
        });
        key1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "1";
                updateNumberDisplay();
            }
        });
        key2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "2";
                updateNumberDisplay();
            }
        });
        key3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "3";
                updateNumberDisplay();
            }
        });
        key4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "4";
                updateNumberDisplay();
            }
        });
        key5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "5";
                updateNumberDisplay();
            }
        });
        key6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "6";
                updateNumberDisplay();
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "7";
                updateNumberDisplay();
            }
        });
        key8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "8";
                updateNumberDisplay();
            }
        });
        key9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "9";
                updateNumberDisplay();
            }
        });
        keyStar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "*";
                updateNumberDisplay();
            }
        });
        keyHash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialedNumber = dialedNumber + "#";
                updateNumberDisplay();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });
        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing dialedNumber and the field empties the number, and updateNumberDisplay
                // then brings back the favorites grid; returning true consumes the long press, so
                // no click and no deleteDigit follow.
                dialedNumber = "";
                numberInput.setText("");
                if (dialedNumber.length() != 0) {
                    dialedNumber = dialedNumber
                            .substring(0,
                                    dialedNumber.length() - 1);
                }
                updateNumberDisplay();
                return true;
            }
        });

    }

    /**
     * Mirrors dialedNumber into the field with the cursor at its end, then switches lists: an
     * empty number shows the favorites grid, any other shows the search results.
     */
    public void updateNumberDisplay() {

        Log.d("DialerFragment", "setEditText: " + dialedNumber);
        numberInput.setText(dialedNumber);
        numberInput.setSelection(dialedNumber.length());

        if (dialedNumber.trim().length() == 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Filtering and the add-contact prompt are posted to the main looper, so they run after
        // the current event finishes. The prompt appears only when a search adapter exists, its
        // filtered list is empty and a number is typed: typing 555 with no match shows it, and
        // deleting back to empty hides it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchAdapter != null) {
                    searchAdapter.filter(dialedNumber.trim());
                }
                if (searchAdapter != null && searchAdapter.getItemCount() == 0 && dialedNumber.trim().length() > 0) {
                    addContactLayout.setVisibility(View.VISIBLE);
                } else {
                    addContactLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void deleteDigit() {
        // An empty number stays empty instead of failing on substring(0, -1); otherwise the last
        // character is dropped, so 123 becomes 12.
        if (dialedNumber.trim().length() == 0) {
            dialedNumber = "";
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
        }
        updateNumberDisplay();
    }

}
