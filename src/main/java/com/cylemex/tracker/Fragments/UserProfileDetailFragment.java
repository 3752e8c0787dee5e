/*
 * Shows the phone numbers, emails and addresses of one contact picked in UserProfileActivity, and
 * offers call, email, map, block and WhatsApp actions for it. onCreateView copies the contact's
 * id, number, name and photo from the host activity, then initViews sets up the views, the icons
 * and the WhatsApp section and starts loadContacts. When a contact id exists, LoadContactsTask
 * fills the three detail lists off the main thread and then calls populateContacts, which adds one
 * clickable row per entry through addContactRow. Each row's click sends its text to
 * CommunicationUtils, or to blockContact, which stores the block list as JSON in
 * PreferenceManager.
 */
package com.cylemex.tracker.Fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.CustomTextView;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Model.BlockedContact;
import com.cylemex.tracker.Model.ContactDetail;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PermissionChecker;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.contact.ContactFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfileDetailFragment extends Fragment {
    /**
     * Filled with the three detail lists in LoadContactsTask.doInBackground; its displayName and
     * photoUri are read later in onPostExecute.
     */
    private ContactFetcher contactLoader;
    private PermissionChecker permissionHelper;
    private UserProfileActivity activity;

    /**
     * Containers that addContactRow appends rows to, one row per phone, email or address entry.
     */
    private LinearLayout phoneLayout, emailLayout, addressLayout;
    /**
     * The email and address sections are hidden when their list is empty; the WhatsApp section is
     * shown only when the contact has a WhatsApp voice call data row.
     */
    private RelativeLayout whatsAppLayout,addressRelLayout,emailRelLayout,
            whatsAppTextMessageLayout, whatsAppVoiceCallLayout, whatsAppVideoCallLayout;
    private ImageView callIcon, emailIcon, addressIcon;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute, or built directly in loadContacts when there is no contact id.
     */
    private ArrayList<ContactDetail> phoneContacts, emailContacts, addressContacts;
    /**
     * The anonymous TypeToken subclass keeps the generic type List<BlockedContact>, so Gson can
     * turn the stored JSON back into BlockedContact objects and not plain maps.
     */
    Type blockedListType = new com.google.gson.reflect.TypeToken<List<BlockedContact>>() {}.getType();

    /**
     * The empty defaults are replaced in onCreateView with the host activity's values, which may
     * be null.
     */
    private String contactId = "", phoneNumber = "", contactName = "", photoUri = "";

    private LetterTileProvider letterTileProvider;
    private int letterTileSize;
    /**
     * Colour array read in setActionIcon by a fixed index per action, with light grey used when
     * that index has no colour.
     */
    private TypedArray letterTileColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.user_profile_detail_fragment, viewGroup, false);

        contactLoader = new ContactFetcher(getActivity());
        // The cast requires the host to be UserProfileActivity; any other host throws
        // ClassCastException here.
        activity = (UserProfileActivity) getActivity();
        // These values must be copied before initViews, because the WhatsApp check and
        // loadContacts both read contactId.
        phoneNumber = activity.contactNumber;
        contactId = activity.contactId;
        contactName = activity.contactName;
        photoUri = activity.contactPhotoUri;

        permissionHelper = new PermissionChecker(getContext());

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        letterTileProvider = new LetterTileProvider(getContext());
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        emailLayout = (LinearLayout) view.findViewById(R.id.linear_email);
        emailRelLayout = (RelativeLayout) view.findViewById(R.id.rel_email);
        addressLayout = (LinearLayout) view.findViewById(R.id.linear_address);
        whatsAppLayout = (RelativeLayout) view.findViewById(R.id.rel_whatsApp);
        addressRelLayout = (RelativeLayout) view.findViewById(R.id.rel_address);
        phoneLayout = (LinearLayout) view.findViewById(R.id.linear_phone);
        callIcon = (ImageView) view.findViewById(R.id.img_call1);
        emailIcon = (ImageView) view.findViewById(R.id.img_email1);
        whatsAppTextMessageLayout = (RelativeLayout) view.findViewById(R.id.rel_whatsAppTextMessage);
        whatsAppVoiceCallLayout = (RelativeLayout) view.findViewById(R.id.rel_whatsAppVoiceCall);
        whatsAppVideoCallLayout = (RelativeLayout) view.findViewById(R.id.rel_whatsAppVideoCall);
        addressIcon = (ImageView) view.findViewById(R.id.img_address);
        phoneLayout = (LinearLayout) view.findViewById(R.id.linear_phone);

        // The WhatsApp section is only shown when the contact has a WhatsApp voice call entry
        if(findWhatsAppDataId(contactId, "vnd.android.cursor.item/vnd.com.whatsapp.voip.call")==null) {
            whatsAppLayout.setVisibility(View.GONE);
        } else {
            whatsAppLayout.setVisibility(View.VISIBLE);
        }

        setActionIcon(callIcon, "Call");
        setActionIcon(emailIcon, "Email");
        setActionIcon(addressIcon, "Direction");

        // Runs after the icons are set. With a contact id the rows appear later, when the
        // background task ends.
        loadContacts();

        whatsAppVoiceCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp voice call:::"+ phoneNumber);
                openWhatsAppChat("vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            }
        });

        whatsAppTextMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp chat:::"+ phoneNumber);
                openWhatsAppMessage(phoneNumber);
            }
        });

        whatsAppVideoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp video call:::"+ phoneNumber);
                openWhatsAppChat("vnd.android.cursor.item/vnd.com.whatsapp.video.call");
            }
        });
    }

    /**
     * A null contact id means the number has no saved contact, so a single phone row is built from
     * the number alone and the email and address sections end up hidden.
     */
    private void loadContacts() {
        if(contactId != null) {
            new LoadContactsTask().execute();
        } else {
            phoneContacts = new ArrayList<>();
            // Only the number is known here, so the row has no label and addContactRow shows no
            // second line.
            phoneContacts.add(new ContactDetail(phoneNumber, 0, ""));
            emailContacts = new ArrayList<>();
            addressContacts = new ArrayList<>();
            populateContacts(phoneNumber, phoneNumber);
        }
    }

    /**
     * Opens a chat with the number in WhatsApp through an smsto: URI with SENDTO. Setting the
     * package keeps the system from offering other SMS apps.
     */
    private void openWhatsAppMessage(String phone) {
        Uri uri = Uri.parse("smsto:"+phone);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", "");
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }

    /**
     * Resolves the number to a contact id and then to that contact's WhatsApp data row of the
     * given mime type. It opens the row's content URI with the same mime type, so WhatsApp starts
     * a voice or video call for that entry.
     */
    private void openWhatsAppChat(String type) {
        String dataId = findWhatsAppDataId(findWhatsAppContactId(phoneNumber), type);
        // Null covers no matching contact, no WhatsApp row for it, a missing contacts permission
        // or a failed query; each of these shows the same toast.
        if (dataId != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + dataId), type);
            intent.setPackage("com.whatsapp");
            activity.startActivity(intent);
        } else {
            Toast.makeText(getContext(), "cannot find this contact on whatsapp", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Finds the contact id for a number with the PhoneLookup filter URI, which matches numbers in
     * other formats, and takes the first match only.
     */
    private String findWhatsAppContactId(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;

        // Without contacts permission no query is made; a toast asks for it and null is returned.
        if(permissionHelper.hasContactsPermission()) {
            Uri phoneContactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = getContext().getContentResolver().query(phoneContactUri, new String[] { ContactsContract.Data._ID }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    cursor.close();
                    return id;
                } else {
                    cursor.close();
                    return null;
                }
            }
        } else {
            Toast.makeText(getContext(), "Please give contact read permission.",
                    Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Each list gives one row per entry, or one placeholder row with index -1 when it is empty. An
     * empty email or address list also hides its section header.
     */
    private void populateContacts(String name, String photoUri) {
        if(phoneContacts.size() > 0) {
            for(int i =0; i<phoneContacts.size(); i++) {
                addContactRow(phoneLayout, i, phoneContacts.get(i).getValue(), phoneContacts.get(i).getLabel(), "Call", "UserProfile");
            }
        } else {
            addContactRow(phoneLayout, -1, "No Contact Found.", "","", "UserProfile");
        }

        if(emailContacts.size() > 0) {
            for(int i =0; i<emailContacts.size(); i++) {
                addContactRow(emailLayout, i, emailContacts.get(i).getValue(), emailContacts.get(i).getLabel(), "Email", "UserProfile");
            }
        } else {
            emailRelLayout.setVisibility(View.GONE);
            addContactRow(emailLayout, -1, "No Email Found.", "","", "UserProfile");
        }

        if(addressContacts.size() > 0) {
            for(int i =0; i<addressContacts.size(); i++) {
                addContactRow(addressLayout, i, addressContacts.get(i).getValue(), addressContacts.get(i).getLabel(), "Address", "UserProfile");
            }
        } else {
            addressRelLayout.setVisibility(View.GONE);
            addContactRow(addressLayout, -1, "No Address Found.","", "","UserProfile");
        }
    }

    /**
     * Builds one row: a vertical layout with the value as primary text and the label as secondary
     * text. The index sets the spacing, and -1 marks a placeholder.
     */
    private void addContactRow(LinearLayout layout, int i, final String text, String subtext,
                               final String action, final String from) {
        // Stops when the fragment is detached, for example when LoadContactsTask ends after the
        // user has left, since getContext() would be null and the resource calls below would fail.
        if(getContext() == null)
            return;

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows after the first get a 35 px top gap. Index 0 and placeholders (-1) start flush.
        if(i >=1) {
            linearParam.setMargins(0, 35, 0, 0);
        }
        mainLayout.setLayoutParams(linearParam);
        final CustomTextView primaryText = new CustomTextView(getContext());
        primaryText.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        primaryText.setText(text);
        primaryText.setTextSize(18);
        // With no label the value stands alone, so it gets a small 5 px top margin.
        if (subtext.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams linearParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParam1.setMargins(0, 5, 0, 0);
            primaryText.setLayoutParams(linearParam1);
        }
        mainLayout.addView(primaryText);

        // Placeholder rows (index -1) get neither a secondary line nor a click action
        if(i != -1) {
            CustomTextView secondaryText = new CustomTextView(getContext());
            secondaryText.setFont(getResources().getString(R.string.font_montserrat_light));
            secondaryText.setText(subtext);
            if (subtext.equalsIgnoreCase("")) {
                secondaryText.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams linearParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The negative margin pulls the label 5 px up toward the value above it.
                linearParam1.setMargins(0, -5, 0, 0);
                secondaryText.setLayoutParams(linearParam1);
            }
            mainLayout.addView(secondaryText);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any action string not listed here, such as the empty action of a
                    // placeholder, does nothing. Placeholders get no listener at all.
                    switch (action) {
                        case "Block":
                            // The row's shown text is what gets passed on, so for "Block" the
                            // number written to the block list is the one displayed.
                            blockContact(primaryText.getText().toString());
                            break;

                        case "Call":
                            CommunicationUtils.callNumber(getContext(), primaryText.getText().toString());
                            break;

                        case "Msg":
                            CommunicationUtils.sendSms(getContext(), primaryText.getText().toString());
                            break;

                        case "Email":
                            CommunicationUtils.sendEmail(getContext(), primaryText.getText().toString());
                            break;

                        case "Address":
                            CommunicationUtils.openMap(getContext(), primaryText.getText().toString());
                            break;
                    }
                }
            });
        }

        layout.addView(mainLayout);
    }

    /**
     * Draws the action's glyph onto a coloured tile of letterTileSize pixels square. The colour
     * comes from letterTileColors at the index chosen for the action, for example 6 for "Call" and
     * 2 for "Email".
     */
    private void setActionIcon(ImageView image, String action) {
        try {
            Resources resources = getResources();
            Bitmap r = null;
            int index = 0;
            switch (action) {
                case "Call":
                    r = BitmapFactory.decodeResource(resources, R.drawable.ic_phone_receiver);
                    index = 6;
                    break;

                case "Msg":
                    r = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    index = 4;
                    break;

                case "Email":
                    r = BitmapFactory.decodeResource(resources, R.drawable.email);
                    index = 2;
                    break;

                case "Direction":
                    r = BitmapFactory.decodeResource(resources, R.drawable.direction);
                    index = 0;
                    break;

                default:
                    r = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    index = 0;
                    break;
            }

            Bitmap bm = letterTileProvider.createImageTile(letterTileSize, letterTileSize,
                    letterTileColors.getColor(index, getResources().getColor(R.color.lightgrey)), r);
            image.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Read-modify-write of the whole block list kept as JSON in preferences. An empty stored
     * string, or JSON that fails to parse, starts a new empty list.
     */
    private void blockContact(String number) {
        ArrayList<BlockedContact> contactList = null;

        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                contactList = new com.google.gson.Gson()
                        .fromJson(PreferenceManager.getBlockedContacts(), blockedListType);
            } else
                contactList = new ArrayList<>();

        } catch (Exception e) {
            contactList = new ArrayList<>();
        }

        // Keeps only the digits, so for example "+1 (555) 010-0199" is stored with the normalized
        // number "15550100199".
        String digits = number.replaceAll("[^0-9]", "");
        BlockedContact contact = new BlockedContact();
        contact.setNormalizedNumber(digits);
        contact.setNumber(number);
        contact.setContactId(contactId);
        contact.setPhotoUri(photoUri);
        contact.setName(contactName);

        // Whether the contact counts as already blocked depends on BlockedContact.equals.
        if (!contactList.contains(contact)) {
            contactList.add(contact);
            Toast.makeText(getContext(), "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        // The list is written back in both cases, so a stored value that failed to parse is
        // replaced by the list built here.
        PreferenceManager.setBlockedContacts(new com.google.gson.Gson().toJson(contactList));
    }

    /**
     * Loads the three detail lists on a background thread, then adds the rows on the main thread,
     * where views may be touched.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            phoneContacts = contactLoader.getPhones(contactId);
            emailContacts = contactLoader.getEmails(contactId);
            addressContacts = contactLoader.getAddresses(contactId);

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // Takes the name and photo from the loader after the lookups, replacing the values
            // copied from the activity; blockContact uses these values later.
            contactName = contactLoader.displayName;
            photoUri = contactLoader.photoUri;
            populateContacts(contactName, photoUri);
        }
    }

    // Returns the id of the contact's WhatsApp data row of the given mime type, or null
    private String findWhatsAppDataId(String contactId, String msgType) {
        // Stays null when no row matches or a query throws. The exception is swallowed, so callers
        // see only null.
        String waId = null;
        try {
            String[] projection = new String[] {  ContactsContract.Data.CONTACT_ID,  ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3 };

            // Matches data rows of the given mime type that belong to a WhatsApp account and to
            // this contact id. The arguments are bound through "?" placeholders, not joined into
            // the SQL text.
            String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";
            String[] selectionArgs = new String[] {msgType, "com.whatsapp", "" + contactId };
            Cursor dataCursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection ,selection, selectionArgs, null);

            // With no matching rows the cursor is closed at once and null is returned.
            if (dataCursor.getCount() <= 0) {
                dataCursor.close();
                return null;
            }

            while (dataCursor.moveToNext()) {
                String displayContactId = dataCursor.getString(dataCursor
                        .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                // Overwritten on each pass, so with several matching rows the id of the last row
                // is returned.
                waId = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data._ID));
                dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA3));
                Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[] {ContactsContract.Contacts.DISPLAY_NAME }, ContactsContract.Contacts._ID + " =?" , new String[] {displayContactId}, null);
                while (cursor.moveToNext()) {
                }
                cursor.close();
            }
            dataCursor.close();
        } catch (Exception e) {
        }

        return waId;
    }
}
