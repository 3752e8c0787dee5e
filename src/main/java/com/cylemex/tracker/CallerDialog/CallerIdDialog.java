/*
 * Shows a floating caller-id card over an incoming call, fills it from the phonebook, a
 * SIM/location loader and a network lookup, and ends calls from numbers marked blocked. Each show
 * method checks overlay permission, then inflates the card through OverlayDialogWindow, binds its
 * views, starts the ripple and fills the name and location rows. The blocked-number check runs
 * after that whether or not the card was shown. The bound view fields are shared with the
 * asynchronous lookup callbacks, so bindViews must run before any of the fill methods. dismiss
 * stops the per-second refresh and removes the window.
 */
package com.cylemex.tracker.CallerDialog;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cylemex.tracker.Activity.ContactBlockedActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.ContactLookup;
import com.cylemex.tracker.Utils.LocationTracker2;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.shaperipplelibrary.ShapeRipple;
import com.cylemex.tracker.shaperipplelibrary.shapes.DefaultRippleShape;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the caller id overlay for a call, looks up the caller's name and
 * ends calls from blocked numbers.
 */
public class CallerIdDialog {

    /**
     * The id and the notify tag never change, so a new blocked-call notification replaces the
     * previous one instead of adding another.
     */
    private static int notificationId = 237;
    private final Context context;
    private final OverlayDialogWindow overlayWindow;
    private final LetterTileProvider letterTileGenerator;
    /**
     * The pixel size from the dimension resource serves as both width and height of every letter
     * tile built here.
     */
    private final int tileSize;
    /**
     * Used here only through formatPhoneNumber, for the number row and as the fallback name.
     */
    private final LocationTracker2 numberFormatter;

    private ViewGroup dialogView;
    private ShapeRipple rippleView;
    /**
     * These view fields are null until bindViews runs after a show, and they are read later by
     * lookup callbacks and by showBlockedNotification.
     */
    TextView nameText;
    TextView locationText;
    TextView numberText;
    TextView simNameText;
    TextView lastCallText;
    private ImageView profileImage;
    private ImageView closeButton;
    /**
     * Kept as a field so onCallerFound can compare the response tag with this lookup's whosThatTag
     * and showCallerTag.
     */
    private CallerIdLookup callerLookup;
    private Date lastCallDate;
    /**
     * Reset to false on every show; applyCallerInfo and applyFallbackName write the name row only
     * while it is false.
     */
    private boolean callEnded = false;
    /**
     * Runs the per-second refresh of the last-call row; dismiss stops it.
     */
    private final Handler lastCallRefresh = new Handler();

    public CallerIdDialog(Context context) {
        this.context = context;
        this.overlayWindow = new OverlayDialogWindow(context);
        this.letterTileGenerator = new LetterTileProvider(context);
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        this.numberFormatter = new LocationTracker2(context);
    }

    /**
     * Returns false only on API 23 and up with a non-null context that lacks overlay permission;
     * in that case it first opens the system overlay settings screen for this package. NEW_TASK is
     * needed because the context need not be an Activity.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    overlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(overlayIntent);
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /** Show full dialog for an incoming call with lookup + ripple. */
    public void showIncomingCall(String number, String iso, Date lastCallTime) {
        if (checkOverlayPermission()) {

            overlayWindow.showLayout(R.layout.incoming_dialog_layout);
            dialogView = overlayWindow.getView();
            // Set before bindViews(true), because bindViews schedules the refresh that reads
            // lastCallDate.
            this.lastCallDate = lastCallTime;
            callEnded = false;
            bindViews(true);
            startRipple();
            updateCallerInfo(number, iso);
            lookupLocation(number, iso);
        }
        System.out.println(">>>> calling number is::::" + number);
        // Runs whether or not the card was shown. For a blocked number the call is ended and the
        // card hidden, and a notification may follow. Exceptions are only printed, so the toast
        // still appears.
        if (CommunicationUtils.isBlockedNumber(number)) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                CommunicationUtils.endCall(context);

                overlayWindow.hide();
                // The notification reads nameText as updateCallerInfo left it: the formatted
                // number or a phonebook name, not a network lookup result, which arrives later.
                if (PreferenceManager.isSendBlockedCallNotifications())
                    showBlockedNotification(context, number);
            } catch (Exception e) {
                e.printStackTrace();

            }
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");

        }
    }

    /** Show the dialog without the last-call row. */
    public void showCallerInfo(String number, String iso) {
        // Same flow as showIncomingCall, except lastCallDate is left alone and the last-call row
        // is hidden, so no refresh is scheduled.
        if (checkOverlayPermission()) {

            overlayWindow.showLayout(R.layout.incoming_dialog_layout);
            dialogView = overlayWindow.getView();
            callEnded = false;
            bindViews(false);
            startRipple();
            updateCallerInfo(number, iso);
            lookupLocation(number, iso);

        }
        if (CommunicationUtils.isBlockedNumber(number)) {
            try {
                CommunicationUtils.endCall(context);

                overlayWindow.hide();
                if (PreferenceManager.isSendBlockedCallNotifications())
                    showBlockedNotification(context, number);
            } catch (Exception e) {
                e.printStackTrace();

            }

            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Looks views up in dialogView, so it must run after showLayout and getView. The close icon
     * calls dismiss.
     */
    private void bindViews(boolean showLastCallRow) {
        closeButton = (ImageView) dialogView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        profileImage = (ImageView) dialogView.findViewById(R.id.ivProfile);
        nameText = (TextView) dialogView.findViewById(R.id.tvName);
        locationText = (TextView) dialogView.findViewById(R.id.tvLocation);
        numberText = (TextView) dialogView.findViewById(R.id.tvNumber);
        simNameText = (TextView) dialogView.findViewById(R.id.tvSimName);
        lastCallText = (TextView) dialogView.findViewById(R.id.tvLastCall);

        // The row's first text appears about one second after showing, since updateLastCallTime
        // only posts with a delay.
        if (showLastCallRow) {
            lastCallText.setVisibility(View.VISIBLE);
            updateLastCallTime();
        } else {
            lastCallText.setVisibility(View.GONE);
        }

    }

    /**
     * Reposts itself every second so the relative time keeps advancing, until dismiss. It needs a
     * non-null lastCallDate.
     */
    protected void updateLastCallTime() {
        // Each run posts the next one. The Handler was created on the constructing thread, so
        // updates land on that thread's looper until dismiss clears the queue.
        lastCallRefresh.postDelayed(new Runnable() {
            public void run() {
                String timeAgo = CommunicationUtils.timeAgo(lastCallDate.getTime());
                lastCallText.setText(timeAgo);
                updateLastCallTime();
            }
        }, 1000);
    }

    /**
     * The ripple uses the two swipe colors at random. It keeps running until a phonebook match or
     * a lookup result calls stopRipple.
     */
    protected void startRipple() {
        rippleView = (ShapeRipple) dialogView.findViewById(R.id.ripple);
        rippleView.setRippleShape(new DefaultRippleShape());
        rippleView.setEnableRandomColor(true);
        List<Integer> colorList = new ArrayList<>();
        colorList.add(ContextCompat.getColor(this.context, R.color.swipe_color1));
        colorList.add(ContextCompat.getColor(this.context, R.color.swipe_color2));
        rippleView.setRippleRandomColors(colorList);
        rippleView.startRipple();
    }

    /**
     * Writes the formatted number into both number and name rows first, then tries the phonebook.
     * If a contact is found and phonebook contacts are not to be shown, the card is hidden and
     * nothing else runs. If one is found and they are shown, its name and Glide-loaded photo
     * replace the defaults. If no contact is found, or the lookup throws, the network lookup runs
     * only when unknown callers are enabled; the exception path otherwise hides the card.
     */
    protected void updateCallerInfo(String phoneNumber, String iso) {
        try {
            if (TextUtils.isEmpty(phoneNumber)) {
                dismiss();
            }
        } catch (Exception e) {
        }
        // Runs even for an empty number, so the number row is always written once views are bound.
        numberText.setText(numberFormatter.formatPhoneNumber(phoneNumber, iso));
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase(""))
            nameText.setText(numberFormatter.formatPhoneNumber(phoneNumber, iso));

        try {
            String contactName = ContactLookup.getContactName(context, phoneNumber);
            if (contactName != null) {
                if (!PreferenceManager.isShowPhonebookContacts()) {
                    overlayWindow.hide();
                    return;
                } else {

                    nameText.setText(contactName);
                    rippleView.stopRipple();
                }
                String photoUri = ContactLookup.getContactPhotoUrl(context, phoneNumber);
                if (photoUri != null && !photoUri.equalsIgnoreCase("")) {

                    Glide.with(context).load(photoUri)
                            .into(profileImage);

                }
            } else {
                if (PreferenceManager.isShowUnknownCaller()) {
                    findCallerName(phoneNumber, iso);
                }
            }
        } catch (Exception e) {

            if (PreferenceManager.isShowUnknownCaller()) {
                findCallerName(phoneNumber, iso);
            } else {
                overlayWindow.hide();

            }
        }
    }

    /**
     * Fills the rows from SimDataLoader callbacks. An empty location hides and clears its row, and
     * an empty SIM name hides the SIM row. City, state and finish events are ignored.
     */
    protected void lookupLocation(String phoneNumber, String iso) {
        final SimDataLoader loader = new SimDataLoader(context);
        SimDataLoader.SimDataCallback callback = new SimDataLoader.SimDataCallback() {
            @Override
            public void onLocation(String location) {
                if (!location.equalsIgnoreCase("")) {
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(location);
                } else {
                    locationText.setVisibility(View.GONE);
                    locationText.setText("");
                }

            }

            @Override
            public void onCity(String city) {

            }

            @Override
            public void onState(String state) {

            }

            @Override
            public void onName(String simName) {
                if (!simName.equalsIgnoreCase("")) {
                    simNameText.setText(simName);
                } else {
                    simNameText.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFinished() {

            }
        };
        loader.loadSimData(phoneNumber, iso, callback);
    }

    /**
     * Registers the result listener before query is called, so every response reaches
     * onCallerFound or onCallerError.
     */
    protected void findCallerName(final String phoneNumber, final String iso) {

        System.out.println(">> callNumberFindApi::::" + phoneNumber);
        callerLookup = new CallerIdLookup();
        callerLookup.setListener(new CallerIdLookup.CallerResultListener() {

            public void onFinished(int statusCode, String iso, String mobileNo) {
                System.out.println(">> callNumberFindApi finished::::");

            }

            @Override
            public void onCallerFound(int statusCode, Header[] headers, byte[] responseData, String iso, String phoneNumber, int networkStatus, String tag) {
                String response = new String(responseData);
                System.out.println(">> callNumberFindApi found data::::" + response + ":::" + tag);
                // Three response shapes are told apart by tag. For whosThatTag, a status code of
                // "0" yields the title of the first data element, with no image, so a letter
                // avatar is drawn.
                if (tag.equalsIgnoreCase(callerLookup.whosThatTag)) {

                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.getJSONObject("status").getString("code").equalsIgnoreCase("0")) {
                            JSONArray data = obj.getJSONArray("data");
                            JSONObject info = data.getJSONObject(0);
                            String name = info.getString("title");
                            String image = "";

                            applyCallerInfo(phoneNumber, name, image);

                            rippleView.stopRipple();

                            onFinished(0, iso, phoneNumber);
                        } else {
                            applyFallbackName();
                        }
                    } catch (Exception e) {
                        applyFallbackName();
                    }

                } else if (tag.equalsIgnoreCase(callerLookup.showCallerTag)) {
                    try {
                        JSONObject obj = new JSONObject(response);


                        String name = obj.getString("name");
                        String image = obj.getString("image");

                        applyCallerInfo(phoneNumber, name, image);
                        rippleView.stopRipple();
                        onFinished(0, iso, phoneNumber);


                    } catch (Exception e) {
                        applyFallbackName();
                    }
                } else {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // Other tags expect status_code "1" with an info object. An empty name is
                        // passed on as "null", which applyCallerInfo treats as no name, keeping
                        // the formatted number.
                        if (responseObj.getString("status_code").equalsIgnoreCase("1")) {

                            JSONObject info = responseObj.getJSONObject("info");
                            String name = info.getString("name");
                            String searchUrl = info.getString("image");


                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + phoneNumber + " Found Name :- " + name);
                            applyCallerInfo(phoneNumber, name.equalsIgnoreCase("") ? "null" : name, searchUrl);
                            rippleView.stopRipple();

                        } else if (responseObj.getString("status_code").equalsIgnoreCase("2")) {
                            applyFallbackName();
                        } else {
                            applyFallbackName();
                        }

                    } catch (Exception e) {
                        applyFallbackName();
                    }
                }

            }

            // A name of "null" keeps the formatted number in the name row; any other name replaces
            // it and stops the ripple. The avatar and the saved record are handled even when
            // callEnded is true.
            public void applyCallerInfo(final String foundNumber, final String name, String image) {
                if ((!callEnded)) {
                    if ((name.equalsIgnoreCase("null"))) {
                        if (!callEnded) {
                            nameText.setText(numberFormatter.formatPhoneNumber(phoneNumber, iso));

                        }
                    } else {
                        nameText.setText(name);
                        rippleView.stopRipple();
                    }
                }
                // Saved with saveSearchedContact under foundNumber. It holds "name" always and
                // "image" only when an image URL is present.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", name);
                    if (!TextUtils.isEmpty(image)) {
                        Picasso.with(context).load(image).into(profileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                try {
                                    if (name != null) {
                                        // Splits on single spaces, so "John Smith" gives ["John",
                                        // "Smith"] and a tile reading "JS".
                                        String[] nameParts = name.split(" ");
                                        setLetterAvatar(nameParts, 1, profileImage);
                                    } else {
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception err) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });

                        obj.put("image", image);
                    } else {
                        try {
                            if (name != null) {
                                String[] nameParts = name.split(" ");
                                setLetterAvatar(nameParts, 1, profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception err) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }

                    }
                    PreferenceManager.saveSearchedContact(obj, foundNumber);
                } catch (Exception e) {

                }


            }

            // Restores the formatted number as the name; the ripple is left running.
            public void applyFallbackName() {
                if ((!callEnded)) {

                    nameText.setText(numberFormatter.formatPhoneNumber(phoneNumber, iso));

                }
            }

            // Only logs, so the name row keeps the formatted number set by updateCallerInfo.
            @Override
            public void onCallerError(int statusCode, Header[] headers, byte[] responseData, Throwable error, int networkStatus, String iso, String mobileNo) {
                System.out.println(">> callNumberFindApi failed::::");
            }


        });
        callerLookup.query(context, iso, phoneNumber, 0);

    }

    /**
     * A first part that starts with a digit or '+' gets the default tile with no letters, for
     * example "+1 555". Otherwise two non-empty parts give two initials, and one gives a single
     * initial. An empty first part, as from " John" split into ["", "John"], sets nothing and
     * leaves the current image. Any exception falls back to the default user icon.
     */
    private void setLetterAvatar(String nameParts[], final int profileType, ImageView imageView) {
        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    if (('0' <= nameParts[0].charAt(0) && nameParts[0].charAt(0) <= '9') || nameParts[0].charAt(0) == '+') {
                        try {
                            // profileType is passed as the text "1" by every caller in this class.
                            imageView.setImageBitmap(letterTileGenerator.createDefaultTile("" + profileType, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);

                        Bitmap letterTile;

                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            letterTile = tileProvider.createLetterTile(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), "" + profileType, tileSize, tileSize);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            letterTile = tileProvider.createLetterTile(String.valueOf(nameParts[0].charAt(0)), "" + profileType, tileSize, tileSize);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1].replaceAll(" ", "");
                            letterTile = tileProvider.createLetterTile(String.valueOf(nameParts[1].charAt(0)), "" + profileType, tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.createLetterTile("##", "" + profileType, tileSize, tileSize);
                        }
                        imageView.setImageBitmap(letterTile);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Clears the pending refresh first, so the self-reposting runnable stops even if hide fails.
     * hide swallows exceptions, so calling dismiss again after the card is gone does no harm.
     */
    public void dismiss() {
        lastCallRefresh.removeCallbacksAndMessages(null);
        overlayWindow.hide();
    }

    /**
     * Tapping the notification opens ContactBlockedActivity. The red accent is applied only on
     * Lollipop and later.
     */
    private void showBlockedNotification(Context context, String phoneNumber) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent i = new Intent(context, ContactBlockedActivity.class);

        PendingIntent p = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.RED);
        }
        String name = "";
        // Adds the displayed name only when, with spaces removed, it does not already contain the
        // raw number. "Alice" with "5551234" gives "Alice(5551234)", while "555 1234" in the name
        // row gives just "5551234".
        if (nameText != null && nameText.getText().toString().length() > 0 && !nameText.getText().toString().replaceAll(" ", "").contains(phoneNumber)) {
            name = nameText.getText().toString() + "(" + phoneNumber + ")";
        } else {
            name = phoneNumber;
        }
        builder.setContentTitle("Call blocked by Caller Name Id").setContentText(name).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.menu_callblock).setAutoCancel(true).setLargeIcon(image).setContentIntent(p).build();
        // Posted with a fixed tag and the fixed notificationId, so it replaces any earlier
        // blocked-call notification.
        nm.notify("DateTinder", notificationId, builder.build());
    }

}
