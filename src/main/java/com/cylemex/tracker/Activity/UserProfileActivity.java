/*
 * Shows one contact's profile: a header with a photo or letter avatar and the name, a two-page
 * pager of details and call log switched by radio tabs, and buttons to call, message, email or get
 * directions. The contact is taken from the launching intent, either as an id or as a phone number
 * resolved through the contacts provider. ProfileLoadTask then loads phones, emails and addresses
 * off the UI thread and redraws the header. Action buttons act at once when a list has one entry
 * and open a picker dialog when it has several. The options menu shares, edits, deletes or blocks
 * the contact, and deleting and blocking also rewrite JSON lists kept through PreferenceManager.
 */
package com.cylemex.tracker.Activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.cylemex.tracker.CustomViews.CustomTextView;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Fragments.CallLogFragment;
import com.cylemex.tracker.Fragments.UserProfileDetailFragment;
import com.cylemex.tracker.Model.BlockedContact;
import com.cylemex.tracker.Model.ContactDetail;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PermissionChecker;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.contact.Contact;
import com.cylemex.tracker.contact.ContactFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the four action layouts share one onClick that maps view
 * ids to action names.
 */
public class UserProfileActivity extends AppCompatActivity implements OnClickListener {

    private Toolbar toolbar;
    private View appBarLayout;

    private RadioGroup tabGroup;
    private RadioButton callLogRadio,detailRadio;
    /**
     * Identity of the shown contact: contactNumber comes from the intent, contactId from the
     * intent or a phone lookup, and contactName and contactPhotoUri stay empty until
     * ProfileLoadTask.onPostExecute fills them.
     */
    public String contactNumber;
    public String contactId = "";
    public String contactName = "";
    public String contactPhotoUri = "";
    /**
     * Runs the phone, email and address queries, and exposes displayName and photoUri, which
     * onPostExecute reads after those queries.
     */
    ContactFetcher contactRepository;
    private ViewPager viewPager;

    private LinearLayout msgLayout;
    private LinearLayout callLayout;
    private LinearLayout emailLayout;
    private LinearLayout directionLayout;

    private ImageView callIcon;
    private ImageView msgIcon;
    private ImageView emailIcon;
    private ImageView directionIcon;
    private ImageView profileImage;
    private ImageView profileBanner;
    private TextView nameText;

    /**
     * Draw the round action icons and letter avatars; tileSize is the pixel size of every tile,
     * and tileColors is indexed by the numbers chosen in setActionIcon.
     */
    private LetterTileProvider letterTiles;
    private int tileSize;
    private TypedArray tileColors;

    private PermissionChecker permissions;

    /**
     * Filled by ProfileLoadTask in the background and null before then, which is why
     * showActionDialog checks for null before each use.
     */
    private ArrayList<ContactDetail> contacts;
    private ArrayList<ContactDetail> emails;
    private ArrayList<ContactDetail> addresses;

    private AdManager adManager;

    /**
     * Gson needs these TypeToken types to deserialize stored JSON into lists of the right element
     * class, because the generic type is erased at runtime.
     */
    Type blockedListType = new TypeToken<List<BlockedContact>>() {}.getType();

    Type contactListType = new TypeToken<List<Contact>>() {}.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);
        // Must exist before lookupContactId runs below, since that method checks the contacts
        // permission through it.
        permissions = new PermissionChecker(this);
        // Created before initViews so that ProfileLoadTask can query through it.
        contactRepository = new ContactFetcher(this);
        setupToolbar();

        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(3);

        // The "From" extra picks how the contact is identified: "Contact" passes an id and a
        // number, and "CallHistory" passes only a number, which must be resolved to an id. Any
        // other value leaves contactId as "" and contactNumber null.
        String from = getIntent().getStringExtra("From");

        if (from.equalsIgnoreCase("Contact")) {
            contactId = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // A missing or empty id shows a toast. When the intent carried a number, it then falls
            // back to the same phone lookup as the call history path; otherwise contactId stays
            // null or "".
            if(contactId == null || contactId.equalsIgnoreCase(""))
            {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
                // Fall back to looking the contact up by its number
                if(contactNumber != null && !contactNumber.equalsIgnoreCase(""))
                    contactId = lookupContactId(contactNumber);
            }
        }
        else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            // Leaves contactId null when the number matches no contact or the permission is
            // missing, and the load task and menu actions then run with that null id.
            contactId = lookupContactId(contactNumber);
        }
        // Views and the load task are set up only after contactId is settled, because
        // ProfileLoadTask queries by it.
        initViews();
    }

    /**
     * Resolves a phone number to a contact id through PhoneLookup, which matches numbers the
     * provider's own way, and returns the _ID of the first matching row. Returns null for an empty
     * number, when no row matches, when the contacts permission is missing (after a toast), or
     * when the query throws.
     */
    private String lookupContactId(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return null;
        String contactId = null;
        try {
            if (permissions.hasContactsPermission()) {
                // The number is URI-encoded so that characters such as '#' or spaces stay inside
                // the appended path segment.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber));
                String[] projection = {ContactsContract.PhoneLookup._ID};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    // Only the first match is used when several contacts share the number.
                    if (cursor.moveToFirst()) {
                        int contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                        contactId = cursor.getString(contactIdColumnIndex);
                        cursor.close();
                        return contactId;
                    }
                    cursor.close();
                }
            }else {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contactId;
    }

    /**
     * Binds the views and wires the tab and pager listeners. It starts ProfileLoadTask last, so
     * the task's onPostExecute finds every header view bound.
     */
    private void initViews() {
        letterTiles = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Kept in a field because setActionIcon reads colours from it again each time an action
        // dialog opens.
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Page 0 is the detail fragment and page 1 the call log, which is the numbering the
        // listeners below rely on.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        profileImage = (ImageView) findViewById(R.id.ivProfile);
        profileBanner = (ImageView) findViewById(R.id.ivProfileBanner);
        nameText = (TextView) findViewById(R.id.txtname);
        callLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailLayout = (LinearLayout) findViewById(R.id.lyt_email);
        directionLayout = (LinearLayout) findViewById(R.id.lyt_direction);

        callLogRadio = (RadioButton)findViewById(R.id.rdoCallLog);
        detailRadio = (RadioButton)findViewById(R.id.rdoDetail);

        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);

        callIcon = (ImageView) findViewById(R.id.img_call);
        msgIcon = (ImageView) findViewById(R.id.img_msg);
        emailIcon = (ImageView) findViewById(R.id.img_email);
        directionIcon = (ImageView) findViewById(R.id.img_direction);
        tabGroup = (RadioGroup) findViewById(R.id.myCustomTabRadios);

        // Each action button gets its icon drawn on a coloured tile; setActionIcon picks the
        // colour index for each kind.
        setActionIcon(callIcon, "Call");
        setActionIcon(msgIcon, "Msg");
        setActionIcon(emailIcon, "Email");
        setActionIcon(directionIcon, "Direction");

        // contactName and contactPhotoUri are still "" here, so no photo is loaded. "" splits to
        // [""], which makes setInitialsAvatar leave the image as laid out. onPostExecute calls
        // this again with the loaded values.
        showHeader(contactName, contactPhotoUri);

        // Swiping the pager checks the matching radio, and checking a radio moves the pager, so
        // either control keeps the other in step. All tab styling is done in the radio listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0)
                {
                    detailRadio.setChecked(true);
                }
                else
                {
                    callLogRadio.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than checkedId; any button other than the
                // call log one counts as the detail tab.
                if (group.getCheckedRadioButtonId() == R.id.rdoCallLog) {
                    System.out.println(">>>> rdoCallLog selected;;;;;;");
                    viewPager.setCurrentItem(1);
                    // The chosen tab turns blue and bold, and the other light black and normal.
                    callLogRadio.setTextColor(getResources().getColor(R.color.blue));
                    detailRadio.setTextColor(getResources().getColor(R.color.light_black));
                    callLogRadio.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
                    detailRadio.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL);
                }
                else
                {
                    System.out.println(">>>> rdoCallLog userDetail selected;;;;;;");
                    viewPager.setCurrentItem(0);
                    detailRadio.setTextColor(getResources().getColor(R.color.blue));
                    callLogRadio.setTextColor(getResources().getColor(R.color.light_black));
                    callLogRadio.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL);
                    detailRadio.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
                }
            }
        });

        // The loaded lists arrive later; until then the action buttons use the fallbacks in
        // showActionDialog.
        new ProfileLoadTask().execute();
    }

    //  Set Image in header
    private void showHeader(final String name, String imageURL) {

        // A non-empty URL is loaded by Picasso into profileImage, and only if that load fails does
        // the letter avatar replace it. A null or empty URL goes straight to the avatar, and a
        // null name gives the default user icon.
        if (imageURL != null && !imageURL.equals("")) {
            Picasso.with(this).load(imageURL).into(profileImage, new Callback() {
                @Override
                public void onError() {
                    try {
                        if (name != null) {
                            // Splitting on single spaces gives the initials source: "Ada Lovelace"
                            // splits into ["Ada", "Lovelace"] and the tile reads "AL".
                            String[] nameParts = name.split(" ");
                            setInitialsAvatar(nameParts, 6, profileImage);
                        } else {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception ex) {
                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            try {
                if (name != null) {
                    // Same split as the error path above, so a missing photo and a failed load
                    // give the same avatar.
                    String[] nameParts = name.split(" ");
                    setInitialsAvatar(nameParts, 6, profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        // The name is set straight away, even while the photo is still loading; on the first call
        // from initViews it is "".
        nameText.setText(name);
    }

    /**
     * Adds one row to a dialog list: a large line showing name and, unless pos is -1, a smaller
     * line showing value plus a click handler. Callers pass the entry's value (number, email or
     * address) as name and its type label as value, so the handler acts on the large line's text,
     * which holds the value.
     */
    private void addDetailRow(LinearLayout parentLayout, int pos, String name, String value, final String action,String From) {
        LinearLayout lLayout = new LinearLayout(this);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Rows after the first get 35 px of top spacing; pos 0 and the placeholder -1 do not.
        if (pos >= 1)
            params.setMargins(0, 35, 0, 0);

        lLayout.setLayoutParams(params);
        final CustomTextView label = new CustomTextView(this);
        label.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        label.setText(name);
        label.setTextSize(18);
        // With no type label, the main line gets a small top margin instead of sitting tight
        // against a second line.
        if (value.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 5, 0, 0);
            label.setLayoutParams(params2);
        }
        lLayout.addView(label);

        // pos -1 marks a placeholder such as "No Contact Found.", which gets no second line and no
        // click action.
        if (pos != -1) {
            CustomTextView labelValue = new CustomTextView(this);
            labelValue.setFont(getResources().getString(R.string.font_montserrat_light));
            labelValue.setText(value);
            // The value view is still added but set to GONE when empty, so it takes no space.
            if (value.equalsIgnoreCase("")) {
                labelValue.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A negative top margin pulls the type label up under the main line.
                params2.setMargins(0, -5, 0, 0);
                labelValue.setLayoutParams(params2);
            }

            lLayout.addView(labelValue);
            lLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action string selects what happens: "Block" stores the number in the
                    // local block list instead of starting another app, and an unknown action does
                    // nothing.
                    switch (action) {
                        case "Call":
                            CommunicationUtils.callNumber(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Msg":
                            CommunicationUtils.sendSms(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Email":
                            CommunicationUtils.sendEmail(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Address":
                            CommunicationUtils.openMap(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Block":
                            blockContact(label.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        parentLayout.addView(lLayout);
    }

    /**
     * Draws an icon bitmap on a coloured tile of tileSize. col indexes letter_tile_colors: Call 6,
     * Msg 4, Email 2, and Direction or any other type 0, with light grey as the default when that
     * entry holds no colour. Any exception leaves the default user icon.
     */
    private void setActionIcon(ImageView iv, String type) {
        try
        {
            Bitmap icon = null;
            Resources res = getResources();
            int col = 0;

            switch (type) {
                case "Call":
                    col = 6;
                    icon = BitmapFactory.decodeResource(res, R.drawable.ic_phone_receiver);
                    break;
                case "Msg":
                    col = 4;
                    icon = BitmapFactory.decodeResource(res, R.drawable.ic_message);
                    break;
                case "Email":
                    col = 2;
                    icon = BitmapFactory.decodeResource(res, R.drawable.email);
                    break;
                case "Direction":
                    col = 0;
                    icon = BitmapFactory.decodeResource(res, R.drawable.direction);
                    break;
                default:
                    col = 0;
                    icon = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
            }
            Bitmap res1 = letterTiles.createImageTile(tileSize, tileSize, tileColors.getColor(col, getResources().getColor(R.color.lightgrey)), icon);
            iv.setImageBitmap(res1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            iv.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Uses the layout's toolbar as the action bar with an empty title and an up arrow; the up
     * press arrives as android.R.id.home in onOptionsItemSelected, which finishes the activity.
     */
    private void setupToolbar() {

        appBarLayout = findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /**
     * Sets view to a letter tile built from the name parts, with color passed to the tile provider
     * as text. An empty array gives the default icon, while an empty first part leaves the view
     * unchanged.
     */
    private void setInitialsAvatar(String[] nameParts, int color, ImageView view) {

        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    char ch = nameParts[0].charAt(0);

                    // A first part that starts with a digit or '+' is treated as a phone number
                    // rather than a name, so a plain tile without letters is drawn.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            view.setImageBitmap(letterTiles.createDefaultTile("" + color, tileSize, tileSize));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            view.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        Bitmap res = null;
                        LetterTileProvider letterTiles = new LetterTileProvider(this);
                        // Two initials need both of the first two parts to be non-empty: "Ada
                        // Lovelace" with a double space splits into ["Ada", "", "Lovelace"] and
                        // yields only "A".
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {

                            res = letterTiles.createLetterTile("" + String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), "" + color, tileSize, tileSize);

                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            res = letterTiles.createLetterTile("" + String.valueOf(nameParts[0].charAt(0)), "" + color, tileSize, tileSize);

                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1].replaceAll(" ", "");
                            res = letterTiles.createLetterTile("" + String.valueOf(nameParts[1].charAt(0)), "" + color, tileSize, tileSize);

                        } else {
                            res = letterTiles.createLetterTile("##", "" + color, tileSize, tileSize);
                        }
                        view.setImageBitmap(res);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                view.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            view.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Runs one contact action. With more than one entry it shows a dialog listing them as tappable
     * rows, and with exactly one it acts at once. With none loaded, Call, Msg and Block fall back
     * to the intent's contactNumber, while Email and Direction show a toast. The dialog is built
     * on every call but shown only in the first case.
     */
    private void showActionDialog(final String action) {
        LinearLayout linearData;
        ImageView imgAction;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog window's enter and exit animation comes from this style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        linearData = (LinearLayout) dialog.findViewById(R.id.linear_data);
        imgAction = (ImageView) dialog.findViewById(R.id.imgAction);

        switch (action) {
            case "Call":
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Call");
                    populateDialogList(linearData, "Call");
                } else if (contacts != null && contacts.size() > 0) {
                    CommunicationUtils.callNumber(UserProfileActivity.this, contacts.get(0).getValue());
                }
                else if(contactNumber != null)
                {
                    CommunicationUtils.callNumber(UserProfileActivity.this, contactNumber);
                }
                else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Msg");
                    populateDialogList(linearData, "Msg");
                } else if (contacts != null && contacts.size() > 0) {
                    CommunicationUtils.sendSms(UserProfileActivity.this, contacts.get(0).getValue());
                }
                else if(contactNumber != null)
                {
                    CommunicationUtils.sendSms(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Email":
                if (emails != null && emails.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Email");
                    populateDialogList(linearData, "Email");
                } else if (emails != null && emails.size() > 0) {
                    CommunicationUtils.sendEmail(UserProfileActivity.this, emails.get(0).getValue());
                } else {
                    Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Direction uses the "Address" row action, which opens the map with the chosen
            // address.
            case "Direction":
                if (addresses != null && addresses.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Direction");
                    populateDialogList(linearData, "Address");
                } else if (addresses != null && addresses.size() > 0) {
                    CommunicationUtils.openMap(UserProfileActivity.this, addresses.get(0).getValue());
                } else {
                    Toast.makeText(this, "No address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                // Blocking reuses the phone list and the call icon, since it works on numbers.
                if (contacts != null && contacts.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Call");
                    populateDialogList(linearData, "Block");
                } else if (contacts != null && contacts.size() > 0) {
                    blockContact(contacts.get(0).getValue());
                }
                else if(contactNumber != null)
                {
                    blockContact(contactNumber);
                }
                else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes every raw contact with this contact id in one provider
     * batch, which removes the contact itself. The dialog closes whether the delete succeeded or
     * not.
     */
    private void confirmDeleteContact(final String contactId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                UserProfileActivity.this);
        builder.setTitle("Delete Contact");

        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();

                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                    new String[]{contactId})
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // Only reached after the batch succeeded, so a failed delete leaves the
                        // stored lists unchanged.
                        removeFromStoredLists(contactId);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Shares the contact as a vCard: it reads the LOOKUP_KEY, builds the vCard URI from it and
     * sends ACTION_SEND with the contact name as subject. Nothing is sent when no contact has this
     * id; a null id becomes the text "null", which matches no row.
     */
    private void shareContact(String contactId) {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cur != null && cur.moveToFirst()) {
            String lookupKey = cur.getString(0);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/x-vcard");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, contactName);
            startActivity(share);
        }
        // Closed in both the found and the not-found case.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Opens the system contact editor for this id, with request code 1001 marking the result.
     */
    private void editContact(String id) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        Uri contactUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + id);
        i.setData(contactUri);
        startActivityForResult(i, 1001);
    }

    /**
     * Reads a stored list in the given type. Returns an empty list when nothing is stored or the
     * JSON fails to parse.
     */
    private <T> ArrayList<T> loadStoredList(String storedList, Type listType) {
        ArrayList<T> contactList = new ArrayList<>();
        try {
            // A null string throws here and, like malformed JSON, ends in an empty list.
            if (!storedList.equals("")) {
                contactList = new Gson().fromJson(storedList, listType);
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return contactList;
    }

    /**
     * Takes the contact out of the saved contact list (the first entry with its id, ignoring case)
     * and removes every blocked number stored with its id. Both lists are saved back even when
     * nothing matched.
     */
    private void removeFromStoredLists(String contactId)
    {
        // Only the first contact with a matching id is removed, hence the break.
        ArrayList<Contact> contactList = loadStoredList(PreferenceManager.getContactListData(), contactListType);
        for(int i=0;i<contactList.size(); i++)
        {
            if(contactList.get(i).getContactId().equalsIgnoreCase(contactId))
            {
                contactList.remove(i);
                break;
            }
        }
        PreferenceManager.setContactListData(new Gson().toJson(contactList));
        ArrayList<BlockedContact> blockedList = loadStoredList(PreferenceManager.getBlockedContacts(), blockedListType);
        for(int i=0;i<blockedList.size(); i++)
        {
            // Blocked entries are matched by getFirstName against the id, and entries with a null
            // first name are skipped.
            if(blockedList.get(i).getFirstName() != null && blockedList.get(i).getFirstName().equalsIgnoreCase(contactId))
            {
                blockedList.remove(i);
                // Stepping back keeps the element that shifted into this index from being skipped:
                // with matches at 0 and 1, removing index 0 moves the second match to 0, and i--
                // makes the loop check 0 again.
                i--;
            }
        }
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));
    }

    /**
     * Adds the number to the stored block list with this screen's contact id, name and photo, or
     * reports it already blocked, and saves the list back either way. A missing, empty or
     * unparsable stored list starts a fresh one.
     */
    private void blockContact(String contactNo) {
        ArrayList<BlockedContact> blockedList = null;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockedListType);
            } else {
                blockedList = new ArrayList<BlockedContact>();
            }
        } catch (Exception ex) {
            blockedList = new ArrayList<BlockedContact>();
        }

        // The default normalized form is digits only: "+44 20 7946 0000" becomes "442079460000".
        String digitsOnly = contactNo.replaceAll("[^0-9]","");
        // With an empty default region, libphonenumber parses only numbers that carry their own
        // country code, such as a leading '+'; the example then yields the national number
        // "2079460000" in place of the digits.
        try {
            // The call-time check compares the number without its country code, as the call receiver gets it.
            digitsOnly = String.valueOf(PhoneNumberUtil.getInstance().parse(contactNo, "").getNationalNumber());
        } catch (NumberParseException e) {
            // a number with no country code is kept as its digits
        }
        BlockedContact entry = new BlockedContact();
        entry.setNormalizedNumber(digitsOnly);
        entry.setNumber(contactNo);
        entry.setContactId(contactId);
        // contactPhotoUri is loaded by ProfileLoadTask, and is "" until that task finishes.
        entry.setPhotoUri(contactPhotoUri);
        entry.setName(contactName);

        // Duplicates are found through contains, so what counts as already blocked depends on
        // BlockedContact's equals.
        if (!blockedList.contains(entry)) {
            blockedList.add(entry);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for(BlockedContact blocked : blockedList){
            Log.d("UserProfile", "blockContact: "+blocked);
        }
        // Saved even when nothing was added, which writes back the same list.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));
    }

    /**
     * Maps each action layout to its action name, and other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_call:
                showActionDialog("Call");
                break;
            case R.id.lyt_msg:
                showActionDialog("Msg");
                break;
            case R.id.lyt_email:
                showActionDialog("Email");
                break;
            case R.id.lyt_direction:
                showActionDialog("Direction");
                break;
            default:
                break;
        }
    }

    /**
     * Loads the phone numbers, emails and addresses for contactId on a background thread. On the
     * UI thread it then copies the fetcher's display name and photo URI into the activity and
     * redraws the header. Nothing waits for this task, so UI code sees the three lists as null
     * until they are set.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            contacts = contactRepository.getPhones(contactId);
            emails = contactRepository.getEmails(contactId);
            addresses = contactRepository.getAddresses(contactId);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Taken from the fetcher after the queries rather than from the intent, so the header
            // shows the name stored in contacts.
            contactName = contactRepository.displayName;
            contactPhotoUri = contactRepository.photoUri;
            showHeader(contactName, contactPhotoUri);
        }
    }

    /**
     * Adds one row per entry of the list that matches the action, passing each entry's value as
     * the main text and its label as the second line. An empty list adds one placeholder row with
     * pos -1. The list for the action must be non-null.
     */
    private void populateDialogList(LinearLayout lyt, String action)
    {
        switch (action) {
            case "Call":
                if(contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addDetailRow(lyt, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Call", "Dialog");
                    }
                } else {
                    addDetailRow(lyt, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if(contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addDetailRow(lyt, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Block", "Dialog");
                    }
                } else {
                    addDetailRow(lyt, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if(contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addDetailRow(lyt, i, contacts.get(i).getValue(), contacts.get(i).getLabel(), "Msg", "Dialog");
                    }
                } else {
                    addDetailRow(lyt, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Email":
                if(emails.size() > 0) {
                    for (int i = 0; i < emails.size(); i++) {
                        addDetailRow(lyt, i, emails.get(i).getValue(), emails.get(i).getLabel(), "Email", "Dialog");
                    }
                } else {
                    addDetailRow(lyt, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
            case "Address":
                if(addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        addDetailRow(lyt, i, addresses.get(i).getValue(), addresses.get(i).getLabel(), "Address", "Dialog");
                    }
                } else {
                    addDetailRow(lyt, -1, "No Address Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * Supplies the two pager pages: position 0 gets the detail fragment and any other position the
     * call log fragment, with getCount limiting positions to 0 and 1.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public ProfilePagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "title 1";
                case 1:
                    return "title 2";
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
         * page is created once rather than on every swipe.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) return new UserProfileDetailFragment();
            else
                return new CallLogFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        return true;
    }

    /**
     * Share, edit and delete use contactId as resolved in onCreate, which can be null or empty
     * when no contact matched; block goes through showActionDialog with the loaded numbers
     * instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.menu_share:
               shareContact(contactId);
               break;
            case R.id.menu_edit:
                editContact(contactId);
                break;
            case R.id.menu_delete:
                confirmDeleteContact(contactId);
                break;
            case R.id.menu_block:
                showActionDialog("Block");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // The superclass result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

}
