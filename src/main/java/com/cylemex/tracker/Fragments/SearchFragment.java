/*
 * Looks up the phone number typed into the search bar and shows who it belongs to on a profile
 * card. The IME search action resets the per-search state and calls searchNumber, which first
 * looks for the number in the contact list stored as JSON in preferences. A match fills the card
 * and writes a history row. A miss goes through searchOnline to CallerIdLookup, whose listener
 * parses the reply by source and hands the name to setSearchData. For every search SimDataLoader
 * also reports a place, which sets hasLocation and updates the history row by requestId, and a
 * preference listener keeps the disabled country picker on the stored default code.
 */
package com.cylemex.tracker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.R;
import com.cylemex.tracker.CallerDialog.CallerIdLookup;
import com.cylemex.tracker.CallerDialog.SimDataLoader;
import com.cylemex.tracker.Activity.HistorySearchActivity;
import com.cylemex.tracker.CustomViews.EditTextBackEvent;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.ZoomTouchListener;
import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.Utils.AdPlacementHelper;
import com.cylemex.tracker.Utils.PermissionChecker;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.contact.Contact;
import com.cylemex.tracker.database.ContactsDatabase;
import com.cylemex.tracker.hbb20.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * Public and static, so one handler is shared by every instance. Each onCreateView replaces it
     * with a new main-looper handler, and it is null until the first view is made.
     */
    public static Handler handler;

    private EditTextBackEvent searchBar;
    private ImageView fullProfileImage, closeButton, clearButton;
    private CircleImageView profileImage;
    private LinearLayout profileCard;
    private ProgressBar photoProgress, searchProgress;
    private TextView nameText, locationText, phoneNumberText, simCardText, noDataText;

    private CardView profileLayout, fullImageLayout;
    private CountryCodePicker countryPicker;
    /** Shows a code that CountryDetector stores once the tab is open, such as a late geo-IP answer. */
    private final SharedPreferences.OnSharedPreferenceChangeListener countryCodeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Only the default country code key matters, and changes to other keys in the same
            // preferences file are ignored.
            if ("default_countryCode".equals(key)) {
                showCountryCode();
            }
        }
    };

    /** The picker shows the stored code, or 91 until a source has stored one. */
    private void showCountryCode() {
        String code = PreferenceManager.getDefaultCountryCode();
        try {
            // A code that is not a whole number throws NumberFormatException in parseInt before
            // the picker is touched. The exception is only printed, so the picker keeps the
            // country it had.
            countryPicker.setCountryForPhoneCode(Integer.parseInt(code.equalsIgnoreCase("") ? "91" : code));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    private SimDataLoader locationService;
    private AdManager adHelper;
    private CallerIdLookup apiClient;

    private ContactsDatabase historyDao;
    private AdPlacementHelper networkChecker;
    private Context context;

    private final String shareText = "Check out the number 1 caller Id app which gives all correct information of contact including Name and Photo. \\n https://play.google.com/store/apps/details?id=com.cylemex.tracker";
    /**
     * hasLocation is reset by each searchNumber and set when a place arrives, either from
     * SimDataLoader or from the address in a lookup reply. setSearchData and onCallerError read it
     * to decide whether the location line and the number-only card appear.
     */
    private boolean isNetworkAvailable = false, hasLocation = false, canShowFullImage;
    private boolean hasSearchData = false;
    private String lastLocation = "";
    /**
     * requestId is a fresh UUID per search. It is written into the local-hit history row and
     * passed again with the place that arrives later.
     */
    private String lastName, requestId, photoUrl;
    private boolean isPhotoLoaded, isLocationLoaded;
    private PermissionChecker permissions;

    /**
     * The IME search action sets lastName, photoUrl, requestId and the two loaded flags back to
     * these values before each search.
     */
    public SearchFragment() {
        lastName = "";
        canShowFullImage = false;
        photoUrl = "";
        requestId = "";
        isPhotoLoaded = false;
        isLocationLoaded = false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView later overwrites this with getActivity().
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.searchfragment, null);
        // Receives the location responses that arrive by push while the app is open.
        handler = new Handler(Looper.getMainLooper());

        // These helpers are made anew on each onCreateView, so the listener set below belongs to
        // this view's CallerIdLookup.
        networkChecker = new AdPlacementHelper(getContext());
        locationService = new SimDataLoader(getContext());
        apiClient = new CallerIdLookup();
        adHelper = AdManager.getInstance(getContext());
        historyDao = ContactsDatabase.getInstance(getContext());
        permissions = new PermissionChecker(getContext());
        apiClient.setListener(new CallerIdLookup.CallerResultListener() {
            @Override
            public void onCallerFound(int statusCode, Header[] headerArray, byte[] responseBytes, final String countryCode, final String phoneNumber, int type, String requestSource) {
                String name = "";
                String carrierName = "";
                // The reply is decoded with the platform default charset before it is parsed as
                // JSON.
                String result = new String(responseBytes);
                try {
                    System.out.println(">>> response from ::::" + requestSource);
                    Log.d("Responce", "Data Responce :- " + result);
                    JSONObject mainObject = new JSONObject(result);
                    // requestSource tells which lookup service answered
                    if (requestSource.equalsIgnoreCase("whosthat")
                            && mainObject.getJSONObject("status").getInt("code") == 0) {
                        // Only the first element of the data array is read. An empty array or a
                        // missing title or carrier key throws and ends in the outer catch.
                        JSONArray dataArray = mainObject.getJSONArray("data");
                        JSONObject dataObj = dataArray.getJSONObject(0);
                        name = dataObj.getString("title");
                        carrierName = dataObj.getString("carrier");
                        setSearchData(name, carrierName);
                    } else if (requestSource.equalsIgnoreCase("our_api_responce")
                            && mainObject.getString("status_code").equalsIgnoreCase("1")) {
                        // Success here is the string "1" in status_code, and name and carrier come
                        // from the info object.
                        JSONObject infoObject = mainObject.getJSONObject("info");
                        name = infoObject.getString("name");
                        // The image value is read and dropped, but a missing image key still
                        // throws and ends the search in the outer catch.
                        infoObject.getString("image");
                        carrierName = infoObject.getString("carrier");
                        setSearchData(name, carrierName);
                    } else if (requestSource.equalsIgnoreCase("showcaller_api_responce")) {
                        try {
                            name = mainObject.getString("name");
                            // A missing name or image key is caught by the inner catch, which
                            // hides the card and shows the no-data text.
                            mainObject.getString("image");
                            setSearchData(name, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                            searchProgress.setVisibility(View.GONE);
                        }
                    } else if (requestSource.equalsIgnoreCase(apiClient.truesearchSource)) {
                        try {
                            // The same body is parsed again. Its address is put on the card before
                            // setSearchData, so hasLocation is already true when setSearchData
                            // decides whether to show the location line.
                            JSONObject dataObject = new JSONObject(result);
                            name = dataObject.getString("name");
                            String address = dataObject.getString("address");
                            // The literal text null, in any case, counts as no address.
                            if (address != null && !address.equalsIgnoreCase("null")) {
                                locationText.setText(address);
                                hasLocation = true;
                            }
                            setSearchData(name, "");
                            onLookupCompleted(0, phoneNumber, countryCode);
                        } catch (Exception e) {
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                            searchProgress.setVisibility(View.GONE);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        // Reached when none of the branches above takes the reply.
                        profileLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                        searchProgress.setVisibility(View.GONE);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON, a missing key in the checks above, or an exception thrown
                    // inside setSearchData all end here.
                    e.printStackTrace();
                    profileLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCallerError(int statusCode, Header[] headerArray, byte[] responseBytes, Throwable error, int type, String countryCode, String phoneNumber) {
                // Neither lookup knows the number: the card shows it with the numbering plan's place, if it gave one.
                if (hasLocation) {
                    // The typed text stands in for the name, so setSearchData shows the card with
                    // the number and the place already on locationText.
                    setSearchData(searchBar.getText().toString(), "");
                    return;
                }
                profileLayout.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            public void onLookupCompleted(int statusCode, final String phoneNumber, final String countryCode) {

            }
        });


        initViews(v);
        // This overwrites the context stored in onAttach.
        this.context = getActivity();

        return v;
    }


    private void initViews(View v) {
        clearButton = (ImageView) v.findViewById(R.id.clear_btn);
        searchBar = (EditTextBackEvent) v.findViewById(R.id.search_bar_text);
        profileLayout = (CardView) v.findViewById(R.id.profileLayout);
        searchProgress = (ProgressBar) v.findViewById(R.id.searchProgress);
        fullProfileImage = (ImageView) v.findViewById(R.id.imgFullProfilePic);
        closeButton = (ImageView) v.findViewById(R.id.imgClose);
        fullImageLayout = (CardView) v.findViewById(R.id.fullImageLayout);
        // The full-size photo can be pinched between 1x and 2x, and dragging is turned off.
        ZoomTouchListener zoomListener = new ZoomTouchListener();
        zoomListener.maxScale = 2f;
        zoomListener.minScale = 1f;
        zoomListener.onDrag = false;
        fullProfileImage.setOnTouchListener(zoomListener);
        photoProgress = (ProgressBar) v.findViewById(R.id.photoLoadProgress);
        noDataText = (TextView) v.findViewById(R.id.txtNoData);
        profileImage = (CircleImageView) v.findViewById(R.id.imgProfile);
        nameText = (TextView) v.findViewById(R.id.txtName);
        profileCard = (LinearLayout) v.findViewById(R.id.profileCard);
        locationText = (TextView) v.findViewById(R.id.txtLocation);
        phoneNumberText = (TextView) v.findViewById(R.id.txtPhoneNumber);
        simCardText = (TextView) v.findViewById(R.id.txtSimCardName);
        countryPicker = (CountryCodePicker) v.findViewById(R.id.spCountryPicker);
        // The user can't change the picker, so its country comes only from the stored default
        // code.
        countryPicker.setEnabled(false);
        showCountryCode();
        // The listener is registered on the callerId preferences file after the first
        // showCountryCode, so a code written later, while the view exists, updates the picker.
        getContext().getSharedPreferences("callerId", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(countryCodeListener);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
        // The round avatar is kept square at the scaled size for 110. The cast assumes its parent
        // is a RelativeLayout.
        params.height = params.width = PreferenceManager.scaleHeight(110);

        searchBar.setOnEditTextImeBackListener(new EditTextBackEvent.OnEditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                // Closing the keyboard with back hides the whole profile area, whatever the search
                // state.
                profileLayout.setVisibility(View.GONE);
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden, and the previous photo, no-data text and per-search
                    // fields are cleared before the trimmed number and the picker's code go to
                    // searchNumber. Any other editor action returns false and is left to the
                    // default handling.
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(profileLayout.getWindowToken(), 0);
                    profileImage.setImageResource(0);
                    noDataText.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    lastName = "";
                    photoUrl = "";
                    requestId = "";
                    isPhotoLoaded = false;
                    isLocationLoaded = false;
                    searchNumber(searchBar.getText().toString().trim(), countryPicker.getSelectedCountryCode());
                    return true;
                }
                return false;
            }
        });

        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A finished tap empties the card and clears the name but keeps the profile
                // container shown. Returning false lets the EditText still place the cursor and
                // open the keyboard.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    profileCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    nameText.setText("");
                }
                return false;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // clearButton has two roles, chosen by the text: the clear icon while there is
                // text, and the callhistory_select image when the bar is empty.
                if (s.length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + s);
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.ic_clear_black_24dp);

                } else {

                    System.out.println(">>> onTextChanged 111::::" + s);
                    clearButton.setImageResource(R.drawable.callhistory_select);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click follows the same rule: with text it clears the search and the card, and
                // with none it opens HistorySearchActivity.
                if (searchBar.getText().toString().length() > 0) {
                    searchBar.setText("");
                    clearButton.setImageResource(R.drawable.callhistory_select);
                    searchProgress.setVisibility(View.GONE);
                    profileCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    nameText.setText("");
                } else {
                    Intent i = new Intent(getContext(), HistorySearchActivity.class);
                    startActivity(i);
                }

            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (canShowFullImage) {
                    fullImageLayout.setVisibility(View.VISIBLE);
                    // Scale and translation left by ZoomTouchListener from the last viewing are
                    // reset, so each opening starts at 1x in its original place.
                    fullProfileImage.setScaleX(1f);
                    fullProfileImage.setScaleY(1f);
                    fullProfileImage.setTranslationX(0);
                    fullProfileImage.setTranslationY(0);
                    Glide.with(getContext()).load(photoUrl).into(fullProfileImage);
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullImageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the card from a lookup result. The number shown comes from the search bar, not from
     * the reply. With country name code GB, calling code 44 and text 7700900000, it reads "(GB)
     * +44 7700900000".
     */
    private void setSearchData(String name, String carrierName) {
        System.out.println(">>> setting search data:::::" + name);
        hasSearchData = true;
        String phone = searchBar.getText().toString();
        if (phone != null && phone.length() > 0) {
            String countryCallCode = countryPicker.getSelectedCountryCode();
            String ncc = countryPicker.getSelectedCountryNameCode();
            phoneNumberText.setText("(" + ncc + ") +" + countryCallCode + " " + phone);
            phoneNumberText.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setVisibility(View.GONE);
        }

        // A name counts only if it is non-empty and not the text null in any case. Otherwise the
        // else branch hides the card and shows the no-data text.
        if (name != null && name.length() > 0 && !name.equalsIgnoreCase("null")) {
            nameText.setText(name);
            // The letter avatar is drawn only while canShowFullImage is false.
            if (!canShowFullImage) {
                String[] initialNames = name.split(" ");
                loadInitialsAvatar(profileImage, initialNames);
            }
            if (carrierName != null && carrierName.length() > 0) {
                simCardText.setText(carrierName);
                simCardText.setVisibility(View.VISIBLE);
            } else {
                simCardText.setVisibility(View.GONE);
            }
            if (hasLocation) {
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setVisibility(View.GONE);
            }

            if (name == null || name.length() == 0 || name.equalsIgnoreCase("null")) {
                profileLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                if (getContext() != null)
                    Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                searchProgress.setVisibility(View.GONE);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "No data found.", Toast.LENGTH_LONG).show();
                }
            } else {
                noDataText.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }
            searchProgress.setVisibility(View.GONE);
            System.out.println(">>> set search data:::::" + name);
            profileCard.setVisibility(View.VISIBLE);
            // A counter kept in preferences under this class's simple name grows by one per shown
            // result, and local hits in searchNumber add to the same counter. loadAd runs only
            // when the count is exactly 2, and any other count does nothing here.
            PreferenceManager.putPreferenceInt(getClass().getSimpleName(), (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) + 1));


            if (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) == 2) {
                adHelper.loadAd();
            }
            if (profileLayout.getVisibility() == View.VISIBLE) {
                System.out.println(">>> Profile data visible");
            } else {
                System.out.println(">>> Profile data not visible");
            }
        } else {
            // With no usable name, the default grey image replaces the old one, and only the
            // no-data text and a toast remain.
            nameText.setText(name);
            profileImage.setImageResource(R.drawable.ic_user_default_gray);
            profileCard.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            if (getContext() != null)
                Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
            searchProgress.setVisibility(View.GONE);

        }
    }

    private void loadInitialsAvatar(ImageView imageView, String[] initialNames) {

        // The tile is square, at the scaled size for 350.
        int width = PreferenceManager.scaleHeight(350);
        int height = width;

        try {
            // Splitting on single spaces gives an empty first element when the name starts with a
            // space: " Ann" gives ["", "Ann"]. In that case nothing is drawn, and the previous
            // image and photoProgress stay as they were.
            if (initialNames[0].length() > 0) {
                LetterTileProvider tileProvider = new LetterTileProvider(getContext());
                Bitmap bitmap;
                if (initialNames.length >= 2 && initialNames[0].length() > 0 && initialNames[1].length() > 0) {

                    try {

                        // Takes the first letter or digit of up to two non-blank words, so "Mary
                        // Ann Smith" gives "MA". Words that start with another sign are skipped.
                        List<String> alphabets = new ArrayList<String>();
                        for (int i = 0; i < initialNames.length; i++) {
                            if (alphabets.size() >= 2) {
                                break;
                            }
                            if (!initialNames[i].trim().equalsIgnoreCase("")) {
                                if (Character.isLetterOrDigit(initialNames[i].trim().charAt(0))) {
                                    alphabets.add(String.valueOf(initialNames[i].trim().charAt(0)));
                                }
                            }
                        }
                        bitmap = tileProvider.createLetterTile(alphabets.get(0) + alphabets.get(1), "0", width, height);
                    } catch (Exception e) {
                        // Fewer than two qualifying words make alphabets.get(1) throw. This
                        // fallback then uses the raw first characters of the first two words, so
                        // "Dr. (Home)" gives "D(".
                        bitmap = tileProvider.createLetterTile(initialNames[0].charAt(0) + String.valueOf(initialNames[1].charAt(0)), "0", width, height);
                    }
                } else if (initialNames[0] != null && initialNames[0].length() > 0) {
                    // A single word gives one letter, so "Ann" gives "A".
                    bitmap = tileProvider.createLetterTile(String.valueOf(initialNames[0].charAt(0)), "0", width, height);
                } else if (initialNames[1] != null && initialNames[1].length() > 0) {
                    initialNames[1].replaceAll(" ", "");
                    bitmap = tileProvider.createLetterTile(String.valueOf(initialNames[1].charAt(0)), "0", width, height);
                } else {
                    bitmap = tileProvider.createLetterTile("##", "0", width, height);
                }
                imageView.setImageBitmap(bitmap);
                photoProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while making the tile leaves the default white avatar.
            e.printStackTrace();

            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    public void searchNumber(final String number, final String countryCode) {
        // A fresh UUID is made per search. Both the local-hit history row and the later location
        // update use this value.
        requestId = UUID.randomUUID().toString();
        // Cleared so the location line stays off until a place arrives for the new search.
        hasLocation = false;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        ArrayList<Contact> contactArrayList;
        // The stored contact list is a JSON array of Contact read through Gson, and an empty
        // string means no list. A list that is null or empty sends the number straight online.
        if (!PreferenceManager.getContactListData().equals("")) {
            contactArrayList = gson.fromJson(PreferenceManager.getContactListData(), type);
        } else {
            contactArrayList = new ArrayList<>();
        }
        if (contactArrayList != null) {
            if (contactArrayList.size() > 0) {
                try {
                    // The probe Contact carries the number as unique key and the calling code as
                    // account type. contains and indexOf find a match through Contact.equals, so
                    // that method decides which fields must agree.
                    Contact c = new Contact();
                    c.setUniqueKey(number);
                    c.setAccountType(countryCode);
                    for (int i = 0; i < contactArrayList.size(); i++) {
                        System.out.println(">>>> checking numbers;;;;;" + contactArrayList.get(i).getUniqueKey());
                    }
                    if (contactArrayList.contains(c)) {
                        if (contactArrayList.indexOf(c) != -1) {
                            System.out.println(">>> found number from phone::::;");
                            int position = contactArrayList.indexOf(c);
                            String name = contactArrayList.get(position).getDisplayName();
                            String carrierName = contactArrayList.get(position).getSearchQuery();
                            String addressSimpleName = contactArrayList.get(position).getLookupValue();
                            String stateName = contactArrayList.get(position).getNormalizedNumber();
                            String imageUri = contactArrayList.get(position).getPhotoString();
                            nameText.setText(name);
                            // The local card uses its own format, such as "(+44) - 7700900000",
                            // which differs from the one in setSearchData.
                            phoneNumberText.setText("(+" + countryCode + ")" + " - " + number);
                            locationText.setText(addressSimpleName + "," + stateName);
                            simCardText.setText(carrierName);
                            String[] initialNames = name.split(" ");
                            loadInitialsAvatar(profileImage, initialNames);
                            profileCard.setVisibility(View.VISIBLE);
                            profileLayout.setVisibility(View.VISIBLE);
                            searchProgress.setVisibility(View.GONE);
                            // The history row stores the search in AppSettings fields: requestId
                            // as email, name as token, photo URI as phone, place as region, number
                            // as street, carrier as district, and calling code as device id. The
                            // time in milliseconds goes in country, with sort mode 1 and version
                            // 4.
                            AppSettings settings = new AppSettings();
                            settings.setEmail(requestId);
                            settings.setToken(name);
                            settings.setPhone(imageUri);
                            settings.setUserName("");
                            settings.setRegion(locationText.getText().toString());
                            settings.setStreet(number);
                            settings.setDistrict(simCardText.getText().toString());
                            settings.setDeviceId(countryCode);
                            settings.setSortMode(1);
                            settings.setCountry(String.valueOf(System.currentTimeMillis()));
                            settings.setVersion(4);
                            historyDao.insertNotification(settings);


                            // Local hits add to the same counter as setSearchData, which loads an
                            // ad at 2. Here a second check also calls showInterstitialRandomly(1)
                            // on every multiple of 3, so at 3 and at 6.
                            PreferenceManager.putPreferenceInt(getClass().getSimpleName(), (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) + 1));


                            if (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) == 2) {
                                adHelper.loadAd();
                            }
                            if (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) % 3 == 0) {
                                adHelper.showInterstitialRandomly(1);
                            }


                        }
                    } else {
                        searchOnline(number);
                    }
                } catch (Exception e) {
                    // the number is looked up online instead
                    searchOnline(number);
                }
            } else {
                System.out.println(">>>> checking numbers 1111;;;;;");
                searchOnline(number);
            }
        } else {
            searchOnline(number);
            System.out.println(">>>> checking numbers 2222;;;;;");
        }


        // The place lookup runs for every search, whether or not the number was found locally. Its
        // callback may come before or after the name, so hasLocation and locationText are shared
        // between both paths.
        locationService.loadSimData(number, countryPicker.getSelectedCountryCode(), new SimDataLoader.SimDataCallback() {
            @Override
            public void onCity(String city) {

            }

            @Override
            public void onName(String name) {

            }

            @Override
            public void onLocation(String address) {
                System.out.println(">>> location detail:::" + address);
                // An empty address hides the line and clears hasLocation. A non-empty one shows
                // the line and adds the address to the history row for requestId.
                if (!address.equalsIgnoreCase("")) {
                    locationText.setText(address);
                    locationText.setVisibility(View.VISIBLE);
                    historyDao.updateNotificationLocation(requestId, address);
                    hasLocation = true;
                } else {
                    locationText.setText("");
                    locationText.setVisibility(View.GONE);
                    hasLocation = false;
                }
            }

            @Override
            public void onState(String state) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * When offline, or when the request can't be sent, no lookup callback follows, so the search
     * ends here with the no-data message.
     */
    public void searchOnline(String number) {
        // Connectivity is checked again on every call.
        isNetworkAvailable = networkChecker.isConnected();
        if (isNetworkAvailable) {
            try {
                // Once the query is sent, its result comes back later through the listener set in
                // onCreateView, so the method returns and leaves the progress bar showing.
                apiClient.query(getContext(), countryPicker.getSelectedCountryCode(), number, 0);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        profileLayout.setVisibility(View.GONE);
        searchProgress.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

}
